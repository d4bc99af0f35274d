package com.norrofen.dachuan.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.clinic.OnlineInquiryMoneyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.MineFlow;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under J41: a custom fee is whole yuan typed on the keypad, the server takes 0 to
 * 10000 only, and leaving with an unsaved fee asks first and then returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class J41FeeRulesTest {

    @Test
    public void customFeeIsWholeYuanInRangeAndUnsavedFeeIsDropped() {
        JSONObject doctor = StandIn.ensureStarted().store().find("doctors", 1001);
        Ui.logIn("13800000001", "123456");
        OnlineInquiryMoneyActivity fee = Robolectric.buildActivity(OnlineInquiryMoneyActivity.class,
                new Intent().putExtra("inquiry", 20)).setup().get();

        // the keypad takes digits only: "35.5" typed gives 355
        Ui.click(fee, R.id.custom_choice_tv);
        Ui.settle(400);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.name_edit);
        amount.requestFocus();
        for (int key : new int[]{KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) {
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("355", amount.getText().toString());

        // above 10000 the server refuses, and the screen stays with the fee unsaved
        J41ClinicFeesTest.confirm(dialog, "20000");
        MineFlow.shows(fee, R.id.custom_tv, "￥20000");
        Ui.click(fee, R.id.save_tv);
        MineFlow.toast("请输入0到10000之间的金额");
        assertEquals(20, doctor.getIntValue("inquiryFee"));

        // back with the unsaved fee: asked first, then closed with no fee handed back
        Ui.click(fee, R.id.back_btn);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.confirm_tv).performClick();
        assertTrue(fee.isFinishing());
        assertNull(shadowOf(fee).getResultIntent());
        assertEquals(20, doctor.getIntValue("inquiryFee"));
    }
}
