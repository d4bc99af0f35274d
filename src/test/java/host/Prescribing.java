package host;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.extract.DecoctingTypeActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.extract.MedicineSuggestActivityBack;

import com.norrofen.dachuan.entity.medicine.MedicineEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support for the prescribing jobs (J31-J39): the steps a doctor takes from the centre button
 * of MainActivity to the medicine screen, so that each job's test can start where its job starts.
 * Prescribing is open to famous doctors only (isFamous >= 2, UserData.isFamous), so the seed doctor
 * 1001 is made one in the stand-in's store before logging in.
 */
public final class Prescribing {

    private Prescribing() {
    }

    /** Logs in as doctor 1001 (made famous) and opens MainActivity; waits for the doctor's status. */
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

    /** Taps the centre button of the tab bar. */
    public static void centre(Activity main) {
        tab(main, R.id.main_tabs_image_e);
    }

    /**
     * Taps the button of the tab bar that holds this image (the inquiry header holds other views
     * with the buttons' ids).
     */
    public static void tab(Activity main, int image) {
        ((View) main.findViewById(image).getParent().getParent()).performClick();
        Ui.settle(500);
    }

    /**
     * From MainActivity: the centre button, a dosage form of the popup (its layout id) and, when the
     * form has several pharmacies, the pharmacy at this row of the dialog (1 is the first; 0 when
     * there is only one).
     */
    public static ActivityController<DiagnosisExtractActivity> start(ActivityController<MainActivity> main, int form, int pharmacyRow) {
        centre(main.get());
        Flow.inWindows(form).performClick();
        Ui.settle(1000);
        if (pharmacyRow > 0) {
            Flow.clickRow((RecyclerView) Flow.dialog().findViewById(R.id.recycler_view), pharmacyRow);
        }
        return Flow.forward(main, DiagnosisExtractActivity.class);
    }

    /** Fills in a new patient and the symptoms and goes on to the medicines. */
    public static ActivityController<MedicineSuggestActivityBack> diagnose(ActivityController<DiagnosisExtractActivity> diagnosis,
                                                                            String phone, String name, String age, String symptoms) {
        final Activity screen = diagnosis.get();
        Ui.settle(500);
        Ui.type(screen, R.id.patient_phone, phone);
        Ui.type(screen, R.id.patient_name, name);
        Ui.type(screen, R.id.patient_age, age);
        Ui.type(screen, R.id.edit_text, symptoms);
        Ui.settle(500);
        Ui.click(screen, R.id.next_btn);
        Ui.settle(1500);
        return Flow.forward(diagnosis, MedicineSuggestActivityBack.class);
    }

    /** Searches a medicine, adds the first hit and types its dose in grams. */
    public static void add(Activity suggest, String name, int grams) {
        search(suggest).setText(name);
        Ui.settle(1500);
        clickHit(suggest, 0);
        Ui.settle(500);
        RecyclerView selected = (RecyclerView) suggest.findViewById(R.id.recycler_view);
        int rows = selected.getAdapter().getItemCount() - 2;
        RecyclerView.ViewHolder row = selected.findViewHolderForAdapterPosition(rows);
        ((EditText) row.itemView.findViewById(R.id.item_count)).setText(String.valueOf(grams));
        Ui.settle(300);
    }

    /** The search box: it sits in the last row of the chosen medicines, so the list is scrolled to it. */
    public static EditText search(Activity suggest) {
        RecyclerView selected = (RecyclerView) suggest.findViewById(R.id.recycler_view);
        selected.scrollToPosition(selected.getAdapter().getItemCount() - 1);
        Ui.settle(100);
        return (EditText) suggest.findViewById(R.id.input_search_edit);
    }

    /** Taps a hit of the medicine search (the list in the footer row of the chosen medicines). */
    public static void clickHit(Activity suggest, int position) {
        View footer = search(suggest);
        RecyclerView selected = (RecyclerView) suggest.findViewById(R.id.recycler_view);
        while (footer.getParent() != selected) footer = (View) footer.getParent();
        Flow.clickRow((RecyclerView) footer.findViewById(R.id.recycler_view), position);
    }

    /** Goes on from the medicines (no dose above its usual limit, no clash) to the preparation. */
    public static ActivityController<DecoctingTypeActivity> prepare(ActivityController<MedicineSuggestActivityBack> suggest) {
        Ui.click(suggest.get(), R.id.next_btn);
        Ui.settle(1500);
        ActivityController<DecoctingTypeActivity> preparation = Flow.forward(suggest, DecoctingTypeActivity.class);
        Ui.settle(1500);
        return preparation;
    }

    /** The medicines chosen so far: the screen keeps them in the draft order when it is paused. */
    public static List<MedicineEntity> selected(ActivityController<MedicineSuggestActivityBack> suggest) {
        suggest.pause();
        List<MedicineEntity> chosen = UserData.getInstance(RuntimeEnvironment.getApplication()).getOrder().getMedicineList();
        suggest.resume();
        return chosen;
    }
}
