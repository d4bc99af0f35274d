/*
 * Drives UserDao's login calls against the server started by StandIn and checks both the returned
 * Model and what UserData keeps. A refused password leaves the user logged out, while a good one
 * stores the uid and verifyCode. An SMS code works only once. A request with a changed session
 * code fails and fires onNeedReLogin.
 */
package com.norrofen.dachuan.dao;

import android.content.Context;

import com.norrofen.dachuan.configure.UserData;
import com.norrofen.library.base.mvp.model.ILoginListener;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.util.XPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import host.StandIn;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** UserDao's logins against the server stand-in: password, SMS code, refusals and an expired session. */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

    @Test
    public void logsInWithPasswordOrSmsCodeAndReportsAnExpiredSession() {
        StandInServer server = StandIn.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        UserData user = UserData.getInstance(app);
        // Counts onNeedReLogin calls; it must stay 0 until the session code is changed.
        final AtomicInteger relogin = new AtomicInteger();
        UserDao dao = new UserDao(app, new ILoginListener() {
            public void onNeedReLogin() {
                relogin.incrementAndGet();
            }
        });

        Model wrong = dao.doLoginByPass("13800000002", "654321");
        assertFalse(wrong.getSuccess());
        assertEquals("账号或密码错误", wrong.getMsg());
        assertFalse(user.getLogined());

        assertTrue(dao.doLoginByPass("13800000002", "123456").getSuccess());
        assertEquals(Long.valueOf(1002), user.getUid());
        // The session code kept by UserData is the one the server holds for doctor 1002.
        assertEquals(server.store().find("doctors", "1002").getString("verifyCode"), user.getVerifyCode());

        assertTrue(dao.getVcode("13800000001").getSuccess());
        String code = server.store().first("smsCodes", "mobile", "13800000001").getString("code");
        // Picks a six-digit code that surely differs from the sent one, whatever it is.
        String other = code.equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误", dao.doLoginByCode("13800000001", other).getMsg());
        assertTrue(dao.doLoginByCode("13800000001", code).getSuccess());
        assertEquals(Long.valueOf(1001), user.getUid());
        assertFalse("a code is used up by its login", dao.doLoginByCode("13800000001", code).getSuccess());

        assertTrue(dao.getDoctorInfo().getSuccess());
        assertEquals(0, relogin.get());
        // Overwriting the stored code makes the next request carry a value the server rejects.
        XPreferences.writeSharedString(app, "verify_code", "wrong-code");
        Model expired = dao.getDoctorInfo();
        assertFalse(expired.getSuccess());
        assertEquals("登录已失效,请重新登录", expired.getMsg());
        assertEquals(1, relogin.get());
    }
}
