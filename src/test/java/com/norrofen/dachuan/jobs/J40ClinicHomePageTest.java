/*
 * Edits the clinic home page from the mine tab: the name, the good-at diseases and the
 * introduction, each on its own screen that hands a result back. The store and the home screen are
 * checked after each edit. The preview then shows all three edits together.
 */
package com.norrofen.dachuan.jobs;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.clinic.ClinicDoctorDescActivity;
import com.norrofen.dachuan.view.activity.clinic.ClinicMainPreviewActivity;
import com.norrofen.dachuan.view.activity.clinic.ClinicMainSetActivity;
import com.norrofen.dachuan.view.activity.clinic.ClinicNameSetActivity;
import com.norrofen.dachuan.view.activity.doctor.DoctorGoodAtActivity;
import com.norrofen.dachuan.view.widget.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.MineFlow;
import host.StandIn;
import host.Ui;
import server.Store;

import static org.junit.Assert.assertEquals;

/** J40: the doctor edits the clinic home page (name, good-at, introduction) and previews it. */
@RunWith(RobolectricTestRunner.class)
public class J40ClinicHomePageTest {

    @Test
    public void editsNameGoodAtAndIntroductionThenPreviews() {
        Store store = StandIn.ensureStarted().store();
        MainActivity main = MineFlow.mineTab();
        Ui.click(main, R.id.mine_doctor_main_layout);
        final ClinicMainSetActivity home = MineFlow.next(main, ClinicMainSetActivity.class);
        // Starting values are the seeded clinic name and good-at list.
        MineFlow.shows(home, R.id.clinic_name_edit, "张明远中医诊所");
        MineFlow.shows(home, R.id.be_good_at_tv, "中医内科/中医老年病科");

        // the clinic name: an empty one is refused on the screen, a new one is saved
        Ui.click(home, R.id.clinic_name_edit_tv);
        ClinicNameSetActivity name = MineFlow.nextForResult(home, ClinicNameSetActivity.class);
        // An empty name is refused with a toast, and the screen stays open for the next try.
        Ui.type(name, R.id.edit_text, "");
        Ui.click(name, R.id.confirm_tv);
        MineFlow.toast("请输入诊所名称");
        Ui.type(name, R.id.edit_text, "明远中医馆");
        Ui.click(name, R.id.confirm_tv);
        // Handing the result back refreshes the home screen; the name is also saved to the store
        // and to UserData.
        MineFlow.handBack(name, home);
        assertEquals("明远中医馆", store.find("doctors", 1001).getString("clinicName"));
        assertEquals("明远中医馆", UserData.getInstance(home).getClinicName());
        MineFlow.shows(home, R.id.clinic_name_edit, "明远中医馆");

        // good at: untick 中医内科, tick 中医妇科 and 针灸推拿科
        Ui.click(home, R.id.be_good_at_edit_tv);
        final DoctorGoodAtActivity goodAt = MineFlow.nextForResult(home, DoctorGoodAtActivity.class);
        final GridView grid = goodAt.findViewById(R.id.good_at_gridview);
        // The grid fills some time after the screen opens, and tapping earlier would find no
        // items.
        Ui.until("the diseases are listed", new Ui.Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 12;
            }
        });
        // Tapping 中医内科 unticks it, and the other two taps tick new diseases.
        tap(grid, "中医内科");
        tap(grid, "中医妇科");
        tap(grid, "针灸推拿科");
        Ui.click(goodAt, R.id.top_finish_tv);
        MineFlow.handBack(goodAt, home);
        // The kept 中医老年病科 comes first, then the new ones in tap order.
        MineFlow.shows(home, R.id.be_good_at_tv, "中医老年病科/中医妇科/针灸推拿科");
        List<Long> ills = new ArrayList<Long>();
        for (JSONObject row : store.where("doctorIlls", "doctorId", 1001)) {
            ills.add(row.getLong("diseaseId"));
        }
        // The stored disease ids follow the same order as the shown names.
        assertEquals("[11, 3, 9]", ills.toString());

        // the introduction
        Ui.click(home, R.id.doctor_desc_edit_tv);
        ClinicDoctorDescActivity desc = MineFlow.nextForResult(home, ClinicDoctorDescActivity.class);
        RichEditor editor = desc.findViewById(R.id.re_main_editor);
        editor.setHtml("<p>擅长脾胃病、失眠的调理。</p><p>每周二、四坐诊。</p>");
        Ui.click(desc, R.id.confirm_tv);
        MineFlow.handBack(desc, home);
        JSONObject doctor = store.find("doctors", 1001);
        assertEquals("<p>擅长脾胃病、失眠的调理。</p><p>每周二、四坐诊。</p>", doctor.getString("introduction"));
        // The notice is left as seeded by the introduction screen.
        assertEquals("<p>本周六上午停诊，线上问诊照常。</p>", doctor.getString("notice"));

        // the preview shows what was set
        Ui.click(home, R.id.save_tv);
        ClinicMainPreviewActivity preview = MineFlow.next(home, ClinicMainPreviewActivity.class);
        assertEquals("明远中医馆", text(preview, R.id.user_name_tv));
        assertEquals("中医老年病科/中医妇科/针灸推拿科", text(preview, R.id.be_good_at_tv));
        assertEquals("<p>擅长脾胃病、失眠的调理。</p><p>每周二、四坐诊。</p>",
                ((RichEditor) preview.findViewById(R.id.re_main_editor)).getHtml());
        // The counts line comes from the seeded data, not from these edits.
        assertEquals("服务2次·3位患者·3条评论", text(preview, R.id.user_count_tv));
    }

    /**
     * Only the grid's laid-out children are searched, so a disease not laid out is not found; a
     * missing one fails the test.
     */
    private static void tap(GridView grid, String disease) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (disease.equals(((TextView) item.findViewById(R.id.item_tv)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no " + disease + " in the grid");
    }

    /**
     * Reads the shown text of a TextView by id.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
