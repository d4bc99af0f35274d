/*
 * ViewHolder that finds each child view by id once per holder and reuses it across binds.
 */
package com.norrofen.dachuan.view.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 通用ViewHolder：按id查找并缓存子View
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();

    public SuperViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // An id with no matching view is stored as null, so it is searched again on every call.
        // The unchecked cast means a wrong target type fails with ClassCastException in the
        // caller.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
