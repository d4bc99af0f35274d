package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The patient list's pinyin index (a name that starts with no letter goes under "#", last), the
 * side bar that jumps to a letter, and a delete that the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h560dp")
public class PatientListRulesTest {

    @Test
    public void indexSideBarAndRefusedDelete() {
        Store store = StandIn.ensureStarted().store();
        store.insert("patients", JSONObject.parseObject("{id:2005,userId:3005,name:'12床',tel:'13900000005',sex:0,age:50,"
                + "userPic:'',verifyCode:'patient-2005',createDate:'2024-04-02 10:00:00'}"));
        store.insert("doctorPatients", JSONObject.parseObject("{doctorId:1001,patientId:2005,isNew:0,isExclusive:0,descStr:'',"
                + "createDate:'2024-04-02 10:00:00'}"));
        Intent intent = Ui.logIn("13800000001", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        View tab = PatientsUi.openPatientTab(main);
        Ui.settle(300);
        View list = tab.findViewById(R.id.recycler_view);

        // the side bar's letters: L, W, then "#" (a name that starts with no letter), the list's last group
        touchLetter(tab, 2);
        assertEquals("#", ((TextView) tab.findViewById(R.id.dialog_tv)).getText().toString());
        assertTrue(PatientsUi.texts(list), PatientsUi.texts(list).endsWith("|#|12床|50岁|13900000005|删除|"));
        // touching W brings the first of the W group to the top
        touchLetter(tab, 1);
        assertEquals("W", ((TextView) tab.findViewById(R.id.dialog_tv)).getText().toString());
        assertTrue(PatientsUi.texts(list), PatientsUi.texts(list).startsWith("W|王芳|62岁|"));

        // a patient removed meanwhile (on another device): the server refuses the delete, the case stays open
        PatientsUi.clickAround(tab, "王芳", R.id.item_content_layout);
        Intent open = PatientsUi.next(main, PatientCaseActivity.class);
        controller.pause();
        PatientCaseActivity kase = Robolectric.buildActivity(PatientCaseActivity.class, open).setup().get();
        Ui.settle(500);
        for (JSONObject rel : store.where("doctorPatients", "patientId", 2003)) store.table("doctorPatients").remove(rel);
        Ui.click(kase, R.id.delete_tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        Ui.settle(1000);
        assertEquals("不是您的患者", ShadowToast.getTextOfLatestToast());
        assertFalse(kase.isFinishing());
    }

    private static void touchLetter(View tab, int index) {
        View sideBar = ((ViewGroup) tab.findViewById(R.id.side_bar_content)).getChildAt(0);
        float y = (index + 0.5f) * 18 * sideBar.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        Ui.settle(300);
    }
}
