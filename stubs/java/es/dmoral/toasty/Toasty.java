// Stand-in for Toasty (es.dmoral.toasty): a plain Toast with the message, and the icon beside it when one is given.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    public static Toast normal(Context context, CharSequence message) {
        return normal(context, message, null);
    }

    public static Toast normal(Context context, CharSequence message, Drawable icon) {
        // With no icon this stub returns the platform's plain toast, while the library's normal()
        // always shows its own styled toast layout.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        if (icon != null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(0xCC353A3E);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad / 2, pad, pad / 2);
            ImageView image = new ImageView(context);
            image.setImageDrawable(icon);
            int size = pad * 2;
            layout.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(0xFFFFFFFF);
            text.setPadding(pad / 2, 0, 0, 0);
            layout.addView(text);
            toast.setView(layout);
        }
        return toast;
    }
}
