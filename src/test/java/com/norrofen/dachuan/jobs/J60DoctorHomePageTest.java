/*
 * Robolectric test of the doctor home page screens for doctor 1001, started from plain intents. It
 * checks the loaded name, sessions and thanks list. Through the edit screen it then changes the
 * introduction, adds a clinic session and changes the address, and it sets the institution on its
 * own screen. Each save is checked through a toast or the edit screen, and at the end against the
 * stored doctor and doctorDeparts records. The introduction result is handed back by hand because
 * Robolectric does not return results between the separately built screens.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.doctor.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import host.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J60: the old doctor home page set, started by its intent as the host would (doctor 1001). */
@RunWith(RobolectricTestRunner.class)
public class J60DoctorHomePageTest {

    @Test
    public void homePageIntroSessionsAddressAndThanks() {
        Ui.logIn("13800000001", "123456");
        final DoctorMainActivity home = Robolectric.buildActivity(DoctorMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorMainActivity.class)).setup().get();
        // The page is ready once inquiry_layout holds its two session views; reading the name
        // earlier could find it still empty.
        Steps.await("the home page loads", () -> ((ViewGroup) home.findViewById(R.id.inquiry_layout)).getChildCount() == 2);
        assertEquals("张明远", Steps.text(home, R.id.doctor_name));
        assertTrue(Steps.texts(home.findViewById(R.id.inquiry_layout)).contains("杭州市中医院"));
        Ui.click(home, R.id.daxie_title_layout);
        RecyclerView thanks = Steps.loaded(Steps.next(home, ThankListActivity.class), R.id.recycler_view);
        // Joining the first two rows lets the check pass whichever order the two seeded thanks
        // come in.
        String rows = Steps.texts(Steps.row(thanks, 0)) + Steps.texts(Steps.row(thanks, 1));
        assertTrue(rows, rows.contains("谢谢张医生，胃好多了！") && rows.contains("感谢医生细心解答。"));

        Ui.click(home, R.id.edit_btn);
        DoctorMainEditActivity edit = Steps.next(home, DoctorMainEditActivity.class);
        Ui.settle(500);
        Ui.click(edit, R.id.doctor_introdues_layout);
        DoctorMainNoticeActivity intro = Steps.next(edit, DoctorMainNoticeActivity.class);
        Ui.type(intro, R.id.edit_text, "从医二十年，擅长调理脾胃病。");
        Ui.click(intro, R.id.confirm_tv);
        Steps.toast("修改成功");
        Steps.awaitFinishing(intro);
        // The intro screen's result code and intent are delivered to the edit screen by hand,
        // which then shows the new text.
        shadowOf(edit).receiveResult(new Intent(edit, DoctorMainNoticeActivity.class), shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        Steps.awaitText(edit, R.id.introdues_tv, "从医二十年，擅长调理脾胃病。");

        Ui.click(edit, R.id.set_inquiry_layout);
        DoctorInquiryActivity sessions = Steps.next(edit, DoctorInquiryActivity.class);
        Steps.loaded(sessions, R.id.inquiry_recyclerView);
        Ui.click(sessions, R.id.add_tv);
        DoctorInquiryEditActivity add = Steps.next(sessions, DoctorInquiryEditActivity.class);
        Ui.type(add, R.id.street_edit, "解放路88号");
        Ui.click(add, R.id.save_tv);
        // A street alone is refused; the hospital name is checked before saving.
        Steps.toast("请填写医院诊所信息");
        Ui.type(add, R.id.hospital_edit, "明远国医馆");
        Ui.click(add, R.id.city_tv);
        // The city dialog is confirmed with its preset choice, leaving the city to the picker's
        // default.
        Steps.clickTextInDialog("确定");
        RecyclerView grid = (RecyclerView) add.findViewById(R.id.recycler_view);
        // Positions 5 and 14 of the timetable grid are the two sessions, stored together as
        // visitDate A1,C2 below.
        Steps.row(grid, 5).findViewById(R.id.root_layout).performClick();   // 周一 上午
        Steps.row(grid, 14).findViewById(R.id.root_layout).performClick();  // 周三 下午
        Ui.click(add, R.id.save_tv);
        Steps.toast("保存成功");
        JSONObject added = Steps.stored("doctorDeparts", "hospital", "明远国医馆");
        assertEquals("1001 A1,C2 解放路88号", added.getString("doctorId") + " " + added.getString("visitDate") + " " + added.getString("street"));

        Ui.click(edit, R.id.user_info_layout);
        DoctorDetailActivity detail = Steps.next(edit, DoctorDetailActivity.class);
        Ui.settle(500);
        Ui.click(detail, R.id.user_address_layout);
        DoctorMainAddressActivity address = Steps.next(detail, DoctorMainAddressActivity.class);
        Ui.type(address, R.id.edit_text, "杭州市上城区清波街12号");
        Ui.click(address, R.id.confirm_tv);
        Steps.toast("修改成功");

        // Started from its own intent with an empty hospital extra, the screen begins with no
        // prior value.
        DoctorMainHospitalActivity hospital = Robolectric.buildActivity(DoctorMainHospitalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorMainHospitalActivity.class).putExtra("hospital", "")).setup().get();
        Ui.type(hospital, R.id.edit_text, "杭州市上城区体育场路100号");
        Ui.click(hospital, R.id.confirm_tv);
        // The institution is saved under medicalAdress, spelled as the store keeps it; the test
        // polls until it appears.
        Steps.await("the institution is saved", () -> "杭州市上城区体育场路100号".equals(Steps.stored("doctors", "id", 1001).getString("medicalAdress")));
        JSONObject doctor = Steps.stored("doctors", "id", 1001);
        assertTrue(doctor.getString("introduction").contains("从医二十年，擅长调理脾胃病。"));
        assertEquals("杭州市上城区清波街12号", doctor.getString("address"));
    }
}
