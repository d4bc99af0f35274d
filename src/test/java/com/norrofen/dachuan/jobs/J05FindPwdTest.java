package com.norrofen.dachuan.jobs;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.user.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import host.*;

import static org.junit.Assert.*;

/** J5: resetting a forgotten password with an SMS code, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class J05FindPwdTest {

    @Test
    public void resetWithSmsCodeThenLogInWithTheNewPassword() {
        StandIn.ensureStarted();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.type(login, R.id.login_username_edit, "13800000002");
        Ui.click(login, R.id.login_forget_tv);
        FindPwdActivity find = Steps.next(login, FindPwdActivity.class);
        assertEquals("13800000002", Steps.text(find, R.id.find_pwd_phone_edit));
        Ui.click(find, R.id.find_pwd_get_code_btn);
        String code = Steps.smsCode("13800000002");

        // the passwords must match before the button takes a tap
        Ui.type(find, R.id.find_pwd_new_edit, "abc7890");
        Ui.type(find, R.id.find_pwd_new_again_edit, "abc7899");
        Ui.type(find, R.id.find_pwd_code_edit, code);
        assertFalse(find.findViewById(R.id.find_pwd_btn).isEnabled());
        // a wrong SMS code is refused by the server, and the screen says so
        Ui.type(find, R.id.find_pwd_new_again_edit, "abc7890");
        Ui.type(find, R.id.find_pwd_code_edit, code.equals("000000") ? "111111" : "000000");
        assertTrue(find.findViewById(R.id.find_pwd_btn).isEnabled());
        Ui.click(find, R.id.find_pwd_btn);
        Steps.toast("验证码错误");

        Ui.type(find, R.id.find_pwd_code_edit, code);
        Ui.click(find, R.id.find_pwd_btn);
        Steps.toast("密码修改成功,请使用新密码重新登陆");
        Steps.awaitStarted(LoginActivity.class);
        assertNotNull(Ui.logIn("13800000002", "abc7890"));
    }
}
