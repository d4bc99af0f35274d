/*
 * Checks, under Robolectric, what application start-up leaves behind: the app registered as
 * XApplication's instance, the root URL copied into XInit, and a DBHelper with the login table. It
 * also checks an activity count that drives sticky foreground and background broadcasts.
 */
package com.norrofen.dachuan.configure;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.library.app.XApplication;
import com.norrofen.library.app.XInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MApplicationTest {

    @Test
    public void startSetsUpUrlDatabaseAndForegroundBroadcasts() {
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        assertSame(app, XApplication.getInstance());
        assertEquals(MUri.ROOT_URL, XInit.ROOT_URL);
        assertNotNull(DBHelper.instance);
        assertTrue(DBHelper.get(app).checkTableExsit("t_hm_login"));

        // Reaching the started state should raise the count from 0 to 1.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(1, MApplication.getActivityCount());
        // A null receiver returns the current sticky broadcast for the filter, so a non-null
        // result proves it was sent sticky.
        assertNotNull(app.registerReceiver(null, new IntentFilter("APPLICATION.COME.TO.RESUME")));
        controller.stop();
        assertEquals(0, MApplication.getActivityCount());
        assertNotNull(app.registerReceiver(null, new IntentFilter("APPLICATION.COME.TO.PAUSE")));
    }
}
