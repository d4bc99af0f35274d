package com.norrofen.dachuan.jobs;

import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.clinic.ClinicSetActivity;
import com.norrofen.dachuan.view.activity.clinic.WelcomeSetActivity;
import com.norrofen.dachuan.view.widget.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.MineFlow;
import host.Pictures;
import host.StandIn;
import host.Ui;
import server.Store;

import static org.junit.Assert.assertEquals;

/** J43: the doctor rewrites the clinic's welcome message and adds a picture to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J43WelcomeMessageTest {

    /**
     * The saved welcomeSpeech must equal this string exactly, even after the picture step.
     */
    private static final String WELCOME = "<p>您好，我是张明远。</p><p>请描述症状，并上传舌象照片。</p>";

    @Test
    public void rewritesTheWelcomeMessage() throws Exception {
        final Store store = StandIn.ensureStarted().store();
        JSONObject doctor = store.find("doctors", 1001);
        // Stocks the picture that the later choose-and-crop step picks.
        Pictures.put("clinic.png", Color.rgb(230, 230, 210));
        MainActivity main = MineFlow.main();
        Ui.click(main, R.id.main_tabs_f);
        ClinicSetActivity set = MineFlow.next(main, ClinicSetActivity.class);
        Ui.settle(500);

        Ui.click(set, R.id.huanyingyu_layout);
        WelcomeSetActivity welcome = MineFlow.nextForResult(set, WelcomeSetActivity.class);
        RichEditor editor = welcome.findViewById(R.id.re_main_editor);
        // The editor opens on the text the record already holds.
        assertEquals(doctor.getString("welcomeSpeech"), editor.getHtml());

        // An empty body must be refused with the toast before anything is saved.
        editor.setHtml("");
        Ui.click(welcome, R.id.confirm_tv);
        MineFlow.toast("请填写欢迎语");

        editor.setHtml(WELCOME);
        // a picture: cropped and uploaded, then inserted by the editor's script
        Ui.click(welcome, R.id.button_image);
        Pictures.chooseAndCrop(welcome);
        // A single row in the uploads table marks the cropped picture as sent; confirm is clicked
        // only after this wait.
        Ui.until("the picture is uploaded", new Ui.Condition() {
            public boolean holds() {
                return store.table("uploads").size() == 1;
            }
        });
        Ui.click(welcome, R.id.confirm_tv);
        MineFlow.handBack(welcome, set);
        assertEquals(WELCOME, doctor.getString("welcomeSpeech"));

        // opened again, the screen starts from the new message
        Ui.click(set, R.id.huanyingyu_layout);
        // A fresh editor is built from the settings screen, so its content comes from the saved
        // value and not from the earlier screen.
        WelcomeSetActivity again = MineFlow.nextForResult(set, WelcomeSetActivity.class);
        assertEquals(WELCOME, ((RichEditor) again.findViewById(R.id.re_main_editor)).getHtml());
    }
}
