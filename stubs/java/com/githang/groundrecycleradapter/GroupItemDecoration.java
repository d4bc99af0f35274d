// Stand-in for the group recycler adapter (com.githang.groundrecycleradapter): draws dividers above group titles, under titles and between child rows.
package com.githang.groundrecycleradapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    private final GroupRecyclerAdapter adapter;
    private Drawable groupDivider;
    private Drawable titleDivider;
    private Drawable childDivider;

    public GroupItemDecoration(GroupRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    /** Drawn above every group title except the first. */
    public void setGroupDivider(Drawable divider) {
        this.groupDivider = divider;
    }

    /** Drawn under every group title. */
    public void setTitleDivider(Drawable divider) {
        this.titleDivider = divider;
    }

    /** Drawn under every child row but the last of its group. */
    public void setChildDivider(Drawable divider) {
        this.childDivider = divider;
    }

    /** The divider drawn above the row at this position, or null. */
    private Drawable dividerAbove(int position) {
        if (position <= 0) {
            return null;
        }
        int[] place = adapter.locate(position);
        if (place[1] < 0) {
            return groupDivider;
        }
        return place[1] == 0 ? titleDivider : childDivider;
    }

    private static int height(Drawable divider) {
        return divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, height(dividerAbove(parent.getChildAdapterPosition(view))), 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Drawable divider = dividerAbove(parent.getChildAdapterPosition(child));
            if (divider != null) {
                divider.setBounds(child.getLeft(), child.getTop() - height(divider), child.getRight(), child.getTop());
                divider.draw(c);
            }
        }
    }
}
