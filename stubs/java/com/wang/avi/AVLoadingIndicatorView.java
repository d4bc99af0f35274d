// Stand-in for AVLoadingIndicatorView (com.wang.avi): a plain spinning progress indicator.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        // Platform spinner; library indicator name and colour ignored.
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
