package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Test support: a patient's client on the stand-in's chat socket (one JSON object per line).
 * It authenticates with the patient row's verifyCode and keeps every packet it receives.
 */
public final class PatientSocket implements AutoCloseable {

    private final String me;
    private final Socket socket;
    private final OutputStream out;
    private final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

    /** Connects as patient {@code patientId} with the code {@code "patient-" + patientId}. */
    public PatientSocket(long patientId) throws IOException {
        this(patientId, "patient-" + patientId);
    }

    /** Connects as the patients row {@code patientId} (e.g. the assistant 222) with its code. */
    public PatientSocket(long patientId, String code) throws IOException {
        me = String.valueOf(patientId);
        socket = new Socket("127.0.0.1", StandIn.ensureStarted().socketPort());
        out = socket.getOutputStream();
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (line.trim().length() > 0) received.add(JSON.parseObject(line));
                    }
                } catch (IOException ignored) {
                    // closed
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        write(new JSONObject().fluentPut("t", 0).fluentPut("userId", patientId).fluentPut("clientType", 1)
                .fluentPut("code", code));
        assertEquals("patient auth", 0, next(0).getIntValue("code"));
    }

    /** Sends a chat message (t=1) to the doctor. */
    public void say(long doctorId, int msgType, String content) throws IOException {
        write(new JSONObject().fluentPut("t", 1).fluentPut("receiveUserId", doctorId)
                .fluentPut("msgType", msgType).fluentPut("msgContent", content));
    }

    public void write(JSONObject packet) throws IOException {
        out.write((packet.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * The next received packet of type t that others sent (the echoes of its own messages and
     * packets of other types are skipped), waiting up to 10 s.
     */
    public JSONObject next(int t) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                JSONObject p = received.poll(100, TimeUnit.MILLISECONDS);
                if (p != null && p.getIntValue("t") == t && !me.equals(p.getString("sendUserId"))) return p;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        fail("patient received no packet t=" + t);
        return null;
    }

    /** Waits (10 s at most) until the stand-in hands back the patient's own chat message, i.e. has stored it. */
    public JSONObject echo() {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                JSONObject p = received.poll(100, TimeUnit.MILLISECONDS);
                if (p != null && p.getIntValue("t") == 1 && me.equals(p.getString("sendUserId"))) return p;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        fail("no echo of the patient's message");
        return null;
    }

    /** Like next(t), without waiting: null when no such packet has come. */
    public JSONObject poll(int t) {
        JSONObject p;
        while ((p = received.poll()) != null) {
            if (p.getIntValue("t") == t && !me.equals(p.getString("sendUserId"))) return p;
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
