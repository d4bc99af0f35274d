/*
 * Adapts a list to a ListView or GridView in which every row uses one layout. getView gets a
 * holder from XViewHolder.get, passing the recycled convertView. It then hands the holder and the
 * row's item to the subclass's initView and returns the holder's view.
 */
package com.norrofen.library.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView / GridView 通用Adapter（单一布局），子类在 initView 中绑定数据
 */
public abstract class XCommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mList;
    protected int mLayoutID;

    public XCommonAdapter(Context context, List<T> list, int layoutID) {
        mContext = context;
        mList = list;
        mLayoutID = layoutID;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks for an item from it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not follow items when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XViewHolder holder = XViewHolder.get(mContext, position, convertView, parent, mLayoutID);
        initView(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * 绑定数据
     */
    public abstract void initView(XViewHolder holder, T item, int position);
}
