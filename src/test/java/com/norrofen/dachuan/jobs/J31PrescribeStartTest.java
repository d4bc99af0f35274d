package com.norrofen.dachuan.jobs;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.patient.ChoicePatientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.*;

import static org.junit.Assert.*;

/** J31: form and pharmacy start a prescription; an unfinished one is offered again. */
@RunWith(RobolectricTestRunner.class)
public class J31PrescribeStartTest {

    @Test
    public void formAndPharmacyStartTheDiagnosis() {
        ActivityController<MainActivity> main = Prescribing.main();
        // 汤剂 is made by two pharmacies: the second one
        ActivityController<DiagnosisExtractActivity> diagnosis = Prescribing.start(main, R.id.tangji_layout, 2);
        assertEquals("诊断开方 (汤剂)", Flow.text(diagnosis.get(), R.id.title_tv));
        assertEquals("仁和中药房", Prescribing.order().getFactoryName());

        // a patient from the list: 李华 is exclusive, her fee is fixed at 100 and not shown
        Ui.click(diagnosis.get(), R.id.choice_patient_layout);
        ActivityController<ChoicePatientActivity> choice = Flow.forward(diagnosis, ChoicePatientActivity.class);
        Ui.settle(1000);
        RecyclerView patients = (RecyclerView) choice.get().findViewById(R.id.recycler_view);
        assertEquals("李华", Flow.text(Flow.row(patients, 1), R.id.item_name));
        Flow.clickInRow(patients, 1, R.id.item_content_layout);
        Flow.back(diagnosis, choice.get());
        assertEquals("李华", Flow.text(diagnosis.get(), R.id.patient_name));
        assertEquals("100", Flow.text(diagnosis.get(), R.id.charge_money_edit));
        assertEquals(View.GONE, diagnosis.get().findViewById(R.id.zhengfei_layout).getVisibility());
        Ui.type(diagnosis.get(), R.id.edit_text, "面色少华，心悸");
        diagnosis.pause();

        // a new prescription (颗粒剂) meets the unfinished one, which the doctor goes on with
        main.resume();
        Prescribing.tab(main.get(), R.id.main_tabs_image_e);
        Flow.click(Flow.inWindows(R.id.keliji_layout));
        Ui.settle(1000);
        Dialog unfinished = Flow.dialog();
        assertEquals("你给李华患者的诊断开方还未完成，是否继续？", Flow.text(unfinished.getWindow().getDecorView(), R.id.desc_tv));
        Flow.click(unfinished, R.id.confirm_tv);
        diagnosis = Flow.forward(main, DiagnosisExtractActivity.class);
        assertEquals("诊断开方 (汤剂)", Flow.text(diagnosis.get(), R.id.title_tv));
        assertEquals("面色少华，心悸", Flow.text(diagnosis.get(), R.id.edit_text));
    }
}
