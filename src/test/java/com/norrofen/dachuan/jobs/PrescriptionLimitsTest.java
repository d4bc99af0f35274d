/*
 * Robolectric test of two prescription checks for doctor 1001. It first stores a common decoction
 * with four medicines and imports it into the medicine screen. A medicine the pharmacy lacks is
 * marked and blocks the next step until it is deleted. On the preparation screen, each of three
 * forms is then chosen with too little in it and must be refused with its own toast. Raising the
 * powder's dose count finally lets the preview open.
 */
package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.extract.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.*;
import server.Store;

import static org.junit.Assert.*;

/** Every medicine stocked by the pharmacy; the least of each form: pills 500 g, paste 600 yuan, powder 200 g. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionLimitsTest {

    @Test
    public void unstockedMedicineAndTooLittleOfAFormAreStopped() {
        Store store = StandIn.ensureStarted().store();
        synchronized (store) { // a common prescription of 1001's, newer than the seed's two
            store.insert("prescriptions", JSONObject.parseObject("{doctorId:1001, type:0, name:'四君子汤', granula:0, createTime:'"
                    + store.nowText() + "', medicines:[{medicinename:'人参', maximal:9}, {medicinename:'白术', maximal:9},"
                    + " {medicinename:'茯苓', maximal:9}, {medicinename:'甘草', maximal:6}]}"));
        }
        ActivityController<MedicineSuggestActivityBack> medicines = Prescribing.medicines(R.id.tangji_layout, 2);
        Activity screen = medicines.get();
        Ui.click(screen, R.id.import_classic_tv);
        ActivityController<ClassicPresciptionActivity> classic = Flow.forward(medicines, ClassicPresciptionActivity.class);
        Ui.settle(1000);
        RecyclerView imports = (RecyclerView) classic.get().findViewById(R.id.recycler_view);
        // Three type-0 prescriptions (the seed's two and this one) plus one more item; the new one
        // comes first at position 1.
        assertEquals(1 + 3, imports.getAdapter().getItemCount()); // a decoction asks for type 0: the doctor's own
        Flow.clickRow(imports, 1); // 四君子汤
        Flow.back(medicines, classic.get());
        Ui.settle(1500);
        RecyclerView chosen = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The grain marker flags 人参, which is stocked at no pharmacy, so the next step must be
        // refused.
        assertEquals(View.VISIBLE, Flow.row(chosen, 1).findViewById(R.id.item_grain).getVisibility()); // 人参: not at 仁和
        Ui.click(screen, R.id.next_btn);
        assertEquals("处方中有药厂没有的药物，请删除调整", Flow.toast());
        Flow.clickInRow(chosen, 1, R.id.item_delete);
        Ui.settle(500);
        // With 人参 deleted, 白术 is the first selected medicine.
        assertEquals("白术", Prescribing.selected(medicines).get(0).getMedicinename());

        ActivityController<DecoctingTypeActivity> preparation = Prescribing.prepare(medicines);
        Activity decoct = preparation.get();
        // One dose weighs 24 g: 白术 9 + 茯苓 9 + 甘草 6, once 人参 is gone.
        assertEquals("24", Flow.text(decoct, R.id.unit_count_tv));
        String[] refusals = {"丸剂开方重量必须满500克", "开膏方药材费必须满600元", "粉剂开方重量必须满200克"};
        // Form positions 2 to 4 map to refusals[form - 2]. Pills and powder give 7 × 24 = 168 g,
        // below 500 g and 200 g, and paste costs 2.73 yuan, below 600.
        for (int form = 2; form <= 4; form++) { // 浓缩水丸 7×24 g, 膏方 2.73 yuan, 粉剂 7×24 g
            Ui.click(decoct, R.id.decoct_type_tv);
            Ui.settle(500);
            ListView forms = (ListView) Flow.inWindows(R.id.item_listview);
            // The adapter builds the row for position form, and the test clicks its content layout
            // as a tap on that form would.
            Flow.click(forms.getAdapter().getView(form, null, forms).findViewById(R.id.content_layout));
            Ui.settle(1000);
            Flow.clickInRow((RecyclerView) Flow.inWindows(R.id.recycler_view), 1, R.id.content_layout);
            Ui.settle(1500);
            Ui.click(decoct, R.id.preview_btn);
            assertEquals(refusals[form - 2], Flow.toast());
        }
        // Nine doses give 9 × 24 = 216 g, which clears the 200 g powder minimum, so preview moves
        // on.
        Ui.type(decoct, R.id.powder_tie_total_count_edit, "9"); // 216 g
        Ui.click(decoct, R.id.preview_btn);
        Flow.forward(preparation, PreviewActivity.class);
    }
}
