/*
 * Opens three web pages and the About screen. Each page is checked by the pair page builds: the
 * URL the WebView last loaded plus the title text. The agreement link is tried from the login
 * screen before any login. The rest runs as doctor 1002, after waiting until UserData reports the
 * doctor as not famous. About must show version 1.0.0, and confirming the dialog behind its
 * website link must start an ACTION_VIEW intent for the clinic site.
 */
package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.*;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.system.*;
import com.norrofen.dachuan.view.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import host.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J8: the doctor agreement, the newcomer guide, the four-diagnosis handbook and About (doctor 1002, no famous doctor). */
@RunWith(RobolectricTestRunner.class)
public class J08AgreementGuidesAboutTest {

    @Test
    public void agreementGuidesAndAbout() {
        StandIn.ensureStarted();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.click(login, R.id.dachuan_xieyi_tv);
        assertEquals(MUri.DOCTOR_DEPARTMENT_URL + " 医生协议", page(Steps.next(login, WebSiteActivity.class)));

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, Ui.logIn("13800000002", "123456")).setup().get();
        Steps.await("doctorInit stores the doctor's role", () -> !UserData.getInstance(main).isFamous());
        Steps.clickTab(main, R.id.main_tabs_d);
        Ui.click(main, R.id.new_user_layout);
        assertEquals(MUri.NEW_SHOU_USER_URL + " 新手入门", page(Steps.next(main, WebSiteActivity.class)));
        // The handbook entry may still be hidden right after the tab opens, so the test waits for
        // VISIBLE before tapping it.
        Steps.await("the handbook entry shows", () -> main.findViewById(R.id.mine_four_inquiry_layout).getVisibility() == View.VISIBLE);
        Ui.click(main, R.id.mine_four_inquiry_layout);
        assertEquals(MUri.FOUR_INQUIRY_URL + " 病史采集(四诊)指导手册", page(Steps.next(main, WebSiteActivity.class)));

        Ui.click(main, R.id.mine_setting_layout);
        SettingActivity setting = Steps.next(main, SettingActivity.class);
        // For this doctor the doctor-agreement row in settings must be GONE.
        assertEquals(View.GONE, setting.findViewById(R.id.doctor_agreement_layout).getVisibility());
        Ui.click(setting, R.id.about_layout);
        AboutUsActivity about = Steps.next(setting, AboutUsActivity.class);
        assertEquals("版本 1.0.0", Steps.text(about, R.id.about_us_version));
        Ui.click(about, R.id.inter_detail_tv);
        Steps.clickInDialog(R.id.confirm_tv);
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.clinic.example", site.getAction() + " " + site.getDataString());
    }

    /** The address the page loaded and its title. */
    private static String page(Activity web) {
        // Joining the address and the title with a space lets one assertEquals check both.
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl() + " " + Steps.text(web, R.id.title_tv);
    }
}
