/*
 * Flow layout for RecyclerView: children are placed left to right in adapter order and wrap to a
 * new row when the next one would pass the right padding. Every item is fetched, measured and laid
 * out in one pass. Auto-measure lets the RecyclerView take its size from the children placed here.
 */
package com.norrofen.dachuan.view.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子项从左到右排列，一行放不下就换行。不滚动，高度随内容（自动测量）
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All current views are scrapped first, so each pass rebuilds the whole layout from
        // position 0.
        detachAndScrapAttachedViews(recycler);
        // Pre-layout passes place nothing, so no predictive item animations are prepared.
        if (getItemCount() == 0 || state.isPreLayout()) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // The x > left test keeps an item wider than the row on the row's start instead of
            // wrapping before it, which would leave an empty row.
            if (x + w > right && x > left) { // 换行
                x = left;
                // The next row starts below the tallest item of the row just finished. Example:
                // items 40 and 60 high move y down by 60.
                y += lineHeight;
                lineHeight = 0;
            }
            // w and h include the margins, so the margins are subtracted again here to get the
            // child's own decorated bounds.
            layoutDecorated(child, x + lp.leftMargin, y + lp.topMargin,
                    x + w - lp.rightMargin, y + h - lp.bottomMargin);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
