/*
 * Runs the two WeChat paths. Tapping the WeChat entry on LoginActivity must end in the failure
 * toast. The binding screen is then launched directly with an openId extra. On that screen a
 * two-digit code keeps the button off, a full-length wrong code draws the server's refusal, and
 * the issued code logs in doctor 1003, starts NettyService and leaves the openId on the stored
 * doctor row.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.user.*;
import com.norrofen.dachuan.view.service.NettyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import host.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J4: WeChat login (the sign-in stand-in refuses), then binding an openId to a phone number, as LoginActivity hands on. */
@RunWith(RobolectricTestRunner.class)
public class J04WeChatBindPhoneTest {

    @Test
    public void weChatIsRefusedAndBindingLogsInThePhonesDoctor() {
        StandIn.ensureStarted();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.click(login, R.id.wechat_login_layout);
        Steps.toast("微信登录失败");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("openId", "wx-o7Kd93");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        Ui.type(bind, R.id.login_username_edit, "13800000003");
        Ui.click(bind, R.id.get_code_btn);
        String code = Steps.smsCode("13800000003");
        Ui.type(bind, R.id.login_password_edit, "12");
        assertFalse(bind.findViewById(R.id.login_btn).isEnabled());
        // Picks a six-digit code that cannot equal the issued one: 111111 when the issued code is
        // 000000, and 000000 otherwise.
        Ui.type(bind, R.id.login_password_edit, code.equals("000000") ? "111111" : "000000");
        Ui.click(bind, R.id.login_btn);
        Steps.toast("验证码错误");

        Ui.type(bind, R.id.login_password_edit, code);
        Ui.click(bind, R.id.login_btn);
        Steps.awaitFinishing(bind);
        assertEquals(NettyService.class.getName(), shadowOf(bind).getNextStartedService().getComponent().getClassName());
        assertEquals(Long.valueOf(1003), UserData.getInstance(bind).getUid());
        assertEquals("wx-o7Kd93", Steps.stored("doctors", "id", 1003).getString("weixinOpenId"));
    }
}
