/*
 * Checks the call entry on the Mine tab, which needs the car status that the login sets in
 * UserData. With no open call, the entry opens CallMainActivity, whose call button depends on the
 * call-hours window in the store's config. A window of 00:00 to 24:00 lets the button start the
 * patient step, and 00:00 to 00:00 shows the hours notice. Calls inserted into the store then make
 * the entry, and the bar's centre button, open the waiting or chat screen according to the call's
 * status. Every store write is made while holding the store's monitor.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.car.call.CallMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.CallDesk;
import host.StandIn;
import host.Ui;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J47: the through-train entry of the Mine tab, the call-time window, and resuming an open call. */
@RunWith(RobolectricTestRunner.class)
public class J47CallEntryTest {

    @Test
    public void entryOpensCallMainAndResumesTheOpenCall() {
        Store store = StandIn.ensureStarted().store();
        // A whole-day window, so the first call-button click falls inside the hours.
        window(store, "00:00", "24:00");
        MainActivity main = CallDesk.logIn("13800000001");
        assertTrue(UserData.getInstance(main).getCarStatus());
        CallDesk.bar(main, R.id.main_tabs_d).performClick();
        Ui.settle(300);

        // no open call: the through-train home, whose call button opens the patient step
        Ui.click(main, R.id.mine_car_layout);
        // CallDesk.next yields the intent the click started, and the activity is then built from
        // that intent by hand.
        Intent home = CallDesk.next(main);
        assertEquals(CallMainActivity.class.getName(), home.getComponent().getClassName());
        CallMainActivity callMain = Robolectric.buildActivity(CallMainActivity.class, home).setup().get();
        Ui.click(callMain, R.id.hujiao_btn);
        assertTrue(CallDesk.next(callMain).getComponent().getClassName().endsWith("CallPatientInfoActivity"));

        // outside the call hours: a notice with the hours, nothing starts
        window(store, "00:00", "00:00");
        // Start equal to end makes an empty window, so any time is outside the hours.
        Ui.click(callMain, R.id.hujiao_btn);
        Ui.until("the call-hours notice", new Ui.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null
                        && CallDesk.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("非名医直通车会诊时间");
            }
        });
        // Drains every started intent, and each must have no component, so the refused click
        // opened no activity.
        for (Intent i; (i = shadowOf(callMain).getNextStartedActivity()) != null; ) assertEquals(null, i.getComponent());

        // an open call resumes where it stands: waiting, then in consultation
        JSONObject call;
        synchronized (store) {
            // Status 0 with an empty receiveDoctorId must send the entry to the waiting screen,
            // with the new row's id as call_id.
            call = store.insert("calls", JSONObject.parseObject("{\"callDoctorId\":1001,\"receiveDoctorId\":\"\",\"patientId\":\"2001\","
                    + "\"userId\":\"3001\",\"patientName\":\"王小明\",\"status\":0,\"isRevisit\":0,\"callDocSelect\":0,\"payStatus\":1}"));
        }
        Ui.click(main, R.id.mine_car_layout);
        Intent waiting = CallDesk.next(main);
        assertTrue(waiting.getComponent().getClassName().endsWith("CallWaitingActivity"));
        assertEquals(call.getString("id"), waiting.getStringExtra("call_id"));
        // Changed in place: status 1 with receiving doctor 1003 moves the entry to the chat
        // screen, which carries 1003 as lineDoctorId.
        synchronized (store) {
            call.put("status", 1);
            call.put("receiveDoctorId", "1003");
        }
        Ui.click(main, R.id.mine_car_layout);
        Intent chat = CallDesk.next(main);
        assertTrue(chat.getComponent().getClassName().endsWith("CallChatActivity"));
        assertEquals("1003", chat.getStringExtra("lineDoctorId"));
        // the centre button of the bar resumes it too (inside the call hours)
        window(store, "00:00", "24:00");
        // The centre button is pressed after the window is reopened, because it also checks the
        // hours.
        CallDesk.bar(main, R.id.main_tabs_e).performClick();
        assertTrue(CallDesk.next(main).getComponent().getClassName().endsWith("CallChatActivity"));
    }

    /**
     * Sets both ends of the call-hours window in the store's config under the store's lock, so
     * each test step reads a consistent pair.
     */
    private static void window(Store store, String start, String end) {
        synchronized (store) {
            store.config().put("callStartTime", start);
            store.config().put("callEndTime", end);
        }
    }
}
