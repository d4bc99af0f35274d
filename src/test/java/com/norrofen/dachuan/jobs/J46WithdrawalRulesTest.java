/*
 * Starts the withdrawal screen directly, after setting the WeChat fields in doctor record 1001,
 * then enters edge values in the amount and code fields. After each entry it checks whether the
 * withdrawal button is enabled. The SMS code is read back from the store's smsCodes table after it
 * is requested. The final click expects the refusal toast, with the screen still open and two
 * withdrawal rows for the doctor.
 */
package com.norrofen.dachuan.jobs;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.mine.GetCashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.MineFlow;
import host.StandIn;
import host.Ui;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules under J46, for an account whose WeChat was bound before (set in the store): the
 * amount must lie between 50 and the balance and the code have 4 characters before the button
 * works; the transfer itself is a payment service, which the stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class J46WithdrawalRulesTest {

    @Test
    public void amountBetweenFiftyAndBalanceWithCodeThenTheTransferIsRefused() {
        Store store = StandIn.ensureStarted().store();
        JSONObject doctor = store.find("doctors", 1001);
        // Set before the screen is built, so it shows the account as bound.
        doctor.put("weixinOpenId", "wx-open-1001");
        doctor.put("weixinName", "张明远的微信");
        Ui.logIn("13800000001", "123456");
        GetCashActivity cash = Robolectric.buildActivity(GetCashActivity.class).setup().get();
        MineFlow.shows(cash, R.id.bind_WeChat_tv, "张明远的微信");
        MineFlow.shows(cash, R.id.can_cash_tv, "96.60");
        View button = cash.findViewById(R.id.get_cash_btn);

        Ui.click(cash, R.id.cash_get_code_tv);
        MineFlow.toast("验证码已发送到\n手机号13800000001");
        String code = store.first("smsCodes", "mobile", "13800000001").getString("code");
        Ui.type(cash, R.id.cash_get_code_edit, code);
        // Amounts tried in turn: a lone point, 49.99 just under 50, 96.61 one cent over the 96.60
        // balance, then 96.6, equal to the balance, which is allowed.
        Ui.type(cash, R.id.get_cash_num_edit, ".");
        assertFalse("a lone point", button.isEnabled());
        Ui.type(cash, R.id.get_cash_num_edit, "49.99");
        assertFalse("below 50", button.isEnabled());
        Ui.type(cash, R.id.get_cash_num_edit, "96.61");
        assertFalse("above the balance", button.isEnabled());
        Ui.type(cash, R.id.get_cash_num_edit, "96.6");
        assertTrue(button.isEnabled());
        // With a valid amount, a 3-character code disables the button again, and the real code
        // enables it.
        Ui.type(cash, R.id.cash_get_code_edit, "123");
        assertFalse("a code of 3 characters", button.isEnabled());
        Ui.type(cash, R.id.cash_get_code_edit, code);
        assertTrue(button.isEnabled());

        Ui.click(cash, R.id.get_cash_btn);
        MineFlow.toast("微信转账服务未接通,提现未完成");
        assertFalse(cash.isFinishing());
        // The withdrawals count stays at the two rows seen in the history, so the refused transfer
        // added none.
        assertEquals(2, store.where("withdrawals", "doctorId", 1001).size());
    }
}
