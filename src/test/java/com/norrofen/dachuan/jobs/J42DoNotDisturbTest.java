package com.norrofen.dachuan.jobs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.clinic.ClinicSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.MineFlow;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;

/** J42: the doctor changes the do-not-disturb hours, then turns it and automatic follow-up off. */
@RunWith(RobolectricTestRunner.class)
public class J42DoNotDisturbTest {

    @Test
    public void changesTheHoursAndTurnsBothSwitchesOff() {
        // Held final so the anonymous Ui.Condition classes below can read it.
        final JSONObject doctor = StandIn.ensureStarted().store().find("doctors", 1001);
        MainActivity main = MineFlow.main();
        Ui.click(main, R.id.main_tabs_f);
        ClinicSetActivity set = MineFlow.next(main, ClinicSetActivity.class);
        MineFlow.shows(set, R.id.set_start_time_tv, "22:00");
        MineFlow.shows(set, R.id.set_end_time_tv, "07:30");
        // opening the screen sends the switch states back; the saved hours stay as they were
        Ui.settle(1000);
        assertEquals("07:30", doctor.getString("doNotEndTime"));

        // a time picked and then cancelled changes nothing
        pick(set, R.id.set_start_time_layout, 20, 0, R.id.tv_cancel);
        assertEquals("22:00", doctor.getString("doNotStartTime"));
        // The cancelled pick just above left the start time alone; this one uses finish, so the
        // label must change to 21:30.
        pick(set, R.id.set_start_time_layout, 21, 30, R.id.tv_finish);
        MineFlow.shows(set, R.id.set_start_time_tv, "21:30");
        pick(set, R.id.set_end_time_layout, 6, 45, R.id.tv_finish);
        MineFlow.shows(set, R.id.set_end_time_tv, "06:45");
        // Polls for the end-time save, the later of the two picks; the start time and status are
        // asserted only after this wait.
        Ui.until("the end time is saved", new Ui.Condition() {
            public boolean holds() {
                return "06:45".equals(doctor.getString("doNotEndTime"));
            }
        });
        assertEquals("21:30", doctor.getString("doNotStartTime"));
        // Do-not-disturb is still on (status 1) here, so the switch click below has something to
        // turn off.
        assertEquals(1, doctor.getIntValue("doNotStatus"));

        Ui.click(set, R.id.darao_switch_button);
        Ui.until("do-not-disturb is off", new Ui.Condition() {
            public boolean holds() {
                return doctor.getIntValue("doNotStatus") == 0;
            }
        });
        // With do-not-disturb off, the hours row is hidden as GONE, not INVISIBLE.
        assertEquals(View.GONE, set.findViewById(R.id.set_time_layout).getVisibility());

        Ui.click(set, R.id.fuzhen_switch_button);
        Ui.until("automatic follow-up is off", new Ui.Condition() {
            public boolean holds() {
                return doctor.getIntValue("followUp") == 0;
            }
        });
    }

    /** Opens the time picker with a click, turns its hour and minute wheels, then taps a button. */
    private static void pick(ClinicSetActivity set, int row, int hour, int minute, int button) {
        Ui.click(set, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        // Searches the whole window's view tree, not a known id, collecting wheels in depth-first
        // order; the first found is taken as hours and the second as minutes.
        wheels(dialog.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(hour);
        wheels.get(1).setValue(minute);
        dialog.findViewById(button).performClick();
        // Lets the button's work run before the caller checks the screen or the store.
        Ui.settle(300);
    }

    /**
     * Depth-first walk that adds each NumberPicker it meets without looking at that picker's own
     * children; views that are neither are skipped.
     */
    private static void wheels(View view, List<NumberPicker> into) {
        if (view instanceof NumberPicker) {
            into.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
