package host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.service.NettyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the seed doctor 1001 logged in through the login screen and the home screen it
 * hands on to; following the screens an activity starts; looking for texts on a screen.
 */
public final class DoctorHome {

    private DoctorHome() {
    }

    /** Logs in as 13800000001 and starts MainActivity as the login screen asked. */
    public static MainActivity open() {
        Intent main = Ui.logIn("13800000001", "123456");
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /**
     * Runs the chat service that the login screen started (as Android would) and waits until the
     * stand-in's socket has the doctor online.
     */
    public static void connect() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent() != null && service.getComponent().getClassName().equals(NettyService.class.getName())) {
                Robolectric.buildService(NettyService.class, service).create().startCommand(0, 1);
                Ui.until("doctor 1001 online on the socket", new Ui.Condition() {
                    public boolean holds() {
                        return StandIn.ensureStarted().hub().isOnline("1001");
                    }
                });
                return;
            }
        }
        fail("login did not start NettyService");
    }

    /** Starts (setup) the next activity of the given class that the screen started. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, next).setup().get();
            }
        }
        fail(from.getClass().getSimpleName() + " did not start " + type.getSimpleName());
        return null;
    }

    /** True when a visible TextView under the view shows a text that contains the given one. */
    public static boolean shows(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the screen shows the text. */
    public static void see(final Activity activity, final String text) {
        try {
            Ui.until("screen shows " + text, new Ui.Condition() {
                public boolean holds() {
                    return shows(activity, text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; it shows: " + texts(activity.getWindow().getDecorView()));
        }
    }

    /** The texts of the visible TextViews under the view, for failure messages. */
    public static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            b.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) b.append(texts(group.getChildAt(i)));
        }
        return b.toString();
    }

    /** The visible TextView under the view whose text contains the given one, or null. */
    public static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the text, or the nearest parent of it that handles clicks, as a finger would. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) fail("no text " + text + " in: " + texts(root));
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) fail("nothing handles a click on " + text);
        view.performClick();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view of the given id in the latest dialog (e.g. an XConfirm's confirm_tv). */
    public static void tapInDialog(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) fail("no dialog showing");
        View view = dialog.findViewById(id);
        if (view == null || !view.performClick()) fail("nothing handles a click in the dialog");
    }

    /** The root view of the dialog on top (a sheet, a confirm, a picker). */
    public static View dialogRoot() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) fail("no dialog showing");
        return dialog.getWindow().getDecorView();
    }

    /** The screen goes to the background and comes back (as when a screen it opened closes). */
    public static void pauseAndResume(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    /** True when the dialog on top is showing and shows the text. */
    public static boolean dialogShows(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }
}
