/*
 * Converts dp and sp to pixels using the display metrics of the given context, and reports the
 * screen size in pixels.
 */
package com.norrofen.library.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸转换及屏幕尺寸工具类
 */
public class XSize {

    /**
     * dp转px（四舍五入）
     */
    public static int dp2Px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. At density
        // 2.75, 10 dp gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * sp转px（四舍五入）
     */
    public static int sp2px(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, so the same sp value can give more pixels
        // than dp.
        return (int) (sp * scaledDensity + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕分辨率字符串，如 1080*1920
     */
    public static String screenWandH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
