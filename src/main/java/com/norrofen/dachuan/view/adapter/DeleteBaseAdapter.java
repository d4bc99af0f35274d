/*
 * Base RecyclerView adapter that keeps a list of items, inflates one row layout given by the
 * subclass's getLayoutId, and leaves binding to the subclass's onBindItemHolder. Each list-editing
 * method changes mDataList and then refreshes every row with notifyDataSetChanged. setAndMove and
 * addFirst insert at index 1 when the list is not empty, so whatever sits at index 0 stays first.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrofen.dachuan.view.holder.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 可侧滑删除列表的Adapter基类：持有数据列表，子类给出条目布局并绑定数据
 */
public abstract class DeleteBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {
    protected Context mContext;
    /**
     * Starts empty, so getItemCount is 0 before any data arrives. getDataList hands out this same
     * list, so changes made through it only appear after a notify.
     */
    protected List<T> mDataList = new ArrayList<>();

    public DeleteBaseAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId();

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        return new SuperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataList(List<T> list) {
        // Copies the given list so later edits to the caller's list do not reach the adapter. A
        // null list becomes an empty one.
        mDataList = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list != null) mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mDataList.remove(position);
        notifyDataSetChanged();
    }

    public void set(T item, int position) {
        mDataList.set(position, item);
        notifyDataSetChanged();
    }

    /**
     * 替换 position 处的条目并移到第2位（第1位是置顶的助理会话）
     */
    public void setAndMove(T item, int position) {
        mDataList.remove(position);
        // Example: [A, B, C] with position 2 becomes [A, B] and then [A, X, B]. A one-item list
        // with position 0 becomes [], and X goes to index 0.
        mDataList.add(Math.min(1, mDataList.size()), item);
        notifyDataSetChanged();
    }

    /**
     * 新条目放在置顶条目之后（列表为空时放第1位）
     */
    public void addFirst(T item) {
        // The index is 1 when the list has items and 0 when it is empty, so [A] becomes [A, X].
        mDataList.add(Math.min(1, mDataList.size()), item);
        notifyDataSetChanged();
    }
}
