/*
 * Sends follow-up forms to patients 2001 and 2003 under Robolectric. From the chat, the button
 * sits in the extra panel and the form goes straight to the open patient. From the follow-up list,
 * confirming opens the patient picker directly, with no choice dialog. Each form arrives as a type
 * 5 message whose content is the form's id in the store's visits.
 */
package com.norrofen.dachuan.jobs;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.doctor.VivsOrderListActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.activity.inquiry.SendRevisitOrderActivity;
import com.norrofen.dachuan.view.activity.patient.ChoicePatientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.DoctorHome;
import host.PatientSocket;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J17: a follow-up form sent from the chat and, from the follow-up list, to a picked patient. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J17SendRevisitFormTest {

    @Test
    public void sendFromChatAndToAPickedPatient() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        try (PatientSocket wang = new PatientSocket(2001); PatientSocket fang = new PatientSocket(2003)) {
            wang.say(1001, 1, "药快吃完了，要复诊吗？");
            DoctorHome.see(main, "药快吃完了，要复诊吗？");
            DoctorHome.tap(main, "王小明");
            PatientChatActivity chat = DoctorHome.follow(main, PatientChatActivity.class);
            DoctorHome.see(chat, "药快吃完了，要复诊吗？");

            // The follow-up button is in the panel this click opens, so this click must come
            // first.
            Ui.click(chat, R.id.more_shouqi_layout);
            Ui.click(chat, R.id.suifang_order_layut);
            final SendRevisitOrderActivity send = DoctorHome.follow(chat, SendRevisitOrderActivity.class);
            Ui.click(send, R.id.confirm_btn);
            JSONObject card = wang.next(1);
            // Type 5 is the follow-up card, whereas inquiry forms come as type 4.
            assertEquals(5, card.getIntValue("msgType"));
            JSONObject form = StandIn.ensureStarted().store().find("visits", card.getString("msgContent"));
            // The stored form carries the patient of the open chat, 2001.
            assertEquals("2001", form.getString("patientId"));
            Ui.until("sent", () -> "随访单已发送".equals(ShadowToast.getTextOfLatestToast()));
            Ui.until("the send screen closes", () -> send.isFinishing());
            // The chat records the send as a line naming the patient.
            DoctorHome.see(chat, "你给王小明发送了一份随访单");

            // from the follow-up list: pick the patient first
            Ui.click(main, R.id.main_tabs_d);
            VivsOrderListActivity forms = DoctorHome.follow(main, VivsOrderListActivity.class);
            Ui.click(forms, R.id.send_order_tv);
            final SendRevisitOrderActivity share = DoctorHome.follow(forms, SendRevisitOrderActivity.class);
            // Unlike the inquiry form, confirming here opens the patient picker at once.
            Ui.click(share, R.id.confirm_btn);
            // The request is peeked before following the picker, so its intent can be used to hand
            // back the picker's result.
            ShadowActivity.IntentForResult pick = shadowOf(share).peekNextStartedActivityForResult();
            ChoicePatientActivity patients = DoctorHome.follow(share, ChoicePatientActivity.class);
            DoctorHome.see(patients, "王芳");
            DoctorHome.tap(patients, "王芳");
            // Robolectric does not deliver the result by itself; once it is delivered, the form
            // goes to patient 2003 and the screen closes.
            shadowOf(share).receiveResult(pick.intent, shadowOf(patients).getResultCode(), shadowOf(patients).getResultIntent());
            assertEquals(5, fang.next(1).getIntValue("msgType"));
            Ui.until("the share screen closes", () -> share.isFinishing());
        }
    }
}
