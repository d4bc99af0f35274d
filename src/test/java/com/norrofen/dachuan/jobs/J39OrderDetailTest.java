/*
 * Opens orders from the list by row, newest first, and reloads the list before each open so that
 * the rows follow the last change. The test cancels an unpaid order (after one cancelled dialog)
 * and deletes it once cancelled, then opens the delivered order's logistics. The same cancel
 * button changes its role with the order's state.
 */
package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.doctor.RecordOrderActivity;
import com.norrofen.dachuan.view.activity.inquiry.ExtractDetailActivity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.*;

import static org.junit.Assert.*;

/** J39: an order's detail, cancelled (after a change of mind) and deleted; a delivered one's logistics. */
@RunWith(RobolectricTestRunner.class)
public class J39OrderDetailTest {

    @Test
    public void cancelDeleteAndLogistics() {
        ActivityController<RecordOrderActivity> orders = Prescribing.orders();
        RecyclerView list = (RecyclerView) orders.get().findViewById(R.id.recycler_view);

        Activity detail = open(orders, list, 4); // 王小明's unpaid order 2
        assertEquals("王小明", Flow.text(detail, R.id.patient_name));
        assertEquals("未支付:88.60 元", Flow.text(detail, R.id.status_total_money));
        assertEquals("快捷支付", Flow.text(detail, R.id.inquiry_btn));
        Ui.click(detail, R.id.cancel_order_btn);
        // Dismissing the dialog leaves order 2 at status 1.
        Flow.click(Flow.dialog(), R.id.cancel_tv); // the doctor thinks better of it
        assertEquals(1, StandIn.ensureStarted().store().find("squares", 2).getIntValue("status"));
        Ui.click(detail, R.id.cancel_order_btn);
        Flow.click(Flow.dialog(), R.id.confirm_tv);
        Ui.settle(2000);
        assertEquals("订单已取消", Flow.toast());
        assertTrue(detail.isFinishing());
        // A confirmed cancel closes the detail and sets status 0.
        assertEquals(0, StandIn.ensureStarted().store().find("squares", 2).getIntValue("status"));

        // Row 4 is still order 2, now cancelled, so the same button reads 删除订单.
        detail = open(orders, list, 4);
        assertEquals("删除订单", Flow.text(detail, R.id.cancel_order_btn));
        Ui.click(detail, R.id.cancel_order_btn);
        Flow.click(Flow.dialog(), R.id.confirm_tv);
        Ui.settle(2000);
        assertEquals("订单已删除", Flow.toast());
        // Deleting removes the row from the store, so on the next open row 4 is order 1.
        assertNull(StandIn.ensureStarted().store().find("squares", 2));

        detail = open(orders, list, 4); // now the delivered order 1
        assertEquals("已支付:106.40 元", Flow.text(detail, R.id.status_total_money));
        Ui.click(detail, R.id.cancel_order_btn); // 查看物流
        Intent logistics = Flow.started(detail, WebSiteActivity.class);
        assertEquals("物流信息", logistics.getStringExtra("title"));
        // The logistics page gets the order and doctor ids in its URL.
        assertTrue(logistics.getStringExtra("url").contains("checklogistics.html?squareId=1&doctorId=1001"));
    }

    /** Opens the detail of the order at this row of the list (newest first), the list reloaded. */
    private static Activity open(ActivityController<RecordOrderActivity> orders, RecyclerView list, int row) {
        // Row numbers are counted after this reload, so a deleted order moves the later rows up.
        orders.resume();
        Ui.settle(1000);
        Flow.clickRow(list, row);
        Activity detail = Flow.forward(orders, ExtractDetailActivity.class).get();
        Ui.settle(1500);
        return detail;
    }
}
