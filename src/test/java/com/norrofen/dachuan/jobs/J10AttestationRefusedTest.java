package com.norrofen.dachuan.jobs;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.mine.AttestationActivity;
import com.norrofen.dachuan.view.activity.mine.AttestationStateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.StandIn;
import host.Steps;
import host.Ui;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10, refused branch: the state screen shows the reason, and resubmitting starts from the sent form. */
@RunWith(RobolectricTestRunner.class)
public class J10AttestationRefusedTest {

    @Test
    public void refusedCertificationIsResubmittedFromTheSentForm() {
        StandInServer server = StandIn.ensureStarted();
        synchronized (server.store()) {
            JSONObject doctor = server.store().find("doctors", 1002);
            doctor.put("audit", 2);
            doctor.put("auditReason", "执业证书照片不清晰");
            doctor.put("auditInfo", JSON.parseObject("{doctorName:'李清', sex:1, birthday:'1985-03-07', province:'广东省', city:'广州市',"
                    + " address:'天河路1号', department:'广州中医院', medicalAdress:'越秀区大德路111号', profession:'医师', auditMethod:1,"
                    + " images:'http://www.doctor-app.example/upload/c1.png,http://www.doctor-app.example/upload/c2.png,http://www.doctor-app.example/upload/c3.png'}"));
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, Ui.logIn("13800000002", "123456")).setup().get();
        Steps.await("doctorInit has stored the audit state", new Ui.Condition() {
            public boolean holds() {
                return UserData.getInstance(main).getAuditStatus() == 2;
            }
        });
        Steps.clickTab(main, R.id.main_tabs_d);
        Ui.click(main, R.id.mine_top_layout);
        final AttestationStateActivity state = Steps.next(main, AttestationStateActivity.class);
        Steps.await("the refusal shows", new Ui.Condition() {
            public boolean holds() {
                return "重新提交".equals(Steps.text(state, R.id.attestation_btn));
            }
        });
        assertEquals("执业证书照片不清晰", Steps.text(state, R.id.reason_tv));

        Ui.click(state, R.id.attestation_btn);
        final AttestationActivity form = Steps.next(state, AttestationActivity.class);
        assertEquals("李清", Steps.text(form, R.id.real_name_edit));
        assertEquals("广东省 广州市", Steps.text(form, R.id.choice_city_tv));
        assertEquals("1985年03月07日", Steps.text(form, R.id.choice_birthday_tv));
        assertTrue(form.findViewById(R.id.attestation_btn).isEnabled());
        Ui.type(form, R.id.hospital_name_edit, "广东省中医院");
        Ui.click(form, R.id.attestation_btn);
        Steps.toast("信息提交成功");
        Steps.await("the form closes", new Ui.Condition() {
            public boolean holds() {
                return form.isFinishing();
            }
        });
        Intent started;
        while ((started = shadowOf(form).getNextStartedActivity()) != null) {
            assertNull("editing opens no state screen", started.getComponent());
        }
        synchronized (server.store()) {
            JSONObject doctor = server.store().find("doctors", 1002);
            assertEquals(1, doctor.getIntValue("audit"));
            assertEquals("广东省中医院", doctor.getJSONObject("auditInfo").getString("department"));
            assertEquals(3, doctor.getJSONObject("auditInfo").getString("images").split(",").length);
            assertEquals("广州市", doctor.getJSONObject("auditInfo").getString("city"));
        }
    }
}
