package com.norrofen.dachuan.jobs;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.Flow;
import host.Prescribing;
import host.Ui;

import static org.junit.Assert.assertEquals;

/** J31: the centre button, a dosage form and a pharmacy start a prescription; an unfinished one is offered again. */
@RunWith(RobolectricTestRunner.class)
public class J31PrescribeStartTest {

    @Test
    public void formAndPharmacyStartTheDiagnosisAndAnUnfinishedOneIsOffered() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Prescribing.main();
        Prescribing.centre(main.get());
        Flow.inWindows(R.id.tangji_layout).performClick();
        Ui.settle(1000);
        // 汤剂 is made by two pharmacies: the doctor picks the second
        RecyclerView pharmacies = (RecyclerView) Flow.dialog().findViewById(R.id.recycler_view);
        assertEquals(1 + 2, pharmacies.getAdapter().getItemCount());
        Flow.clickRow(pharmacies, 2);
        SaveOrderEntity order = UserData.getInstance(app).getOrder();
        assertEquals(3, order.getFlag());
        assertEquals(2, order.getGranula());
        assertEquals("仁和中药房", order.getFactoryName());
        ActivityController<DiagnosisExtractActivity> diagnosis = Flow.forward(main, DiagnosisExtractActivity.class);
        assertEquals("诊断开方 (汤剂)", Flow.text(diagnosis.get(), R.id.title_tv));
        Prescribing.diagnose(diagnosis, "13700000007", "赵敏", "41", "口干咽燥，夜寐不安");

        // back on the main screen, a new prescription (颗粒剂, one pharmacy) meets the unfinished one
        main.resume();
        Prescribing.centre(main.get());
        Flow.inWindows(R.id.keliji_layout).performClick();
        Ui.settle(1000);
        Dialog unfinished = Flow.dialog();
        assertEquals("你给赵敏患者的诊断开方还未完成，是否继续？", ((TextView) unfinished.findViewById(R.id.desc_tv)).getText().toString());
        Flow.click(unfinished, R.id.confirm_tv);
        diagnosis = Flow.forward(main, DiagnosisExtractActivity.class);
        assertEquals("诊断开方 (汤剂)", Flow.text(diagnosis.get(), R.id.title_tv));
        assertEquals("赵敏", Flow.text(diagnosis.get(), R.id.patient_name));
        assertEquals("口干咽燥，夜寐不安", Flow.text(diagnosis.get(), R.id.edit_text));
    }
}
