package com.norrofen.dachuan.jobs;

import android.view.View;

import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.widget.swipe.SwipeMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.DoctorHome;
import host.PatientSocket;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the conversation list: messages that came while the doctor was offline are pulled
 * on connecting; each conversation then shows its newest message and counts every unread one;
 * messages from several patients at once all reach their conversations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ConversationRulesTest {

    @Test
    public void offlineMessagesShowTheNewestAndCountEveryUnread() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.see(main, "张明远中医诊所");
        // the doctor's socket is not connected yet: the stand-in keeps the messages
        try (PatientSocket wang = new PatientSocket(2001); PatientSocket li = new PatientSocket(2002)) {
            wang.say(1001, 1, "胃胀");
            wang.echo(); // each message is stored before the next is sent
            li.say(1001, 1, "头晕");
            li.echo();
            wang.say(1001, 1, "还反酸");
            wang.echo();
            wang.say(1001, 1, "饭后更明显");
            wang.echo();
        }
        DoctorHome.connect();
        Ui.until("the offline messages are stored", () -> {
            main.getSupportFragmentManager().getFragments().get(0).onResume();
            Ui.settle(300);
            return DoctorHome.shows(main, "李华") && DoctorHome.shows(main, "王小明");
        });
        Ui.settle(1000);
        main.getSupportFragmentManager().getFragments().get(0).onResume();
        Ui.settle(500);
        assertTrue(DoctorHome.texts(main.getWindow().getDecorView()), DoctorHome.shows(row(main, "王小明"), "饭后更明显"));
        assertEquals("3", unread(main, "王小明"));
        assertTrue(DoctorHome.shows(row(main, "李华"), "头晕"));
        assertEquals("1", unread(main, "李华"));

        // online: two patients write at the same moment; both conversations take their message
        try (PatientSocket fang = new PatientSocket(2003); PatientSocket li = new PatientSocket(2002)) {
            fang.say(1001, 1, "我血压又高了");
            li.say(1001, 1, "今天好多了");
        }
        DoctorHome.see(main, "我血压又高了");
        DoctorHome.see(main, "今天好多了");
        assertEquals("2", unread(main, "李华"));
    }

    private static View row(MainActivity main, String name) {
        View v = DoctorHome.find(main.getWindow().getDecorView(), name);
        while (!(v instanceof SwipeMenuView)) v = (View) v.getParent();
        return v;
    }

    private static String unread(MainActivity main, String name) {
        return ((android.widget.TextView) row(main, name).findViewById(com.norrofen.dachuan.R.id.zhu_li_tag)).getText().toString();
    }
}
