package com.norrofen.dachuan.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.view.activity.extract.ClassicPresciptionActivity;
import com.norrofen.dachuan.view.activity.extract.DecoctingTypeActivity;
import com.norrofen.dachuan.view.activity.extract.MedicineSuggestActivityBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import host.Flow;
import host.Prescribing;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;

/** J33: medicines by search and from a classic prescription, saved as a common one, on to the preparation. */
@RunWith(RobolectricTestRunner.class)
public class J33MedicineChoiceTest {

    @Test
    public void searchImportSaveAndGoOn() {
        ActivityController<MedicineSuggestActivityBack> medicines = Prescribing.diagnose(
                Prescribing.start(Prescribing.main(), R.id.keliji_layout, 0), "13700000007", "赵敏", "41", "口干咽燥，夜寐不安");
        Activity screen = medicines.get();
        Prescribing.add(screen, "柴胡", 10);
        Prescribing.add(screen, "白芍", 20);
        // the same medicine twice is refused
        Prescribing.search(screen).setText("chaihu");
        Ui.settle(1500);
        Prescribing.clickHit(screen, 0);
        assertEquals("药物列表中已存在柴胡", Flow.toast());

        Ui.click(screen, R.id.import_classic_tv);
        ActivityController<ClassicPresciptionActivity> classic = Flow.forward(medicines, ClassicPresciptionActivity.class);
        Ui.settle(1000);
        Flow.clickRow((RecyclerView) classic.get().findViewById(R.id.recycler_view), 2); // 四物汤
        Flow.back(medicines, classic.get());
        Ui.settle(1500);
        List<MedicineEntity> chosen = Prescribing.selected(medicines);
        assertEquals(5, chosen.size());
        assertEquals("白芍", chosen.get(1).getMedicinename());
        assertEquals(20, chosen.get(1).getMaximal()); // the larger dose stays
        assertEquals("熟地黄", chosen.get(2).getMedicinename());
        assertEquals(12, chosen.get(2).getMaximal());

        Ui.click(screen, R.id.add_common_btn);
        Dialog name = Flow.dialog();
        ((EditText) name.findViewById(R.id.name_edit)).setText("柴芍四物方");
        Flow.click(name, R.id.confirm_tv);
        Ui.settle(1000);
        assertEquals("添加到常用方成功", Flow.toast());
        JSONObject saved = StandIn.ensureStarted().store().first("prescriptions", "name", "柴芍四物方");
        assertEquals(1001, saved.getIntValue("doctorId"));
        assertEquals(5, saved.getJSONArray("medicines").size());

        // 白芍 20 g is above its usual dose (15 g): the doctor confirms, no clash is found
        Ui.click(screen, R.id.next_btn);
        Ui.settle(300);
        Dialog more = Flow.dialog();
        Flow.click(more, R.id.confirm_tv);
        Ui.settle(1500);
        Flow.forward(medicines, DecoctingTypeActivity.class);
        assertEquals(5, UserData.getInstance(RuntimeEnvironment.getApplication()).getOrder().getMedicineList().size());
    }
}
