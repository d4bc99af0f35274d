/*
 * Logs in as doctor 13800000001, opens the patient tab and checks its texts: three patients
 * grouped under the pinyin letters L and W. The names helper types into the search box and keeps
 * just the patient names. It covers search by pinyin, by a pinyin fragment, by Chinese name and by
 * phone digits, plus no match and an empty query. 王芳 is then opened by a tap on her row and
 * deleted from her case file. Once the home screen resumes, the list shows two patients and the
 * store has no relation to patient 2003 left.
 */
package com.norrofen.dachuan.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.report.PatientCaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.PatientsUi;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;

/** J28: browse the patient tab, search it by name, pinyin and phone, and delete a patient. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h660dp")
public class J28PatientListTest {

    @Test
    public void browseSearchAndDelete() {
        Intent intent = Ui.logIn("13800000001", "123456");
        // setup() carries MainActivity through create, start and resume, so the patient tab can be
        // opened at once.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity main = controller.get();
        final View tab = PatientsUi.openPatientTab(main);
        Ui.settle(300);
        // sorted by pinyin, a letter over the first row of each letter
        assertEquals("全部患者(3)|新患者|1人|平台合作说明：患者通过扫描医生二维码关注医生后，出现在患者列表中。|"
                + "L|李华|28岁|13900000002|删除|W|王芳|62岁|13900000001|删除|王小明|35岁|13900000001|删除|", PatientsUi.texts(tab));

        // "wang" finds both 王 patients by pinyin, and "xiaom" finds only 王小明 by a prefix of his
        // given name. "0002" matches the end of 李华's phone number 13900000002, "赵" matches no one,
        // and the empty query brings back all three.
        assertEquals("王芳|王小明|", names(main, tab, "wang"));
        assertEquals("王小明|", names(main, tab, "xiaom"));
        assertEquals("李华|", names(main, tab, "李"));
        assertEquals("李华|", names(main, tab, "0002"));
        assertEquals("", names(main, tab, "赵"));
        assertEquals("李华|王芳|王小明|", names(main, tab, ""));

        // 王芳's case file, and 删除 there: at this height her row lies beside the letter index, and a tap
        // in its middle opens it
        PatientsUi.tapAround(tab, "王芳", R.id.item_content_layout);
        // The intent that the tap started must carry patientId 2003, which is 王芳's id.
        Intent open = PatientsUi.next(main, PatientCaseActivity.class);
        assertEquals("2003", open.getStringExtra("patientId"));
        // The home screen is paused while the case file runs and is resumed later, after which the
        // list is waited on to reload.
        controller.pause();
        final PatientCaseActivity kase = Robolectric.buildActivity(PatientCaseActivity.class, open).setup().get();
        Ui.click(kase, R.id.delete_tv);
        // The delete asks for confirmation in a dialog, which is answered here with its confirm
        // button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_tv).performClick();
        Ui.until("the case closes", new Ui.Condition() {
            public boolean holds() {
                return kase.isFinishing();
            }
        });
        assertEquals("患者删除成功", ShadowToast.getTextOfLatestToast());
        controller.resume();
        Ui.until("the list reloads", new Ui.Condition() {
            public boolean holds() {
                return "全部患者(2)".equals(((TextView) tab.findViewById(R.id.title_tv)).getText().toString());
            }
        });
        Ui.settle(300);
        assertEquals("李华|王小明|", names(main, tab, ""));
        // The doctor's relation to patient 2003 must be gone from the server store, not just from
        // the screen.
        assertEquals(0, StandIn.ensureStarted().store().where("doctorPatients", "patientId", 2003).size());
    }

    /** Types into the search box and reads the names that the list shows. */
    private static String names(MainActivity main, View tab, String search) {
        Ui.type(main, R.id.search_input, search);
        Ui.settle(200);
        StringBuilder sb = new StringBuilder();
        // Only the recycler view is read, which leaves out the tab's title and the new-patient
        // header.
        for (String text : PatientsUi.texts(tab.findViewById(R.id.recycler_view)).split("\\|")) {
            // Only texts made wholly of CJK characters pass, so letter headers, ages such as 28岁
            // and phone numbers drop out, and 删除 is excluded by name. For example, the row
            // 王芳|62岁|13900000001|删除 yields 王芳|.
            if (text.matches("[\\u4e00-\\u9fa5]+") && !text.equals("删除")) sb.append(text).append('|');
        }
        return sb.toString();
    }
}
