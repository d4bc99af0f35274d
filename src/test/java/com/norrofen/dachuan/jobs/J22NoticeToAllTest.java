/*
 * Drives the doctor's group-notice screen from end to end, starting from the home screen's
 * main_tabs_e. The screen must refuse an empty text and one over 200 characters, each with a
 * toast. With two patient sockets open, it then sends a notice that each patient receives prefixed
 * with 【公告】, and it saves the text. The screen is then reopened showing the stored text and
 * switched by check_layout to save only. The new text must reach the server store while patient
 * 2001 receives nothing.
 */
package com.norrofen.dachuan.jobs;

import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.doctor.SendAllNoticeActivity;
import com.norrofen.dachuan.view.widget.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.DoctorHome;
import host.PatientSocket;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J22: a notice saved and sent to all patients; then one only saved; empty and too long ones refused. */
@RunWith(RobolectricTestRunner.class)
public class J22NoticeToAllTest {

    @Test
    public void saveAndSendThenOnlySave() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        DoctorHome.see(main, "张明远中医诊所");
        Ui.click(main, R.id.main_tabs_e);
        final SendAllNoticeActivity notice = DoctorHome.follow(main, SendAllNoticeActivity.class);
        Ui.settle(500);
        RichEditor editor = (RichEditor) notice.findViewById(R.id.re_main_editor);
        TextView confirm = (TextView) notice.findViewById(R.id.confirm_tv);

        editor.setHtml(""); // the doctor clears the stored notice
        Ui.click(notice, R.id.confirm_tv);
        assertEquals("请输入要群发公告的内容", ShadowToast.getTextOfLatestToast());
        StringBuilder tooLong = new StringBuilder();
        // Ten characters appended 21 times make 210, which is past the 200-character limit named
        // in the expected toast.
        for (int i = 0; i < 21; i++) tooLong.append("一二三四五六七八九十");
        editor.setHtml(tooLong.toString());
        Ui.click(notice, R.id.confirm_tv);
        assertEquals("群发公告内容长度最大为200，请删除多余的内容", ShadowToast.getTextOfLatestToast());

        // Both sockets are opened before the send so that each can receive the broadcast.
        // Try-with-resources closes them even when an assertion fails.
        try (PatientSocket wang = new PatientSocket(2001); PatientSocket li = new PatientSocket(2002)) {
            editor.setHtml("本周六上午停诊，下周一照常出诊。");
            Ui.click(notice, R.id.confirm_tv);
            assertEquals("【公告】本周六上午停诊，下周一照常出诊。", wang.next(1).getString("msgContent"));
            assertEquals("【公告】本周六上午停诊，下周一照常出诊。", li.next(1).getString("msgContent"));
            // The save toast and the finishing screen are polled for with Ui.until rather than
            // asserted at once.
            Ui.until("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
            Ui.until("the screen closes", () -> notice.isFinishing());

            // again, only saved this time
            Ui.click(main, R.id.main_tabs_e);
            final SendAllNoticeActivity again = DoctorHome.follow(main, SendAllNoticeActivity.class);
            RichEditor editor2 = (RichEditor) again.findViewById(R.id.re_main_editor);
            // The reopened screen must first show the notice that the send above stored, before it
            // is edited.
            Ui.until("the stored notice is shown", () -> "本周六上午停诊，下周一照常出诊。".equals(editor2.getHtml()));
            // Tapping check_layout turns sending to all off, which the button label 保存 confirms.
            Ui.click(again, R.id.check_layout);
            assertEquals("保存", ((TextView) again.findViewById(R.id.confirm_tv)).getText().toString());
            editor2.setHtml("五一假期停诊三天。");
            Ui.click(again, R.id.confirm_tv);
            Ui.until("the screen closes", () -> again.isFinishing());
            // The store is read while holding its monitor, as the other tests here do before
            // touching it.
            synchronized (StandIn.ensureStarted().store()) {
                assertEquals("五一假期停诊三天。", StandIn.ensureStarted().store().find("doctors", "1001").getString("notice"));
            }
            // The short wait gives any stray broadcast time to arrive, so the null poll shows that
            // saving alone sends nothing.
            Thread.sleep(300);
            assertNull(wang.poll(1));
        }
        // confirm belongs to the first screen, whose button still reads 保存并群发 because its check
        // was never toggled.
        assertEquals("保存并群发", confirm.getText().toString());
    }
}
