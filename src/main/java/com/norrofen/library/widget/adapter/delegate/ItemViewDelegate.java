/*
 * Contract for one item type in the delegate adapter: a layout id, an isForViewType test, and
 * binding in convert.
 */
package com.norrofen.library.widget.adapter.delegate;

import com.norrofen.library.widget.adapter.RViewHolder;

public interface ItemViewDelegate<T> {
    // 获取布局ID
    int getItemViewLayoutId();

    // 判断是否是ItemViewDelegate
    boolean isForViewType(T item, int position);

    // 数据绑定
    void convert(RViewHolder holder, T t, int position);
}
