/*
 * Adds patient 赵敏 (2004) as a new follower of doctor 1001 alongside 李华, then opens the patient
 * tab, which must count 2人 new and show a badge on its tab. The new-patient list, newest first, is
 * opened next. Each patient opened from it through openAndClose loses the new mark and drops off
 * the list, until the list is empty and its no-data view shows. Back on the home screen, the new
 * count and badge must be hidden and the tab must count four patients. Activities are built,
 * paused and resumed by hand through ActivityController, so that only one is resumed at a time.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.patient.NewPatientActivity;
import com.norrofen.dachuan.view.activity.report.PatientCaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.PatientsUi;
import host.StandIn;
import host.Ui;
import server.Store;

import static org.junit.Assert.assertEquals;

/** J29: the new patients of the patient tab; opening one clears its mark. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class J29NewPatientTest {

    @Test
    public void seeNewPatientsAndOpenThem() {
        // These inserts happen before login, so the tab's first load already sees the new patient.
        Store store = StandIn.ensureStarted().store();
        // a second patient who has just followed the doctor (seed: 李华 is new)
        store.insert("patients", JSONObject.parseObject("{id:2004,userId:3004,name:'赵敏',tel:'13900000004',sex:1,age:41,"
                + "userPic:'',verifyCode:'patient-2004',createDate:'2024-04-01 10:00:00'}"));
        // isNew 1 marks this relation as new, like 李华's seeded one.
        store.insert("doctorPatients", JSONObject.parseObject("{doctorId:1001,patientId:2004,isNew:1,isExclusive:0,descStr:'',"
                + "createDate:'2024-04-01 10:00:00'}"));

        Intent intent = Ui.logIn("13800000001", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        View tab = PatientsUi.openPatientTab(main.get());
        Ui.settle(300);
        // The two new patients are the seeded 李华 and the inserted 赵敏.
        assertEquals("2人", ((TextView) tab.findViewById(R.id.new_patient_tv)).getText().toString());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tabs_b_badge).getVisibility());

        tab.findViewById(R.id.new_patient_layout).performClick();
        Intent open = PatientsUi.next(main.get(), NewPatientActivity.class);
        main.pause();
        ActivityController<NewPatientActivity> news = Robolectric.buildActivity(NewPatientActivity.class, open).setup();
        final View list = news.get().findViewById(R.id.recycler_view);
        // 赵敏's later creation time puts her ahead of 李华, so the list runs newest first.
        waitFor(list, "赵敏|41 岁|13900000004|2024-04-01 10:00:00|患者添加|李华|28 岁|13900000002|2024-03-05 14:00:00|患者添加|");

        // Opening 李华's case clears her mark, which leaves only 赵敏 in the list.
        openAndClose(news, "李华", "2002");
        waitFor(list, "赵敏|41 岁|13900000004|2024-04-01 10:00:00|患者添加|");
        openAndClose(news, "赵敏", "2004");
        // An empty string means the list shows no text at all.
        waitFor(list, "");
        assertEquals(View.VISIBLE, news.get().findViewById(R.id.no_data_layout).getVisibility());

        // The new-patient screen is torn down before the home screen resumes, and the long settle
        // gives the tab time to reload.
        news.pause().stop().destroy();
        main.resume();
        Ui.settle(1000);
        assertEquals(View.GONE, tab.findViewById(R.id.new_patient_tv).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.tabs_b_badge).getVisibility());
        // The inserted patient brings the total to four.
        assertEquals("全部患者(4)", ((TextView) tab.findViewById(R.id.title_tv)).getText().toString());
    }

    /** Opens the patient's case file from the list, waits until it shows, and comes back. */
    private static void openAndClose(ActivityController<NewPatientActivity> news, String name, String patientId) {
        PatientsUi.clickAround(news.get().findViewById(R.id.recycler_view), name, 0);
        // The intent must carry the opened patient's id as a string.
        Intent open = PatientsUi.next(news.get(), PatientCaseActivity.class);
        assertEquals(patientId, open.getStringExtra("patientId"));
        news.pause();
        ActivityController<PatientCaseActivity> kase = Robolectric.buildActivity(PatientCaseActivity.class, open).setup();
        // patient_name is looked up through the root view of the window that holds the case file's
        // recycler view.
        final TextView shown = (TextView) kase.get().findViewById(R.id.recycler_view).getRootView().findViewById(R.id.patient_name);
        // A final copy of name is what the anonymous condition captures.
        final String expected = name;
        Ui.until("the case of " + name, new Ui.Condition() {
            public boolean holds() {
                return shown != null && expected.equals(shown.getText().toString());
            }
        });
        // Destroying the case file and resuming the list lets the list reload without the patient
        // just opened.
        kase.pause().stop().destroy();
        news.resume();
    }

    /**
     * Polls until the list's joined texts equal the expected string exactly, so extra or reordered
     * rows keep it waiting.
     */
    private static void waitFor(final View list, final String texts) {
        Ui.until("the list shows " + texts, new Ui.Condition() {
            public boolean holds() {
                return texts.equals(PatientsUi.texts(list));
            }
        });
    }
}
