/*
 * Opens the doctor's card screen from main_tabs_a and checks that its QR code is a 400-pixel-wide
 * bitmap. Sharing to 朋友圈 must end in a failure toast. Saving, once the storage permission is
 * granted, must toast 图片已保存到系统相册 and leave exactly one non-empty .jpg in the public Pictures
 * folder.
 */
package com.norrofen.dachuan.jobs;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.mine.DoctorQrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.DoctorHome;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: my card with its QR code; sharing is refused (no app); saving it to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class J25QrCardTest {

    @Test
    public void cardCodeShareAndSave() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.see(main, "张明远中医诊所");
        Ui.click(main, R.id.main_tabs_a);
        final DoctorQrCodeActivity card = DoctorHome.follow(main, DoctorQrCodeActivity.class);
        DoctorHome.see(card, "张明远中医诊所");
        ImageView qr = (ImageView) card.findViewById(R.id.doctor_qrcode_icon);
        // The cast assumes the QR view holds a BitmapDrawable, whose bitmap the width check then
        // reads.
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        assertEquals(400, code.getWidth());

        Ui.click(card, R.id.doctor_share_layout);
        DoctorHome.tap(DoctorHome.dialogRoot(), "朋友圈");
        // String.valueOf turns a missing toast into "null", so the condition stays false instead
        // of throwing while no toast has been shown.
        Ui.until("the share is refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("朋友圈分享失败"));

        // The permission is granted before the save is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Ui.click(card, R.id.doctor_code_save);
        Ui.until("saved", () -> "图片已保存到系统相册".equals(ShadowToast.getTextOfLatestToast()));
        // Only .jpg names are counted, and exactly one file with content must be there.
        File[] saved = pictures.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);
    }
}
