package host;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.user.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: following a screen to the next one, the SMS code the stand-in issued, toasts. */
public final class Steps {

    private Steps() {
    }

    /** Starts, as Android would, the activity that the screen started last (it must be of the given class). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /**
     * The next intent the screen started for one of the app's activities (it must be of the given
     * class); system intents such as permission requests are passed over.
     */
    public static Intent started(Activity from, Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(from.getClass().getSimpleName() + " started no " + type.getSimpleName(), intent);
        } while (intent.getComponent() == null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Like Ui.until, with 30 s to wait: on a busy machine the app's background tasks and the
     * stand-in can take longer than Ui.until allows.
     */
    public static void await(String what, Ui.Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.holds()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until something (a service, say) starts one of the app's activities of the given
     * class and returns its intent; other started activities are passed over.
     */
    public static Intent awaitStarted(final Class<?> type) {
        final Intent[] found = new Intent[1];
        await("something starts " + type.getSimpleName(), new Ui.Condition() {
            public boolean holds() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * Logs in through the login screen like Ui.logIn, then lets the finished login screen stop and
     * go away as Android would, so that it no longer counts as visible. Returns the intent to
     * MainActivity.
     */
    public static Intent logInAndClose(String mobile, String password) {
        StandIn.ensureStarted();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();
        Ui.click(login, R.id.login_type_layout);
        Ui.type(login, R.id.login_username_edit, mobile);
        Ui.type(login, R.id.login_password_edit, password);
        Ui.click(login, R.id.login_btn);
        await("login hands on to MainActivity", new Ui.Condition() {
            public boolean holds() {
                return login.isFinishing();
            }
        });
        Intent main = started(login, MainActivity.class);
        controller.pause().stop().destroy();
        return main;
    }

    /**
     * Waits until the screen says that the SMS code was sent, then returns the code that the
     * stand-in issued for the mobile (as the doctor reads it from the SMS).
     */
    public static String smsCode(final String mobile) {
        toast("验证码已发送到\n手机号" + mobile);
        final String[] code = new String[1];
        await("an SMS code for " + mobile, new Ui.Condition() {
            public boolean holds() {
                synchronized (StandIn.ensureStarted().store()) {
                    JSONObject row = StandIn.ensureStarted().store().first("smsCodes", "mobile", mobile);
                    code[0] = row == null ? null : row.getString("code");
                }
                return code[0] != null;
            }
        });
        return code[0];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a tab of MainActivity's bottom bar. The home tab's header uses the same ids
     * (main_tabs_a..e) for its shortcuts, so the tab is looked up outside the fragment container.
     */
    public static void clickTab(Activity main, int id) {
        View tab = outside(main.getWindow().getDecorView(), id, main.getResources().getIdentifier("main_tabs_content", "id", main.getPackageName()));
        assertNotNull("no tab " + id, tab);
        tab.performClick();
        Ui.settle(300);
    }

    private static View outside(View view, int id, int container) {
        if (view.getId() == container) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = outside(group.getChildAt(i), id, container);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The item view of a list's row (an LRecyclerView's inner row, after its refresh slot; no
     * header views), the list laid out first so that the row is bound.
     */
    public static View row(RecyclerView list, int row) {
        Ui.settle(100);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1 + row);
        assertNotNull("no row " + row, holder);
        return holder.itemView;
    }

    /** All texts that the view and its children show, joined by "|". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Clicks the view with the id in the dialog shown last. */
    public static void clickInDialog(int id) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        dialog.findViewById(id).performClick();
    }

    /** Clicks, in the dialog shown last, the view showing the text (or its clickable parent). */
    public static void clickTextInDialog(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        View view = withText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until a toast with the text has been shown. */
    public static void toast(final String text) {
        await("a toast \"" + text + "\" (last: " + ShadowToast.getTextOfLatestToast() + ")", new Ui.Condition() {
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
