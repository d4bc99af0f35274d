package host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.user.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the app's background tasks run on their own threads and post back to the main looper,
 * so a test waits by idling the looper until what it expects has happened.
 */
public final class Ui {

    public interface Condition {
        boolean holds();
    }

    private Ui() {
    }

    /**
     * Idles the main looper until the condition holds (10 s at most); the looper's clock moves on
     * with the waiting, so delayed posts run too.
     */
    public static void until(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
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

    /** Lets the looper and the background tasks run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) fail("nothing handles a click on " + activity.getResources().getResourceEntryName(id));
    }

    /**
     * Logs in through the login screen with a password, as a user does, and waits until the screen
     * hands on to MainActivity. Returns the intent that it started.
     */
    public static Intent logIn(String mobile, String password) {
        StandIn.ensureStarted();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_type_layout);
        type(login, R.id.login_username_edit, mobile);
        type(login, R.id.login_password_edit, password);
        click(login, R.id.login_btn);
        final LoginActivity screen = login;
        until("login hands on to MainActivity", new Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        if (!UserData.getInstance(RuntimeEnvironment.getApplication()).getLogined()) fail("not logged in");
        Intent next;
        while ((next = shadowOf(login).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith(".MainActivity")) return next;
        }
        fail("login did not start MainActivity");
        return null;
    }
}
