/*
 * Tests the caller's waiting screen for two paid calls of doctor 1001, which are inserted straight
 * into the store. For the first call, the test confirms the cancel dialog and polls until the
 * stored status is 3 and the screen is finishing. It then tears that screen down. For the second
 * call, a peer logged in as doctor 1003 sends an accept message. The waiting screen must then
 * start CallChatActivity with that call and doctor, finish itself, and leave the stored status at
 * 1.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.car.call.CallWaitingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.CallDesk;
import host.StandIn;
import host.Ui;
import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J50: waiting for a famous doctor: cancelling a waiting call, and a famous doctor (1003) accepting the next. */
@RunWith(RobolectricTestRunner.class)
public class J50CallWaitingTest {

    @Test
    public void cancelEndsTheCallAndAnAcceptOpensTheChat() throws Exception {
        StandInServer server = StandIn.ensureStarted();
        final Store store = server.store();
        CallDesk.logIn("13800000001");
        CallDesk.connect(server);

        // cancelling: confirmed, the call ends (t=12) and the screen closes
        final JSONObject first = placed(store, "胃脘胀痛三月");
        ActivityController<CallWaitingActivity> screen = Robolectric.buildActivity(CallWaitingActivity.class, waitingIntent(first)).setup();
        final CallWaitingActivity waiting = screen.get();
        final TextView patient = waiting.findViewById(R.id.patient_info);
        // The patient line is filled only after the screen's load returns, so it is polled instead
        // of read once.
        Ui.until("the patient shows", new Ui.Condition() {
            public boolean holds() {
                return patient.getText().toString().contains("王小明");
            }
        });
        Ui.click(waiting, R.id.cancel_btn);
        // The confirm dialog is found by the start of its message text, and its confirm button is
        // tapped by label.
        CallDesk.tap(CallDesk.window("取消后专家挂号费将返还"), "确定");
        // Both conditions are checked under one lock, so the status and the finishing flag are
        // seen together.
        Ui.until("the call is cancelled", new Ui.Condition() {
            public boolean holds() {
                synchronized (store) {
                    return first.getIntValue("status") == 3 && waiting.isFinishing();
                }
            }
        });

        // Only one waiting screen is alive when the accept for the second call arrives.
        screen.pause().stop().destroy();

        // the next call: famous doctor 1003 accepts it (t=10), the chat opens with him
        JSONObject second = placed(store, "失眠多梦两周");
        CallWaitingActivity again = Robolectric.buildActivity(CallWaitingActivity.class, waitingIntent(second)).setup().get();
        CallDesk.onTop(again);
        CallDesk.Peer famous = new CallDesk.Peer(server, "1003");
        famous.send(JSONObject.parseObject("{\"t\":10,\"msgType\":10,\"msgContent\":{\"callId\":\"" + second.getString("id")
                + "\",\"doctorId\":\"1003\",\"doctorName\":\"王德仁\"}}"));
        // Blocks until doctor 1003's connection receives a t=15 message, so the accept has been
        // handled before the started intent is read.
        famous.await(15);
        Intent chat = CallDesk.next(again);
        assertTrue(chat.getComponent().getClassName().endsWith("CallChatActivity"));
        assertEquals(second.getString("id"), chat.getStringExtra("call_id"));
        assertEquals("1003", chat.getStringExtra("lineDoctorId"));
        assertTrue(again.isFinishing());
        synchronized (store) {
            assertEquals(1, second.getIntValue("status"));
        }
        famous.close();
    }

    /** A paid call of doctor 1001 that waits for a famous doctor (what J49 leaves). */
    private static JSONObject placed(Store store, String describe) {
        synchronized (store) {
            return store.insert("calls", JSONObject.parseObject("{\"callDoctorId\":1001,\"receiveDoctorId\":\"\",\"userId\":\"3001\","
                    + "\"patientId\":\"2001\",\"patientName\":\"王小明\",\"patientSex\":0,\"patientAge\":35,\"patientDescribe\":\""
                    + describe + "\",\"status\":0,\"isRevisit\":0,\"callDocSelect\":0,\"payStatus\":1,\"createTimeLong\":" + store.now() + "}"));
        }
    }

    /**
     * The extras the waiting screen is started with here are the call id, an empty old call id and
     * an isRevisit of 0.
     */
    private static Intent waitingIntent(JSONObject call) {
        Intent i = new Intent();
        i.putExtra("call_id", call.getString("id"));
        i.putExtra("old_callId", "");
        i.putExtra("isRevisit", 0);
        return i;
    }
}
