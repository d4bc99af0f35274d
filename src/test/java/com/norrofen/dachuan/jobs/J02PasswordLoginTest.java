/*
 * Checks password login in two phases and then a saved-account lookup. A first LoginActivity gets
 * a wrong password and must show the refusal toast while UserData stays logged out. Ui.logIn then
 * signs in with the right password, and the stored uid must be 1001. A fresh LoginActivity
 * afterwards opens the account selector, whose list must have the phone number as its first item,
 * which shows the account outlived the earlier activity instance.
 */
package com.norrofen.dachuan.jobs;

import android.widget.ListView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J2: password login; a wrong password is refused; the account is kept in the saved-accounts list. */
@RunWith(RobolectricTestRunner.class)
public class J02PasswordLoginTest {

    @Test
    public void wrongPasswordRefusedThenLoginKeepsTheAccount() {
        StandIn.ensureStarted();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.click(login, R.id.login_type_layout);
        Ui.type(login, R.id.login_username_edit, "13800000001");
        Ui.type(login, R.id.login_password_edit, "654321");
        Ui.click(login, R.id.login_btn);
        Ui.until("the refusal is shown", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserData.getInstance(login).getLogined());

        Ui.logIn("13800000001", "123456");
        assertEquals(Long.valueOf(1001), UserData.getInstance(RuntimeEnvironment.getApplication()).getUid());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.click(again, R.id.login_username_select);
        ListView accounts = again.findViewById(R.id.select_popupWin_listView);
        // The adapter may fill after the click returns, so the first item is read only once the
        // count is positive.
        Ui.until("the saved accounts are listed", () -> accounts.getAdapter().getCount() > 0);
        assertEquals("13800000001", accounts.getAdapter().getItem(0));
        assertTrue(accounts.isShown());
    }
}
