/*
 * Runs the caller's pulse step and registration fee against a StandInServer. The test changes the
 * server's Store and polls it while the app's requests also act on it, so every read of a stored
 * call takes the store's lock. The test logs in as doctor 1001, saves the draft that the pulse
 * screen reads, and fills the pulse form to reach the fee window. It then tries two payment
 * routes: the balance route ends in a refusal toast and the WeChat route ends in a failure toast.
 * After both, the stored call still has payStatus 0. Only CallDesk.markPaid moves the screen on to
 * the waiting screen and sets the call's status to 0.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.car.call.CallPulseActivity;
import com.norrofen.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import static org.robolectric.Shadows.shadowOf;

/** J49: the pulse step, the registration fee (refused: billing stays unpaid), and placing the call once a test marks it paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J49CallPayTest {

    @Test
    public void feeStaysUnpaidUntilMarkedThenTheCallIsPlaced() throws Exception {
        StandInServer server = StandIn.ensureStarted();
        final Store store = server.store();
        CallDesk.logIn("13800000001");
        CallDesk.connect(server);
        // the draft that the patient, inquiry and inspection steps leave (J48)
        UserData.getInstance(RuntimeEnvironment.getApplication()).saveCallZhengInfo("{\"patientId\":\"2001\",\"userId\":\"3001\","
                + "\"patientName\":\"王小明\",\"patientPhone\":\"13900000001\",\"patientSex\":\"0\",\"patientAge\":\"35\","
                + "\"patientDescribe\":\"胃脘胀痛三月\",\"department\":\"1\",\"type\":4,\"oldCallId\":\"\",\"feedback\":\"\","
                + "\"inquiryOptionsMap\":{\"寒热\":{\"4001\":\"4001\"}},\"examinationOptionsMap\":{\"望神色\":{\"6001\":\"6001\"}},"
                + "\"patientFurPic\":\"http://www.doctor-app.example/upload/1_tongue.jpg\"}");

        // The draft is saved before this screen is built, so whatever the screen reads while it is
        // created already holds the J48 data.
        final CallPulseActivity pulse = Robolectric.buildActivity(CallPulseActivity.class).setup().get();
        View root = pulse.getWindow().getDecorView();
        View next = root.findViewById(R.id.next_btn);
        // With only a pulse rate typed, next stays disabled; the assertion message names the
        // missing choice.
        Ui.type(pulse, R.id.input_pulse_edit, "76");
        assertFalse("脉位 is required", next.isEnabled());
        CallDesk.tap(root, "浮");
        CallDesk.tap(root, "数");
        Ui.type(pulse, R.id.edit_text, "脉浮数");
        Ui.type(pulse, R.id.guomin_edit_text, "青霉素过敏");
        assertTrue(next.isEnabled());
        // Clicking next stores the call with status -1 and opens the fee window, which the
        // following lines look up by its title text.
        next.performClick();

        // the fee window: 50 yuan (callConfig), balance from the income total
        View pay = CallDesk.window("专家挂号费");
        // CallDesk.texts returns the window's text as one string, so it serves as both the failure
        // message and the substring check on the 50.0 amount.
        assertTrue(CallDesk.texts(pay), CallDesk.texts(pay).contains("50.0元"));
        JSONObject saved = null;
        synchronized (store) {
            for (JSONObject c : store.where("calls", "callDoctorId", 1001)) if (c.getIntValue("status") == -1) saved = c;
        }
        final JSONObject call = saved;
        synchronized (store) {
            assertEquals("76", call.getString("pulseNum"));
        }

        // balance: refused, the fee stays unpaid
        pay.findViewById(R.id.yue_root_layout).performClick();
        // Pays with the balance row selected by the previous click; the order of selecting and
        // then pressing pay matters.
        pay.findViewById(R.id.pay_btn).performClick();
        // String.valueOf turns a missing toast (null) into "null", so the check stays false rather
        // than throwing while Ui.until polls.
        Ui.until("the refusal shows", new Ui.Condition() {
            public boolean holds() {
                return "余额支付未开通,挂号费未支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });

        // WeChat: nothing pays, the payment screen reports failure
        next.performClick();
        // The window is looked up again after the second click on next instead of reusing the old
        // view.
        pay = CallDesk.window("专家挂号费");
        pay.findViewById(R.id.wechat_root_layout).performClick();
        pay.findViewById(R.id.pay_btn).performClick();
        // CallDesk.next returns the intent the pulse screen started, here the one for
        // WXPayEntryActivity.
        Intent wx = CallDesk.next(pulse);
        WXPayEntryActivity wxScreen = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        // The entry screen's result code and intent are fed back into pulse, as they would be when
        // control returns from that screen.
        shadowOf(pulse).receiveResult(wx, shadowOf(wxScreen).getResultCode(), shadowOf(wxScreen).getResultIntent());
        Ui.until("WeChat failure shows", new Ui.Condition() {
            public boolean holds() {
                return "微信支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        // The fee is still unpaid after both the refusal and the WeChat failure.
        synchronized (store) {
            assertEquals(0, call.getIntValue("payStatus"));
        }

        // a test marks the fee paid (t=26): the screen places the call (t=9) and waits
        CallDesk.onTop(pulse);
        CallDesk.markPaid(server, call.getString("id"));
        Intent waiting = CallDesk.next(pulse);
        assertTrue(waiting.getComponent().getClassName().endsWith("CallWaitingActivity"));
        // The waiting screen is opened for the same stored call, passed as the call_id extra.
        assertEquals(call.getString("id"), waiting.getStringExtra("call_id"));
        Ui.until("the call waits", new Ui.Condition() {
            public boolean holds() {
                synchronized (store) {
                    return call.getIntValue("status") == 0;
                }
            }
        });
    }
}
