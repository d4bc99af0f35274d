/*
 * Walks doctor 1002 through certification from start to finish. Three small PNGs are first written
 * into the public Pictures directory so the album has pictures to offer. The Mine tab's top area
 * leads, past a notice dialog, to AttestationActivity, where the test fills name, gender,
 * birthday, city, hospital, title and three certificate photos; the send button must stay off
 * until the third photo is in. After the send, the state screen shows "审核中" and the entered data.
 * The test then marks the server row as refused, reopens the state screen, resubmits with a new
 * hospital and checks that the stored row is back at audit 1 with the new department and three
 * images.
 */
package com.norrofen.dachuan.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.mine.*;
import com.norrofen.dachuan.view.activity.system.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.util.*;

import host.*;
import server.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: doctor 1002 (not certified) sends the certification form with three certificate photos;
 * after a refusal the state screen shows the reason and resubmitting starts from the sent form.
 */
@RunWith(RobolectricTestRunner.class)
public class J10AttestationTest {

    /** A 4x4 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGM4UWEDRwzEcQBykhfBWhDcSAAAAABJRU5ErkJggg==";

    @Test
    public void certifyThenResubmitAfterARefusal() throws IOException {
        StandInServer server = StandIn.ensureStarted();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : new String[]{"cert-1.png", "cert-2.png", "cert-3.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                // Each file gets the same decoded bytes; only the names differ.
                out.write(Base64.getDecoder().decode(PNG));
            }
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, Ui.logIn("13800000002", "123456")).setup().get();
        Steps.await("doctorInit stores the doctor's role", () -> !UserData.getInstance(main).isFamous());
        Steps.clickTab(main, R.id.main_tabs_d);
        Ui.click(main, R.id.mine_top_layout);
        Steps.clickInDialog(R.id.confirm_tv);   // "认证通过后才能使用该功能"
        AttestationActivity form = Steps.next(main, AttestationActivity.class);
        Ui.type(form, R.id.real_name_edit, "王晓燕");
        Ui.click(form, R.id.gender_woman_layout);
        Ui.click(form, R.id.choice_birthday_tv);
        Steps.clickInDialog(R.id.tv_finish);
        Ui.click(form, R.id.choice_city_tv);
        // The city picker is confirmed as offered; the state screen later has to show 上海市 青浦区 for
        // it.
        Steps.clickTextInDialog("确定");
        Ui.type(form, R.id.hospital_name_edit, "仁和中医院");
        Ui.type(form, R.id.hospital_address_edit, "青浦区公园路3号");
        Ui.click(form, R.id.choice_doctor_title_tv);
        Steps.clickTextInDialog("主治医师");
        // Each slot takes a different album position, 2, 1 and 0, and the third slot is filled
        // only after the disabled check.
        choosePhoto(form, R.id.certificate_one, R.id.cer_one_photo_layout, 2);
        choosePhoto(form, R.id.certificate_two, R.id.cer_two_photo_layout, 1);
        assertFalse(form.findViewById(R.id.attestation_btn).isEnabled());   // a photo is missing
        choosePhoto(form, R.id.certificate_three, R.id.cer_three_photo_layout, 0);
        awaitEnabled(form);
        // Tapping the second slot's photo must open the gallery on all the chosen pictures.
        form.findViewById(R.id.cer_two_photo_layout).findViewById(R.id.show_photo_view).performClick();
        Intent gallery = Steps.started(form, GalleryActivity.class);
        // Size and index are joined into one string, so three pictures with curindex 1 compare as
        // "3 1"; a missing curindex extra would show as -1.
        assertEquals(3 + " " + 1, ((List<?>) gallery.getSerializableExtra("gallery")).size() + " " + gallery.getIntExtra("curindex", -1));
        Ui.click(form, R.id.query_demo);
        // The demo screen only has to open; the send is still tapped on the form.
        Steps.next(form, AssestationDemoActivity.class);
        Ui.click(form, R.id.attestation_btn);
        Steps.toast("信息提交成功");
        AttestationStateActivity state = Robolectric.buildActivity(AttestationStateActivity.class,
                Steps.awaitStarted(AttestationStateActivity.class)).setup().get();
        Steps.awaitText(state, R.id.attestation_btn, "审核中");
        assertEquals("王晓燕 女 上海市 青浦区 主治医师", Steps.text(state, R.id.attestation_name) + " " + Steps.text(state, R.id.attestation_gender)
                + " " + Steps.text(state, R.id.attestation_city) + " " + Steps.text(state, R.id.attestation_title_tag));

        // Setting audit to 2 and adding an auditReason marks the row as refused; this is done
        // under the store's monitor like every other store change.
        synchronized (server.store()) {   // the review refuses it
            JSONObject doctor = server.store().find("doctors", 1002);
            doctor.put("audit", 2);
            doctor.put("auditReason", "执业证书照片不清晰");
        }
        // A new state screen is built so it loads the row after the refusal.
        state = Robolectric.buildActivity(AttestationStateActivity.class, new Intent(main, AttestationStateActivity.class)).setup().get();
        Steps.awaitText(state, R.id.attestation_btn, "重新提交");
        assertEquals("执业证书照片不清晰", Steps.text(state, R.id.reason_tv));
        Ui.click(state, R.id.attestation_btn);
        form = Steps.next(state, AttestationActivity.class);
        // Resubmission starts from the sent form, so the name and city come back already filled
        // in.
        assertEquals("王晓燕 上海市 青浦区", Steps.text(form, R.id.real_name_edit) + " " + Steps.text(form, R.id.choice_city_tv));
        awaitEnabled(form);
        Ui.type(form, R.id.hospital_name_edit, "上海市中医医院");
        Ui.click(form, R.id.attestation_btn);
        Steps.toast("信息提交成功");
        Steps.awaitFinishing(form);
        Intent started;
        // After an edit the form must not open another state screen; any intent it started has to
        // have no component.
        while ((started = shadowOf(form).getNextStartedActivity()) != null) {
            assertNull("editing opens no state screen", started.getComponent());
        }
        JSONObject doctor = Steps.stored("doctors", "id", 1002);
        assertEquals(1, doctor.getIntValue("audit"));
        assertEquals("上海市中医医院", doctor.getJSONObject("auditInfo").getString("department"));
        // images holds the photo references joined by commas, so splitting on commas must give
        // exactly three.
        assertEquals(3, doctor.getJSONObject("auditInfo").getString("images").split(",").length);
    }

    /** Opens the photo sheet of a slot, takes the album, checks the picture and waits until it shows in the slot. */
    private static void choosePhoto(AttestationActivity form, int slot, int tiles, int item) {
        Ui.click(form, slot);
        Steps.clickTextInDialog("相册");
        AlertDialog album = ShadowAlertDialog.getLatestAlertDialog();
        // performItemClick selects list position item; the choice counts only after the positive
        // button reports a handled click.
        album.getListView().performItemClick(null, item, item);
        assertTrue(album.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        final ViewGroup shown = (ViewGroup) form.findViewById(tiles);
        // The slot's layout holds exactly one child once the picture shows in it.
        Steps.await("the photo shows in its slot", () -> shown.getChildCount() == 1);
    }

    private static void awaitEnabled(final AttestationActivity form) {
        Steps.await("the form can be sent", () -> form.findViewById(R.id.attestation_btn).isEnabled());
    }
}
