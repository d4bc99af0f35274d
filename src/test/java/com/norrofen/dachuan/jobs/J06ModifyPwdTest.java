/*
 * Changes the password of doctor 1001 by going through the Mine tab, settings and
 * ModifyPwdActivity, then proves the change by logging in with the new password. The phone field
 * must come prefilled with the logged-in number. After the code is typed, the button is checked in
 * three cases: matching five-character passwords, six-character ones that differ, and
 * six-character ones that match. Only the last case enables it. After the submit, the success
 * toast must show and LoginActivity must be started.
 */
package com.norrofen.dachuan.jobs;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.system.SettingActivity;
import com.norrofen.dachuan.view.activity.user.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import host.*;

import static org.junit.Assert.*;

/** J6: changing the password from the settings, with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class J06ModifyPwdTest {

    @Test
    public void changePasswordFromSettingsThenLogInWithIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Ui.logIn("13800000001", "123456")).setup().get();
        Steps.clickTab(main, R.id.main_tabs_d);
        Ui.click(main, R.id.mine_setting_layout);
        SettingActivity setting = Steps.next(main, SettingActivity.class);
        Ui.click(setting, R.id.modify_pwd_layout);
        ModifyPwdActivity modify = Steps.next(setting, ModifyPwdActivity.class);
        assertEquals("13800000001", Steps.text(modify, R.id.find_pwd_phone_edit));
        Ui.click(modify, R.id.find_pwd_get_code_btn);
        Ui.type(modify, R.id.find_pwd_code_edit, Steps.smsCode("13800000001"));
        // too short, then not matching: the button stays off
        Ui.type(modify, R.id.find_pwd_new_edit, "k9p2x");
        Ui.type(modify, R.id.find_pwd_new_again_edit, "k9p2x");
        // Five matching characters still leave the button off, so the length rule applies even
        // when both fields agree.
        assertFalse(modify.findViewById(R.id.find_pwd_btn).isEnabled());
        Ui.type(modify, R.id.find_pwd_new_edit, "k9p2x7");
        Ui.type(modify, R.id.find_pwd_new_again_edit, "k9p2x8");
        assertFalse(modify.findViewById(R.id.find_pwd_btn).isEnabled());
        Ui.type(modify, R.id.find_pwd_new_again_edit, "k9p2x7");
        assertTrue(modify.findViewById(R.id.find_pwd_btn).isEnabled());
        Ui.click(modify, R.id.find_pwd_btn);
        Steps.toast("密码修改成功,请使用新密码重新登陆");
        Steps.awaitStarted(LoginActivity.class);
        assertNotNull(Ui.logIn("13800000001", "k9p2x7"));
    }
}
