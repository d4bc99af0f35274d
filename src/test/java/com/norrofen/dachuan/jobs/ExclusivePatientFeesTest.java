package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.extract.DecoctingTypeActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.extract.MedicineSuggestActivityBack;
import com.norrofen.dachuan.view.activity.extract.PreviewActivity;
import com.norrofen.dachuan.view.activity.patient.ChoicePatientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import host.Flow;
import host.Prescribing;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * An exclusive patient (启程患者) pays a fixed fee of 100 that the order's total leaves out, and the
 * express charge when the medicine costs less than 100.
 */
@RunWith(RobolectricTestRunner.class)
public class ExclusivePatientFeesTest {

    @Test
    public void feeIsFixedAndLeftOutOfTheTotal() {
        ActivityController<DiagnosisExtractActivity> diagnosis = Prescribing.start(Prescribing.main(), R.id.keliji_layout, 0);
        Activity screen = diagnosis.get();
        Ui.settle(500);
        Ui.click(screen, R.id.choice_patient_layout);
        ActivityController<ChoicePatientActivity> choice = Flow.forward(diagnosis, ChoicePatientActivity.class);
        Ui.settle(1000);
        RecyclerView patients = (RecyclerView) choice.get().findViewById(R.id.recycler_view);
        Flow.clickInRow(patients, row(patients, "李华"), R.id.item_content_layout);
        Flow.back(diagnosis, choice.get());
        Ui.settle(500);
        assertEquals("李华", Flow.text(screen, R.id.patient_name));
        assertEquals(View.GONE, screen.findViewById(R.id.zhengfei_layout).getVisibility());
        assertEquals("100", Flow.text(screen, R.id.charge_money_edit));
        Ui.type(screen, R.id.edit_text, "面色少华，心悸");
        Ui.click(screen, R.id.next_btn);
        ActivityController<MedicineSuggestActivityBack> medicines = Flow.forward(diagnosis, MedicineSuggestActivityBack.class);
        Prescribing.add(medicines.get(), "当归", 10);
        Prescribing.add(medicines.get(), "黄芪", 20);
        ActivityController<DecoctingTypeActivity> preparation = Prescribing.prepare(medicines);
        Ui.click(preparation.get(), R.id.preview_btn);
        ActivityController<PreviewActivity> preview = Flow.forward(preparation, PreviewActivity.class);
        Ui.settle(1500);
        // 7 × (10×0.48 + 20×0.192) of medicine, under 100: the express charge, no fee in the total
        assertEquals("60.48 元", Flow.text(preview.get(), R.id.medicine_money));
        assertEquals("12.00 元", Flow.text(preview.get(), R.id.logistics_money));
        assertEquals("72.48 元", Flow.text(preview.get(), R.id.status_total_money));
        assertEquals(View.GONE, preview.get().findViewById(R.id.shouyi_fenxi_top_layout).getVisibility());

        Ui.click(preview.get(), R.id.confirm_btn);
        Ui.settle(1500);
        List<JSONObject> squares = StandIn.ensureStarted().store().table("squares");
        JSONObject order = squares.get(squares.size() - 1);
        assertEquals(2002, order.getIntValue("huanzheid"));
        assertEquals(72.48, order.getDoubleValue("totalcost"), 0.001);
        assertEquals(100.0, order.getDoubleValue("charge"), 0.001);
        assertEquals(12.0, order.getDoubleValue("deliverycost"), 0.001);
        assertEquals(0.0, order.getDoubleValue("jianfucost"), 0.001);
    }

    private static int row(RecyclerView list, String name) {
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) Flow.row(list, i).findViewById(R.id.item_name)).getText().toString().equals(name)) return i;
        }
        fail("no patient " + name);
        return -1;
    }
}
