/*
 * Opens the pinned assistant row from the home screen and waits for the assistant's details to
 * load. It then checks that a question reaches user 222's socket as a type 1 message from user
 * 1001, and that the assistant's answer appears in the chat.
 */
package com.norrofen.dachuan.jobs;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.inquiry.ZhuLiChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.DoctorHome;
import host.PatientSocket;
import host.Ui;

import static org.junit.Assert.assertEquals;

/** J14: chatting with the platform assistant (patients row 222) from the pinned home row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J14AssistantChatTest {

    @Test
    public void doctorAsksAndTheAssistantAnswers() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        DoctorHome.see(main, "小助理");
        DoctorHome.tap(main, "小助理");
        final ZhuLiChatActivity chat = DoctorHome.follow(main, ZhuLiChatActivity.class);
        // the loading dialog holds taps until the assistant's details are in, and the title shows
        Ui.until("the assistant's details load", new Ui.Condition() {
            public boolean holds() {
                // The check reads the title view itself, so the wait ends only once the loaded
                // details have been written there.
                return DoctorHome.shows(chat.findViewById(R.id.title_tv), "小助理");
            }
        });
        // The assistant's socket is opened only after the screen is ready, so the question sent
        // below is the first message it sees.
        try (PatientSocket assistant = new PatientSocket(222, "assistant-222")) {
            Ui.type(chat, R.id.input_edit, "怎样提现？");
            Ui.click(chat, R.id.send_btn);
            JSONObject asked = assistant.next(1);
            assertEquals("怎样提现？", asked.getString("msgContent"));
            // The sender id shows that the message goes out as the doctor, user 1001.
            assertEquals("1001", asked.getString("sendUserId"));
            DoctorHome.see(chat, "怎样提现？");

            assistant.say(1001, 1, "在“我的-收入”里申请提现。");
            // The answer is addressed to user 1001, and it must appear in the chat that is already
            // open.
            DoctorHome.see(chat, "在“我的-收入”里申请提现。");
        }
    }
}
