package com.norrofen.dachuan.jobs;

import android.content.Intent;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.inquiry.ZhuLiChatActivity;
import com.norrofen.dachuan.view.activity.mine.AttestationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.DoctorHome;
import host.Ui;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gate in front of the home shortcuts: a doctor who is not certified (1002, audit 0) sees
 * "未认证" and is sent to certification instead of the forms, notices, card and invitations; the
 * assistant stays open to him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class HomeAuditGateRulesTest {

    @Test
    public void uncertifiedDoctorIsSentToCertification() {
        Intent intent = Ui.logIn("13800000002", "123456");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        DoctorHome.see(main, "李清的诊所");
        DoctorHome.see(main, "未认证");
        Ui.settle(500);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start-up opened
        }
        for (int id : new int[]{R.id.main_tabs_c, R.id.main_tabs_d, R.id.main_tabs_e, R.id.main_tabs_a, R.id.main_tabs_b}) {
            Ui.click(main, id);
            Ui.until("the certification prompt", () -> DoctorHome.dialogShows("认证"));
            assertNull(shadowOf(main).getNextStartedActivity());
            DoctorHome.tapInDialog(R.id.cancel_tv);
        }
        Ui.click(main, R.id.main_tabs_f);
        Ui.until("the certification prompt", () -> DoctorHome.dialogShows("认证"));
        DoctorHome.tapInDialog(R.id.confirm_tv);
        DoctorHome.follow(main, AttestationActivity.class);

        DoctorHome.tap(main, "小助理");
        DoctorHome.follow(main, ZhuLiChatActivity.class);
    }
}
