package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.extract.ClassicPresciptionActivity;
import com.norrofen.dachuan.view.activity.extract.DecoctingTypeActivity;
import com.norrofen.dachuan.view.activity.extract.MedicineSuggestActivityBack;
import com.norrofen.dachuan.view.activity.extract.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.Flow;
import host.Prescribing;
import host.Ui;

import static org.junit.Assert.assertEquals;

/**
 * What a prescription must meet before it goes on: every medicine stocked by the pharmacy, and the
 * least amount of each dosage form (pills 500 g, a paste 600 yuan of medicine, powder 200 g).
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionLimitsTest {

    @Test
    public void unstockedMedicineAndTooLittleOfAFormAreStopped() {
        ActivityController<MedicineSuggestActivityBack> medicines = Prescribing.diagnose(
                Prescribing.start(Prescribing.main(), R.id.tangji_layout, 2), "13700000007", "赵敏", "41", "神疲乏力，食少便溏");
        Activity screen = medicines.get();
        Ui.click(screen, R.id.import_classic_tv);
        ActivityController<ClassicPresciptionActivity> classic = Flow.forward(medicines, ClassicPresciptionActivity.class);
        Ui.settle(1000);
        Flow.clickRow((RecyclerView) classic.get().findViewById(R.id.recycler_view), 1); // 四君子汤
        Flow.back(medicines, classic.get());
        Ui.settle(1500);
        // 仁和中药房 has no 人参
        RecyclerView chosen = (RecyclerView) screen.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, Flow.row(chosen, 1).findViewById(R.id.item_grain).getVisibility());
        Ui.click(screen, R.id.next_btn);
        assertEquals("处方中有药厂没有的药物，请删除调整", Flow.toast());
        Flow.clickInRow(chosen, 1, R.id.item_delete);
        Ui.settle(500);
        assertEquals(3, Prescribing.selected(medicines).size());
        assertEquals("白术", Prescribing.selected(medicines).get(0).getMedicinename());

        ActivityController<DecoctingTypeActivity> preparation = Prescribing.prepare(medicines);
        Activity decoct = preparation.get();
        assertEquals("24", Flow.text(decoct, R.id.unit_count_tv));
        form(decoct, 2); // 浓缩水丸: 7 × 24 g
        assertEquals("煎服方式 (丸剂)", Flow.text(decoct, R.id.title_tv));
        Ui.click(decoct, R.id.preview_btn);
        assertEquals("丸剂开方重量必须满500克", Flow.toast());
        form(decoct, 3); // 膏方: one 帖 of 2.73 yuan
        Ui.click(decoct, R.id.preview_btn);
        assertEquals("开膏方药材费必须满600元", Flow.toast());
        form(decoct, 4); // 粉剂: 7 × 24 g, then 9 × 24 g
        Ui.click(decoct, R.id.preview_btn);
        assertEquals("粉剂开方重量必须满200克", Flow.toast());
        Ui.type(decoct, R.id.powder_tie_total_count_edit, "9");
        Ui.click(decoct, R.id.preview_btn);
        Flow.forward(preparation, PreviewActivity.class);
    }

    /** Moves the prescription to another dosage form (row of the form list) at its first pharmacy. */
    private static void form(Activity decoct, int row) {
        Ui.click(decoct, R.id.decoct_type_tv);
        Ui.settle(500);
        ListView forms = (ListView) Flow.inWindows(R.id.item_listview);
        forms.getAdapter().getView(row, null, forms).findViewById(R.id.content_layout).performClick();
        Ui.settle(1000);
        Flow.clickInRow((RecyclerView) Flow.inWindows(R.id.recycler_view), 1, R.id.content_layout);
        Ui.settle(1500);
    }
}
