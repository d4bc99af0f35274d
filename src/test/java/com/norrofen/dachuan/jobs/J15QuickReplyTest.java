/*
 * Walks through the quick-reply screens reached from a patient chat. The seeded replies are
 * filtered by type, an empty reply is refused, a new reply is added, a seeded one is deleted, and
 * picking a reply returns it to the chat box. Robolectric does not deliver activity results by
 * itself, so each result is passed back by hand with receiveResult, using the intent peeked when
 * the screen was started.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.inquiry.AddQuickReplyActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.activity.inquiry.QuickReplyActivity;
import com.norrofen.dachuan.view.widget.swipe.SwipeMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.DoctorHome;
import host.PatientSocket;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: quick replies: the seeded ones by type, adding, deleting and putting one into the chat box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J15QuickReplyTest {

    @Test
    public void addDeleteAndUseAReply() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        try (PatientSocket li = new PatientSocket(2002)) {
            // The message is sent and the socket closed straight away; the patient's row still
            // appears on the home screen afterwards.
            li.say(1001, 1, "我经常失眠");
        }
        DoctorHome.see(main, "我经常失眠");
        DoctorHome.tap(main, "李华");
        PatientChatActivity chat = DoctorHome.follow(main, PatientChatActivity.class);
        DoctorHome.see(chat, "我经常失眠");

        Ui.click(chat, R.id.kuaijie_huifu_layout);
        // The request is peeked before following, which keeps its intent for handing the picked
        // reply back to the chat at the end.
        ShadowActivity.IntentForResult asked = shadowOf(chat).peekNextStartedActivityForResult();
        final QuickReplyActivity replies = DoctorHome.follow(chat, QuickReplyActivity.class);
        DoctorHome.see(replies, "请上传舌苔照片，方便我判断病情。");
        // This type button switches the list: its replies appear and the photo request from the
        // first list is gone.
        replies.findViewById(R.id.zixun_btn).performClick();
        DoctorHome.see(replies, "最近饮食和睡眠怎么样？");
        assertFalse(DoctorHome.shows(replies, "请上传舌苔照片"));

        // add one under the symptom type; an empty one is refused
        Ui.click(replies, R.id.quick_add_layout);
        AddQuickReplyActivity add = DoctorHome.follow(replies, AddQuickReplyActivity.class);
        // Confirming while the box is still empty must show the toast and leave the screen open.
        Ui.click(add, R.id.confirm_tv);
        assertEquals("请输入快速回复内容", ShadowToast.getTextOfLatestToast());
        Ui.type(add, R.id.edit_text, "失眠多久了？入睡难还是易醒？");
        Ui.click(add, R.id.confirm_tv);
        Ui.until("the add screen closes", () -> add.isFinishing());
        // Result code 200 is handed back to the list as the add screen's answer, and the list is
        // paused and resumed before the new reply is looked for.
        shadowOf(replies).receiveResult(shadowOf(replies).peekNextStartedActivity(), 200, null);
        DoctorHome.pauseAndResume(replies);
        DoctorHome.see(replies, "失眠多久了？入睡难还是易醒？");

        // delete another one of the type
        row(replies, "大小便是否正常？").findViewById(R.id.btnDelete).performClick();
        // The delete button asks for confirmation in a dialog, and the row goes only after that
        // dialog's confirm button is tapped, hence the wait that follows.
        DoctorHome.tapInDialog(R.id.confirm_tv);
        Ui.until("the reply is deleted", () -> !DoctorHome.shows(replies, "大小便是否正常？"));

        // pick the new one: it goes into the chat box, not sent yet
        DoctorHome.tap(replies, "失眠多久了？入睡难还是易醒？");
        // Tapping a reply finishes the list at once, with the reply in its result intent.
        assertTrue(replies.isFinishing());
        Intent picked = shadowOf(replies).getResultIntent();
        // The result goes to the chat under its original request; the chat puts the text into the
        // box and turns the send button on, without sending.
        shadowOf(chat).receiveResult(asked.intent, shadowOf(replies).getResultCode(), picked);
        assertEquals("失眠多久了？入睡难还是易醒？", ((EditText) chat.findViewById(R.id.input_edit)).getText().toString());
        assertTrue(chat.findViewById(R.id.send_btn).isEnabled());
    }

    private static View row(QuickReplyActivity screen, String text) {
        // The helper finds the text and then climbs to the enclosing swipe row, which holds the
        // delete button; a text outside any SwipeMenuView would climb past the root and fail the
        // cast.
        View v = DoctorHome.find(screen.getWindow().getDecorView(), text);
        while (!(v instanceof SwipeMenuView)) v = (View) v.getParent();
        return v;
    }
}
