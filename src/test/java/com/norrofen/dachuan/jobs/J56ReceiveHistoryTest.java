package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.car.receive.CallSetActivity;
import com.norrofen.dachuan.view.activity.car.receive.ReceiveHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.CallDesk;
import host.StandIn;
import host.Ui;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J56: the famous doctor's received consultations (Mine tab), the do-not-disturb window and video consultations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J56ReceiveHistoryTest {

    @Test
    public void historyOpensChatsAndTheQuietHoursAreSaved() {
        final Store store = StandIn.ensureStarted().store();
        MainActivity main = CallDesk.logIn("13800000003");
        CallDesk.bar(main, R.id.main_tabs_d).performClick();
        Ui.settle(300);
        Ui.click(main, R.id.mine_car_layout);
        // Robolectric does not launch the next screen itself, so each screen is built from the
        // intent the previous one issued, here the one MainActivity fired on the tap.
        ReceiveHistoryActivity history = Robolectric.buildActivity(ReceiveHistoryActivity.class, CallDesk.next(main)).setup().get();

        // seed call 1 of doctor 1001, finished without an order
        View list = history.findViewById(R.id.recycler_view);
        // The history row is located through its visible order-number text, so the check follows
        // the seeded call wherever the list places it.
        View row = CallDesk.row(CallDesk.shown(list, "单号:1"));
        // Passing the row's texts as the message shows what the row actually held when the assert
        // fails.
        assertTrue(CallDesk.texts(row), CallDesk.texts(row).contains("患者:王小明"));
        row.performClick();
        Intent chat = CallDesk.next(history);
        assertTrue(chat.getComponent().getClassName().endsWith("ReceiveChatActivity"));
        // The chat is keyed by the calling doctor 1001 from the seed, not by the logged-in doctor
        // 1003.
        assertEquals("1001", chat.getStringExtra("lineDoctorId"));

        // quiet hours: off in the seed; switched on, the start moved to 23:30, switched off again
        Ui.click(history, R.id.call_set_tv);
        CallSetActivity set = Robolectric.buildActivity(CallSetActivity.class, CallDesk.next(history)).setup().get();
        Ui.settle(500);
        final View times = set.findViewById(R.id.set_time_layout);
        // The start and end rows stay hidden while quiet hours are off, which is the seeded state.
        assertEquals(View.GONE, times.getVisibility());
        Ui.click(set, R.id.switch_button);
        // This is the stored record itself, and `until` re-reads it, so the test expects the
        // server's save to change this very object.
        final JSONObject quiet = store.first("callSets", "doctorId", 1003);
        // Switching on stores status 1 with a default start of 22:00, and the screen shows the
        // default end of 07:00.
        until(store, quiet, 1, "22:00");
        assertEquals(View.VISIBLE, times.getVisibility());
        assertEquals("07:00", ((TextView) set.findViewById(R.id.set_end_time_tv)).getText().toString());

        Ui.click(set, R.id.set_start_time_layout);
        List<NumberPicker> wheels = new ArrayList<>();
        // The time picker is the newest dialog; its decor view is walked to find the wheels.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        wheels(picker, wheels);
        // Wheel 0 is the hour and wheel 1 the minute, in the order the depth-first walk finds
        // them.
        wheels.get(0).setValue(23);
        wheels.get(1).setValue(30);
        picker.findViewById(R.id.tv_finish).performClick();
        until(store, quiet, 1, "23:30");
        assertEquals("23:30", ((TextView) set.findViewById(R.id.set_start_time_tv)).getText().toString());

        Ui.click(set, R.id.switch_button);
        // Switching off only sets the status back to 0; the chosen 23:30 start is kept.
        until(store, quiet, 0, "23:30");
        assertEquals(View.GONE, times.getVisibility());

        // video consultations: the toggle is stored
        Ui.click(set, R.id.shipin_switch_button);
        // The video toggle is saved on the doctor's own record, not in callSets, as videoPrivacy
        // 1.
        Ui.until("video on", new Ui.Condition() {
            public boolean holds() {
                return store.find("doctors", 1003).getIntValue("videoPrivacy") == 1;
            }
        });
    }

    private static void until(final Store store, final JSONObject quiet, final int status, final String start) {
        Ui.until("quiet hours " + status + " from " + start, new Ui.Condition() {
            public boolean holds() {
                synchronized (store) {
                    return quiet.getIntValue("doNotStatus") == status && start.equals(quiet.getString("doNotStartTime"));
                }
            }
        });
    }

    /**
     * Depth-first walk that adds every NumberPicker in layout order; views that are neither
     * pickers nor groups end the branch.
     */
    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
    }
}
