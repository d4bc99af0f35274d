/*
 * Fills the medicine list of a granule prescription, partly through search and partly through the
 * app's keypad, and saves it as a common prescription. Going on then raises three dialogs in a
 * fixed order: an over-limit confirm, the clash list and a signature pad. The last step checks
 * that the uploaded signature's address reaches the order.
 */
package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.extract.DecoctingTypeActivity;
import com.norrofen.dachuan.view.activity.extract.MedicineSuggestActivityBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.*;

import static org.junit.Assert.*;

/**
 * J33: medicines searched, a dose typed on the app's keypad, saved as a common prescription; a dose
 * over its limit is confirmed, clashes (十八反, 十九畏) are named a line each and need a signature.
 */
@RunWith(RobolectricTestRunner.class)
public class J33MedicineChoiceTest {

    @Test
    public void searchDoseSaveClashAndSign() {
        ActivityController<MedicineSuggestActivityBack> medicines = Prescribing.medicines(R.id.keliji_layout, 0);
        Activity screen = medicines.get();
        Prescribing.add(screen, "甘草", 6);
        Prescribing.search(screen).setText("白芍");
        Ui.settle(1500);
        Prescribing.clickHit(screen, 0);
        // 白芍 is row 2 here but index 1 among the selected medicines below, so the list has one
        // item ahead of the medicine rows.
        View dose = Flow.row((RecyclerView) screen.findViewById(R.id.recycler_view), 2).findViewById(R.id.item_count);
        // A down touch on the dose field, not a click, is what opens the app's own number keypad.
        Flow.touch(dose, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.custom_key_num_layout).getVisibility());
        // Keys 2 then 0 make the dose 20, which is kept when the keypad is hidden.
        Ui.click(screen, R.id.two_tv);
        Ui.click(screen, R.id.zero_tv);
        Ui.click(screen, R.id.hide_num_layout);
        // A pinyin search for a medicine already listed is refused with a toast instead of adding
        // it twice.
        Prescribing.search(screen).setText("gancao");
        Ui.settle(1500);
        Prescribing.clickHit(screen, 0);
        assertEquals("药物列表中已存在甘草", Flow.toast());
        assertEquals(20, Prescribing.selected(medicines).get(1).getMaximal());
        // 海藻 against 甘草 and 五灵脂 against 人参 make the two clash pairs checked later, for five
        // medicines in all.
        Prescribing.add(screen, "海藻", 10);
        Prescribing.add(screen, "人参", 3);
        Prescribing.add(screen, "五灵脂", 6);

        Ui.click(screen, R.id.add_common_btn);
        Dialog name = Flow.dialog();
        ((EditText) name.findViewById(R.id.name_edit)).setText("试用方");
        Flow.click(name, R.id.confirm_tv);
        Ui.settle(1000);
        assertEquals("添加到常用方成功", Flow.toast());
        // The stored common prescription holds all five medicines.
        assertEquals(5, StandIn.ensureStarted().store().first("prescriptions", "name", "试用方").getJSONArray("medicines").size());

        // Next raises the dialogs in turn: the over-limit confirm, the clash list, then the
        // signature pad.
        Ui.click(screen, R.id.next_btn);
        Flow.click(Flow.dialog(), R.id.confirm_tv); // 白芍 20 g, over its usual 15 g
        Ui.settle(1500);
        String clashes = "海藻 反 甘草\n五灵脂 反 人参";
        assertEquals(clashes, Flow.text(Flow.dialog().getWindow().getDecorView(), R.id.desc_tv));
        Flow.click(Flow.dialog(), R.id.confirm_tv);
        Ui.settle(500);
        Dialog sign = Flow.dialog();
        Flow.click(sign, R.id.confirm_tv);
        // Confirming a blank pad is refused with a toast and leaves the pad open.
        assertEquals("签名不能为空", Flow.toast());
        // A down then a move gives the pad a stroke, enough to pass the empty check.
        Flow.touch(sign.findViewById(R.id.sign_view), MotionEvent.ACTION_DOWN, 10, 10);
        Flow.touch(sign.findViewById(R.id.sign_view), MotionEvent.ACTION_MOVE, 60, 40);
        Flow.click(sign, R.id.confirm_tv);
        // The upload follows the click, so the test waits until the dialog on top has a sign-again
        // view.
        Ui.until("the signature uploaded", new Ui.Condition() {
            public boolean holds() {
                return Flow.dialog().findViewById(R.id.sign_again_tv) != null;
            }
        });
        // The clash text is unchanged after signing; confirming it moves on to the decoction
        // screen with the signature's upload address in the order.
        assertEquals(clashes, Flow.text(Flow.dialog().getWindow().getDecorView(), R.id.desc_tv));
        Flow.click(Flow.dialog(), R.id.confirm_tv);
        Flow.forward(medicines, DecoctingTypeActivity.class);
        assertTrue(Prescribing.order().getAutographPic().matches("http://.+/upload/\\d+_signature\\.png"));
    }
}
