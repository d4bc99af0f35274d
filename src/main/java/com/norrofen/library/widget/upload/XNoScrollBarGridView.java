/*
 * A GridView whose measured height covers all of its rows, so an enclosing ScrollView does the
 * scrolling.
 */
package com.norrofen.library.widget.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度展开以显示全部条目（用于嵌套在ScrollView中）
 */
public class XNoScrollBarGridView extends GridView {

    public XNoScrollBarGridView(Context context) {
        super(context);
    }

    public XNoScrollBarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XNoScrollBarGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to the
        // largest value that fits; AT_MOST lets the grid sum its rows up to that bound.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
