package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.doctor.DoctorDetailActivity;
import com.norrofen.dachuan.view.activity.doctor.DoctorInquiryActivity;
import com.norrofen.dachuan.view.activity.doctor.DoctorInquiryEditActivity;
import com.norrofen.dachuan.view.activity.doctor.DoctorMainActivity;
import com.norrofen.dachuan.view.activity.doctor.DoctorMainAddressActivity;
import com.norrofen.dachuan.view.activity.doctor.DoctorMainEditActivity;
import com.norrofen.dachuan.view.activity.doctor.DoctorMainHospitalActivity;
import com.norrofen.dachuan.view.activity.doctor.DoctorMainNoticeActivity;
import com.norrofen.dachuan.view.activity.doctor.ThankListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.StandIn;
import host.Steps;
import host.Ui;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J60: the old doctor home page set, started by its intent as the host would (doctor 1001). */
@RunWith(RobolectricTestRunner.class)
public class J60DoctorHomePageTest {

    @Test
    public void homePageIntroSessionsAddressAndThanks() {
        StandInServer server = StandIn.ensureStarted();
        Ui.logIn("13800000001", "123456");
        final DoctorMainActivity home = Robolectric.buildActivity(DoctorMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorMainActivity.class)).setup().get();
        Steps.await("the home page loads", new Ui.Condition() {
            public boolean holds() {
                return ((ViewGroup) home.findViewById(R.id.inquiry_layout)).getChildCount() == 2;
            }
        });
        assertEquals("张明远", Steps.text(home, R.id.doctor_name));
        assertTrue(Steps.texts(home.findViewById(R.id.inquiry_layout)).contains("杭州市中医院"));

        Ui.click(home, R.id.daxie_title_layout);
        ThankListActivity thanks = Steps.next(home, ThankListActivity.class);
        RecyclerView thanksList = loaded(thanks, R.id.recycler_view);
        String rows = Steps.texts(Steps.row(thanksList, 0)) + Steps.texts(Steps.row(thanksList, 1));
        assertTrue(rows, rows.contains("谢谢张医生，胃好多了！") && rows.contains("感谢医生细心解答。"));

        Ui.click(home, R.id.edit_btn);
        final DoctorMainEditActivity edit = Steps.next(home, DoctorMainEditActivity.class);
        Ui.settle(500);
        Ui.click(edit, R.id.doctor_introdues_layout);
        final DoctorMainNoticeActivity intro = Steps.next(edit, DoctorMainNoticeActivity.class);
        Ui.type(intro, R.id.edit_text, "从医二十年，擅长调理脾胃病。");
        Ui.click(intro, R.id.confirm_tv);
        Steps.toast("修改成功");
        Steps.await("the editor returns", new Ui.Condition() {
            public boolean holds() {
                return intro.isFinishing();
            }
        });
        shadowOf(edit).receiveResult(new Intent(edit, DoctorMainNoticeActivity.class), shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        Steps.await("the new introduction shows", new Ui.Condition() {
            public boolean holds() {
                return Steps.text(edit, R.id.introdues_tv).contains("从医二十年，擅长调理脾胃病。");
            }
        });

        Ui.click(edit, R.id.set_inquiry_layout);
        DoctorInquiryActivity sessions = Steps.next(edit, DoctorInquiryActivity.class);
        loaded(sessions, R.id.inquiry_recyclerView);
        Ui.click(sessions, R.id.add_tv);
        DoctorInquiryEditActivity add = Steps.next(sessions, DoctorInquiryEditActivity.class);
        Ui.type(add, R.id.street_edit, "解放路88号");
        Ui.click(add, R.id.save_tv);
        Steps.toast("请填写医院诊所信息");
        Ui.type(add, R.id.hospital_edit, "明远国医馆");
        Ui.click(add, R.id.city_tv);
        Steps.clickTextInDialog("确定");
        RecyclerView grid = (RecyclerView) add.findViewById(R.id.recycler_view);
        Steps.row(grid, 5).findViewById(R.id.root_layout).performClick();   // 周一 上午
        Steps.row(grid, 14).findViewById(R.id.root_layout).performClick();  // 周三 下午
        Ui.click(add, R.id.save_tv);
        Steps.toast("保存成功");
        synchronized (server.store()) {
            List<JSONObject> departs = server.store().where("doctorDeparts", "doctorId", 1001);
            assertEquals(3, departs.size());
            JSONObject added = server.store().first("doctorDeparts", "hospital", "明远国医馆");
            assertEquals("A1,C2", added.getString("visitDate"));
            assertEquals("解放路88号", added.getString("street"));
        }

        Ui.click(edit, R.id.user_info_layout);
        DoctorDetailActivity detail = Steps.next(edit, DoctorDetailActivity.class);
        Ui.settle(500);
        Ui.click(detail, R.id.user_address_layout);
        DoctorMainAddressActivity address = Steps.next(detail, DoctorMainAddressActivity.class);
        Ui.type(address, R.id.edit_text, " ");
        Ui.click(address, R.id.confirm_tv);
        Steps.toast("请填写的住址");
        Ui.type(address, R.id.edit_text, "杭州市上城区清波街12号");
        Ui.click(address, R.id.confirm_tv);
        Steps.toast("修改成功");

        DoctorMainHospitalActivity hospital = Robolectric.buildActivity(DoctorMainHospitalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorMainHospitalActivity.class).putExtra("hospital", "")).setup().get();
        Ui.type(hospital, R.id.edit_text, "杭州市上城区体育场路100号");
        Ui.click(hospital, R.id.confirm_tv);
        Steps.toast("修改成功");
        synchronized (server.store()) {
            JSONObject doctor = server.store().find("doctors", 1001);
            assertTrue(doctor.getString("introduction").contains("从医二十年，擅长调理脾胃病。"));
            assertEquals("杭州市上城区清波街12号", doctor.getString("address"));
            assertEquals("杭州市上城区体育场路100号", doctor.getString("medicalAdress"));
        }
    }

    private static RecyclerView loaded(Activity screen, int id) {
        final RecyclerView list = (RecyclerView) screen.findViewById(id);
        Steps.await("the list loads", new Ui.Condition() {
            public boolean holds() {
                return list.getAdapter().getItemCount() > 1;
            }
        });
        return list;
    }
}
