package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.service.NettyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the through-train (名医直通车) jobs: the app's socket service, a second doctor on
 * the socket, marking a registration fee paid (billing: only tests may), and finding what screens,
 * dialogs and popups show.
 */
public final class CallDesk {

    private CallDesk() {
    }

    /**
     * Marks the call's registration fee paid in the store and pushes t=26 (scan payment succeeded;
     * msgContent 1 for a revisit) to the caller, as the payment provider's notice would. The
     * stand-in itself never does this.
     */
    public static void markPaid(StandInServer server, String callId) {
        Store s = server.store();
        synchronized (s) {
            JSONObject call = s.get("calls", callId, "会诊不存在");
            call.put("payStatus", 1);
            String caller = call.getString("callDoctorId");
            JSONObject p = new JSONObject(true);
            p.put("t", 26);
            p.put("callId", call.getString("id"));
            p.put("userId", call.getString("userId") == null ? "" : call.getString("userId"));
            p.put("sendUserId", "0");
            p.put("receiveUserId", caller);
            p.put("msgType", 26);
            p.put("msgContent", call.getIntValue("isRevisit") > 0 ? 1 : 0);
            p.put("createTime", s.now());
            p.put("status", 1);
            server.hub().send(caller, p);
        }
    }

    /**
     * Logs in through the login screen and opens the main screen it hands on to, which stores the
     * doctor's status (doctorInit: audit, is_famous, directStatus) as the app does after every login.
     */
    public static MainActivity logIn(String mobile) {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, Ui.logIn(mobile, "123456")).setup().get();
        Ui.until("doctorInit stores the doctor's status", new Ui.Condition() {
            public boolean holds() {
                return main.getSharedPreferences("doctor", Context.MODE_PRIVATE).contains("is_famous");
            }
        });
        return main;
    }

    /** Starts the app's socket service (LoginActivity only asks for it) and waits until it is signed in. */
    public static void connect(final StandInServer server) {
        final String uid = String.valueOf(UserData.getInstance(RuntimeEnvironment.getApplication()).getUid());
        Robolectric.buildService(NettyService.class).create().startCommand(0, 1);
        Ui.until("the socket signs in " + uid, new Ui.Condition() {
            public boolean holds() {
                return server.hub().isOnline(uid);
            }
        });
    }

    /** Another doctor on the chat socket, signed in as the app does (clientType 2). */
    public static class Peer {
        private final Socket socket;
        private final int httpPort;
        private final LinkedBlockingQueue<JSONObject> in = new LinkedBlockingQueue<>();
        public final String id;

        public Peer(StandInServer server, String doctorId) throws Exception {
            id = doctorId;
            httpPort = server.httpPort();
            String code = "peer-" + doctorId;
            synchronized (server.store()) {
                server.store().find("doctors", doctorId).put("verifyCode", code);
            }
            socket = new Socket("127.0.0.1", server.socketPort());
            final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) in.add(JSON.parseObject(line));
                    } catch (Exception ignored) {
                    }
                }
            });
            t.setDaemon(true);
            t.start();
            send(JSONObject.parseObject("{\"t\":0,\"clientType\":2,\"userId\":\"" + doctorId + "\",\"code\":\"" + code + "\"}"));
            if (await(0).getIntValue("code") != 0) fail("peer " + doctorId + " not signed in");
        }

        /** A form POST to the stand-in as this doctor's app would send it; answers the envelope's data. */
        public Object post(String path, String... namesAndValues) throws Exception {
            StringBuilder form = new StringBuilder("clientType=2&doctorid=" + id + "&doctorId=" + id + "&verifyCode=peer-" + id);
            for (int i = 0; i < namesAndValues.length; i += 2) {
                form.append('&').append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + path).openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            JSONObject answer = JSON.parseObject(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8));
            if (!answer.getBooleanValue("success")) fail(path + ": " + answer.getString("errorstr"));
            return answer.get("data");
        }

        private static byte[] readAll(java.io.InputStream in) throws Exception {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }

        public void send(JSONObject packet) throws Exception {
            OutputStream out = socket.getOutputStream();
            out.write((packet.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** The next packet of type t (others are skipped), idling the app meanwhile. */
        public JSONObject await(int t) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                JSONObject p = in.poll(20, TimeUnit.MILLISECONDS);
                if (p != null && p.getIntValue("t") == t) return p;
                if (p == null) Ui.settle(0);
            }
            fail("peer " + id + " got no t=" + t);
            return null;
        }

        public void close() throws Exception {
            socket.close();
        }
    }

    /** Host setup: the running task reports this screen on top (Robolectric leaves the task list empty). */
    public static void onTop(Activity a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The next screen the activity starts (permission requests skipped). */
    public static Intent next(final Activity a) {
        final Intent[] got = new Intent[1];
        Ui.until("a screen starts from " + a.getClass().getSimpleName(), new Ui.Condition() {
            public boolean holds() {
                got[0] = shadowOf(a).getNextStartedActivity();
                return got[0] != null && got[0].getComponent() != null;
            }
        });
        return got[0];
    }

    /** All texts a view shows, joined. */
    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The newest window (screen, dialog or popup) showing the text; waits for it. */
    public static View window(final String text) {
        final View[] got = new View[1];
        Ui.until("a window showing " + text, new Ui.Condition() {
            public boolean holds() {
                List<View> all = windows();
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (texts(all.get(i)).contains(text)) {
                        got[0] = all.get(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return got[0];
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> c = Class.forName("android.view.WindowManagerGlobal");
            Object global = c.getMethod("getInstance").invoke(null);
            Field f = c.getDeclaredField("mViews");
            f.setAccessible(true);
            synchronized (global) {
                return new ArrayList<>((List<View>) f.get(global));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the view showing exactly this text (the first clickable one up its parents). */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) fail("nothing shows " + text);
        row(v).performClick();
        Ui.settle(0);
    }

    /** The view showing exactly this text under root; waits for it. */
    public static View shown(final View root, final String text) {
        final View[] got = new View[1];
        Ui.until("something shows " + text, new Ui.Condition() {
            public boolean holds() {
                got[0] = find(root, text);
                return got[0] != null;
            }
        });
        return got[0];
    }

    /** The first view up from v that handles clicks (a list row, a button). */
    public static View row(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** MainActivity's bottom-bar view with this id (the Inquiry tab's header reuses the bar's ids). */
    public static View bar(Activity a, int id) {
        return find((ViewGroup) a.getWindow().getDecorView(), id, a.findViewById(R.id.main_tabs_content));
    }

    private static View find(ViewGroup g, int id, View skip) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c == skip) continue;
            if (c.getId() == id) return c;
            if (c instanceof ViewGroup) {
                View v = find((ViewGroup) c, id, skip);
                if (v != null) return v;
            }
        }
        return null;
    }
}
