/*
 * Opens the message center from the home screen and checks that it lists doctor 1001's system
 * messages but not one of doctor 1002's. Opening an unread message in its dialog and closing it
 * must hide the row's badge and set the stored message's state to 1. The swipe row's delete button
 * must remove message 1 from both the screen and the store. row() finds a message's swipe row from
 * its text so that the badge and delete button can be reached.
 */
package com.norrofen.dachuan.jobs;

import android.view.View;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.system.MessageCenterActivity;
import com.norrofen.dachuan.view.widget.swipe.SwipeMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.DoctorHome;
import host.StandIn;
import host.Ui;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** J24: system messages: reading an unread one marks it read; deleting one; only the doctor's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J24SystemMessagesTest {

    @Test
    public void readAndDeleteMessages() {
        MainActivity main = DoctorHome.open();
        DoctorHome.see(main, "张明远中医诊所");
        Ui.click(main, R.id.message_icon);
        final MessageCenterActivity messages = DoctorHome.follow(main, MessageCenterActivity.class);
        DoctorHome.see(messages, "患者王小明已完成处方订单支付。");
        DoctorHome.see(messages, "欢迎入驻平台，请完善诊所信息。");
        assertFalse(DoctorHome.shows(messages, "请尽快完成医生认证。")); // doctor 1002's
        // A visible badge marks the message as unread before it is opened.
        assertEquals(View.VISIBLE, row(messages, "2月收入已结算。").findViewById(R.id.badge_view).getVisibility());

        DoctorHome.tap(messages, "2月收入已结算。");
        Ui.until("the message opens", () -> DoctorHome.dialogShows("2月收入已结算。"));
        DoctorHome.tapInDialog(R.id.cancel_tv);
        Ui.until("marked read", () -> row(messages, "2月收入已结算。").findViewById(R.id.badge_view).getVisibility() == View.GONE);
        Store store = StandIn.ensureStarted().store();
        synchronized (store) {
            // Message "3" carries the text 2月收入已结算。, and state 1 is what opening and closing it
            // must leave in the store.
            assertEquals(1, store.find("sysMessages", "3").getIntValue("state"));
        }

        // The delete button is clicked directly, without swiping the menu open first.
        row(messages, "欢迎入驻平台，请完善诊所信息。").findViewById(R.id.btnDelete).performClick();
        Ui.until("deleted", () -> "消息删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DoctorHome.shows(messages, "欢迎入驻平台，请完善诊所信息。"));
        synchronized (store) {
            assertNull(store.find("sysMessages", "1"));
        }
    }

    /**
     * Walks up from the view showing the text to its enclosing SwipeMenuView. The text must sit
     * inside one, otherwise the walk climbs past the root and the cast fails.
     */
    private static View row(MessageCenterActivity screen, String text) {
        View v = DoctorHome.find(screen.getWindow().getDecorView(), text);
        while (!(v instanceof SwipeMenuView)) v = (View) v.getParent();
        return v;
    }
}
