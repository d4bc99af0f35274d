package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.system.AboutUsActivity;
import com.norrofen.dachuan.view.activity.system.SettingActivity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.dachuan.view.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.StandIn;
import host.Steps;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J8: the doctor agreement, the newcomer guides and the About page. */
@RunWith(RobolectricTestRunner.class)
public class J08AgreementGuidesAboutTest {

    @Test
    public void agreementGuideAndAbout() {
        StandIn.ensureStarted();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.click(login, R.id.dachuan_xieyi_tv);
        WebSiteActivity agreement = Steps.next(login, WebSiteActivity.class);
        assertEquals("医生协议", Steps.text(agreement, R.id.title_tv));
        assertEquals(MUri.DOCTOR_DEPARTMENT_URL, loaded(agreement));

        // doctor 1002 is no famous doctor: the ordinary newcomer guide and the four-diagnosis handbook
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, Ui.logIn("13800000002", "123456")).setup().get();
        Steps.await("doctorInit has stored the doctor's role", new Ui.Condition() {
            public boolean holds() {
                return !UserData.getInstance(main).isFamous();
            }
        });
        Steps.clickTab(main, R.id.main_tabs_d);
        Ui.click(main, R.id.new_user_layout);
        WebSiteActivity guide = Steps.next(main, WebSiteActivity.class);
        assertEquals("新手入门", Steps.text(guide, R.id.title_tv));
        assertEquals(MUri.NEW_SHOU_USER_URL, loaded(guide));
        Steps.await("the four-diagnosis handbook entry shows", new Ui.Condition() {
            public boolean holds() {
                return main.findViewById(R.id.mine_four_inquiry_layout).getVisibility() == View.VISIBLE;
            }
        });
        Ui.click(main, R.id.mine_four_inquiry_layout);
        assertEquals(MUri.FOUR_INQUIRY_URL, loaded(Steps.next(main, WebSiteActivity.class)));

        Ui.click(main, R.id.mine_setting_layout);
        SettingActivity setting = Steps.next(main, SettingActivity.class);
        assertEquals(View.GONE, setting.findViewById(R.id.doctor_agreement_layout).getVisibility());
        Ui.click(setting, R.id.about_layout);
        AboutUsActivity about = Steps.next(setting, AboutUsActivity.class);
        assertEquals("版本 1.0.0", Steps.text(about, R.id.about_us_version));
        Ui.click(about, R.id.inter_detail_tv);
        Steps.clickInDialog(R.id.confirm_tv);
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.clinic.example", site.getDataString());
    }

    private static String loaded(WebSiteActivity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
