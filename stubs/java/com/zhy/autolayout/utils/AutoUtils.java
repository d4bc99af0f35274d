// Stand-in for AutoLayout (com.zhy.autolayout): the scaling calls leave views at their laid-out sizes.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    /** Sizes stay as the layout gives them. */
    public static void autoSize(View view) {
    }

    /** Sizes, paddings and margins stay as the layout gives them. */
    public static void auto(View view) {
    }
}
