package com.norrofen.dachuan.jobs;

import android.view.View;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.widget.swipe.SwipeMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.DoctorHome;
import host.PatientSocket;
import host.Ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J12: conversations on the home screen fill from patients' messages and can be cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J12ConversationsTest {

    @Test
    public void messagesMakeConversationsAndOneIsDeleted() throws Exception {
        final MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        try (PatientSocket wang = new PatientSocket(2001); PatientSocket li = new PatientSocket(2002)) {
            // at a typing pace: the app handles each incoming message on its own worker thread
            wang.say(1001, 1, "张医生，胃又胀了");
            DoctorHome.see(main, "张医生，胃又胀了");
            li.say(1001, 1, "医生您好");
            DoctorHome.see(main, "医生您好");
            li.say(1001, 1, "我想复诊");
            DoctorHome.see(main, "我想复诊");
            assertTrue(DoctorHome.shows(main, "王小明"));
            assertTrue(DoctorHome.shows(main, "李华"));
            // two unread from 李华
            assertTrue(DoctorHome.shows(row(main, "李华"), "2"));

            // 王小明 writes again between the swipe and the confirm, and his row moves above hers
            row(main, "李华").findViewById(R.id.btnDelete).performClick();
            wang.say(1001, 1, "饭后更胀");
            DoctorHome.see(main, "饭后更胀");
            DoctorHome.tapInDialog(R.id.confirm_tv);
        }
        Ui.until("李华's conversation gone", new Ui.Condition() {
            public boolean holds() {
                return !DoctorHome.shows(main, "我想复诊");
            }
        });
        assertTrue(DoctorHome.shows(main, "王小明"));
        // the list comes back from the local tables without her
        main.getSupportFragmentManager().getFragments().get(0).onResume();
        Ui.settle(500);
        assertFalse(DoctorHome.shows(main, "李华"));
    }

    private static View row(MainActivity main, String name) {
        View v = DoctorHome.find(main.getWindow().getDecorView(), name);
        while (!(v instanceof SwipeMenuView)) v = (View) v.getParent();
        return v;
    }
}
