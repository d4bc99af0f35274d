package com.norrofen.dachuan.jobs;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.widget.dialog.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import host.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9: the update check when the app comes to the foreground. The stand-in's appVersion decides; the
 * app is 1.0.0 and compares versions part by part as numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class J09UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyANewerVersionIsOfferedAndTheDownloadGoesToTheInstallCheck() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        serve("1.0.0", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answered();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        serve("0.9.9", "");
        app.sendBroadcast(new Intent("APPLICATION.COME.TO.RESUME"));
        answered();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        serve("1.0.1", "<p>修复了处方预览</p><p>新增随访提醒</p>");
        app.sendBroadcast(new Intent("APPLICATION.COME.TO.RESUME"));
        Steps.await("the update dialog shows", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        final Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("修复了处方预览新增随访提醒", ((TextView) update.findViewById(R.id.desc_tv)).getText().toString());
        assertFalse(shadowOf(update).isCancelable());
        // off Wi-Fi the app asks first; the stand-in serves a placeholder package
        Steps.clickInDialog(R.id.confirm_tv);
        assertEquals("在移动网络环境更新，会产生手机流量，确定继续？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.desc_tv)).getText().toString());
        Steps.clickInDialog(R.id.confirm_tv);
        Steps.await("the download closes the update dialog", () -> !update.isShowing());
        File apk = new File(Environment.getExternalStorageDirectory(), "bzct/bzct.apk");
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("placeholder update package"));
        // the installer needs "install unknown apps" first; granted, the placeholder fails the signature check
        Intent ask;
        do {
            ask = shadowOf(main).getNextStartedActivity();
            assertNotNull("no request to install unknown apps", ask);
        } while (!Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(ask.getAction()));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        Intent started;
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            assertFalse("no installer: " + started, Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    /** Waits until the app has had initHost.do's answer (it saves the socket address from it). */
    private void answered() {
        Steps.await("initHost.do is answered", () -> !UserData.getInstance(app).getConnnectionInfo()[0].isEmpty());
        Ui.settle(300);
    }

    /** The version the stand-in offers; the saved socket address is cleared to see the next answer. */
    private void serve(String version, String content) {
        app.getSharedPreferences("connection", Context.MODE_PRIVATE).edit().clear().commit();
        synchronized (StandIn.ensureStarted().store()) {
            JSONObject config = StandIn.ensureStarted().store().config();
            config.put("appVersion", version);
            config.put("isMust", content.isEmpty() ? 0 : 1);
            config.put("upgradeContent", content);
        }
    }
}
