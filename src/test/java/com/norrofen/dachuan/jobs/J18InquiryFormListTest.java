/*
 * Checks the online-inquiry list under Robolectric. The received tab shows filled forms with the
 * patient's sex and age. The sent tab counts and lists sent forms, and can send one again to
 * patient 2002 as a type 4 message. On the received tab, a form's detail button opens its report.
 */
package com.norrofen.dachuan.jobs;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.doctor.InquiryOrderListActivity;
import com.norrofen.dachuan.view.activity.report.InquiryReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.DoctorHome;
import host.PatientSocket;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J18: the online-inquiry forms received (filled in) and sent; sending one again; opening a report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J18InquiryFormListTest {

    @Test
    public void receivedAndSentTabsResendAndOpen() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        // The clinic name on the home screen shows that the doctor's data has loaded before the
        // tab is used.
        DoctorHome.see(main, "张明远中医诊所");
        Ui.click(main, R.id.main_tabs_c);
        final InquiryOrderListActivity forms = DoctorHome.follow(main, InquiryOrderListActivity.class);
        DoctorHome.see(forms, "胃脘胀痛，饭后加重，嗳气");
        DoctorHome.see(forms, "男/35岁");
        // The patient of the sent form must not appear on the received tab.
        assertFalse(DoctorHome.shows(forms, "李华"));

        TabLayout tabs = (TabLayout) forms.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // The tab title carries the count of sent forms, which is 1 with the seeded data.
        DoctorHome.see(forms, "我发出的(1)");
        DoctorHome.see(forms, "李华");
        DoctorHome.see(forms, "女/28岁");
        try (PatientSocket li = new PatientSocket(2002)) {
            DoctorHome.tap(forms, "再次发送");
            // Sending again reaches patient 2002 as a new type 4 card, and the success toast
            // follows.
            assertEquals(4, li.next(1).getIntValue("msgType"));
            Ui.until("sent again", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        }

        tabs.getTabAt(0).select();
        DoctorHome.see(forms, "王小明");
        View row = DoctorHome.find(forms.getWindow().getDecorView(), "王小明");
        while (row.findViewById(R.id.item_detail_value) == null) row = (View) row.getParent();
        row.findViewById(R.id.item_detail_value).performClick();
        InquiryReportActivity report = DoctorHome.follow(forms, InquiryReportActivity.class);
        // The report is opened for form 1, passed as the squareId extra.
        assertEquals("1", report.getIntent().getStringExtra("squareId"));
        DoctorHome.see(report, "胃脘胀痛，饭后加重，嗳气");
    }
}
