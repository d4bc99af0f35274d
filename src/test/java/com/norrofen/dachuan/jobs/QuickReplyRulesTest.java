/*
 * Robolectric test of quick replies for doctor 1001. A patient socket sends a message, and the
 * test opens that patient's chat and then the quick reply screen. It deletes every reply of the
 * advice type one at a time, waiting for each row to disappear before moving on. It then switches
 * to the common type and back. The emptied advice type must show no replies at all, not the common
 * type's.
 */
package com.norrofen.dachuan.jobs;

import android.view.View;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.activity.inquiry.QuickReplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.DoctorHome;
import host.PatientSocket;
import host.Ui;

import static org.junit.Assert.assertFalse;

/** Quick replies by type: a type whose replies were all deleted shows none, not another type's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class QuickReplyRulesTest {

    /**
     * The five replies of the advice type; all of them must be deleted to empty the type.
     */
    private static final String[] ADVICE = {"饮食宜清淡，忌食辛辣生冷油腻。", "注意休息，避免熬夜。", "中药请饭后半小时温服。",
            "服药期间如有不适，请及时告诉我。", "一周后请来复诊。"};

    @Test
    public void anEmptiedTypeShowsNoReplies() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        // The patient socket is closed right after sending; the message is then awaited in the
        // doctor's list.
        try (PatientSocket li = new PatientSocket(2002)) {
            li.say(1001, 1, "请问怎么服药？");
        }
        DoctorHome.see(main, "请问怎么服药？");
        DoctorHome.tap(main, "李华");
        PatientChatActivity chat = DoctorHome.follow(main, PatientChatActivity.class);
        Ui.click(chat, R.id.kuaijie_huifu_layout);
        final QuickReplyActivity replies = DoctorHome.follow(chat, QuickReplyActivity.class);
        // The common type is shown first, so its reply marks that the screen has loaded.
        DoctorHome.see(replies, "请稍等，我正在查看您的资料。");

        replies.findViewById(R.id.advice_btn).performClick();
        for (final String advice : ADVICE) {
            DoctorHome.see(replies, advice);
            View row = DoctorHome.find(replies.getWindow().getDecorView(), advice);
            while (row.findViewById(R.id.btnDelete) == null) row = (View) row.getParent();
            row.findViewById(R.id.btnDelete).performClick();
            DoctorHome.tapInDialog(R.id.confirm_tv);
            // Each deletion is awaited so the next lookup cannot find a row that is about to
            // vanish.
            Ui.until("deleted", () -> !DoctorHome.shows(replies, advice));
        }
        replies.findViewById(R.id.common_btn).performClick();
        DoctorHome.see(replies, "请稍等，我正在查看您的资料。");
        replies.findViewById(R.id.advice_btn).performClick();
        Ui.settle(500);
        // After the switch, the common reply still on screen would mean the empty advice type kept
        // the other type's list.
        assertFalse(DoctorHome.shows(replies, "请稍等，我正在查看您的资料。"));
    }
}
