package com.norrofen.dachuan.jobs;

import android.app.*;
import android.content.*;
import android.database.Cursor;

import com.alibaba.fastjson.*;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.car.call.*;
import com.norrofen.dachuan.view.activity.dialog.*;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.service.NettyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.*;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;

import host.*;
import server.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J58: NettyService takes what test clients on the stand-in's socket send to doctor 1002. A
 * patient's message becomes a notification only while no screen is visible (its tap opens the
 * chat); the events of 1002's through-train call, answered by famous doctor 1003, open the dialog screens.
 */
@RunWith(RobolectricTestRunner.class)
public class J58BackgroundMessagesTest {

    @Test
    public void messagesNotifyInTheBackgroundAndCallEventsOpenTheDialogs() throws Exception {
        final StandInServer server = StandIn.ensureStarted();
        final Context app = RuntimeEnvironment.getApplication();
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Steps.logInAndClose("13800000002", "123456")).setup();
        // Waiting for the role flag makes sure doctorInit has stored 1002's details before the
        // service starts and reads them.
        Steps.await("doctorInit stores the doctor's role", () -> !UserData.getInstance(app).isFamous());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();   // host setup: the task as the system reports it
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Robolectric.buildService(NettyService.class).create().startCommand(0, 1);
        Steps.await("the app's socket is authenticated", () -> server.hub().isOnline("1002"));

        // Client type 1 with code patient-2001 logs in as patient 2001; the constructor fails the
        // test unless the login reply carries code 0.
        Client patient = new Client(server, "2001", 1, "patient-2001");
        patient.send("{t:1, receiveUserId:'1002', userId:'', msgType:1, msgContent:'医生，我想预约复诊'}");
        // The first message arrives while MainActivity is visible; the test waits until it lands
        // in 1002's local message table.
        Steps.await("the app stores the message", () -> {
            try (Cursor c = DBHelper.get(app).conn("1002").rawQuery("select count(*) from t_hm_msg", null)) {
                return c.moveToFirst() && c.getInt(0) > 0;
            }
        });
        Ui.settle(500);
        // Pausing and stopping main leaves no screen visible, which is what turns the next message
        // into a notification.
        main.pause().stop();
        patient.send("{t:1, receiveUserId:'1002', userId:'', msgType:1, msgContent:'医生您好，我最近总是失眠'}");
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Steps.await("a notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification proves the first message, sent while visible, posted none.
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).extras.getString(Notification.EXTRA_TEXT).endsWith("医生您好，我最近总是失眠"));
        // Delivering the notification's saved intent to main as a new intent stands in for the
        // tap; main then starts the chat with patient 2001.
        main.newIntent(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        assertEquals("2001", Steps.started(main.get(), PatientChatActivity.class).getStringExtra("patientId"));

        String callId;   // 1002's call as CallPatientInfoActivity leaves it; 1003 online
        synchronized (server.store()) {
            callId = server.store().insert("calls", JSON.parseObject("{callDoctorId:1002, receiveDoctorId:'', patientName:'赵一鸣',"
                    + " patientAge:46, patientDescribe:'反复胃脘痛三月', isRevisit:0, status:-1, payStatus:0}")).getString("id");
            server.store().find("doctors", 1003).put("verifyCode", "test-1003");
        }
        // Client type 2 with code test-1003 logs in as famous doctor 1003, using the code just
        // stored.
        Client famous = new Client(server, "1003", 2, "test-1003");
        CallDesk.markPaid(server, callId);   // paid by scanning the QR code (only a test marks it): t=26
        ScanPaySuccessDialog paid = Robolectric.buildActivity(ScanPaySuccessDialog.class, Steps.awaitStarted(ScanPaySuccessDialog.class)).setup().get();
        Ui.click(paid, R.id.confirm_tv);   // sends the call, t=9
        // Blocks until the call packet (t=9) reaches 1003, skipping other packet types, or fails
        // after the socket's 30-second timeout.
        famous.next(9);
        Steps.awaitFinishing(paid);
        assertEquals(callId, Steps.started(paid, CallWaitingActivity.class).getStringExtra("call_id"));

        famous.send("{t:10, receiveUserId:'1002', msgType:10, msgContent:{callId:'" + callId + "'}}");
        ReceiverSuccessDialog accepted = Robolectric.buildActivity(ReceiverSuccessDialog.class, Steps.awaitStarted(ReceiverSuccessDialog.class)).setup().get();
        Ui.click(accepted, R.id.confirm_tv);
        Steps.awaitFinishing(accepted);
        Intent chat = Steps.started(accepted, CallChatActivity.class);
        // Comparing one joined string reports both the call id and the line doctor in a single
        // failure message.
        assertEquals(callId + " 1003", chat.getStringExtra("call_id") + " " + chat.getStringExtra("lineDoctorId"));

        famous.send("{t:13, receiveUserId:'1002', msgType:13, msgContent:{callId:'" + callId + "'}}");
        Steps.awaitStarted(FamousCarFinishDialog.class);
        // no timer of the stand-in stops an unanswered call: the test client sends the stop, t=21
        famous.send("{t:21, receiveUserId:'1002', callId:'" + callId + "', msgType:21, msgContent:''}");
        Steps.awaitStarted(NoFamousReceiveDialog.class);
        patient.socket.close();
        famous.socket.close();
    }

    /** A client on the stand-in's socket: one JSON object a line. */
    private static class Client {
        final Socket socket;
        final BufferedReader in;

        Client(StandInServer server, String userId, int clientType, String code) throws IOException {
            socket = new Socket("127.0.0.1", server.socketPort());
            // The read timeout keeps a missing packet from blocking readLine forever; it surfaces
            // as an IOException instead.
            socket.setSoTimeout(30000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // The login packet (t=0) carries user id, client type and code, and the reply of the
            // same type must report code 0.
            send("{t:0, userId:'" + userId + "', clientType:" + clientType + ", code:'" + code + "'}");
            assertEquals(0, next(0).getIntValue("code"));
        }

        void send(String packet) throws IOException {
            // Parsing and re-serializing turns the test's lenient JSON literals (single quotes,
            // bare keys) into standard one-line JSON; the newline ends the packet.
            socket.getOutputStream().write((JSON.parseObject(packet).toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
        }

        /** The next packet of type t (others are passed over). */
        JSONObject next(int t) throws IOException {
            // Reads whole lines and drops every packet whose type differs from t, so earlier
            // pushes of other types never block a wait.
            JSONObject p;
            do {
                p = JSON.parseObject(in.readLine());
            } while (p.getIntValue("t") != t);
            return p;
        }
    }
}
