/*
 * Tests the caller's consultation history. Besides seed call 1, it inserts an advised call and a
 * paid call, each linked to a square by callId. It checks the state label on each row: unpaid for
 * the advised call, done for the paid call, and no prescription for seed call 1. A message from
 * doctor 1003 must turn on the advised call's unread badge. Tapping the call's id label then opens
 * CallChatActivity with a status extra of 2.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.car.call.CallHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.CallDesk;
import host.StandIn;
import host.Ui;
import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J53: the caller's consultation history: states by order and payment, the unread badge, opening a chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J53CallHistoryTest {

    @Test
    public void historyShowsEachCallsStateAndOpensItsChat() throws Exception {
        StandInServer server = StandIn.ensureStarted();
        Store store = server.store();
        CallDesk.logIn("13800000001");
        JSONObject advised, paid;
        // The call status (1 or 2) and the square status (1 unpaid, 2 paid) are separate fields;
        // the row labels follow the square.
        synchronized (store) { // seed call 1 (finished, no order); one advised and unpaid; one paid (a test marks it)
            advised = call(store, "失眠多梦两周", 1);
            paid = call(store, "咳嗽痰多一周", 2);
            store.insert("squares", JSONObject.parseObject("{\"doctorid\":1003,\"huanzheid\":2001,\"status\":1,\"callId\":\"" + advised.getString("id") + "\"}"));
            store.insert("squares", JSONObject.parseObject("{\"doctorid\":1003,\"huanzheid\":2001,\"status\":2,\"callId\":\"" + paid.getString("id") + "\"}"));
        }
        CallDesk.connect(server);
        // The history screen is built only after the connection, so it can receive the unread
        // message later.
        CallHistoryActivity history = Robolectric.buildActivity(CallHistoryActivity.class).setup().get();
        final View list = history.findViewById(R.id.recycler_view);
        final JSONObject call = advised;
        assertTrue(CallDesk.texts(row(list, advised)).contains("未支付"));
        assertTrue(CallDesk.texts(row(list, paid)).contains("已完成"));
        // Seed call 1 has no square, which gives the third label.
        assertTrue(CallDesk.texts(row(list, store.find("calls", "1"))).contains("未开方"));
        // Before any message arrives, the advised call's badge is hidden (GONE).
        assertEquals(View.GONE, row(list, advised).findViewById(R.id.item_badge_view).getVisibility());

        // a message of the famous doctor marks the call unread
        CallDesk.Peer famous = new CallDesk.Peer(server, "1003");
        // A msgType 1 text on t=11 for the advised call is what turns its badge on.
        famous.send(JSONObject.parseObject("{\"t\":11,\"callId\":\"" + advised.getString("id") + "\",\"msgType\":1,\"msgContent\":\"药已开好，请确认\"}"));
        Ui.until("the unread badge shows", new Ui.Condition() {
            public boolean holds() {
                // The row is found again on each poll instead of kept, so a rebound row is still
                // found.
                return row(list, call).findViewById(R.id.item_badge_view).getVisibility() == View.VISIBLE;
            }
        });

        CallDesk.tap(list, "单号:" + advised.getString("id"));
        Intent chat = CallDesk.next(history);
        assertTrue(chat.getComponent().getClassName().endsWith("CallChatActivity"));
        assertEquals(advised.getString("id"), chat.getStringExtra("call_id"));
        // The default of -1 makes a missing status extra fail the check.
        assertEquals(2, chat.getIntExtra("status", -1)); // advised, not paid
        famous.close();
    }

    private static JSONObject call(Store store, String describe, int status) {
        return store.insert("calls", JSONObject.parseObject("{\"callDoctorId\":1001,\"receiveDoctorId\":\"1003\",\"userId\":\"3001\","
                + "\"patientId\":\"2001\",\"patientName\":\"王小明\",\"patientSex\":0,\"patientAge\":35,\"patientDescribe\":\"" + describe
                + "\",\"status\":" + status + ",\"isRevisit\":0,\"payStatus\":1,\"callTime\":\"" + store.nowText() + "\",\"createTimeLong\":" + store.now() + "}"));
    }

    private static View row(final View list, final JSONObject call) {
        // Waits until the call's id label is shown, then returns the row that holds it.
        return CallDesk.row(CallDesk.shown(list, "单号:" + call.getString("id")));
    }
}
