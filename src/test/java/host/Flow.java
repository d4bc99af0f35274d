package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for jobs that go through several screens: the screen an activity started, rows of
 * lists, the latest popup window, dialog and toast.
 */
public final class Flow {

    private Flow() {
    }

    /** The intent of the latest screen of this class that the activity started (fails when none). */
    public static Intent started(Activity from, Class<?> screen) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found = next;
            }
        }
        if (found == null) fail(from.getClass().getSimpleName() + " did not start " + screen.getSimpleName());
        return found;
    }

    /**
     * Moves on as Android does: the screen that asked for the next one is paused, and the next one
     * is created and resumed.
     */
    public static <T extends Activity> ActivityController<T> forward(ActivityController<? extends Activity> from, Class<T> screen) {
        Intent intent = started(from.get(), screen);
        from.pause();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Comes back to a paused screen, handing it the result that the closed screen set. */
    public static void back(ActivityController<? extends Activity> to, Activity closed) {
        shadowOf(to.get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        to.resume();
    }

    /** Taps the row at this adapter position, laying the list out first. */
    public static void clickRow(RecyclerView list, int position) {
        click(row(list, position), position);
    }

    /** Taps the view with this id in the row at this adapter position. */
    public static void clickInRow(RecyclerView list, int position, int id) {
        click(row(list, position).findViewById(id), position);
    }

    /** The row view at this adapter position, laying the list out first. */
    public static View row(RecyclerView list, int position) {
        Ui.settle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            Ui.settle(100);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("no row at " + position, holder);
        return holder.itemView;
    }

    private static void click(View view, int position) {
        if (!view.performClick()) fail("nothing handles a click on row " + position);
    }

    /** The view with this id in the newest window that holds one (popup windows included). */
    public static View inWindows(int id) {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            java.util.List<?> roots = (java.util.List<?>) field.get(instance);
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = ((View) roots.get(i)).findViewById(id);
                if (found != null) return found;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("no window shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        return null;
    }

    /** Taps an item of a ListView (e.g. of a drop-down popup window). */
    public static void pick(ListView list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        if (!list.performItemClick(item, position, list.getAdapter().getItemId(position))) fail("nothing handles item " + position);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        if (!view.performClick()) fail("nothing handles a click in the dialog");
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text.toString();
    }
}
