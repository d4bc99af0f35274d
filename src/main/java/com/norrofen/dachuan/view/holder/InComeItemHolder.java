/*
 * Binds one income row of a list: the constructor scales the row view and looks up its text view
 * once, and update writes a month's income into that view.
 */
package com.norrofen.dachuan.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.InComeItemEntity;
import com.zhy.autolayout.utils.AutoUtils;

public class InComeItemHolder extends RecyclerView.ViewHolder {
    private final TextView mItemView;

    public InComeItemHolder(View itemView) {
        super(itemView);
        AutoUtils.autoSize(itemView);
        mItemView = (TextView) itemView.findViewById(R.id.item_tv);
    }

    public void update(InComeItemEntity item) {
        // Builds text of the form "<month> 月收入: <total> 元", meaning the month's income in yuan,
        // from the entity's month and total cost.
        mItemView.setText(item.getMonth() + " 月收入: " + item.getTotalCost() + " 元");
    }
}
