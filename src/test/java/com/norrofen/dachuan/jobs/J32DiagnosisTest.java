package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.widget.ListView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.extract.MedicineSuggestActivityBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.*;

import static org.junit.Assert.*;

/** J32: the patient found by phone (a second name on that account), the symptoms, the default fee. */
@RunWith(RobolectricTestRunner.class)
public class J32DiagnosisTest {

    @Test
    public void patientByPhoneSymptomsAndFee() {
        ActivityController<DiagnosisExtractActivity> diagnosis = Prescribing.start(Prescribing.main(), R.id.keliji_layout, 0);
        Activity screen = diagnosis.get();
        Ui.settle(500);
        assertEquals("开方政策说明", Flow.text(screen, R.id.zhengce_title));
        // The ten digits typed here match three phones in the popup list.
        Ui.type(screen, R.id.patient_phone, "1390000000");
        Ui.settle(1000);
        ListView phones = (ListView) Flow.inWindows(R.id.select_popupWin_listView);
        assertEquals(3, phones.getCount());
        Flow.pick(phones, 0);
        Ui.settle(1000);
        // The same popup list id is looked up again, now listing the two names on the chosen
        // phone's account.
        ListView names = (ListView) Flow.inWindows(R.id.select_popupWin_listView);
        assertEquals(2, names.getCount());
        Flow.pick(names, 1);
        Ui.settle(1000);
        assertEquals("王芳", Flow.text(screen, R.id.patient_name));
        assertEquals("62", Flow.text(screen, R.id.patient_age));
        // The next button stays disabled while the symptoms are empty; typing them below is what
        // lets the final click go through.
        assertFalse("no symptoms yet", screen.findViewById(R.id.next_btn).isEnabled());
        Ui.type(screen, R.id.edit_text, "头晕目眩，血压偏高");

        Ui.type(screen, R.id.charge_money_edit, "45");
        Ui.click(screen, R.id.inquiry_set_default);
        Ui.settle(1000);
        assertEquals("默认诊费设置成功", Flow.toast());
        assertEquals(45, StandIn.ensureStarted().store().find("doctors", 1001).getIntValue("doctorFee"));

        Ui.click(screen, R.id.next_btn);
        ActivityController<MedicineSuggestActivityBack> medicines = Flow.forward(diagnosis, MedicineSuggestActivityBack.class);
        assertEquals("用药建议 (颗粒剂)", Flow.text(medicines.get(), R.id.title_tv));
        // The order so far carries the patient picked second in the name list (id 2003), the 45
        // fee and the typed symptoms.
        SaveOrderEntity order = Prescribing.order();
        assertEquals("2003", order.getHuanzheid());
        assertEquals("45", order.getCharge());
        assertEquals("头晕目眩，血压偏高", order.getDetail());
    }
}
