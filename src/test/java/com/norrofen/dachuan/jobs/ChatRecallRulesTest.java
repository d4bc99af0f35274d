/*
 * Runs a chat between doctor 1001 in the app and patient 2002 on a PatientSocket. The patient
 * writes, the doctor opens the chat and sends, then recalls that message from the long-press menu.
 * The patient recalls one of theirs by a msgType 14 frame, and the doctor deletes one message
 * locally. After the socket closes, reloading the conversation list shows the patient's recall as
 * the last message.
 */
package com.norrofen.dachuan.jobs;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.DoctorHome;
import host.PatientSocket;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Recalling chat messages (msgType 14): the doctor's own from the long-press menu, and the patient's; deleting one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ChatRecallRulesTest {

    @Test
    public void doctorAndPatientRecallTheirMessages() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        // Try-with-resources closes the patient's socket before the list is checked.
        try (PatientSocket li = new PatientSocket(2002)) {
            li.say(1001, 1, "您好");
            DoctorHome.see(main, "您好");
            DoctorHome.tap(main, "李华");
            PatientChatActivity chat = DoctorHome.follow(main, PatientChatActivity.class);
            DoctorHome.see(chat, "您好");

            Ui.type(chat, R.id.input_edit, "这条发错了");
            Ui.click(chat, R.id.send_btn);
            // Waits for the message forwarded to the patient; its id is what the recall must name.
            JSONObject wrong = li.next(1);
            DoctorHome.see(chat, "这条发错了");
            View bubble = DoctorHome.find(chat.getWindow().getDecorView(), "这条发错了");
            while (!bubble.isLongClickable()) bubble = (View) bubble.getParent();
            bubble.performLongClick();
            choose("撤回");
            JSONObject recall = li.next(1);
            assertEquals(14, recall.getIntValue("msgType"));
            assertEquals(wrong.getString("id"), recall.getString("msgContent"));
            DoctorHome.see(chat, "你撤回了一条消息");

            li.say(1001, 1, "我也发错了");
            DoctorHome.see(chat, "我也发错了");
            // echo() gives the patient's last message back with its server id, which the frame's
            // msgContent names.
            li.write(new JSONObject().fluentPut("t", 1).fluentPut("receiveUserId", 1001).fluentPut("msgType", 14)
                    .fluentPut("msgContent", li.echo().getString("id")));
            DoctorHome.see(chat, "\"李华\"撤回了一条消息");

            // deleting a message only removes it here
            View hello = DoctorHome.find(chat.getWindow().getDecorView(), "您好");
            while (!hello.isLongClickable()) hello = (View) hello.getParent();
            hello.performLongClick();
            choose("删除");
            Ui.until("the message is deleted", () -> !DoctorHome.shows(chat, "您好"));
        }
        // Calling onResume on the first fragment makes the list reload its rows.
        main.getSupportFragmentManager().getFragments().get(0).onResume();
        DoctorHome.see(main, "\"李华\"撤回一条消息");
    }

    /** Picks an entry of the long-press menu (a list popup). */
    private static void choose(String entry) {
        // The long-press menu is the most recent popup the application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) find(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Only the position and id are passed; the clicked view is null.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /**
     * Depth-first search for the first ListView in the popup's views, or null if there is none.
     */
    private static View find(View v) {
        if (v instanceof ListView) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }
}
