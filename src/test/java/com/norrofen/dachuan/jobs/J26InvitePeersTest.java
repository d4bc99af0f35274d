/*
 * Follows the invitation of fellow doctors from the dialog shown at start-up into the invite
 * screen, whose second tab lists 李清 as waiting to upload documents. Three ways are then tried from
 * the screen's invite button. SMS must start the messaging app with the typed number and the
 * invitation text. WeChat is refused with a failure toast. Face to face opens a dialog with a code
 * to scan.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.mine.InvitePeersLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.DoctorHome;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: inviting fellow doctors: from the start-up invite dialog; the invite list; SMS, WeChat and face to face. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J26InvitePeersTest {

    @Test
    public void inviteBySmsWeChatAndFaceToFace() {
        MainActivity main = DoctorHome.open();
        // The invite dialog appears by itself once the home screen opens, without any tap.
        Ui.until("the invite dialog", () -> DoctorHome.dialogShows("邀请"));
        DoctorHome.tapInDialog(R.id.invite_text);
        final InvitePeersLayout invite = DoctorHome.follow(main, InvitePeersLayout.class);
        DoctorHome.see(invite, "邀请同行医生加入");

        ((TabLayout) invite.findViewById(R.id.tab_layout)).getTabAt(1).select();
        DoctorHome.see(invite, "李清");
        assertTrue(DoctorHome.shows(invite, "等待上传资料"));
        assertTrue(DoctorHome.shows(invite, "邀请时间: 2024-02-18 09:00:00"));

        // by SMS: the phone's messaging app gets the number and the invitation
        Ui.click(invite, R.id.invite_text);
        DoctorHome.tap(DoctorHome.dialogRoot(), "短信");
        // The phone box lives in a dialog shown after 短信 is tapped, so its presence is polled for,
        // and a short settle follows before typing.
        Ui.until("the phone box", () -> DoctorHome.dialogRoot().findViewById(R.id.phone_edit) != null);
        Ui.settle(400);
        ((android.widget.EditText) DoctorHome.dialogRoot().findViewById(R.id.phone_edit)).setText("13912345678");
        DoctorHome.tapInDialog(R.id.invite_text);
        Ui.settle(500);
        // The started intent is the SMS compose request. Its type selects the messaging app, and
        // its address and sms_body extras carry the number and the message.
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("13912345678", sms.getStringExtra("address"));
        assertEquals("张明远医生邀请您加入线上诊所", sms.getStringExtra("sms_body"));

        // WeChat: no app to share with
        Ui.click(invite, R.id.invite_text);
        DoctorHome.tap(DoctorHome.dialogRoot(), "微信好友");
        // The check is a substring match on the toast, and String.valueOf keeps it false rather
        // than throwing while no toast exists.
        Ui.until("the share is refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("微信好友分享失败"));

        // face to face: a code to scan
        Ui.click(invite, R.id.invite_text);
        DoctorHome.tap(DoctorHome.dialogRoot(), "面对面");
        // The face-to-face choice opens a dialog whose heading asks the peer to scan the code
        // below.
        Ui.until("the face-to-face code", () -> DoctorHome.dialogShows("当面邀请：请同行扫描下方二维码"));
    }
}
