/*
 * Takes a three-medicine granule prescription through preview and submit, checking each fee and
 * the doctor's and platform's shares. The stored order is then checked as unpaid with the same
 * total. The test closes every screen of the prescription from the top down, then opens the
 * order's detail to see the same sums again.
 */
package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.extract.*;
import com.norrofen.dachuan.view.activity.inquiry.ExtractDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.*;

import static org.junit.Assert.*;

/** J35: the preview adds up the fees and the doctor's share; the order is stored unpaid, as its detail shows. */
@RunWith(RobolectricTestRunner.class)
public class J35PreviewSubmitTest {

    /**
     * These are the four fee views checked on both the preview and the detail, in the same order
     * as the expected texts.
     */
    private static final int[] SUMS = {R.id.medicine_money, R.id.logistics_money, R.id.yaofei_shouyi_value_tv, R.id.jingshouyi_value_tv};

    @Test
    public void previewSumsAndSubmit() {
        ActivityController<DiagnosisExtractActivity> diagnosis = Prescribing.start(Prescribing.main(), R.id.keliji_layout, 0);
        ActivityController<MedicineSuggestActivityBack> medicines = Prescribing.diagnose(diagnosis);
        Prescribing.add(medicines.get(), "柴胡", 10);
        Prescribing.add(medicines.get(), "白芍", 12);
        Prescribing.add(medicines.get(), "甘草", 6);
        ActivityController<DecoctingTypeActivity> preparation = Prescribing.prepare(medicines);
        Ui.click(preparation.get(), R.id.preview_btn);
        ActivityController<PreviewActivity> preview = Flow.forward(preparation, PreviewActivity.class);
        Ui.settle(1500);
        Activity screen = preview.get();
        // 7 帖 of 10×0.56 + 12×0.192 + 6×0.128, the clinic's fee of 30, delivery 15; the doctor's
        // share: the medicine less its cost, plus the fee, less 10% of the total for the platform
        String[] sums = {"60.70 元", "15.00 元", "18.23 元", "37.66 元"};
        // Per dose 5.6 + 2.304 + 0.768 = 8.672, and × 7 gives 60.704, shown as 60.70; 37.66 =
        // 18.23 + 30 − 10.57.
        for (int i = 0; i < SUMS.length; i++) assertEquals(sums[i], Flow.text(screen, SUMS[i]));
        // 105.70 = 60.70 + 15 delivery + 30 fee; the platform's −10.57 is 10% of it.
        assertEquals("105.70 元", Flow.text(screen, R.id.status_total_money));
        assertEquals("-10.57 元", Flow.text(screen, R.id.shouyi_pingtai_value_tv));

        Ui.click(screen, R.id.confirm_btn);
        Ui.settle(1500);
        // Confirming stores the order and opens quick pay with the total and the new order's id as
        // extras.
        ActivityController<QuicyPayActivity> pay = Flow.forward(preview, QuicyPayActivity.class);
        assertEquals("105.70", pay.getIntent().getStringExtra("money"));
        // The order entity's patient id is empty at this point; the detail screen below is given
        // the stored order's huanzheid instead.
        assertEquals("", Prescribing.order().getHuanzheid());
        JSONObject order = Prescribing.lastSquare();
        assertEquals(pay.getIntent().getStringExtra("squareId"), order.getString("id"));
        // Status 1 is the stored unpaid state.
        assertEquals(1, order.getIntValue("status"));
        assertEquals(105.70, order.getDoubleValue("totalcost"), 0.001);

        // done: every screen of the prescription closes
        Ui.click(pay.get(), R.id.confirm_btn);
        // Each back closes the top screen onto the one below, ending with the diagnosis screen
        // finishing.
        Flow.back(preview, pay.get());
        Flow.back(preparation, preview.get());
        Flow.back(medicines, preparation.get());
        Flow.back(diagnosis, medicines.get());
        assertTrue(diagnosis.get().isFinishing());

        // The detail is built only from the order id and patient id, so its sums come from the
        // store and not from the prescribing screens.
        Activity detail = Robolectric.buildActivity(ExtractDetailActivity.class, new Intent()
                .putExtra("squareId", order.getString("id")).putExtra("patientId", order.getString("huanzheid"))).setup().get();
        Ui.settle(1500);
        for (int i = 0; i < SUMS.length; i++) assertEquals(sums[i], Flow.text(detail, SUMS[i]));
        assertEquals("-10.57 元", Flow.text(detail, R.id.shouyi_pingtai_value_tv));
    }
}
