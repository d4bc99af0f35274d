package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.extract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.*;

import static org.junit.Assert.*;

/** J37: a common prescription added (a classic one imported into it), renamed, deleted, searched. */
@RunWith(RobolectricTestRunner.class)
public class J37CommonPrescriptionTest {

    @Test
    public void addEditDeleteAndSearch() {
        ActivityController<MainActivity> main = Prescribing.main();
        Prescribing.tab(main.get(), R.id.main_tabs_image_d);
        Ui.click(main.get(), R.id.mine_changyong_layout);
        ActivityController<CommonPresciptionActivity> common = Flow.forward(main, CommonPresciptionActivity.class);
        Ui.settle(1000);
        RecyclerView list = (RecyclerView) common.get().findViewById(R.id.recycler_view);
        assertEquals(1 + 2, list.getAdapter().getItemCount()); // 益气养血方, 疏肝和胃方

        Ui.click(common.get(), R.id.add_tv);
        ActivityController<AddPresciptionActivity> add = Flow.forward(common, AddPresciptionActivity.class);
        Activity screen = add.get();
        Prescribing.add(screen, "金银花", 15);
        Prescribing.add(screen, "连翘", 12);
        // Saving stays disabled until a name is typed, even with medicines added.
        assertFalse("no name yet", screen.findViewById(R.id.save_btn).isEnabled());
        Ui.type(screen, R.id.prescription_name_edit, "银翘清热方");
        Ui.click(screen, R.id.import_classic_tv);
        ActivityController<ClassicPresciptionActivity> classic = Flow.forward(add, ClassicPresciptionActivity.class);
        Ui.type(classic.get(), R.id.input_edit, "银翘");
        Ui.settle(1500);
        RecyclerView classics = (RecyclerView) classic.get().findViewById(R.id.recycler_view);
        // One match for 银翘 plus the leading extra item, so the classic prescription is row 1.
        assertEquals(1 + 1, classics.getAdapter().getItemCount());
        Flow.clickRow(classics, 1);
        Flow.back(add, classic.get());
        Ui.settle(1500);
        // Saving finishes the add screen; the stored prescription has the two typed medicines and
        // three from the classic one.
        Ui.click(screen, R.id.save_btn);
        Ui.settle(2000);
        assertTrue(screen.isFinishing());
        // with 桔梗, 薄荷, 甘草 of 银翘散
        assertEquals(5, StandIn.ensureStarted().store().first("prescriptions", "name", "银翘清热方").getJSONArray("medicines").size());

        // Resuming the list screen reloads it, now with three prescriptions, so row 3 is the last.
        common.resume();
        Ui.settle(1000);
        assertEquals("疏肝和胃方", Flow.text(Flow.row(list, 3), R.id.prescriptions_title));
        Flow.clickInRow(list, 3, R.id.item_content_layout);
        ActivityController<AddPresciptionActivity> edit = Flow.forward(common, AddPresciptionActivity.class);
        Ui.settle(1000);
        Ui.type(edit.get(), R.id.prescription_name_edit, "疏肝和胃方加减");
        Ui.click(edit.get(), R.id.save_btn);
        Ui.settle(2000);
        // The renamed prescription keeps id 14, so editing updates the existing row.
        assertEquals("疏肝和胃方加减", StandIn.ensureStarted().store().find("prescriptions", 14).getString("name"));

        common.resume();
        Ui.settle(1000);
        // After the rename, row 3 holds 益气养血方 (id 15), which is deleted next.
        assertEquals("益气养血方", Flow.text(Flow.row(list, 3), R.id.prescriptions_title));
        Flow.clickInRow(list, 3, R.id.btn_delete);
        Flow.click(Flow.dialog(), R.id.confirm_tv);
        Ui.settle(1000);
        assertEquals("删除常用方成功", Flow.toast());
        assertNull(StandIn.ensureStarted().store().find("prescriptions", 15));
        Ui.type(common.get(), R.id.input_edit, "疏肝");
        Ui.settle(1500);
        // Only 疏肝和胃方加减 matches 疏肝 once 益气养血方 is gone.
        assertEquals(1 + 1, list.getAdapter().getItemCount());
    }
}
