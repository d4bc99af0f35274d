/*
 * Maps view type numbers to ItemViewDelegate instances for a list with several item types.
 * getItemViewType and convert both scan the delegates in ascending key order and use the first
 * whose isForViewType accepts the item, so the order settles overlaps.
 */
package com.norrofen.library.widget.adapter.delegate;

import android.support.v4.util.SparseArrayCompat;

import com.norrofen.library.widget.adapter.RViewHolder;

/**
 * 多类型列表的条目代理管理：viewType 与 ItemViewDelegate 一一对应
 */
public class ItemViewDelegateManager<T> {
    private SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    /**
     * 添加代理，viewType 为当前代理数
     */
    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        // Using the current count as the key gives 0, 1, 2 and so on while only this overload is
        // used. After addDelegate(1, a), this call gets key 1 and replaces a.
        delegates.put(delegates.size(), delegate);
        return this;
    }

    public ItemViewDelegateManager<T> addDelegate(int viewType, ItemViewDelegate<T> delegate) {
        delegates.put(viewType, delegate);
        return this;
    }

    /**
     * 返回第一个接受该条目的代理的 viewType
     */
    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        // convert, by contrast, returns without binding anything when no delegate matches.
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public void convert(RViewHolder holder, T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
    }

    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        // An unknown view type returns null.
        return delegates.get(viewType);
    }
}
