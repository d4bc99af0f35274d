/*
 * Wraps one inflated item view for RecyclerView and caches the views looked up in it by id, so
 * repeated binds of a recycled holder skip findViewById. getView fills the cache lazily, and
 * setText uses it and returns the holder for chaining.
 */
package com.norrofen.library.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView 公共ViewHolder，按id缓存子View
 */
public class RViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews;
    private View mConvertView;

    public RViewHolder(View itemView) {
        super(itemView);
        mConvertView = itemView;
        mViews = new SparseArray<View>();
    }

    /**
     * 按布局ID创建ViewHolder（不添加到parent）
     */
    public static RViewHolder get(Context context, ViewGroup parent, int layoutId) {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view, leaving the attaching to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RViewHolder(itemView);
    }

    /**
     * 通过id获取子View（未经检查的强制转换）
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id caches null, so the lookup repeats on each call. The cast to T is
            // unchecked, so a wrong type fails only where the caller assigns the result.
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getCovertView() {
        return mConvertView;
    }

    public RViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
}
