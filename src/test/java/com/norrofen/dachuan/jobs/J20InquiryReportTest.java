/*
 * Opens a filled online-inquiry report two ways. From the card a patient sends into the chat, the
 * inquiry button just closes the report. From the form list, the same button opens the patient's
 * chat. The call button is then tried twice: first with the store's consultation hours set to an
 * empty window, which brings up the refusal dialog, then set to the whole day, which passes the
 * patient's details to CallPatientInfoActivity.
 */
package com.norrofen.dachuan.jobs;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.car.CallPatientInfoEntity;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.car.call.CallPatientInfoActivity;
import com.norrofen.dachuan.view.activity.doctor.InquiryOrderListActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.activity.report.InquiryReportActivity;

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

/** J20: the filled online-inquiry form: from the patient's card in the chat and from the form list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J20InquiryReportTest {

    @Test
    public void readTheReportAnswerAndAskForAFamousDoctor() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        try (PatientSocket wang = new PatientSocket(2001)) {
            // The socket closes right after the message, and the chat row and card still appear
            // afterwards.
            wang.say(1001, 4, "1"); // the patient hands in the filled form 1
        }
        DoctorHome.see(main, "王小明");
        DoctorHome.tap(main, "王小明");
        PatientChatActivity chat = DoctorHome.follow(main, PatientChatActivity.class);
        DoctorHome.see(chat, "问诊单");
        DoctorHome.tap(chat, "查看详情");
        final InquiryReportActivity fromCard = DoctorHome.follow(chat, InquiryReportActivity.class);
        DoctorHome.see(fromCard, "胃脘胀痛，饭后加重，嗳气");
        assertTrue(DoctorHome.shows(fromCard, "曾服用奥美拉唑"));
        assertTrue(DoctorHome.shows(fromCard, "慢性胃炎"));
        assertTrue(DoctorHome.shows(fromCard, "35 岁"));
        assertTrue(DoctorHome.shows(fromCard, "男"));
        Ui.click(fromCard, R.id.inquiry_btn); // back to the chat it came from
        // When the report was opened from the card, the button only finishes it and does not open
        // a new chat.
        assertTrue(fromCard.isFinishing());

        // from the form list: answer opens the chat; "call a famous doctor" outside the hours, then inside
        Ui.click(main, R.id.main_tabs_c);
        InquiryOrderListActivity forms = DoctorHome.follow(main, InquiryOrderListActivity.class);
        DoctorHome.see(forms, "胃脘胀痛，饭后加重，嗳气");
        DoctorHome.tap(forms, "胃脘胀痛，饭后加重，嗳气");
        InquiryReportActivity report = DoctorHome.follow(forms, InquiryReportActivity.class);
        DoctorHome.see(report, "胃脘胀痛，饭后加重，嗳气");
        Ui.click(report, R.id.inquiry_btn);
        // When the report was opened from the list, the button starts a chat for patient 2001.
        assertEquals("2001", DoctorHome.follow(report, PatientChatActivity.class).getIntent().getStringExtra("patientId"));

        // The puts below are made on this config object while holding the store's lock.
        JSONObject config = StandIn.ensureStarted().store().config();
        synchronized (StandIn.ensureStarted().store()) {
            config.put("callStartTime", "00:00");
            // With start and end both at 00:00 the window has no length, so every time of day
            // falls outside it and the dialog states the hours.
            config.put("callEndTime", "00:00");
        }
        Ui.click(report, R.id.kaifang_or_hujiao_btn);
        Ui.until("the hours are told", () -> DoctorHome.dialogShows("目前为非名医直通车会诊时间，请在会诊期早上00:00至晚上00:00"));
        // The dialog must be closed before the button is tried again.
        DoctorHome.tapInDialog(R.id.confirm_tv);
        synchronized (StandIn.ensureStarted().store()) {
            config.put("callStartTime", "00:00");
            // A window from 00:00 to 24:00 covers the whole day, so the call goes ahead.
            config.put("callEndTime", "24:00");
        }
        Ui.click(report, R.id.kaifang_or_hujiao_btn);
        // The app runs for 1500 ms before the started screen is followed.
        Ui.settle(1500);
        CallPatientInfoEntity patient = (CallPatientInfoEntity) DoctorHome.follow(report, CallPatientInfoActivity.class)
                .getIntent().getSerializableExtra("patient");
        // The patient passed to the call screen carries the name and complaint shown in the
        // report.
        assertEquals("王小明", patient.getPatientName());
        assertEquals("胃脘胀痛，饭后加重，嗳气", patient.getPatientDescribe());
    }
}
