/*
 * RelativeLayout built in code that holds a single ProgressBar, sized 30 by 30 dp through
 * XSize.dp2Px and centered by the CENTER_IN_PARENT rule.
 */
package com.norrofen.library.widget.gallery;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norrofen.library.util.XSize;

public class CustomerProgressBar extends RelativeLayout {
    public CustomerProgressBar(Context context) {
        super(context);

        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams layoutParams = new LayoutParams(XSize.dp2Px(context,30),XSize.dp2Px(context,30));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(progressBar, layoutParams);
    }
}
