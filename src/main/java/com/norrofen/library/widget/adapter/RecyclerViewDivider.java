/*
 * Draws solid dividers in a RecyclerView with a linear layout. getItemOffsets reserves
 * dividerHeight pixels after every item, below it for VERTICAL and to its right otherwise. onDraw
 * then paints a rectangle into exactly that gap for each visible child, spanning the parent's
 * width or height minus its padding.
 */
package com.norrofen.library.widget.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分割线（DividerLine 的实现）：VERTICAL 列表在每项下方画横线，HORIZONTAL 列表在每项右侧画竖线
 */
public class RecyclerViewDivider extends DividerLine {
    private Paint mPaint;
    /**
     * Any value other than LinearLayoutManager.VERTICAL is treated as horizontal.
     */
    private int mOrientation;
    private int mDividerHeight;
    /**
     * The indent applies only to lines in a vertical list; horizontal dividers ignore it.
     */
    private int mPaddingLeft;

    /**
     * @param orientation   列表方向 LinearLayoutManager.VERTICAL / HORIZONTAL
     * @param dividerHeight 分割线高度（px）
     * @param dividerColor  分割线颜色
     */
    public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this(context, orientation, dividerHeight, dividerColor, 0);
    }

    /**
     * @param paddingLeft 横线左侧缩进（px）
     */
    public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor, int paddingLeft) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaddingLeft = paddingLeft;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Space is reserved after every item, the last one included, so a line also appears
            // below the final row.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Starts after the child's bottom margin so the line falls in the reserved gap
                // instead of over the margin.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft() + mPaddingLeft, top,
                        parent.getMeasuredWidth() - parent.getPaddingRight(), top + mDividerHeight, mPaint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + mDividerHeight,
                        parent.getMeasuredHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
