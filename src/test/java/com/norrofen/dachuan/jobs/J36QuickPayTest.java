/*
 * Opens an unpaid order from the order list's unpaid tab and checks its quick pay screen. The
 * checks cover the pay code, the text message logged by the server and a WeChat share failing
 * where WeChat is absent. Leaving the screen does not change the order's status.
 */
package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.doctor.RecordOrderActivity;
import com.norrofen.dachuan.view.activity.extract.QuicyPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import host.*;

import static org.junit.Assert.*;

/** J36: an unpaid order's pay code, text message and WeChat share; it stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class J36QuickPayTest {

    @Test
    public void payCodeMessageAndShare() {
        ActivityController<RecordOrderActivity> orders = Prescribing.orders();
        ((TabLayout) orders.get().findViewById(R.id.tabLayout)).getTabAt(1).select(); // 待付款
        Ui.settle(1500);
        RecyclerView list = (RecyclerView) orders.get().findViewById(R.id.recycler_view);
        // The adapter counts one item besides the two unpaid orders, so order rows start at 1.
        assertEquals(1 + 2, list.getAdapter().getItemCount());
        Flow.clickInRow(list, 1, R.id.item_pay_tv); // 李华's order
        final Activity screen = Flow.forward(orders, QuicyPayActivity.class).get();
        // The pay code image appears some time after the screen opens, so the test waits until the
        // image view has a drawable.
        Ui.until("the pay code", new Ui.Condition() {
            public boolean holds() {
                return ((ImageView) screen.findViewById(R.id.pay_qrcode_icon)).getDrawable() != null;
            }
        });
        assertEquals("李华", Flow.text(screen, R.id.patient_name_tv));
        assertEquals("208.5", Flow.text(screen, R.id.pay_money_tv));

        Ui.click(screen, R.id.pay_send_message);
        Ui.settle(1000);
        assertEquals("短信已发送成功", Flow.toast());
        List<JSONObject> sms = StandIn.ensureStarted().store().table("smsLog");
        // The last sms log row carries 李华's phone and a link with squareId=5, the order opened
        // here.
        assertTrue(sms.get(sms.size() - 1).toString().matches(".*13900000002.*squareId=5.*"));
        Ui.click(screen, R.id.pay_send_wechat); // WeChat is not there
        Ui.settle(1000);
        assertEquals("微信好友分享失败", Flow.toast());
        // Leaving the pay screen finishes it without paying: square 5 stays at status 1.
        Ui.click(screen, R.id.confirm_btn);
        assertTrue(screen.isFinishing());
        assertEquals(1, StandIn.ensureStarted().store().find("squares", 5).getIntValue("status"));
    }
}
