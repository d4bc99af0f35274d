package host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: following a screen to the one it starts, and handing a finished screen's result
 * back to the one that started it for a result, as Android does.
 */
public final class MineFlow {

    private MineFlow() {
    }

    /**
     * Logs in as the seed doctor 1001, starts MainActivity and opens its 我的 tab. (The inquiry
     * tab's header reuses the id main_tabs_d, so the bottom-bar tab is found by its icon.)
     */
    public static MainActivity mineTab() {
        MainActivity main = main();
        ((View) main.findViewById(R.id.main_tabs_image_d).getParent().getParent()).performClick();
        Ui.settle(300);
        return main;
    }

    /** Logs in as the seed doctor 1001 and starts MainActivity, which opens on the inquiry tab. */
    public static MainActivity main() {
        Intent start = Ui.logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Ui.settle(300);
        while (shadowOf(main).getNextStartedActivity() != null
                | shadowOf(main).getNextStartedActivityForResult() != null) {
            // what the start opened on its own (permission requests...) is not part of the job
        }
        return main;
    }

    /** Starts, as Android would, the screen that {@code from} started last; it must be a {@code type}. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Like {@link #next}, for a screen started for a result; {@link #handBack} returns it. */
    public static <T extends Activity> T nextForResult(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(from.getClass().getSimpleName() + " started nothing for a result", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Intent same = shadowOf(from).peekNextStartedActivity();
        if (same != null && same.filterEquals(started.intent)) {
            shadowOf(from).getNextStartedActivity();
        }
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Waits until the screen finishes, then hands its result to the screen that started it. */
    public static void handBack(final Activity child, Activity parent) {
        Ui.until(child.getClass().getSimpleName() + " finishes", new Ui.Condition() {
            public boolean holds() {
                return child.isFinishing();
            }
        });
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        Ui.settle(100);
    }

    /** Waits until a toast with this text has been shown. */
    public static void toast(final String text) {
        Ui.until("toast " + text, new Ui.Condition() {
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the text view shows this text. */
    public static void shows(final Activity activity, final int id, final String text) {
        Ui.until(activity.getResources().getResourceEntryName(id) + " shows " + text, new Ui.Condition() {
            public boolean holds() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    /** Waits until a view under {@code root} shows this text; returns it. */
    public static TextView text(final View root, final String text) {
        final TextView[] found = new TextView[1];
        Ui.until("a view shows " + text, new Ui.Condition() {
            public boolean holds() {
                return (found[0] = find(root, text)) != null;
            }
        });
        return found[0];
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
