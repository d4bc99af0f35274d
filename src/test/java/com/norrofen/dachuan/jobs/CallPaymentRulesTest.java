/*
 * Plays one call through the UI with Robolectric against the server from StandIn. Doctor 1001 logs
 * in and connects, the fee in the store is raised to 500, and the pulse screen is filled so its
 * Next opens the fee window. After the balance is refused, the test finds the unpaid call in the
 * store and takes the pulse screen off the top. It then marks the call paid and follows the notice
 * activity to the waiting screen, until the server sets the call's status to 0.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.car.call.CallPulseActivity;
import com.norrofen.dachuan.view.activity.dialog.ScanPaySuccessDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.CallDesk;
import host.StandIn;
import host.Ui;
import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Registration fee rules of J49: a balance below the fee cannot be chosen; a fee paid (marked by
 * the test) while the pulse screen is no longer on top still places the call, through the
 * scan-payment notice that the socket service opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CallPaymentRulesTest {

    @Test
    public void balanceBelowTheFeeAndAPaymentNoticedElsewhere() throws Exception {
        StandInServer server = StandIn.ensureStarted();
        final Store store = server.store();
        MainActivity main = CallDesk.logIn("13800000001");
        CallDesk.connect(server);
        synchronized (store) {
            // Fee changes go through the store lock, as the server threads read the same tables.
            store.table("callConfig").get(0).put("registerFee", 500);
        }
        // The pulse screen reads the patient and call type from this saved call info.
        UserData.getInstance(main).saveCallZhengInfo("{\"patientId\":\"2001\",\"userId\":\"3001\",\"patientName\":\"王小明\","
                + "\"patientSex\":\"0\",\"patientAge\":\"35\",\"patientDescribe\":\"胃脘胀痛三月\",\"department\":\"1\",\"type\":4,"
                + "\"oldCallId\":\"\",\"feedback\":\"\"}");
        ActivityController<CallPulseActivity> screen = Robolectric.buildActivity(CallPulseActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        Ui.type(screen.get(), R.id.input_pulse_edit, "72");
        CallDesk.tap(root, "沉");
        // With a pulse value and an option set, Next opens the fee window.
        root.findViewById(R.id.next_btn).performClick();

        // the balance (96.6 from the seed's incomes) is below the 500 fee: refused, scanning stays chosen
        View pay = CallDesk.window("专家挂号费");
        // The window's texts serve as the failure message.
        assertTrue(CallDesk.texts(pay), CallDesk.texts(pay).contains("500.0元"));
        pay.findViewById(R.id.yue_root_layout).performClick();
        assertEquals("账户余额不足，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.findViewById(R.id.pay_btn).isEnabled());

        // the doctor leaves the screen with the QR shown; the patient's payment arrives later
        final JSONObject call;
        synchronized (store) {
            JSONObject saved = null;
            // The loop keeps the last call of doctor 1001 that is still at status -1.
            for (JSONObject c : store.where("calls", "callDoctorId", 1001)) if (c.getIntValue("status") == -1) saved = c;
            call = saved;
        }
        // Pausing the pulse screen and putting MainActivity on top leaves the payment to be
        // noticed outside the screen.
        screen.pause();
        CallDesk.onTop(main);
        CallDesk.markPaid(server, call.getString("id"));
        Intent notice = CallDesk.next(main);
        assertEquals(ScanPaySuccessDialog.class.getName(), notice.getComponent().getClassName());
        ScanPaySuccessDialog dialog = Robolectric.buildActivity(ScanPaySuccessDialog.class, notice).setup().get();
        Ui.click(dialog, R.id.confirm_tv);
        // Confirming starts the waiting screen for the same call id.
        Intent waiting = CallDesk.next(dialog);
        assertTrue(waiting.getComponent().getClassName().endsWith("CallWaitingActivity"));
        assertEquals(call.getString("id"), waiting.getStringExtra("call_id"));
        // Polls under the store lock, since the server thread writes the status.
        Ui.until("the call waits", new Ui.Condition() {
            public boolean holds() {
                synchronized (store) {
                    return call.getIntValue("status") == 0;
                }
            }
        });
    }
}
