/*
 * Builds a three-medicine decoction and checks the per-dose price at the default pharmacy and at a
 * second pharmacy. It then checks the minimum dose count for decoction by the pharmacy and the
 * switch to brewing at home. A revisit time and advice are set on their own screens, and the order
 * read at preview holds every choice with its medicine fee.
 */
package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.view.activity.extract.*;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.*;

import static org.junit.Assert.*;

/** J34: a decoction moved to another pharmacy, brewed at home for two days, a revisit time, advice. */
@RunWith(RobolectricTestRunner.class)
public class J34PreparationTest {

    @Test
    public void pharmacyDosesRevisitAndAdvice() {
        ActivityController<MedicineSuggestActivityBack> medicines = Prescribing.medicines(R.id.tangji_layout, 2);
        Prescribing.add(medicines.get(), "当归", 10);
        Prescribing.add(medicines.get(), "黄芪", 20);
        Prescribing.add(medicines.get(), "白术", 10);
        ActivityController<DecoctingTypeActivity> preparation = Prescribing.prepare(medicines);
        Activity screen = preparation.get();
        // 40 is the grams added: 10 + 20 + 10.
        assertEquals("40", Flow.text(screen, R.id.unit_count_tv));
        // 仁和中药房 asks 0.9 of the base price: 10×0.27 + 20×0.108 + 10×0.135
        assertEquals("6.21 元/帖", Flow.text(screen, R.id.soup_one_money));

        Ui.click(screen, R.id.decoct_type_tv);
        Ui.settle(1000);
        Flow.clickInRow((RecyclerView) Flow.inWindows(R.id.recycler_view), 1, R.id.content_layout);
        Ui.settle(1500);
        // The second pharmacy gives 6.90, the 6.21 above divided by 0.9, that is 10×0.3 + 20×0.12
        // + 10×0.15.
        assertEquals("6.90 元/帖", Flow.text(screen, R.id.soup_one_money));
        Ui.click(screen, R.id.soup_medicine_form);
        assertTrue(Flow.started(screen, WebSiteActivity.class).getStringExtra("url").endsWith("/huadongyaoye.html"));

        // Two doses are too few for decoction by the pharmacy, so preview is refused and the count
        // is raised to 3.
        Ui.type(screen, R.id.soup_tie_total_count_edit, "2");
        Ui.click(screen, R.id.preview_btn);
        assertEquals("代煎帖数最小为3", Flow.toast());
        assertEquals("3", Flow.text(screen, R.id.soup_tie_total_count_edit));
        Ui.click(screen, R.id.soup_budaijain_tv); // brewed at home, two are enough
        Ui.type(screen, R.id.soup_tie_total_count_edit, "2");
        Ui.click(screen, R.id.soup_replace_pack_two);

        Ui.click(screen, R.id.revisit_time_layout);
        // The revisit screen is opened on top and closed back to the preparation screen, which
        // keeps the chosen time, as the order's 两周后 shows.
        ActivityController<ChoiceRevisitTimeActivity> revisit = Flow.forward(preparation, ChoiceRevisitTimeActivity.class);
        Ui.click(revisit.get(), R.id.two_week_layout);
        Flow.back(preparation, revisit.get());
        Ui.type(screen, R.id.doctor_advice_desc_edit, "忌辛辣");
        Ui.click(screen, R.id.preview_btn);
        Flow.forward(preparation, PreviewActivity.class);
        // The order records granula 0 and two doses; the medicine fee 13.8 is 6.90 a dose × 2.
        SaveOrderEntity order = Prescribing.order();
        assertEquals(0, order.getGranula());
        assertEquals("2", order.getPiece());
        assertEquals(1, order.getFlyType());
        assertEquals("3", order.getTakeNum());
        assertEquals("两周后", order.getFollowUpTime());
        assertEquals("忌辛辣", order.getRemarks());
        assertEquals(13.8, order.getYaoFei(), 0.001);
    }
}
