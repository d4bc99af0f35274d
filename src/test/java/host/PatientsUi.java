package host;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.fragment.PatientFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the patient tab and the screens it opens. */
public final class PatientsUi {

    private PatientsUi() {
    }

    /** The texts of the shown TextViews under the view, in drawing order, joined by "|". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }

    /** Clicks the bottom tab 患者 (InquiryFragment's header reuses the tab ids) and waits for the list. */
    public static View openPatientTab(MainActivity main) {
        ((View) main.findViewById(R.id.main_tabs_text_b).getParent().getParent()).performClick();
        final MainActivity screen = main;
        Ui.until("the patient list", new Ui.Condition() {
            public boolean holds() {
                View v = patientView(screen);
                return v != null && ((TextView) v.findViewById(R.id.title_tv)).getText().toString().startsWith("全部患者(");
            }
        });
        return patientView(main);
    }

    public static View patientView(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PatientFragment) return f.getView();
        }
        return null;
    }

    /**
     * Clicks the ancestor with the given id of the TextView that shows exactly the text (id 0: the
     * nearest ancestor that handles clicks, e.g. a list row).
     */
    public static void clickAround(View root, String text, int id) {
        around(root, text, id).performClick();
    }

    /** Taps the middle of that ancestor with a touch dispatched to its window, as a finger would. */
    public static void tapAround(View root, String text, int id) {
        View v = around(root, text, id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        Flow.touch(root.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        Flow.touch(root.getRootView(), MotionEvent.ACTION_UP, x, y);
        Ui.settle(100);
    }

    private static View around(View root, String text, int id) {
        TextView label = find(root, text);
        assertNotNull("no view shows " + text, label);
        View v = label;
        while (id != 0 ? v.getId() != id : !v.hasOnClickListeners()) {
            assertNotNull(text + " has no such ancestor", v.getParent());
            v = (View) v.getParent();
        }
        return v;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity that the screen started last, which must be of the given class. */
    public static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
