package host;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrofen.dachuan.R;
import com.yanzhenjie.durban.DurbanActivity;
import com.yanzhenjie.durban.view.GestureCropImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the screens that take a picture from the album and crop it: a picture put in the
 * device's Pictures folder, the 相册 row of the app's action sheet, the album stand-in's dialog, and
 * Durban's crop screen (the real library) run as Android would run it. Needs NATIVE graphics.
 */
public final class Pictures {

    private Pictures() {
    }

    /** Writes a 640x480 PNG of one colour into the Pictures folder; returns the file. */
    public static File put(String name, int color) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * With the action sheet open on {@code host}: taps 相册, checks the first (newest) picture,
     * confirms, crops it in Durban with 完成 and hands the crop back to {@code host}.
     * The user has granted the storage permission that Durban asks for.
     */
    public static void chooseAndCrop(Activity host) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.x_action_sheet_content_layout)).getChildAt(1).performClick();
        AlertDialog album = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(album).clickOnItem(0);
        album.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.settle(300);
        final DurbanActivity crop = MineFlow.nextForResult(host, DurbanActivity.class);
        final ImageView image = find(crop.getWindow().getDecorView());
        Ui.until("Durban shows the picture", new Ui.Condition() {
            public boolean holds() {
                return image.getDrawable() != null;
            }
        });
        shadowOf(crop).clickMenuItem(com.yanzhenjie.durban.R.id.menu_action_ok);
        MineFlow.handBack(crop, host);
    }

    private static ImageView find(View view) {
        if (view instanceof GestureCropImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
