package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.doctor.RecordOrderActivity;
import com.norrofen.dachuan.view.activity.inquiry.ExtractDetailActivity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.Flow;
import host.Prescribing;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** J39: one order's detail; cancelled (after a change of mind), then deleted; a delivered one's logistics. */
@RunWith(RobolectricTestRunner.class)
public class J39OrderDetailTest {

    @Test
    public void cancelDeleteAndLogistics() {
        ActivityController<MainActivity> main = Prescribing.main();
        Ui.click(main.get(), R.id.main_tabs_h);
        ActivityController<RecordOrderActivity> orders = Flow.forward(main, RecordOrderActivity.class);
        Ui.settle(1000);
        RecyclerView list = (RecyclerView) orders.get().findViewById(R.id.recycler_view);

        ActivityController<ExtractDetailActivity> detail = open(orders, list, "202402250002");
        Activity screen = detail.get();
        assertEquals("王小明", Flow.text(screen, R.id.patient_name));
        assertEquals("2", Flow.text(screen, R.id.medicine_wei_count));
        assertEquals("未支付:88.6 元", Flow.text(screen, R.id.status_total_money));
        assertEquals("快捷支付", Flow.text(screen, R.id.inquiry_btn));
        Ui.click(screen, R.id.cancel_order_btn);
        Flow.click(Flow.dialog(), R.id.cancel_tv); // the doctor thinks better of it
        assertEquals(1, StandIn.ensureStarted().store().find("squares", 2).getIntValue("status"));
        Ui.click(screen, R.id.cancel_order_btn);
        Flow.click(Flow.dialog(), R.id.confirm_tv);
        Ui.settle(2000);
        assertEquals("订单已取消", Flow.toast());
        assertTrue(screen.isFinishing());
        assertEquals(0, StandIn.ensureStarted().store().find("squares", 2).getIntValue("status"));

        orders.resume();
        Ui.settle(1000);
        detail = open(orders, list, "202402250002");
        assertEquals("删除订单", Flow.text(detail.get(), R.id.cancel_order_btn));
        assertEquals("复诊开方", Flow.text(detail.get(), R.id.inquiry_btn));
        Ui.click(detail.get(), R.id.cancel_order_btn);
        Flow.click(Flow.dialog(), R.id.confirm_tv);
        Ui.settle(2000);
        assertEquals("订单已删除", Flow.toast());
        assertNull(StandIn.ensureStarted().store().find("squares", 2));

        orders.resume();
        Ui.settle(1000);
        assertEquals(1 + 4, list.getAdapter().getItemCount());
        detail = open(orders, list, "202402100001");
        assertEquals("已支付:106.4 元", Flow.text(detail.get(), R.id.status_total_money));
        Ui.click(detail.get(), R.id.cancel_order_btn); // 查看物流
        Intent logistics = Flow.started(detail.get(), WebSiteActivity.class);
        assertEquals("物流信息", logistics.getStringExtra("title"));
        assertTrue(logistics.getStringExtra("url").contains("checklogistics.html?squareId=1&doctorId=1001"));
    }

    /** Opens the detail of the order with this number from the list. */
    private static ActivityController<ExtractDetailActivity> open(ActivityController<RecordOrderActivity> orders, RecyclerView list, String number) {
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) Flow.row(list, i).findViewById(R.id.item_order_num_tv)).getText().toString().equals(number)) {
                Flow.clickRow(list, i);
                ActivityController<ExtractDetailActivity> detail = Flow.forward(orders, ExtractDetailActivity.class);
                Ui.settle(1500);
                return detail;
            }
        }
        fail("no order " + number);
        return null;
    }
}
