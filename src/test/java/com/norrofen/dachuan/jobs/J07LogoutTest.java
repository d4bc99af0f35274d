/*
 * Covers two ways a session ends. Logging out through the settings confirm dialog must clear the
 * logged-in flag and start MainActivity. Then, after a fresh login, the server's doctor row gets a
 * different verifyCode, and opening MessageCenterActivity sends a request against it. The re-login
 * dialog that follows must carry the expired-session text, and the logged-in flag must be cleared
 * again.
 */
package com.norrofen.dachuan.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.system.MessageCenterActivity;
import com.norrofen.dachuan.view.activity.system.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.StandIn;
import host.Ui;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: logging out from the settings; a request answered with 100003 brings up the re-login prompt. */
@RunWith(RobolectricTestRunner.class)
public class J07LogoutTest {

    @Test
    public void logOutThenExpiredSessionAsksToLogInAgain() {
        Store store = StandIn.ensureStarted().store();
        Ui.logIn("13800000001", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Ui.click(settings, R.id.login_out_btn);
        // The logout confirmation is kept so the later wait can tell the re-login dialog apart
        // from it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.confirm_tv).performClick());
        assertFalse(UserData.getInstance(settings).getLogined());
        Ui.until("back on the main screen", () -> {
            Intent next = shadowOf(settings).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });

        Ui.logIn("13800000001", "123456");
        synchronized (store) {
            JSONObject doctor = store.find("doctors", 1001);
            // Overwriting the stored verifyCode puts the app's session out of step with the server
            // row, and the test expects this to end in the re-login prompt.
            doctor.put("verifyCode", "logged-in-elsewhere");
        }
        Robolectric.buildActivity(MessageCenterActivity.class).setup();
        // The comparison with confirm rules out the old logout dialog, which ShadowDialog reports
        // as latest until a new dialog appears.
        Ui.until("the re-login prompt", () -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.desc_tv);
        assertEquals("您的登录已失效或账号已在其他设备登录，请重新登录", message.getText().toString());
        assertFalse(UserData.getInstance(settings).getLogined());
    }
}
