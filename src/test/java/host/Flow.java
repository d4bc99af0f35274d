/*
 * Drives Robolectric screens through multi-screen jobs by reading and consuming Robolectric's
 * queues of started activities, and the latest dialog and toast. started is the basis of forward,
 * which pauses the asking screen before building the next. A later back delivers the closed
 * screen's result and resumes the paused one. Row helpers let layout settle through Ui.settle
 * before looking up view holders. inWindows searches every attached window root, so popup windows
 * are reachable too.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support for jobs through several screens: started screens, rows, popup windows, dialogs, toasts. */
public final class Flow {

    public static Intent started(Activity from, Class<?> screen) {
        Intent found = null;
        // Drains the whole queue, so intents for other classes are consumed too; the last match
        // wins, e.g. two starts of the same screen return the second.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found = next;
        }
        assertNotNull(from.getClass().getSimpleName() + " did not start " + screen.getSimpleName(), found);
        return found;
    }

    /** Moves on as Android does: the asking screen is paused, the next one created and resumed. */
    public static <T extends Activity> ActivityController<T> forward(ActivityController<? extends Activity> from, Class<T> screen) {
        Intent intent = started(from.get(), screen);
        // Pausing before the next screen is set up keeps Android's order, so back can resume this
        // controller later.
        from.pause();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Comes back to a paused screen with the result that the closed screen set. */
    public static void back(ActivityController<? extends Activity> to, Activity closed) {
        // The closed screen's own intent is passed so the result is matched to the request that
        // started it.
        shadowOf(to.get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        to.resume();
    }

    /** The row view at this adapter position, the list laid out (and scrolled) first. */
    public static View row(RecyclerView list, int position) {
        Ui.settle(100);
        // A null holder means the row is not bound, for example off screen; scrolling to it and
        // settling again lets the adapter bind it.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            Ui.settle(100);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row at " + position, holder);
        return holder.itemView;
    }

    public static void clickRow(RecyclerView list, int position) {
        click(row(list, position));
    }

    public static void clickInRow(RecyclerView list, int position, int id) {
        click(row(list, position).findViewById(id));
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now with no meta state; x and y are in the coordinates
        // of the view the event goes to.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public static void click(View view) {
        assertTrue("nothing handles a click", view.performClick());
    }

    /** The view with this id in the newest window that holds one (popup windows too). */
    public static View inWindows(int id) {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            // WindowManagerGlobal's private mViews lists the root view of every added window,
            // including popups that the activity's decor view does not contain.
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<?> roots = (List<?>) views.get(global.getMethod("getInstance").invoke(null));
            // Goes backwards because the newest window is added last.
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = ((View) roots.get(i)).findViewById(id);
                if (found != null) return found;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("no window shows the view");
        return null;
    }

    public static void pick(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh item; performItemClick is true only
        // when an item click listener ran.
        View item = list.getAdapter().getView(position, null, list);
        assertTrue(list.performItemClick(item, position, list.getAdapter().getItemId(position)));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // Before any toast is shown, the shadow returns null, which becomes an empty string.
        return text == null ? "" : text.toString();
    }
}
