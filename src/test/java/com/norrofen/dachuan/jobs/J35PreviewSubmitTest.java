package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.extract.DecoctingTypeActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.extract.MedicineSuggestActivityBack;
import com.norrofen.dachuan.view.activity.extract.PreviewActivity;
import com.norrofen.dachuan.view.activity.extract.QuicyPayActivity;
import com.norrofen.dachuan.view.activity.inquiry.ExtractDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import host.Flow;
import host.Prescribing;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J35: the preview adds up the fees and the doctor's share; submitting stores the order unpaid. */
@RunWith(RobolectricTestRunner.class)
public class J35PreviewSubmitTest {

    @Test
    public void previewShowsTheSumsAndSubmitStoresTheOrder() {
        ActivityController<DiagnosisExtractActivity> diagnosis = Prescribing.start(Prescribing.main(), R.id.keliji_layout, 0);
        ActivityController<MedicineSuggestActivityBack> medicines = Prescribing.diagnose(diagnosis, "13700000007", "赵敏", "41", "口干咽燥，夜寐不安");
        Prescribing.add(medicines.get(), "柴胡", 10);
        Prescribing.add(medicines.get(), "白芍", 12);
        Prescribing.add(medicines.get(), "甘草", 6);
        ActivityController<DecoctingTypeActivity> preparation = Prescribing.prepare(medicines);
        Ui.click(preparation.get(), R.id.preview_btn);
        ActivityController<PreviewActivity> preview = Flow.forward(preparation, PreviewActivity.class);
        Ui.settle(1500);
        Activity screen = preview.get();
        assertEquals("赵敏", Flow.text(screen, R.id.patient_name));
        assertEquals("颗粒剂", Flow.text(screen, R.id.medicine_type));
        // 7 帖 of (10×0.56 + 12×0.192 + 6×0.128) from the granule pharmacy, the clinic's fee, delivery
        assertEquals("60.70 元", Flow.text(screen, R.id.medicine_money));
        assertEquals("30.00 元", Flow.text(screen, R.id.inquiry_money));
        assertEquals("15.00 元", Flow.text(screen, R.id.logistics_money));
        assertEquals("105.70 元", Flow.text(screen, R.id.status_total_money));
        // the doctor's share: the medicine less its cost, the fee, less 5% of the total for the platform
        assertEquals("18.23 元", Flow.text(screen, R.id.yaofei_shouyi_value_tv));
        assertEquals("-5.29 元", Flow.text(screen, R.id.shouyi_pingtai_value_tv));
        assertEquals("42.94 元", Flow.text(screen, R.id.jingshouyi_value_tv));

        Ui.click(screen, R.id.confirm_btn);
        Ui.settle(1500);
        ActivityController<QuicyPayActivity> quickPay = Flow.forward(preview, QuicyPayActivity.class);
        Intent pay = quickPay.getIntent();
        assertEquals("105.70", pay.getStringExtra("money"));
        assertEquals("赵敏", pay.getStringExtra("name"));
        assertEquals("", UserData.getInstance(RuntimeEnvironment.getApplication()).getOrder().getHuanzheid());
        List<JSONObject> squares = StandIn.ensureStarted().store().table("squares");
        JSONObject order = squares.get(squares.size() - 1);
        assertEquals(pay.getStringExtra("squareId"), order.getString("id"));
        assertEquals(1, order.getIntValue("status"));
        assertEquals(105.70, order.getDoubleValue("totalcost"), 0.001);
        assertEquals(15.0, order.getDoubleValue("deliverycost"), 0.001);
        assertEquals(12.94, order.getDoubleValue("consultMoney"), 0.001);
        assertEquals(3, order.getJSONArray("medicineList").size());

        // done: every screen of the prescription closes, back to where the doctor began
        Ui.click(quickPay.get(), R.id.confirm_btn);
        Flow.back(preview, quickPay.get());
        Flow.back(preparation, preview.get());
        Flow.back(medicines, preparation.get());
        Flow.back(diagnosis, medicines.get());
        assertTrue(diagnosis.get().isFinishing());

        // the order's detail repeats the preview's sums
        Activity detail = Robolectric.buildActivity(ExtractDetailActivity.class, new Intent()
                .putExtra("squareId", order.getString("id")).putExtra("patientId", order.getString("huanzheid"))).setup().get();
        Ui.settle(1500);
        assertEquals("60.70 元", Flow.text(detail, R.id.medicine_money));
        assertEquals("15.00 元", Flow.text(detail, R.id.logistics_money));
        assertEquals("18.23 元", Flow.text(detail, R.id.yaofei_shouyi_value_tv));
        assertEquals("42.94 元", Flow.text(detail, R.id.jingshouyi_value_tv));
    }
}
