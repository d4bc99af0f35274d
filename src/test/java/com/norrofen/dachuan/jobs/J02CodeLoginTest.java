/*
 * Drives LoginActivity through SMS-code login against the StandIn server, and reads the issued
 * code straight from the server's store rather than from anything on screen. The code helper looks
 * up the smsCodes row for the test's mobile while holding the store's monitor, the same lock the
 * other tests take around store access. lastStarted drains every queued started-activity intent
 * and keeps only the last one's class, so earlier starts queued during the test cannot hide where
 * login finally led.
 */
package com.norrofen.dachuan.jobs;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.StandIn;
import host.Ui;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: SMS-code login with the code the stand-in issued; the button stays off until both fields are filled. */
@RunWith(RobolectricTestRunner.class)
public class J02CodeLoginTest {

    @Test
    public void loginWithIssuedCode() {
        Store store = StandIn.ensureStarted().store();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.type(login, R.id.login_username_edit, "13800000001");
        // With only the phone number typed and the code field empty, the login button must still
        // be off.
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());

        Ui.click(login, R.id.get_code_btn);
        Ui.until("the stand-in issues a code", () -> code(store) != null);
        Ui.type(login, R.id.login_password_edit, code(store));
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        Ui.click(login, R.id.login_btn);
        Ui.until("login hands on", login::isFinishing);
        assertTrue(UserData.getInstance(login).getLogined());
        assertEquals(MainActivity.class.getName(), lastStarted(login));
    }

    private static String code(Store store) {
        synchronized (store) {
            JSONObject row = store.first("smsCodes", "mobile", "13800000001");
            // A missing row maps to null, so the wait after the code request keeps polling until
            // the server has written the code.
            return row == null ? null : row.getString("code");
        }
    }

    private static String lastStarted(LoginActivity login) {
        String name = null;
        android.content.Intent next;
        while ((next = shadowOf(login).getNextStartedActivity()) != null) name = next.getComponent().getClassName();
        return name;
    }
}
