package host;

import android.app.*;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.user.LoginActivity;

import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the job tests: following screens, waiting on the app, dialogs, lists, the stand-in's rows. */
public final class Steps {

    private Steps() {
    }

    /** Starts, as Android would, the screen of the given class that the screen started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The next app screen started (of the given class); system intents (permission requests) are passed over. */
    public static Intent started(Activity from, Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(from.getClass().getSimpleName() + " started no " + type.getSimpleName(), intent);
        } while (intent.getComponent() == null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until something (a service, a delayed step) starts a screen of the given class. */
    public static Intent awaitStarted(final Class<?> type) {
        final Intent[] found = new Intent[1];
        await("something starts " + type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Ui.until with 30 s: on a busy machine the app's background tasks take longer. */
    public static void await(String what, Ui.Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the view's text holds the text. */
    public static void awaitText(final Activity screen, final int id, final String text) {
        await(text, () -> text(screen, id).contains(text));
    }

    public static void awaitFinishing(final Activity screen) {
        await(screen.getClass().getSimpleName() + " finishes", () -> screen.isFinishing());
    }

    /** Ui.logIn, then the finished login screen stops as on Android, so it no longer counts as visible. */
    public static Intent logInAndClose(String mobile, String password) {
        StandIn.ensureStarted();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Ui.click(login, R.id.login_type_layout);
        Ui.type(login, R.id.login_username_edit, mobile);
        Ui.type(login, R.id.login_password_edit, password);
        Ui.click(login, R.id.login_btn);
        awaitFinishing(login);
        Intent main = started(login, MainActivity.class);
        controller.pause().stop().destroy();
        return main;
    }

    /** Waits until the screen says the SMS code was sent; the code the stand-in issued. */
    public static String smsCode(String mobile) {
        toast("验证码已发送到\n手机号" + mobile);
        JSONObject row = stored("smsCodes", "mobile", mobile);
        assertNotNull("no SMS code for " + mobile, row);
        return row.getString("code");
    }

    /** A copy of the stand-in's first row whose field has the value. */
    public static JSONObject stored(String table, String field, Object value) {
        synchronized (StandIn.ensureStarted().store()) {
            JSONObject row = StandIn.ensureStarted().store().first(table, field, value);
            return row == null ? null : (JSONObject) row.clone();
        }
    }

    /** Waits until a toast with the text is the last one shown. */
    public static void toast(final String text) {
        await("a toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a tab of MainActivity's bar (the home tab's header reuses the ids main_tabs_a..e, so not inside the fragments). */
    public static void clickTab(Activity main, int id) {
        for (View view : views(main.getWindow().getDecorView(), R.id.main_tabs_content)) {
            if (view.getId() == id) {
                view.performClick();
                Ui.settle(300);
                return;
            }
        }
        fail("no tab");
    }

    public static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        dialog.findViewById(id).performClick();
    }

    /** Clicks, in the dialog shown last, the view showing the text (or its clickable parent). */
    public static void clickTextInDialog(String text) {
        for (View view : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
                return;
            }
        }
        fail("no \"" + text + "\" in the dialog");
    }

    /** Waits until the screen's list has rows. */
    public static RecyclerView loaded(Activity screen, int id) {
        final RecyclerView list = (RecyclerView) screen.findViewById(id);
        await("the list loads", () -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** The item view of an LRecyclerView's row (after its refresh slot; no header views), laid out so that it is bound. */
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
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        for (View view : views(root, 0)) {
            if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        }
        return out.toString();
    }

    /** The view and its descendants, in order, leaving out the subtree with the id skip. */
    private static List<View> views(View view, int skip) {
        List<View> out = new ArrayList<>();
        if (skip != 0 && view.getId() == skip) return out;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(views(((ViewGroup) view).getChildAt(i), skip));
        }
        return out;
    }
}
