/*
 * Checks the home tab of the certified seed doctor that DoctorHome.open brings up: clinic name,
 * title, the counters line, both badges and the invite dialog. After the dialog is dismissed, the
 * inquiry tab must lead to InquiryOrderListActivity. The tall screen qualifier gives the dashboard
 * room to lay out in full.
 */
package com.norrofen.dachuan.jobs;

import android.app.Dialog;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.doctor.InquiryOrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.DoctorHome;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J11: the home dashboard of the certified seed doctor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J11HomeDashboardTest {

    @Test
    public void homeShowsClinicCountersBadgesAndInvite() {
        final MainActivity main = DoctorHome.open();
        DoctorHome.see(main, "张明远中医诊所");
        DoctorHome.see(main, "主治医师");
        DoctorHome.see(main, "位患者");
        String counts = ((TextView) main.findViewById(R.id.user_count_tv)).getText().toString();
        // The counters must read 服务N次·3位患者·N条评论: the service and review counts may be any number,
        // the patient count must be exactly 3, and the text itself is the failure message.
        assertTrue(counts, counts.matches("服务\\d+次·3位患者·\\d+条评论"));
        // one filled inquiry form not yet read; one filled revisit form not yet read
        TextView inquiryBadge = (TextView) main.findViewById(R.id.tabs_c_badge);
        TextView visitBadge = (TextView) main.findViewById(R.id.tabs_d_badge);
        assertEquals("1", inquiryBadge.getText().toString());
        assertEquals("1", visitBadge.getText().toString());
        // certified, platform fee > 0: the "invite peers" dialog
        Dialog invite = ShadowDialog.getLatestDialog();
        assertNotNull(invite);
        assertTrue(invite.isShowing());
        // The dialog is dismissed before the tab click so it is no longer showing when the tab is
        // tapped.
        invite.dismiss();
        Ui.click(main, R.id.main_tabs_c);
        DoctorHome.follow(main, InquiryOrderListActivity.class);
    }
}
