package com.norrofen.dachuan.jobs;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.user.BindPhoneActivity;
import com.norrofen.dachuan.view.activity.user.LoginActivity;
import com.norrofen.dachuan.view.service.NettyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.StandIn;
import host.Steps;
import host.Ui;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: WeChat login (the sign-in stand-in refuses) and binding an openId to a phone number. */
@RunWith(RobolectricTestRunner.class)
public class J04WeChatBindPhoneTest {

    @Test
    public void weChatIsRefusedAndBindingLogsInThePhonesDoctor() {
        StandInServer server = StandIn.ensureStarted();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.click(login, R.id.wechat_login_layout);
        Steps.toast("微信登录失败");

        // what LoginActivity starts for an openId that the server does not know
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("openId", "wx-o7Kd93");
        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        Ui.type(bind, R.id.login_username_edit, "13800000003");
        Ui.click(bind, R.id.get_code_btn);
        String code = Steps.smsCode("13800000003");
        Ui.type(bind, R.id.login_password_edit, "12");
        assertFalse(bind.findViewById(R.id.login_btn).isEnabled());

        Ui.type(bind, R.id.login_password_edit, "000000".equals(code) ? "111111" : "000000");
        Ui.click(bind, R.id.login_btn);
        Steps.toast("验证码错误");

        Ui.type(bind, R.id.login_password_edit, code);
        Ui.click(bind, R.id.login_btn);
        Steps.await("the bind screen closes", new Ui.Condition() {
            public boolean holds() {
                return bind.isFinishing();
            }
        });
        assertEquals(NettyService.class.getName(), shadowOf(bind).getNextStartedService().getComponent().getClassName());
        assertEquals(Long.valueOf(1003), UserData.getInstance(bind).getUid());
        assertTrue(UserData.getInstance(bind).getLogined());
        synchronized (server.store()) {
            JSONObject doctor = server.store().find("doctors", 1003);
            assertEquals("wx-o7Kd93", doctor.getString("weixinOpenId"));
        }
    }
}
