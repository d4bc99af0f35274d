package com.norrofen.dachuan.jobs;

import android.content.Intent;

import com.norrofen.dachuan.configure.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J2: logging in with the seed doctor's password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void passwordLoginStoresTheSessionAndOpensMain() {
        Intent main = Ui.logIn("13800000001", "123456");
        assertNotNull(main);
        UserData user = UserData.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(Long.valueOf(1001), user.getUid());
    }
}
