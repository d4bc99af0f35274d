/*
 * Shows medicine type names as a multi-select list. checkMap holds the selected names:
 * initCheckMap replaces it and refreshes the list, each row click toggles one name in it, and
 * getCheckList joins the selection into one comma-separated string. initView rebuilds each row's
 * check icon and colour from checkMap, so recycled rows match the selection. Clicks also update
 * the clicked row's views directly, without a refresh.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.adapter.XCommonAdapter;
import com.norrofen.library.widget.adapter.XViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 药品类型列表适配器
 */
public class MedicineTypeAdapter extends XCommonAdapter<String> {

    // 已选中的数据集合
    private Map<String, String> checkMap = new LinkedHashMap<>();

    public MedicineTypeAdapter(Context mContext, List<String> mDatas, int layoutID) {
        super(mContext, mDatas, layoutID);
    }

    @Override
    public void initView(XViewHolder holder, final String item, int position) {
        RelativeLayout itemView = holder.getView(R.id.content_view);
        final ImageView status  = holder.getView(R.id.item_status_icon);
        final TextView name   = holder.getView(R.id.item_name);

        // The row's state is taken from checkMap on every bind, so a recycled row never keeps
        // another item's check mark.
        name.setText(item);
        // 渲染初始化数据
        if (checkMap.containsKey(item)) {
            status.setVisibility(View.VISIBLE);
            name.setTextColor(ContextCompat.getColor(mContext, R.color.main_tab_text_select_color));
        } else {
            status.setVisibility(View.GONE);
            name.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
        }

        // The click handler keeps the views and the map in step. It removes the item and restores
        // the plain colour, or adds the item and shows the icon with the selected colour. A second
        // click on the same item undoes the first.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkMap.containsKey(item)) {
                    status.setVisibility(View.GONE);
                    name.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                    checkMap.remove(item);
                } else {
                    status.setVisibility(View.VISIBLE);
                    name.setTextColor(ContextCompat.getColor(mContext, R.color.main_tab_text_select_color));
                    // Each name is stored as both key and value, so getCheckList returns the
                    // clicked names.
                    checkMap.put(item, item);
                }
            }
        });
    }

    /**
     * Joins the map's values in LinkedHashMap order, which is the order of first insertion.
     * Selecting "A" then "B" builds ",A,B", and the leading comma is then cut off to give "A,B".
     * With nothing selected, the loop adds nothing and the cut is skipped.
     */
    public String getCheckList() {
        String items = "";
        for (String key : checkMap.values()) {
            items += "," + key;
        }
        if (!XString.isEmpty(items)) {
            // substring(1) drops only the comma added before the first value.
            items = items.substring(1);
        }
        return items;
    }

    /**
     * 初始化
     */
    public void initCheckMap(Map<String, String> data) {
        // The map is cleared before putAll, so only the given entries stay selected. Values from
        // the caller's map are what getCheckList later returns. notifyDataSetChanged rebinds the
        // rows so they show the new selection.
        checkMap.clear();
        checkMap.putAll(data);
        notifyDataSetChanged();
    }
}
