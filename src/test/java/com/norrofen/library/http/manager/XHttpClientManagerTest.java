/*
 * Each test runs a JDK HttpServer on a free loopback port, points XInit.ROOT_URL at it and sets
 * the envelope that every request gets back with status 200. The handler counts requests and keeps
 * the URL-decoded body, so tests can check both how many attempts the manager made and which form
 * fields it added. The cases cover a successful answer, a logic error, the relogin code seen
 * through UserDao's listener, other codes, a dead server and cached answers.
 */
package com.norrofen.library.http.manager;

import android.content.Context;

import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.library.app.XInit;
import com.norrofen.library.app.exception.XHttpException;
import com.norrofen.library.app.exception.XLogicException;
import com.norrofen.library.base.mvp.model.ILoginListener;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.util.XPreferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** XHttpClientManager against a loopback server of the test's own: answers, error codes, retries, cache. */
@RunWith(RobolectricTestRunner.class)
public class XHttpClientManagerTest {

    private HttpServer server;
    /**
     * Both fields are written on the server's handler thread and read on the test thread, hence
     * volatile.
     */
    private volatile String answer;
    private volatile String lastBody;
    private final AtomicInteger requests = new AtomicInteger();
    private Context context;

    @Before
    public void startServer() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which setup then reads back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                requests.incrementAndGet();
                // Decoding the whole body lets assertions compare plain "name=value&..." text
                // instead of percent-encoded bytes.
                lastBody = URLDecoder.decode(read(ex.getRequestBody()), "UTF-8");
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                // The length must be the UTF-8 byte count, not the character count, since messages
                // contain multi-byte Chinese text.
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // ROOT_URL is a static shared by all requests, so each test overwrites it with its own
        // server's port.
        XInit.ROOT_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * msg is pasted between quotes unescaped, so it must not contain a quote; data is raw JSON,
     * with "null" for none.
     */
    private static String envelope(boolean success, int code, String msg, String data) {
        return "{\"success\":" + success + ",\"errorcode\":" + code + ",\"errorstr\":\"" + msg + "\",\"data\":" + data + "}";
    }

    @Test
    public void successReturnsTheDataAndSendsTheSessionFields() throws Exception {
        XPreferences.writeSharedString(context, "doctor_id", "1001");
        XPreferences.writeSharedString(context, "verify_code", "v-123");
        answer = envelope(true, 0, "", "{\"name\":\"张三\",\"age\":40}");
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("patientId", "2001");

        JSONObject data = XHttpClientManager.get(context).post("/hmdm/x.do", params);

        assertEquals("张三", data.getString("name"));
        assertEquals(40, data.getInt("age"));
        assertEquals(1, requests.get());
        // startsWith allows further fields after these: the caller's params come first, then
        // clientType=2, the stored doctor_id under both doctorid and doctorId, and verify_code as
        // verifyCode.
        assertTrue(lastBody, lastBody.startsWith("patientId=2001&clientType=2&doctorid=1001&doctorId=1001&verifyCode=v-123"));
    }

    @Test
    public void logicErrorThrowsItsCodeAndMessageWithoutRetry() throws Exception {
        answer = envelope(false, 100002, "手机号格式不正确", "null");
        try {
            XHttpClientManager.get(context).postArray("/hmdm/x.do", new LinkedHashMap<String, String>());
            fail("no XLogicException");
        } catch (XLogicException e) {
            assertEquals(100002, e.getCode());
            assertEquals("手机号格式不正确", e.getMsg());
        }
        // A single request shows that code 100002 is thrown at once rather than retried.
        assertEquals(1, requests.get());
    }

    @Test
    public void reloginCodeTellsTheDaosLoginListener() {
        answer = envelope(false, 100003, "登录已失效,请重新登录", "null");
        final AtomicInteger told = new AtomicInteger();
        UserDao dao = new UserDao(context, new ILoginListener() {
            public void onNeedReLogin() {
                told.incrementAndGet();
            }
        });

        // getDoctorInfo reports the failure in a Model instead of throwing: the transport worked,
        // so httpSuccess is true while success is false.
        Model model = dao.getDoctorInfo();

        assertTrue(model.getHttpSuccess());
        assertFalse(model.getSuccess());
        assertEquals("登录已失效,请重新登录", model.getMsg());
        assertEquals(1, told.get());
        assertEquals(1, requests.get());
    }

    @Test
    public void otherCodesAreTriedThreeTimesThenGiveNull() throws Exception {
        answer = envelope(false, 500, "busy", "null");
        assertNull(XHttpClientManager.get(context).postString("/hmdm/x.do"));
        // Code 500 is neither success, 100002 nor 100003 here; the manager makes three attempts
        // and then yields null.
        assertEquals(3, requests.get());
    }

    @Test
    public void transportFailureThrowsXHttpException() throws Exception {
        // Stopping the server before the call makes the connection itself fail rather than return
        // an envelope.
        server.stop(0);
        try {
            XHttpClientManager.get(context).post("/hmdm/x.do");
            fail("no XHttpException");
        } catch (XHttpException e) {
            assertTrue(e.getMessage().length() > 0);
        }
    }

    @Test
    public void cachedDataIsReturnedUntilItsLifetimeEnds() throws Exception {
        answer = envelope(true, 0, "", "{\"n\":1}");
        XHttpClientManager manager = XHttpClientManager.get(context);
        // "cache-x" is the cache key; its lifetime of 1 is what the 1100 ms sleep below outlasts.
        assertEquals(1, manager.post("/hmdm/x.do", "cache-x", 1).getInt("n"));

        answer = envelope(true, 0, "", "{\"n\":2}");
        // The server now answers n=2, but the cached n=1 comes back and the request count stays at
        // 1.
        assertEquals(1, manager.post("/hmdm/x.do", "cache-x", 1).getInt("n"));
        assertEquals(1, requests.get());

        // 1100 ms passes the 1 s lifetime with a 100 ms margin, so the next call goes to the
        // server again.
        Thread.sleep(1100);
        assertEquals(2, manager.post("/hmdm/x.do", "cache-x", 1).getInt("n"));
        assertEquals(2, requests.get());
    }
}
