/*
 * EditText for use inside a scrolling parent. When a touch starts while the text can scroll in
 * either direction, it asks the parent not to intercept, so vertical drags scroll the text rather
 * than the parent. The request is lifted on up or cancel.
 */
package com.norrofen.dachuan.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 放在ScrollView里的多行输入框：内容能滚动时，由输入框自己处理上下滑动
 */
public class ScrollEditText extends EditText {

    public ScrollEditText(Context context) {
        super(context);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Direction 1 checks downward scrolling and -1 upward, so text that fits entirely leaves
        // touch handling to the parent.
        boolean canScroll = canScrollVertically(1) || canScrollVertically(-1);
        if (event.getAction() == MotionEvent.ACTION_DOWN && canScroll) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Released on every up or cancel, even when it was never requested, so the parent can
            // intercept again for the next gesture.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }
}
