/*
 * Changes only the on-state track colour of SwitchButton to green; measuring, drawing and toggling
 * are inherited.
 */
package com.norrofen.dachuan.view.widget.switchbtn;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 绿色的开关按钮
 */
public class GreenSwitchButton extends SwitchButton {

    public GreenSwitchButton(Context context) {
        super(context);
    }

    public GreenSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getOnColor() {
        return Color.parseColor("#4CD964");
    }
}
