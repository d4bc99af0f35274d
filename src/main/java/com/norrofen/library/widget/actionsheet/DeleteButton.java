/*
 * Builds an action-sheet row for destructive choices. initView adds a full-width, 40dp-high white
 * Button with 14sp text in a fixed color. The button is made non-clickable, so taps fall through
 * to this LinearLayout, where SheetPopWindow attaches its click listener.
 */
package com.norrofen.library.widget.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrofen.library.util.XSize;

public class DeleteButton extends LinearLayout {
    /**
     * Kept for creating the child Button and for converting dp sizes in initView.
     */
    private Context mContext;

    public DeleteButton(Context context) {
        super(context);
        mContext = context;
    }

    public DeleteButton(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }

    /**
     * Each call appends another Button, so call one initView once per row.
     */
    public void initView(String value){
        setBackgroundColor(Color.WHITE);
        // The height is 40dp converted to pixels for the current screen.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext,40));
        Button button = new Button(mContext);
        button.setText(value);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setLayoutParams(params);
        button.setBackgroundColor(Color.WHITE);
        button.setTextColor(0XFFD8505C);
        // Without this, the Button would consume touches and the row's listener would never fire.
        button.setClickable(false);
        addView(button);
    }

    /**
     * Same row as the single-argument version, but the tag is set on this row rather than on the
     * Button. Listeners receive the row, so callers can read it back from there.
     */
    public void initView(String value, Object tag){
        setBackgroundColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext,40));
        Button button = new Button(mContext);
        button.setText(value);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setBackgroundColor(Color.WHITE);
        button.setLayoutParams(params);
        button.setClickable(false);
        button.setTextColor(0XFFD8505C);
        setTag(tag);
        addView(button);
    }
}
