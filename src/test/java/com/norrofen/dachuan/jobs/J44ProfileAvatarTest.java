package com.norrofen.dachuan.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.MineFlow;
import host.Pictures;
import host.StandIn;
import host.Ui;
import server.Store;
import server.Upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J44: the doctor sees the profile on 我的 and changes the avatar to a cropped album picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J44ProfileAvatarTest {

    @Test
    public void showsTheProfileAndChangesTheAvatar() throws Exception {
        final Store store = StandIn.ensureStarted().store();
        // garden.png is back-dated by a minute, so desk.png is the newest picture, which the
        // colour check at the end relies on.
        Pictures.put("garden.png", Color.rgb(40, 160, 90)).setLastModified(System.currentTimeMillis() - 60000);
        Pictures.put("desk.png", Color.rgb(200, 120, 40));
        MainActivity main = MineFlow.mineTab();
        MineFlow.shows(main, R.id.mine_user_name, "张明远");
        MineFlow.shows(main, R.id.mine_user_patient_num, "患者数: 3");

        // the album confirmed with no picture checked: nothing to crop
        Ui.click(main, R.id.mine_user_icon);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.x_action_sheet_content_layout)).getChildAt(1).performClick();
        // The second action-sheet item, clicked just above, opens the album as an AlertDialog, and
        // its positive button is pressed with no picture checked.
        AlertDialog album = ShadowAlertDialog.getLatestAlertDialog();
        album.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle(200);
        // With nothing chosen, no crop screen may be started.
        assertNull(shadowOf(main).getNextStartedActivity());

        Ui.click(main, R.id.mine_user_icon);
        Pictures.chooseAndCrop(main);
        // Held final for the Condition below.
        final JSONObject doctor = store.find("doctors", 1001);
        Ui.until("the avatar is saved", new Ui.Condition() {
            public boolean holds() {
                // The poll ends once the images field is no longer empty, meaning the avatar was
                // saved.
                return doctor.getString("images").length() > 0;
            }
        });
        MineFlow.toast("头像修改成功");
        String url = doctor.getString("images");
        assertEquals(url, UserData.getInstance(main).getUserIcon());
        List<JSONObject> uploads = store.table("uploads");
        // The last row of the uploads table is taken as the avatar file; its name finds the stored
        // bytes and must end the saved URL.
        Upload sent = store.file(uploads.get(uploads.size() - 1).getString("name"));
        assertTrue(url.endsWith("/" + uploads.get(uploads.size() - 1).getString("name")));
        // Durban cropped the newest picture square
        Bitmap cropped = BitmapFactory.decodeByteArray(sent.bytes, 0, sent.bytes.length);
        assertEquals(cropped.getWidth(), cropped.getHeight());
        // At pixel (10,10), desk.png's colour (200,120,40) has red above 150 and green below it,
        // while garden.png's (40,160,90) fails both tests.
        int pixel = cropped.getPixel(10, 10);
        assertTrue("the crop is of desk.png", Color.red(pixel) > 150 && Color.green(pixel) < 150);
    }
}
