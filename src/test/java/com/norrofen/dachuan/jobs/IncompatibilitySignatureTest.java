package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.extract.DecoctingTypeActivity;
import com.norrofen.dachuan.view.activity.extract.MedicineSuggestActivityBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.Flow;
import host.Prescribing;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Medicines that clash (十八反 / 十九畏) are named, one clash a line; going on anyway takes the
 * doctor's signature, which is refused blank and kept with the order once uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class IncompatibilitySignatureTest {

    @Test
    public void clashesAreListedAndNeedASignature() {
        ActivityController<MedicineSuggestActivityBack> medicines = Prescribing.diagnose(
                Prescribing.start(Prescribing.main(), R.id.keliji_layout, 0), "13700000007", "赵敏", "41", "口干咽燥，夜寐不安");
        Activity screen = medicines.get();
        Prescribing.add(screen, "甘草", 6);
        Prescribing.add(screen, "海藻", 10);
        Prescribing.add(screen, "人参", 3);
        Prescribing.add(screen, "五灵脂", 6);
        Ui.click(screen, R.id.next_btn);
        Ui.settle(1500);
        Dialog taboo = Flow.dialog();
        assertEquals("海藻 反 甘草\n五灵脂 反 人参", ((TextView) taboo.findViewById(R.id.desc_tv)).getText().toString());
        Flow.click(taboo, R.id.confirm_tv);
        Ui.settle(500);

        Dialog sign = Flow.dialog();
        Flow.click(sign, R.id.confirm_tv);
        assertEquals("签名不能为空", Flow.toast());
        View pad = sign.findViewById(R.id.sign_view);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 60, 40, 0));
        Flow.click(sign, R.id.confirm_tv);
        Ui.until("the signature uploaded", new Ui.Condition() {
            public boolean holds() {
                return Flow.dialog().findViewById(R.id.sign_again_tv) != null;
            }
        });
        Dialog confirm = Flow.dialog();
        assertEquals("海藻 反 甘草\n五灵脂 反 人参", ((TextView) confirm.findViewById(R.id.desc_tv)).getText().toString());
        Flow.click(confirm, R.id.confirm_tv);
        Flow.forward(medicines, DecoctingTypeActivity.class);
        String signature = UserData.getInstance(RuntimeEnvironment.getApplication()).getOrder().getAutographPic();
        assertTrue(signature, signature.matches("http://.+/upload/\\d+_signature\\.png"));
    }
}
