package host;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test support: following a screen to the next one, the SMS code the stand-in issued, toasts. */
public final class Steps {

    private Steps() {
    }

    /** Starts, as Android would, the activity that the screen started last (it must be of the given class). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the stand-in has issued an SMS code for the mobile and returns it. */
    public static String smsCode(final String mobile) {
        final String[] code = new String[1];
        Ui.until("an SMS code for " + mobile, new Ui.Condition() {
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

    /** Waits until a toast with the text has been shown. */
    public static void toast(final String text) {
        Ui.until("a toast \"" + text + "\" (last: " + ShadowToast.getTextOfLatestToast() + ")", new Ui.Condition() {
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
