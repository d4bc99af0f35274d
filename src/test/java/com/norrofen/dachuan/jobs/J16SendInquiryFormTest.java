package com.norrofen.dachuan.jobs;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.doctor.InquiryOrderListActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.activity.inquiry.SendInquiryOrderActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: an online-inquiry form sent from the chat, sent to a picked patient, and a WeChat share that cannot happen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J16SendInquiryFormTest {

    @Test
    public void sendFromChatAndToAPickedPatient() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        try (PatientSocket li = new PatientSocket(2002); PatientSocket fang = new PatientSocket(2003)) {
            li.say(1001, 1, "头晕乏力一周");
            DoctorHome.see(main, "头晕乏力一周");
            DoctorHome.tap(main, "李华");
            PatientChatActivity chat = DoctorHome.follow(main, PatientChatActivity.class);
            DoctorHome.see(chat, "头晕乏力一周");

            // from the chat: straight to this patient
            Ui.click(chat, R.id.wenzhen_order_layout);
            final SendInquiryOrderActivity send = DoctorHome.follow(chat, SendInquiryOrderActivity.class);
            Ui.click(send, R.id.confirm_btn);
            // Type 4 is the form card, and its content is the id under which the form is kept in
            // the store's inquiries.
            JSONObject card = li.next(1);
            assertEquals(4, card.getIntValue("msgType"));
            JSONObject form = StandIn.ensureStarted().store().find("inquiries", card.getString("msgContent"));
            assertEquals("2002", form.getString("patientId"));
            // A form that has just been sent carries status 0.
            assertEquals(0, form.getIntValue("status"));
            Ui.until("sent", () -> "问诊单已发送".equals(ShadowToast.getTextOfLatestToast()));
            Ui.until("the send screen closes", () -> send.isFinishing());
            // The chat also records the send as a line naming the patient.
            DoctorHome.see(chat, "你给李华发送了一份问诊单");

            // from the form list: share to WeChat (not installed), then send to a picked patient
            Ui.click(main, R.id.main_tabs_c);
            InquiryOrderListActivity forms = DoctorHome.follow(main, InquiryOrderListActivity.class);
            Ui.click(forms, R.id.send_order_tv);
            final SendInquiryOrderActivity share = DoctorHome.follow(forms, SendInquiryOrderActivity.class);
            // Confirming here shows a choice dialog instead of sending, since no patient has been
            // chosen yet.
            Ui.click(share, R.id.confirm_btn);
            DoctorHome.tap(DoctorHome.dialogRoot(), "分享到微信");
            // The share fails because the app it needs is not installed on the Robolectric device;
            // String.valueOf covers the case where no toast has been shown yet.
            Ui.until("the share is refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("微信好友分享失败"));

            // The screen stays open after the failed share, so confirming again reopens the same
            // dialog.
            Ui.click(share, R.id.confirm_btn);
            DoctorHome.tap(DoctorHome.dialogRoot(), "发送给我的患者");
            // The request is peeked before following the picker, which keeps its intent for
            // handing back the chosen patient.
            ShadowActivity.IntentForResult pick = shadowOf(share).peekNextStartedActivityForResult();
            ChoicePatientActivity patients = DoctorHome.follow(share, ChoicePatientActivity.class);
            DoctorHome.see(patients, "王芳");
            DoctorHome.tap(patients, "王芳");
            assertTrue(patients.isFinishing());
            Intent chosen = shadowOf(patients).getResultIntent();
            // The picker's result reaches the send screen only through this call, and the send
            // screen then sends the form to patient 2003.
            shadowOf(share).receiveResult(pick.intent, shadowOf(patients).getResultCode(), chosen);
            JSONObject toFang = fang.next(1);
            assertEquals(4, toFang.getIntValue("msgType"));
            // After sending to the picked patient, the send screen closes itself.
            Ui.until("the share screen closes", () -> share.isFinishing());
        }
    }
}
