package host;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.doctor.RecordOrderActivity;
import com.norrofen.dachuan.view.activity.extract.DecoctingTypeActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.extract.MedicineSuggestActivityBack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The doctor's steps of the prescribing jobs (J31-J39). Only famous doctors (isFamous >= 2)
 * prescribe, so seed doctor 1001 is made one in the stand-in's store before logging in.
 */
public final class Prescribing {

    /** Logs in as 1001 and opens MainActivity, waiting for the doctor's status. */
    public static ActivityController<MainActivity> main() {
        StandIn.ensureStarted().store().find("doctors", 1001).put("isFamous", 2);
        final Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Ui.logIn("13800000001", "123456")).setup();
        Ui.until("doctor status", new Ui.Condition() {
            public boolean holds() {
                return UserData.getInstance(app).getFamousNum() == 2 && UserData.getInstance(app).getAuditStatus() == 3;
            }
        });
        return main;
    }

    /** Taps the tab bar's button with this image (the inquiry header reuses the buttons' ids). */
    public static void tab(Activity main, int image) {
        Flow.click((View) main.findViewById(image).getParent().getParent());
        Ui.settle(500);
    }

    /** The centre button, a dosage form (popup view) and the pharmacy at this row (0: the only one). */
    public static ActivityController<DiagnosisExtractActivity> start(ActivityController<MainActivity> main, int form, int pharmacy) {
        tab(main.get(), R.id.main_tabs_image_e);
        Flow.click(Flow.inWindows(form));
        Ui.settle(1000);
        if (pharmacy > 0) Flow.clickRow((RecyclerView) Flow.dialog().findViewById(R.id.recycler_view), pharmacy);
        return Flow.forward(main, DiagnosisExtractActivity.class);
    }

    /** A new patient (赵敏, 41) and the symptoms; on to the medicines. */
    public static ActivityController<MedicineSuggestActivityBack> diagnose(ActivityController<DiagnosisExtractActivity> diagnosis) {
        Activity screen = diagnosis.get();
        Ui.settle(500);
        Ui.type(screen, R.id.patient_phone, "13700000007");
        Ui.type(screen, R.id.patient_name, "赵敏");
        Ui.type(screen, R.id.patient_age, "41");
        Ui.type(screen, R.id.edit_text, "口干咽燥，夜寐不安");
        Ui.click(screen, R.id.next_btn);
        Ui.settle(1500);
        return Flow.forward(diagnosis, MedicineSuggestActivityBack.class);
    }

    /** Log-in to the list of orders (方案建档 in the inquiry header). */
    public static ActivityController<RecordOrderActivity> orders() {
        ActivityController<MainActivity> main = main();
        Ui.click(main.get(), R.id.main_tabs_h);
        ActivityController<RecordOrderActivity> orders = Flow.forward(main, RecordOrderActivity.class);
        Ui.settle(1000);
        return orders;
    }

    /** Log-in to the medicine screen. */
    public static ActivityController<MedicineSuggestActivityBack> medicines(int form, int pharmacy) {
        return diagnose(start(main(), form, pharmacy));
    }

    /** Adds the first hit of a search and types its dose. */
    public static void add(Activity suggest, String name, int grams) {
        search(suggest).setText(name);
        Ui.settle(1500);
        clickHit(suggest, 0);
        RecyclerView chosen = (RecyclerView) suggest.findViewById(R.id.recycler_view);
        ((EditText) Flow.row(chosen, chosen.getAdapter().getItemCount() - 2).findViewById(R.id.item_count)).setText("" + grams);
        Ui.settle(300);
    }

    /** The search box, the last row of the chosen medicines. */
    public static EditText search(Activity suggest) {
        RecyclerView chosen = (RecyclerView) suggest.findViewById(R.id.recycler_view);
        chosen.scrollToPosition(chosen.getAdapter().getItemCount() - 1);
        Ui.settle(100);
        return (EditText) suggest.findViewById(R.id.input_search_edit);
    }

    /** Taps a hit of the medicine search. */
    public static void clickHit(Activity suggest, int position) {
        View footer = search(suggest);
        while (footer.getParent() != suggest.findViewById(R.id.recycler_view)) footer = (View) footer.getParent();
        Flow.clickRow((RecyclerView) footer.findViewById(R.id.recycler_view), position);
        Ui.settle(500);
    }

    /** On to the preparation (no dose over its limit, no clash). */
    public static ActivityController<DecoctingTypeActivity> prepare(ActivityController<MedicineSuggestActivityBack> suggest) {
        Ui.click(suggest.get(), R.id.next_btn);
        Ui.settle(1500);
        ActivityController<DecoctingTypeActivity> preparation = Flow.forward(suggest, DecoctingTypeActivity.class);
        Ui.settle(1500);
        return preparation;
    }

    /** The chosen medicines, kept in the draft when the screen pauses. */
    public static List<MedicineEntity> selected(ActivityController<MedicineSuggestActivityBack> suggest) {
        suggest.pause();
        List<MedicineEntity> chosen = order().getMedicineList();
        suggest.resume();
        return chosen;
    }

    public static SaveOrderEntity order() {
        return UserData.getInstance(RuntimeEnvironment.getApplication()).getOrder();
    }

    public static JSONObject lastSquare() {
        List<JSONObject> squares = StandIn.ensureStarted().store().table("squares");
        return squares.get(squares.size() - 1);
    }
}
