/*
 * Builds an ordinary action-sheet row. Each initView overload adds one full-width, 40dp-high white
 * Button with 14sp text. The overloads differ only in text color or in a tag set on the row. The
 * Button is non-clickable, so taps reach this LinearLayout, where SheetPopWindow sets the
 * listener.
 */
package com.norrofen.library.widget.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrofen.library.util.XSize;

public class OptionButton extends LinearLayout {
    /**
     * Used to create the Button and to convert dp to pixels.
     */
    private Context mContext;
    public OptionButton(Context context) {
        super(context);
        mContext = context;
    }
    public OptionButton(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }
    /**
     * Uses a fixed default text color. Each call adds another Button, so call one overload once
     * per row.
     */
    public void initView(String value){
        setBackgroundColor(Color.WHITE);
        // Width fills the sheet, and the height is 40dp in pixels.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext,40));
        Button button = new Button(mContext);
        button.setText(value);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setBackgroundColor(Color.WHITE);
        button.setLayoutParams(params);
        // Lets clicks pass through the Button to this row, which owns the listener.
        button.setClickable(false);
        button.setTextColor(0XFF000000);
        addView(button);
    }
    /**
     * Takes any color int for the text, for rows that need a highlight.
     */
    public void initView(String value, int color){
        setBackgroundColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext,40));
        Button button = new Button(mContext);
        button.setText(value);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setBackgroundColor(Color.WHITE);
        button.setLayoutParams(params);
        button.setClickable(false);
        button.setTextColor(color);
        addView(button);
    }
    /**
     * The tag goes on the row itself, which is the view a SheetOnClickListener receives.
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
        button.setTextColor(0XFF000000);
        setTag(tag);
        addView(button);
    }
}
