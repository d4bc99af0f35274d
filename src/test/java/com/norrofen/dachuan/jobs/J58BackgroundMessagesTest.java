package com.norrofen.dachuan.jobs;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
import com.norrofen.dachuan.view.activity.car.call.CallWaitingActivity;
import com.norrofen.dachuan.view.activity.dialog.FamousCarFinishDialog;
import com.norrofen.dachuan.view.activity.dialog.NoFamousReceiveDialog;
import com.norrofen.dachuan.view.activity.dialog.ReceiverSuccessDialog;
import com.norrofen.dachuan.view.activity.dialog.ScanPaySuccessDialog;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.service.NettyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import host.StandIn;
import host.Steps;
import host.Ui;
import server.CallApi;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J58: with the app in the background, NettyService takes what test clients on the stand-in's
 * socket send: a patient's message becomes a notification (its tap opens the chat), and the
 * through-train events of doctor 1002's call open the dialog screens.
 */
@RunWith(RobolectricTestRunner.class)
public class J58BackgroundMessagesTest {

    @Test
    public void messagesNotifyAndCallEventsOpenTheDialogs() throws Exception {
        final StandInServer server = StandIn.ensureStarted();
        final Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Steps.logInAndClose("13800000002", "123456")).setup();
        Steps.await("doctorInit has stored the doctor's role", new Ui.Condition() {
            public boolean holds() {
                return !UserData.getInstance(main.get()).isFamous();
            }
        });
        // host setup: the launcher's task as the system would report it
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Robolectric.buildService(NettyService.class).create().startCommand(0, 1);
        Steps.await("the app's socket is authenticated", new Ui.Condition() {
            public boolean holds() {
                return server.hub().isOnline("1002");
            }
        });
        Client patient = new Client(server, "2001", 1, "patient-2001");
        // while a screen is visible a message is no notification
        patient.send(JSON.parseObject("{t:1, receiveUserId:'1002', userId:'', msgType:1, msgContent:'医生，我想预约复诊'}"));
        Steps.await("the app stores the message", new Ui.Condition() {
            public boolean holds() {
                try (Cursor c = DBHelper.get(app).conn("1002").rawQuery("select count(*) from t_hm_msg", null)) {
                    return c.moveToFirst() && c.getInt(0) > 0;
                }
            }
        });
        Ui.settle(500);
        main.pause().stop();
        patient.send(JSON.parseObject("{t:1, receiveUserId:'1002', userId:'', msgType:1, msgContent:'医生您好，我最近总是失眠'}"));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Steps.await("a notification is posted", new Ui.Condition() {
            public boolean holds() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(posted.extras.getString(Notification.EXTRA_TEXT).endsWith("医生您好，我最近总是失眠"));
        main.newIntent(shadowOf(posted.contentIntent).getSavedIntent());
        assertEquals("2001", Steps.started(main.get(), PatientChatActivity.class).getStringExtra("patientId"));

        // doctor 1002's through-train call (prepared as CallPatientInfo would leave it), famous doctor 1003 online
        String callId;
        synchronized (server.store()) {
            JSONObject call = server.store().insert("calls", JSON.parseObject("{callDoctorId:1002, receiveDoctorId:'', patientName:'赵一鸣',"
                    + " patientSex:0, patientAge:46, patientDescribe:'反复胃脘痛三月', isRevisit:0, status:-1, payStatus:0}"));
            callId = call.getString("id");
            server.store().find("doctors", 1003).put("verifyCode", "test-1003");
        }
        Client famous = new Client(server, "1003", 2, "test-1003");

        CallApi.markPaid(server, callId); // the fee is paid by scanning (only a test marks it)
        ActivityController<ScanPaySuccessDialog> paid = Robolectric.buildActivity(ScanPaySuccessDialog.class, Steps.awaitStarted(ScanPaySuccessDialog.class)).setup();
        Ui.click(paid.get(), R.id.confirm_tv);
        assertEquals(9, famous.next(9).getIntValue("t"));
        Steps.await("the waiting screen opens", finishing(paid.get()));
        assertEquals(callId, Steps.started(paid.get(), CallWaitingActivity.class).getStringExtra("call_id"));

        famous.send(JSON.parseObject("{t:10, receiveUserId:'1002', msgType:10, msgContent:{callId:'" + callId + "'}}"));
        ActivityController<ReceiverSuccessDialog> accepted = Robolectric.buildActivity(ReceiverSuccessDialog.class, Steps.awaitStarted(ReceiverSuccessDialog.class)).setup();
        Ui.click(accepted.get(), R.id.confirm_tv);
        Steps.await("the chat opens", finishing(accepted.get()));
        Intent chat = Steps.started(accepted.get(), CallChatActivity.class);
        assertEquals(callId, chat.getStringExtra("call_id"));
        assertEquals("1003", chat.getStringExtra("lineDoctorId"));

        famous.send(JSON.parseObject("{t:13, receiveUserId:'1002', msgType:13, msgContent:{callId:'" + callId + "'}}"));
        assertNotNull(Steps.awaitStarted(FamousCarFinishDialog.class));
        // the stand-in has no timer that stops an unanswered call: the test client sends the stop
        famous.send(JSON.parseObject("{t:21, receiveUserId:'1002', callId:'" + callId + "', msgType:21, msgContent:''}"));
        assertNotNull(Steps.awaitStarted(NoFamousReceiveDialog.class));
        patient.close();
        famous.close();
    }

    private static Ui.Condition finishing(final android.app.Activity screen) {
        return new Ui.Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        };
    }

    /** A client on the stand-in's socket: one JSON object a line. */
    private static class Client {
        private final Socket socket;
        private final OutputStream out;
        private final BlockingQueue<JSONObject> in = new LinkedBlockingQueue<JSONObject>();

        Client(StandInServer server, String userId, int clientType, String code) throws IOException, InterruptedException {
            socket = new Socket("127.0.0.1", server.socketPort());
            out = socket.getOutputStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Thread thread = new Thread() {
                public void run() {
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) in.add(JSON.parseObject(line));
                    } catch (IOException ignored) {
                    }
                }
            };
            thread.setDaemon(true);
            thread.start();
            send(JSON.parseObject("{t:0, userId:'" + userId + "', clientType:" + clientType + ", code:'" + code + "'}"));
            assertEquals(0, next(0).getIntValue("code"));
        }

        void send(JSONObject packet) throws IOException {
            out.write((packet.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** The next packet of type t (others are passed over). */
        JSONObject next(int t) throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                JSONObject p = in.poll(100, TimeUnit.MILLISECONDS);
                if (p != null && p.getIntValue("t") == t) return p;
            }
            throw new AssertionError("no packet t=" + t);
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
