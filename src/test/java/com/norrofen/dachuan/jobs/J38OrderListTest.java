/*
 * Counts the orders on the first four tabs of the order list and searches orders by patient name.
 * From the older of one patient's two orders it starts a follow-up granule prescription. The
 * diagnosis screen that opens must carry that patient and the earlier medicines, turned into
 * products of the granule pharmacy.
 */
package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.view.activity.doctor.RecordOrderActivity;
import com.norrofen.dachuan.view.activity.doctor.RecordOrderSearchActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.*;

import static org.junit.Assert.*;

/** J38: the orders by state, searched by name, and a follow-up prescription from a delivered one. */
@RunWith(RobolectricTestRunner.class)
public class J38OrderListTest {

    @Test
    public void tabsSearchAndFollowUp() {
        ActivityController<RecordOrderActivity> orders = Prescribing.orders();
        RecyclerView list = (RecyclerView) orders.get().findViewById(R.id.recycler_view);
        // All five orders show on the first tab, with one extra item in the adapter.
        assertEquals(1 + 5, list.getAdapter().getItemCount());
        TabLayout tabs = (TabLayout) orders.get().findViewById(R.id.tabLayout);
        // 2 + 1 + 1 is four, so one of the five orders is on none of these three tabs.
        int[] rows = {2, 1, 1}; // 待付款, 制作中, 已发货
        for (int tab = 1; tab <= 3; tab++) {
            tabs.getTabAt(tab).select();
            Ui.settle(1000);
            assertEquals(1 + rows[tab - 1], list.getAdapter().getItemCount());
        }

        Ui.click(orders.get(), R.id.search_layout);
        ActivityController<RecordOrderSearchActivity> search = Flow.forward(orders, RecordOrderSearchActivity.class);
        Activity screen = search.get();
        RecyclerView found = (RecyclerView) screen.findViewById(R.id.recycler_view);
        Ui.type(screen, R.id.search_edit, "张三");
        Ui.settle(1000);
        // No order belongs to 张三, so the empty view shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_layout).getVisibility());
        Ui.type(screen, R.id.search_edit, "王小明");
        Ui.settle(1000);
        assertEquals(1 + 2, found.getAdapter().getItemCount());
        // the older, delivered order: a follow-up prescription of granules
        Flow.clickInRow(found, 2, R.id.item_pay_tv);
        Ui.settle(1000);
        Flow.click(Flow.inWindows(R.id.keliji_layout));
        Ui.settle(1000);
        ActivityController<DiagnosisExtractActivity> diagnosis = Flow.forward(search, DiagnosisExtractActivity.class);
        Ui.settle(1000);
        assertEquals("复诊开方 (颗粒剂)", Flow.text(diagnosis.get(), R.id.title_tv));
        assertEquals("王小明", Flow.text(diagnosis.get(), R.id.patient_name));
        diagnosis.pause();
        SaveOrderEntity order = Prescribing.order();
        // The follow-up order points at order 1 and keeps its two medicines, the first as product
        // 201 at a maximal of 10.
        assertEquals("1", order.getSquareId());
        // the earlier medicines, as products of the granule pharmacy
        assertEquals(2, order.getMedicineList().size());
        assertEquals(201, order.getMedicineList().get(0).getMedicineId());
        assertEquals(10, order.getMedicineList().get(0).getMaximal());
    }
}
