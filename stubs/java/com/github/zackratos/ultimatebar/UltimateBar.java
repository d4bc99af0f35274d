// Stand-in for UltimateBar (com.github.zackratos.ultimatebar): colours the status bar or makes it transparent over the content.
package com.github.zackratos.ultimatebar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UltimateBar {

    public static final Companion Companion = new Companion();

    private final Activity activity;
    private final boolean statusDark;
    private final Drawable statusDrawable;
    private final boolean applyNavigation;
    private final boolean navigationDark;

    private UltimateBar(Builder builder) {
        this.activity = builder.activity;
        this.statusDark = builder.statusDark;
        this.statusDrawable = builder.statusDrawable;
        this.applyNavigation = builder.applyNavigation;
        this.navigationDark = builder.navigationDark;
    }

    /**
     * The status bar takes the colour of the status drawable (when it is a colour) and the
     * content stays below it.
     */
    public void drawableBar() {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A status drawable that is not a ColorDrawable leaves the bar colour unchanged in
            // this stub, unlike UltimateBar, which draws that drawable behind the status bar.
            if (statusDrawable instanceof ColorDrawable) {
                window.setStatusBarColor(((ColorDrawable) statusDrawable).getColor());
            }
        }
        applyBarFlags(window, 0);
    }

    /**
     * The status bar turns transparent and the content is laid out beneath it.
     */
    public void immersionBar() {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        applyBarFlags(window, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /** Dark status (and, when applied, navigation) icons on light bars. */
    private void applyBarFlags(Window window, int flags) {
        if (statusDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // The navigation bar's own colour is never set in this stub; applyNavigation only adds the
        // light-icon flag, unlike UltimateBar, which also colours the navigation bar.
        if (applyNavigation && navigationDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static class Builder {
        private final Activity activity;
        private boolean statusDark;
        private Drawable statusDrawable;
        private boolean applyNavigation;
        private boolean navigationDark;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder statusDark(boolean statusDark) {
            this.statusDark = statusDark;
            return this;
        }

        public Builder statusDrawable(Drawable drawable) {
            this.statusDrawable = drawable;
            return this;
        }

        /** Whether the navigation bar is styled too. */
        public Builder applyNavigation(boolean applyNavigation) {
            this.applyNavigation = applyNavigation;
            return this;
        }

        public Builder navigationDark(boolean navigationDark) {
            this.navigationDark = navigationDark;
            return this;
        }

        public UltimateBar create() {
            return new UltimateBar(this);
        }
    }
}
