package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.extract.AddPresciptionActivity;
import com.norrofen.dachuan.view.activity.extract.ClassicPresciptionActivity;
import com.norrofen.dachuan.view.activity.extract.CommonPresciptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.Flow;
import host.Prescribing;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** J37: a common prescription added (with a classic one imported), renamed, deleted and searched. */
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
        assertEquals(1 + 2, list.getAdapter().getItemCount());

        Ui.click(common.get(), R.id.add_tv);
        ActivityController<AddPresciptionActivity> add = Flow.forward(common, AddPresciptionActivity.class);
        Activity screen = add.get();
        Prescribing.add(screen, "金银花", 15);
        Prescribing.add(screen, "连翘", 12);
        assertFalse("no name yet", screen.findViewById(R.id.save_btn).isEnabled());
        Ui.type(screen, R.id.prescription_name_edit, "银翘清热方");
        assertTrue(screen.findViewById(R.id.save_btn).isEnabled());
        Ui.click(screen, R.id.import_classic_tv);
        ActivityController<ClassicPresciptionActivity> classic = Flow.forward(add, ClassicPresciptionActivity.class);
        Ui.type(classic.get(), R.id.input_edit, "银翘");
        Ui.settle(1500);
        RecyclerView classics = (RecyclerView) classic.get().findViewById(R.id.recycler_view);
        assertEquals(1 + 1, classics.getAdapter().getItemCount());
        Flow.clickRow(classics, 1);
        Flow.back(add, classic.get());
        Ui.settle(1500);
        Ui.click(screen, R.id.save_btn);
        Ui.settle(2000);
        assertTrue(screen.isFinishing());
        JSONObject saved = StandIn.ensureStarted().store().first("prescriptions", "name", "银翘清热方");
        assertEquals(5, saved.getJSONArray("medicines").size()); // 金银花, 连翘 (15 from the classic), 桔梗, 薄荷, 甘草
        assertEquals(15, saved.getJSONArray("medicines").getJSONObject(1).getIntValue("maximal"));

        common.resume();
        Ui.settle(1000);
        assertEquals(1 + 3, list.getAdapter().getItemCount());
        Flow.clickInRow(list, row(list, "疏肝和胃方"), R.id.item_content_layout);
        ActivityController<AddPresciptionActivity> edit = Flow.forward(common, AddPresciptionActivity.class);
        Ui.settle(1000);
        assertEquals("修改常用方", Flow.text(edit.get(), R.id.title_tv));
        Ui.type(edit.get(), R.id.prescription_name_edit, "疏肝和胃方加减");
        Ui.click(edit.get(), R.id.save_btn);
        Ui.settle(2000);
        assertEquals(5, StandIn.ensureStarted().store().find("prescriptions", 14).getJSONArray("medicines").size());
        assertEquals("疏肝和胃方加减", StandIn.ensureStarted().store().find("prescriptions", 14).getString("name"));

        common.resume();
        Ui.settle(1000);
        Flow.clickInRow(list, row(list, "益气养血方"), R.id.btn_delete);
        Flow.click(Flow.dialog(), R.id.confirm_tv);
        Ui.settle(1000);
        assertEquals("删除常用方成功", Flow.toast());
        assertNull(StandIn.ensureStarted().store().find("prescriptions", 15));

        Ui.type(common.get(), R.id.input_edit, "疏肝");
        Ui.settle(1500);
        assertEquals(1 + 1, list.getAdapter().getItemCount());
    }

    /** The adapter position of the row with this title. */
    private static int row(RecyclerView list, String title) {
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            TextView name = (TextView) Flow.row(list, i).findViewById(R.id.prescriptions_title);
            if (name.getText().toString().equals(title)) return i;
        }
        fail("no row " + title);
        return -1;
    }
}
