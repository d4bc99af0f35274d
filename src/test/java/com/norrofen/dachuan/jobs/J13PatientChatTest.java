package com.norrofen.dachuan.jobs;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import host.DoctorHome;
import host.PatientSocket;
import host.StandIn;
import host.Ui;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: chatting with a patient: text, a picture and a voice message out, a patient's text and voice message in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J13PatientChatTest {

    @Test
    public void textPictureAndVoiceBothWays() throws Exception {
        MainActivity main = DoctorHome.open();
        DoctorHome.connect();
        // The portrait is set on patient 2001 before any screen loads that patient, and the last
        // assertion expects this same URL in the icon of the patient's voice message.
        String portrait = MUri.ROOT_URL + "/upload/wang.png";
        Store store = StandIn.ensureStarted().store();
        // The store is changed while holding its lock, so the change does not interleave with
        // other code that synchronizes on the same store.
        synchronized (store) {
            store.find("patients", 2001).put("userPic", portrait);
        }
        try (PatientSocket wang = new PatientSocket(2001)) {
            // The message is type 1, plain text, addressed to user 1001, the doctor whose messages
            // are sent with that sender id; the home screen row and the chat screen both wait for
            // it.
            wang.say(1001, 1, "大夫，药吃完了");
            DoctorHome.see(main, "大夫，药吃完了");
            DoctorHome.tap(main, "王小明");
            PatientChatActivity chat = DoctorHome.follow(main, PatientChatActivity.class);
            DoctorHome.see(chat, "大夫，药吃完了");

            // text; an empty box cannot be sent
            Ui.type(chat, R.id.input_edit, "请拍一张舌苔照片");
            Ui.click(chat, R.id.send_btn);
            // Sending clears the input box, so right after the click the button is off again.
            assertFalse(chat.findViewById(R.id.send_btn).isEnabled());
            JSONObject text = wang.next(1);
            assertEquals(1, text.getIntValue("msgType"));
            assertEquals("请拍一张舌苔照片", text.getString("msgContent"));
            DoctorHome.see(chat, "请拍一张舌苔照片");

            // a picture from the album
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // mkdirs makes sure the folder exists before the file is opened for writing, and the
            // 40 by 30 PNG gives the album a real file to pick.
            pictures.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(pictures, "tongue.png"))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Ui.click(chat, R.id.send_pic_layout);
            DoctorHome.tap(DoctorHome.dialogRoot(), "相册");
            AlertDialog album = (AlertDialog) ShadowDialog.getLatestDialog();
            // The album is a list dialog: item 0 is selected first, then the positive button
            // confirms the choice.
            album.getListView().performItemClick(null, 0, 0);
            album.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The helper is used here instead of wang.next so that messages of other types are
            // skipped while the upload runs; any message it skips is dropped.
            JSONObject picture = next(wang, 2);
            // The content is the uploaded file's address, so it must contain the upload path; on
            // failure the assertion reports the content itself.
            assertTrue(picture.getString("msgContent"), picture.getString("msgContent").contains("/upload/"));

            // a voice message: hold the button for more than a second
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // This toggle swaps the text box for the hold-to-talk view, and the view must be
            // visible before it is pressed; the audio and storage permissions granted above are in
            // place before recording starts.
            Ui.click(chat, R.id.select_yuyin_wenben);
            View voice = chat.findViewById(R.id.voice_text);
            assertEquals(View.VISIBLE, voice.getVisibility());
            long down = SystemClock.uptimeMillis();
            // Both events share the same down time so they form one gesture, and the release is
            // stamped 1200 ms after the press.
            voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // the microphone: the recorder's file gets some sound
            Field path = voice.getClass().getDeclaredField("mFilePath");
            path.setAccessible(true);
            // The recorder's file path is read by reflection and bytes are written between press
            // and release, so the file is not empty by the time the button is released.
            try (FileOutputStream out = new FileOutputStream((String) path.get(voice))) {
                out.write("#!AMR\n0123456789".getBytes("UTF-8"));
            }
            // The real sleep matches the 1200 ms between the event times, so the hold lasts past
            // one second by the clock as well as by the events.
            Thread.sleep(1200);
            voice.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, 5, 5, 0));
            JSONObject sound = next(wang, 3);
            // After the upload path the content has two question-mark fields and must end in ?1
            // after a 1200 ms hold; the chat then shows that row as 1".
            assertTrue(sound.getString("msgContent"), sound.getString("msgContent").matches(".*/upload/.*\\?.*\\?1"));

            // the patient answers in the open chat, once the voice message shows (two messages at once
            // race in PatientChatActivity's shared newModel)
            DoctorHome.see(chat, "1\"");
            wang.say(1001, 1, "好的，马上拍");
            DoctorHome.see(chat, "好的，马上拍");

            // the patient's voice message comes with the patient's own picture
            wang.say(1001, 3, MUri.ROOT_URL + "/upload/wang.amr?x?3");
            // The trailing 3 in the content appears as the 3" label, and that label is how the row
            // is found.
            DoctorHome.see(chat, "3\"");
            View row = DoctorHome.find(chat.getWindow().getDecorView(), "3\"");
            while (row.findViewById(R.id.item_icon) == null) row = (View) row.getParent();
            assertEquals(portrait, glideModel(row.findViewById(R.id.item_icon)));
        }
    }

    /** What Glide was asked to load into the view: its request sits in the view's tag. */
    private static Object glideModel(View view) throws Exception {
        // The field named model on the tag's class is read by reflection, so this depends on the
        // request class Glide stores in the tag.
        Field model = view.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    /** The patient's next chat message of the type, while the app's screens keep running. */
    private static JSONObject next(final PatientSocket patient, final int msgType) {
        // A one-element array carries the result out of the anonymous class, which can only
        // capture final locals.
        final JSONObject[] got = new JSONObject[1];
        Ui.until("patient gets a message of type " + msgType, new Ui.Condition() {
            public boolean holds() {
                // poll(1) may return null, and each call takes one message off the socket; a
                // message of another type is thrown away.
                JSONObject p = patient.poll(1);
                if (p != null && p.getIntValue("msgType") == msgType) got[0] = p;
                // Once a match is stored the condition stays true, so Ui.until stops and the first
                // matching message is returned.
                return got[0] != null;
            }
        });
        return got[0];
    }
}
