/*
 * Goes from the Mine tab through the income screen to the withdrawal screen, where the account
 * starts unbound. The bind attempt fails with a toast and leaves weixinOpenId empty in record
 * 1001. An amount and a valid SMS code are then entered, and the button still stays disabled. The
 * history screen lists the two earlier withdrawals.
 */
package com.norrofen.dachuan.jobs;

import android.view.View;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.mine.DoctorInComeActivity;
import com.norrofen.dachuan.view.activity.mine.GetCashActivity;
import com.norrofen.dachuan.view.activity.mine.GetCashRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.MineFlow;
import host.StandIn;
import host.Ui;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * J46: the doctor opens the withdrawal screen. WeChat binding is a sign-in service whose stand-in
 * refuses, so the account stays unbound and the withdrawal cannot be confirmed; the history shows.
 */
@RunWith(RobolectricTestRunner.class)
public class J46WithdrawalTest {

    @Test
    public void cannotWithdrawWithoutWeChatAndSeesTheHistory() {
        Store store = StandIn.ensureStarted().store();
        MainActivity main = MineFlow.mineTab();
        Ui.click(main, R.id.mine_shouru_layout);
        DoctorInComeActivity income = MineFlow.next(main, DoctorInComeActivity.class);
        Ui.click(income, R.id.income_cash_tv);
        GetCashActivity cash = MineFlow.next(income, GetCashActivity.class);
        MineFlow.shows(cash, R.id.can_cash_tv, "96.60");
        MineFlow.shows(cash, R.id.bind_desc_tv, "未绑定微信，绑定后才能提现");

        Ui.click(cash, R.id.bind_WeChat_tv);
        MineFlow.toast("绑定微信失败");
        // The failed bind must leave the stored open id empty, not merely show the toast.
        assertEquals("", store.find("doctors", 1001).getString("weixinOpenId"));

        Ui.type(cash, R.id.get_cash_num_edit, "60");
        // For 60 the field shows 59.64, which is 0.36 less, or 0.6% of 60.
        MineFlow.shows(cash, R.id.get_cash_shouxu_tv, "59.64");
        Ui.click(cash, R.id.cash_get_code_tv);
        MineFlow.toast("验证码已发送到\n手机号13800000001");
        Ui.type(cash, R.id.cash_get_code_edit, store.first("smsCodes", "mobile", "13800000001").getString("code"));
        assertFalse("unbound: the withdrawal cannot be confirmed", cash.findViewById(R.id.get_cash_btn).isEnabled());

        Ui.click(cash, R.id.record_tv);
        GetCashRecordActivity record = MineFlow.next(cash, GetCashRecordActivity.class);
        View list = record.findViewById(R.id.tixian_recyclerView);
        // Both rows show the amount with two decimals.
        MineFlow.text(list, "微信提现金额 60.00 元");
        MineFlow.text(list, "微信提现金额 50.00 元");
    }
}
