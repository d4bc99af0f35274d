/*
 * Opens a filled follow-up report in two ways: from the card a patient sends into the chat, and
 * from the follow-up list. Before the list is opened, form 1 in the store's visits is tied to call
 * 1. With that link, the report's kaifang_or_hujiao_btn reads as the consultation record and opens
 * CallChatActivity for that call.
 */
package com.norrofen.dachuan.jobs;

import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
import com.norrofen.dachuan.view.activity.doctor.VivsOrderListActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.activity.report.RevisitReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.DoctorHome;
import host.PatientSocket;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J21: the filled follow-up form: from the patient's card and from the list, with the consultation record. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J21RevisitReportTest {

    @Test
    public void readTheReportAndOpenTheConsultation() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        try (PatientSocket wang = new PatientSocket(2001)) {
            // The socket closes right after the message, and the card still appears in the chat.
            wang.say(1001, 5, "1"); // the patient hands in the filled follow-up form 1
        }
        DoctorHome.see(main, "王小明");
        DoctorHome.tap(main, "王小明");
        PatientChatActivity chat = DoctorHome.follow(main, PatientChatActivity.class);
        DoctorHome.see(chat, "随访单");
        DoctorHome.tap(chat, "查看详情");
        RevisitReportActivity fromCard = DoctorHome.follow(chat, RevisitReportActivity.class);
        DoctorHome.see(fromCard, "胀痛减轻");
        assertTrue(DoctorHome.shows(fromCard, "睡眠改善"));
        assertTrue(DoctorHome.shows(fromCard, "男"));
        Ui.click(fromCard, R.id.inquiry_btn);
        // When the report was opened from the card, the inquiry button closes it.
        assertTrue(fromCard.isFinishing());

        // the form belongs to a consultation with a famous doctor (call 1)
        synchronized (StandIn.ensureStarted().store()) {
            // Setting callId on form 1 ties the report opened from the list to call 1.
            StandIn.ensureStarted().store().find("visits", "1").put("callId", "1");
        }
        Ui.click(main, R.id.main_tabs_d);
        VivsOrderListActivity forms = DoctorHome.follow(main, VivsOrderListActivity.class);
        DoctorHome.see(forms, "王小明");
        View row = DoctorHome.find(forms.getWindow().getDecorView(), "王小明");
        while (row.findViewById(R.id.item_detail_value) == null) row = (View) row.getParent();
        row.findViewById(R.id.item_detail_value).performClick();
        RevisitReportActivity report = DoctorHome.follow(forms, RevisitReportActivity.class);
        DoctorHome.see(report, "胀痛减轻");
        // With a call attached, the button's label reads as the consultation record.
        assertEquals("会诊记录", ((TextView) report.findViewById(R.id.kaifang_or_hujiao_btn)).getText().toString());
        Ui.click(report, R.id.inquiry_btn);
        // When the report was opened from the list, the inquiry button opens the chat of patient
        // 2001.
        assertEquals("2001", DoctorHome.follow(report, PatientChatActivity.class).getIntent().getStringExtra("patientId"));
        Ui.click(report, R.id.kaifang_or_hujiao_btn);
        // The app runs for 1500 ms before the started screen is followed.
        Ui.settle(1500);
        // The call screen is opened for call 1, the id that was put on the form.
        assertEquals("1", DoctorHome.follow(report, CallChatActivity.class).getIntent().getStringExtra("call_id"));
    }
}
