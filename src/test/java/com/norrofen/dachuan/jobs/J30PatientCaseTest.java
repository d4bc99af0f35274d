/*
 * Seeds an unpaid order 901 of 李华's for doctor 1001, then opens her case file from the patient
 * tab. It checks the header and the case list, where the newest case comes first with cancel and
 * quick-pay buttons. The order is cancelled, which sets its stored status to 0, and then deleted,
 * which takes the case count back to two. The patient detail and allergy screens are opened from
 * the case file and checked text by text. Finally the doctor's description is set and then emptied
 * through the edit screen, and each time it is checked on the header and in the store. The
 * confirm, storedDesc and describe helpers handle the confirmation dialog, the store lookup and
 * the for-result round trip.
 */
package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.patient.AnaphylaxisActivity;
import com.norrofen.dachuan.view.activity.patient.PatientDescEditActivity;
import com.norrofen.dachuan.view.activity.patient.PatientDetailActivity;
import com.norrofen.dachuan.view.activity.report.PatientCaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.PatientsUi;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: a patient's case file, details, allergies and the doctor's description of the patient. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class J30PatientCaseTest {

    @Test
    public void caseFileDetailAllergiesAndDescription() {
        // a new order of 李华's, awaiting payment
        StandIn.ensureStarted().store().insert("squares", JSONObject.parseObject("{id:901,doctorid:1001,"
                + "huanzheid:2002,userid:3002,name:'李华',detail:'风寒束表',suggest:'温服发汗',images:'',status:1,"
                + "totalcost:36.5,buyMedicineType:0,backvisit:0,creattime:'2024-05-01 09:00:00'}"));
        // Order 901, inserted just above with status 1, is the case expected at the top of the
        // list.
        Intent intent = Ui.logIn("13800000001", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        View tab = PatientsUi.openPatientTab(main.get());
        Ui.settle(300);
        PatientsUi.clickAround(tab, "李华", R.id.item_content_layout);
        Intent open = PatientsUi.next(main.get(), PatientCaseActivity.class);
        // The home screen is paused while the case file is built as a separate activity from the
        // started intent.
        main.pause();
        final PatientCaseActivity kase = Robolectric.buildActivity(PatientCaseActivity.class, open).setup().get();
        final TextView desc = (TextView) kase.findViewById(R.id.patient_desc_tv);
        // Any text in the description view, 暂无 included, is taken as a sign that the header has
        // loaded, and the settle then gives the case list time to fill.
        Ui.until("the case file", new Ui.Condition() {
            public boolean holds() {
                return desc != null && desc.getText().length() > 0;
            }
        });
        Ui.settle(500);
        String shown = PatientsUi.texts(kase.getWindow().getDecorView());
        // 暂无 is the empty description, 病历 3 is the new order with its 取消订单 and 快捷支付 buttons, and
        // 病历 2 is the next case. The whole text is passed as the message, so a failure shows what
        // was on screen.
        assertTrue(shown, shown.startsWith("返回|患者病历|删除|李华|13900000002|女   28 岁|暂无|病历 3|2024年05月01日|李华|"
                + "症状诊断:|风寒束表|用药建议:|温服发汗|取消订单|快捷支付|病历 2|"));
        // The older cases include a 问诊单 somewhere further down.
        assertTrue(shown, shown.contains("|问诊单|"));
        assertEquals(View.VISIBLE, kase.findViewById(R.id.item_start_icon).getVisibility()); // 李华 is exclusive

        // the newest order: cancel it, then delete it
        confirm(kase, "取消订单", "订单已取消");
        // Cancelling keeps the order in the store but changes its status from 1 to 0.
        assertEquals(0, StandIn.ensureStarted().store().find("squares", 901).getIntValue("status"));
        confirm(kase, "删除订单", "订单已删除");
        // With the order deleted, the case count drops back to 2 and the description still reads
        // 暂无.
        assertTrue(PatientsUi.texts(kase.getWindow().getDecorView()).contains("|暂无|病历 2|"));

        kase.findViewById(R.id.patient_info_layout).performClick();
        // The detail screen is built from the intent that the case file started. Its texts cover
        // name, phone, region, sex, age, height, weight, medical history and allergies.
        Activity detail = Robolectric.buildActivity(PatientDetailActivity.class, PatientsUi.next(kase, PatientDetailActivity.class)).setup().get();
        assertEquals("返回|患者资料|姓名|李华|手机号|13900000002|地区|杭州市拱墅区|性别|女|年龄|28 岁|身高|162 cm|体重|50 kg|"
                + "既往病史|无既往病史|过敏史|青霉素过敏|", PatientsUi.texts(detail.getWindow().getDecorView()));
        detail.findViewById(R.id.guomin_layout).performClick();
        // The allergy screen, started from the detail screen's allergy row, shows the same allergy
        // text.
        Activity allergy = Robolectric.buildActivity(AnaphylaxisActivity.class, PatientsUi.next(detail, AnaphylaxisActivity.class)).setup().get();
        assertEquals("返回|过敏史|青霉素过敏|", PatientsUi.texts(allergy.getWindow().getDecorView()));

        // The description goes from empty to text, and both the header and the server must take
        // the new value.
        describe(kase, "", "体虚易感，咳嗽两周");
        assertEquals("体虚易感，咳嗽两周", desc.getText().toString());
        assertEquals("体虚易感，咳嗽两周", storedDesc());
        // an emptied description is saved too, and the header shows 暂无 again
        describe(kase, "体虚易感，咳嗽两周", "");
        // After emptying, the header is polled until it shows the 暂无 placeholder again, and the
        // store must then hold an empty string rather than the old text.
        Ui.until("the header reloads", new Ui.Condition() {
            public boolean holds() {
                return "暂无".equals(desc.getText().toString());
            }
        });
        assertEquals("", storedDesc());
    }

    /** Clicks the first case row's button, answers 确定 and waits for the list to reload. */
    private static void confirm(PatientCaseActivity kase, String button, String toast) {
        // The button is found by its text among the recycler view's rows and clicked through
        // item_cancel_tv. The same id is used for both 取消订单 and 删除订单.
        PatientsUi.clickAround(kase.findViewById(R.id.recycler_view), button, R.id.item_cancel_tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        // A fixed settle, rather than polling, gives the reload time before the toast is checked.
        Ui.settle(1000);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Doctor 1001's description of 李华 as the server keeps it. */
    private static String storedDesc() {
        // where returns the relations of every doctor to patient 2002, so the loop picks doctor
        // 1001's. null means no such relation exists.
        for (JSONObject rel : StandIn.ensureStarted().store().where("doctorPatients", "patientId", 2002)) {
            if (rel.getLongValue("doctorId") == 1001) return rel.getString("descStr");
        }
        return null;
    }

    /** Edits the description from the case file's header and hands the result back to the case file. */
    private static void describe(PatientCaseActivity kase, String before, String after) {
        kase.findViewById(R.id.patient_desc_layout).performClick();
        // The click starts the edit screen for a result. The recorded intent is needed both to
        // build that screen and to route its result back.
        ShadowActivity.IntentForResult forResult = shadowOf(kase).getNextStartedActivityForResult();
        final PatientDescEditActivity edit = Robolectric.buildActivity(PatientDescEditActivity.class, forResult.intent).setup().get();
        // The edit box starts out holding the current description.
        assertEquals(before, ((TextView) edit.findViewById(R.id.edit_text)).getText().toString());
        Ui.type(edit, R.id.edit_text, after);
        // The counter shows the typed length: 体虚易感，咳嗽两周 is nine characters and gives "9", while an
        // empty text gives "0".
        assertEquals("" + after.length(), ((TextView) edit.findViewById(R.id.edit_free_count)).getText().toString());
        Ui.click(edit, R.id.confirm_tv);
        Ui.until("the description screen closes", new Ui.Condition() {
            public boolean holds() {
                return edit.isFinishing();
            }
        });
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The edit screen must finish with MODIFY_PATIENT_DESC_RESULT_CODE.
        assertEquals(PatientCaseActivity.MODIFY_PATIENT_DESC_RESULT_CODE, shadowOf(edit).getResultCode());
        // The two activities were built separately, so the edit's result code and intent reach the
        // case file only through this call.
        shadowOf(kase).receiveResult(forResult.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Ui.settle(300);
    }
}
