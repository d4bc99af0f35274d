/*
 * Runs the three description steps of a call one activity at a time: patient details with
 * departments, the questionnaire, and the inspection with a picture. Each activity is built by
 * hand from the intent the previous step started, and the tests run on a 400dp by 3000dp screen.
 * Each step checks that its Next button stays disabled until its required input is in. At the end
 * the test reads the draft SaveCallInfoEntity kept in UserData, which the steps fill in, and then
 * deletes the picture from its slot.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.car.SaveCallInfoEntity;
import com.norrofen.dachuan.view.activity.car.call.CallInquiryActivity;
import com.norrofen.dachuan.view.activity.car.call.CallPatientInfoActivity;
import com.norrofen.dachuan.view.activity.car.call.CallWatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import host.CallDesk;
import host.DoctorHome;
import host.StandIn;
import host.Ui;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J48: describing the patient for a famous-doctor call: patient and departments, questionnaire, inspection with a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J48CallDescribeTest {

    @Test
    public void patientInquiryAndInspectionReachThePulseStep() throws Exception {
        Store store = StandIn.ensureStarted().store();
        // Logs in the doctor for whom the patient, the uploads and the draft are made.
        CallDesk.logIn("13800000001");

        // step 1: a new patient, typed in; Next waits for the departments
        CallPatientInfoActivity info = Robolectric.buildActivity(CallPatientInfoActivity.class).setup().get();
        Ui.type(info, R.id.patient_phone, "13900000777");
        Ui.type(info, R.id.patient_name, "赵敏");
        Ui.type(info, R.id.patient_age, "28");
        // Choosing female matters for the department popup below, which must then leave out 中医男科.
        Ui.click(info, R.id.gender_woman_layout);
        Ui.type(info, R.id.edit_text, "月经推后两月，经行腹痛，手足不温");
        View next = info.findViewById(R.id.next_btn);
        assertFalse(next.isEnabled());
        Ui.click(info, R.id.jiuzhenyike_layout);
        // The popup is found by a department label it holds.
        View pop = CallDesk.window("中医妇科");
        assertFalse("no 男科 for a woman", CallDesk.texts(pop).contains("中医男科"));
        CallDesk.tap(pop, "中医内科");
        // Two departments are picked, and the label below joins them with a comma; the draft later
        // stores them as 1,3.
        CallDesk.tap(pop, "中医妇科");
        CallDesk.tap(pop, "确定");
        assertEquals("中医内科,中医妇科", ((android.widget.TextView) info.findViewById(R.id.jiuzhenyike_value_tv)).getText().toString());
        // Next becomes enabled only once the departments are chosen, as all the other fields were
        // filled before.
        assertTrue(next.isEnabled());
        Ui.click(info, R.id.next_btn);
        Intent toInquiry = CallDesk.next(info);
        assertEquals(2, toInquiry.getIntExtra("type", -1)); // 妇科 questionnaire
        JSONObject patient;
        // Read under the store's lock; a row for the typed phone number shows that the Next click
        // registered the patient.
        synchronized (store) {
            patient = store.first("patients", "tel", "13900000777");
        }
        assertNotNull("the patient is registered", patient);

        // step 2: the 妇科 questionnaire from bzct_data.json; Next waits for every required item
        CallInquiryActivity inquiry = Robolectric.buildActivity(CallInquiryActivity.class, toInquiry).setup().get();
        View root = inquiry.getWindow().getDecorView();
        // The Next button is looked up from the root view of the questionnaire list, not from the
        // activity.
        View inquiryNext = inquiry.findViewById(R.id.recyclerView).getRootView().findViewById(R.id.next_btn);
        for (String option : new String[]{"怕冷", "自汗", "便溏", "尿频"}) CallDesk.tap(root, option);
        assertFalse("月经周期 is still open", inquiryNext.isEnabled());
        // 推后 answers the cycle item, the last required one, which enables Next.
        CallDesk.tap(root, "推后");
        assertTrue(inquiryNext.isEnabled());
        Ui.type(inquiry, R.id.edit_text, "经前乳胀");
        inquiryNext.performClick();
        Intent toWatch = CallDesk.next(inquiry);

        // step 3: inspection, needs a picture besides the required items
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A 40x40 JPEG is written to the public Pictures folder so the album has an item to list.
        pictures.mkdirs();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        // The try-with-resources block closes the stream, so the file is complete before the album
        // reads it.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "tongue.jpg"))) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        CallWatchActivity watch = Robolectric.buildActivity(CallWatchActivity.class, toWatch).setup().get();
        View wroot = watch.getWindow().getDecorView();
        for (String option : new String[]{"得神", "淡白", "白苔"}) CallDesk.tap(wroot, option);
        final View watchNext = wroot.findViewById(R.id.next_btn);
        assertFalse("no picture yet", watchNext.isEnabled());
        // Opens the first picture slot, picks the album from the sheet, checks the first item and
        // confirms, which starts the upload.
        Ui.click(watch, R.id.certificate_one);
        CallDesk.tap(CallDesk.window("相册"), "相册");
        ShadowAlertDialog album = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        album.clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Next becomes enabled only once the picture is in place, so its state is polled.
        Ui.until("the picture is uploaded", new Ui.Condition() {
            public boolean holds() {
                return watchNext.isEnabled();
            }
        });
        watchNext.performClick();
        Intent toPulse = CallDesk.next(watch);
        assertTrue(toPulse.getComponent().getClassName().endsWith("CallPulseActivity"));

        // the draft the steps hand on
        SaveCallInfoEntity draft = UserData.getInstance(watch).getCallZhengInfo();
        System.out.println("DRAFT " + com.alibaba.fastjson.JSON.toJSONString(draft));
        // The draft must carry the registered patient's id, department ids 1 and 3 for the two
        // chosen departments, and an http URL for the uploaded picture.
        assertEquals(patient.getString("id"), draft.getPatientId());
        assertEquals("1,3", draft.getDepartment());
        assertTrue(draft.getPatientFurPic().startsWith("http"));

        // deleting the picture empties its slot and leaves the album's own file
        wroot.findViewById(R.id.del_photo_view).performClick();
        // Confirms the delete dialog; afterwards Next is disabled again, while the JPEG in
        // Pictures still exists.
        DoctorHome.tapInDialog(R.id.confirm_tv);
        assertFalse("no picture any more", watchNext.isEnabled());
        assertTrue(new File(pictures, "tongue.jpg").exists());
    }
}
