/*
 * Checks the follow-up list under Robolectric. The sent tab starts with two forms, one planned and
 * not yet sent. Cancelling the planned form drops the count to one and removes its cancel button,
 * and the other form is sent again to patient 2003 as a type 5 message. On the received tab, a
 * form's detail button opens its report for form 1.
 */
package com.norrofen.dachuan.jobs;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.doctor.VivsOrderListActivity;
import com.norrofen.dachuan.view.activity.report.RevisitReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.DoctorHome;
import host.PatientSocket;
import host.Ui;

import static org.junit.Assert.assertEquals;

/** J19: follow-up forms received and sent; cancelling a planned one, sending one again, opening a report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J19RevisitFormListTest {

    @Test
    public void cancelPlannedResendAndOpen() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        DoctorHome.see(main, "张明远中医诊所");
        Ui.click(main, R.id.main_tabs_d);
        final VivsOrderListActivity forms = DoctorHome.follow(main, VivsOrderListActivity.class);
        // Only the start of the received tab's title is matched, so its count is not checked.
        DoctorHome.see(forms, "我收到的(");
        TabLayout tabs = (TabLayout) forms.findViewById(R.id.tabLayout);

        tabs.getTabAt(1).select();
        DoctorHome.see(forms, "我发出的(2)");
        DoctorHome.see(forms, "待发送");
        DoctorHome.tap(forms, "取消随访");
        // After the toast, the count changes from 2 to 1, and the wait ends only when no cancel
        // button is left in the list.
        Ui.until("cancelled", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        DoctorHome.see(forms, "我发出的(1)");
        Ui.until("the planned form is gone", () -> !DoctorHome.shows(forms, "取消随访"));

        try (PatientSocket fang = new PatientSocket(2003)) {
            // The remaining sent form goes again to patient 2003.
            DoctorHome.tap(forms, "再次发送");
            assertEquals(5, fang.next(1).getIntValue("msgType"));
            Ui.until("sent again", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        }

        tabs.getTabAt(0).select();
        DoctorHome.see(forms, "王小明");
        View row = DoctorHome.find(forms.getWindow().getDecorView(), "王小明");
        while (row.findViewById(R.id.item_detail_value) == null) row = (View) row.getParent();
        row.findViewById(R.id.item_detail_value).performClick();
        RevisitReportActivity report = DoctorHome.follow(forms, RevisitReportActivity.class);
        assertEquals("1", report.getIntent().getStringExtra("squareId"));
        // The report shows the answer filled in on form 1.
        DoctorHome.see(report, "胀痛减轻");
    }
}
