package com.norrofen.dachuan.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.mine.AssestationDemoActivity;
import com.norrofen.dachuan.view.activity.mine.AttestationActivity;
import com.norrofen.dachuan.view.activity.mine.AttestationStateActivity;
import com.norrofen.dachuan.view.activity.system.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;

import host.StandIn;
import host.Steps;
import host.Ui;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J10: an uncertified doctor (1002) fills in the certification form with two badge photos. */
@RunWith(RobolectricTestRunner.class)
public class J10AttestationTest {

    /** A 4x4 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGM4UWEDRwzEcQBykhfBWhDcSAAAAABJRU5ErkJggg==";

    @Test
    public void certifyWithBadgePhotos() throws IOException {
        StandInServer server = StandIn.ensureStarted();
        picture("badge-front.png");
        picture("badge-back.png");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, Ui.logIn("13800000002", "123456")).setup().get();
        Steps.await("doctorInit has stored the doctor's role", new Ui.Condition() {
            public boolean holds() {
                return !UserData.getInstance(main).isFamous();
            }
        });
        Steps.clickTab(main, R.id.main_tabs_d);
        Ui.click(main, R.id.mine_top_layout);
        Steps.clickInDialog(R.id.confirm_tv);
        final AttestationActivity form = Steps.next(main, AttestationActivity.class);

        Ui.type(form, R.id.real_name_edit, "王晓燕");
        Ui.click(form, R.id.gender_woman_layout);
        Ui.click(form, R.id.choice_birthday_tv);
        Steps.clickInDialog(R.id.tv_finish);
        Ui.click(form, R.id.choice_city_tv);
        Steps.clickTextInDialog("确定");
        Ui.type(form, R.id.detail_address_edit, "长宁路100号");
        Ui.type(form, R.id.hospital_name_edit, "仁和中医院");
        Ui.type(form, R.id.hospital_address_edit, "青浦区公园路3号");
        Ui.click(form, R.id.choice_doctor_title_tv);
        Steps.clickTextInDialog("主治医师");
        Ui.click(form, R.id.attestation_type_tv);
        Steps.clickTextInDialog("医院胸牌");
        assertEquals("上海市 青浦区", Steps.text(form, R.id.choice_city_tv));
        // no badge photos yet: the form cannot be sent
        assertFalse(form.findViewById(R.id.attestation_btn).isEnabled());

        choosePhoto(form, R.id.name_tag_one_layout, R.id.name_one_photo_layout, 1);
        choosePhoto(form, R.id.name_tag_two_layout, R.id.name_two_photo_layout, 0);
        Steps.await("both photos are uploaded", new Ui.Condition() {
            public boolean holds() {
                return form.findViewById(R.id.attestation_btn).isEnabled();
            }
        });
        form.findViewById(R.id.name_two_photo_layout).findViewById(R.id.show_photo_view).performClick();
        Intent gallery = Steps.started(form, GalleryActivity.class);
        assertEquals(2, ((List<?>) gallery.getSerializableExtra("gallery")).size());
        assertEquals(1, gallery.getIntExtra("curindex", -1));
        Ui.click(form, R.id.query_demo);
        Steps.next(form, AssestationDemoActivity.class);

        Ui.click(form, R.id.attestation_btn);
        Steps.toast("信息提交成功");
        final AttestationStateActivity state = Robolectric.buildActivity(AttestationStateActivity.class,
                Steps.awaitStarted(AttestationStateActivity.class)).setup().get();
        Steps.await("the audit info shows", new Ui.Condition() {
            public boolean holds() {
                return "审核中".equals(Steps.text(state, R.id.attestation_btn));
            }
        });
        assertEquals("王晓燕", Steps.text(state, R.id.attestation_name));
        assertEquals("女", Steps.text(state, R.id.attestation_gender));
        assertEquals("上海市 青浦区", Steps.text(state, R.id.attestation_city));
        assertEquals("主治医师", Steps.text(state, R.id.attestation_title_tag));
        assertEquals("仁和中医院", Steps.text(state, R.id.attestation_hospital));
        synchronized (server.store()) {
            JSONObject doctor = server.store().find("doctors", 1002);
            assertEquals(1, doctor.getIntValue("audit"));
            assertEquals(2, doctor.getJSONObject("auditInfo").getString("images").split(",").length);
            assertEquals(0, doctor.getJSONObject("auditInfo").getIntValue("auditMethod"));
        }
    }

    /** Opens the photo sheet of a slot, takes the album, checks the item and confirms. */
    private static void choosePhoto(AttestationActivity form, int slot, int tiles, int item) {
        Ui.click(form, slot);
        Steps.clickTextInDialog("相册");
        AlertDialog album = ShadowAlertDialog.getLatestAlertDialog();
        album.getListView().performItemClick(null, item, item);
        assertTrue(album.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        final ViewGroup shown = (ViewGroup) form.findViewById(tiles);
        Steps.await("the photo shows in its slot", new Ui.Condition() {
            public boolean holds() {
                return shown.getChildCount() == 1;
            }
        });
    }

    private static void picture(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(Base64.getDecoder().decode(PNG));
        }
    }
}
