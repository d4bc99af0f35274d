package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.user.LoginActivity;
import com.norrofen.dachuan.view.fragment.InquiryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J1: the app opens on MainActivity logged out; its tabs open the login screen. */
@RunWith(RobolectricTestRunner.class)
public class J01MainTabsTest {

    @Test
    public void loggedOutHomeAndTabsOpenLogin() {
        StandIn.ensureStarted();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.settle(300);
        // a recreated home (rotation, restore) shows its restored fragments, not a second set
        home.recreate();
        Ui.settle(300);
        MainActivity main = home.get();
        int inquiry = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InquiryFragment) inquiry++;
        }
        assertEquals(1, inquiry);
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.main_tabs_content));
        // the home header reuses the tab ids, so each tab is found through its label
        for (int label : new int[]{R.id.main_tabs_text_b, R.id.main_tabs_text_c, R.id.main_tabs_text_d, R.id.main_tabs_text_e}) {
            ((View) main.findViewById(label).getParent().getParent()).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
