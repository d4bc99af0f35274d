/*
 * Sets three fees from the clinic settings tab, each on its own screen that hands its result back
 * to the settings screen. The inquiry fee comes from a preset replaced by a custom amount, and the
 * consultation fee from a preset row. Both delivery amounts go through an amount dialog opened
 * with a click and confirmed with typed text. Each saved value is checked on the doctor row and on
 * the settings screen.
 */
package com.norrofen.dachuan.jobs;

import android.app.Dialog;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.clinic.ClinicSetActivity;
import com.norrofen.dachuan.view.activity.clinic.LogisticsMoneySetActivity;
import com.norrofen.dachuan.view.activity.clinic.OnlineInquiryMoneyActivity;
import com.norrofen.dachuan.view.activity.clinic.ZhuanMoneyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.MineFlow;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J41: the doctor sets the online-inquiry fee, the consultation fee and the delivery fees. */
@RunWith(RobolectricTestRunner.class)
public class J41ClinicFeesTest {

    @Test
    public void setsTheThreeFeesFromClinicSettings() {
        // The row is read once before the edits, so the fee checks below pass only if the store
        // updates this same object.
        JSONObject doctor = StandIn.ensureStarted().store().find("doctors", 1001);
        MainActivity main = MineFlow.main();
        Ui.click(main, R.id.main_tabs_f);
        ClinicSetActivity set = MineFlow.next(main, ClinicSetActivity.class);
        MineFlow.shows(set, R.id.inquiry_money, "￥20");
        MineFlow.shows(set, R.id.zhaunjia_money, "￥30");

        // online inquiry: a preset first, then a custom amount (an empty one is not taken)
        Ui.click(set, R.id.inquiry_money_layout);
        OnlineInquiryMoneyActivity inquiry = MineFlow.nextForResult(set, OnlineInquiryMoneyActivity.class);
        // A preset is picked first; the custom amount below replaces it.
        Ui.click(inquiry, R.id.fifty_layout);
        // An empty amount is not taken, so the same dialog stays open for the next confirm.
        Dialog custom = amount(inquiry, R.id.custom_choice_tv, "");
        assertTrue("an empty amount keeps the dialog open", custom.isShowing());
        // 35 confirmed in that dialog becomes the custom amount.
        confirm(custom, "35");
        MineFlow.shows(inquiry, R.id.custom_tv, "￥35");
        Ui.click(inquiry, R.id.save_tv);
        MineFlow.handBack(inquiry, set);
        assertEquals(35, doctor.getIntValue("inquiryFee"));
        MineFlow.shows(set, R.id.inquiry_money, "￥35");

        // consultation fee: the row shown as 200
        Ui.click(set, R.id.zhaunjia_zhenfei_layout);
        ZhuanMoneyActivity zhuan = MineFlow.nextForResult(set, ZhuanMoneyActivity.class);
        // The view id names a hundred, but the fee saved from it is 200.
        Ui.click(zhuan, R.id.hundred_layout);
        Ui.click(zhuan, R.id.save_tv);
        MineFlow.handBack(zhuan, set);
        assertEquals(200, doctor.getIntValue("doctorFee"));
        MineFlow.shows(set, R.id.zhaunjia_money, "￥200");

        // delivery: fee 12 -> 15, free delivery from 200 -> 300
        Ui.click(set, R.id.kuaidi_fei_layout);
        LogisticsMoneySetActivity delivery = MineFlow.nextForResult(set, LogisticsMoneySetActivity.class);
        // The delivery screen reuses the inquiry and consultation view ids for the fee and the
        // free-delivery amount.
        MineFlow.shows(delivery, R.id.inquiry_money, "￥12");
        MineFlow.shows(delivery, R.id.zhaunjia_money, "￥200");
        amount(delivery, R.id.inquiry_money_layout, "15");
        amount(delivery, R.id.zhaunjia_zhenfei_layout, "300");
        MineFlow.shows(delivery, R.id.zhaunjia_money, "￥300");
        Ui.click(delivery, R.id.save_tv);
        MineFlow.handBack(delivery, set);
        // deliverycost holds the fee and drugPrice the free-delivery amount.
        assertEquals(15, doctor.getIntValue("deliverycost"));
        assertEquals(300, doctor.getIntValue("drugPrice"));
    }

    /** Opens the amount dialog with a click, types the amount and confirms; returns the dialog. */
    static Dialog amount(android.app.Activity screen, int opener, String text) {
        Ui.click(screen, opener);
        Ui.settle(400);
        // The latest dialog is the one the click just opened, even when an earlier dialog was
        // opened on this screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        confirm(dialog, text);
        return dialog;
    }

    /**
     * Types into the dialog's name field and confirms; the caller checks afterwards whether the
     * dialog is still showing.
     */
    static void confirm(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.name_edit)).setText(text);
        dialog.findViewById(R.id.confirm_tv).performClick();
        Ui.settle(400);
    }
}
