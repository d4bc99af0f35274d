/*
 * List popup of plain text rows with a fixed width of 120 dp. It is filled from a list of strings,
 * and hide closes it.
 */
package com.norrofen.dachuan.view.widget;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * 聊天消息长按菜单（复制、撤回、删除）：锚定在消息气泡上的文字列表
 */
public class PopupWindowList extends ListPopupWindow {
    private Context mContext;

    public PopupWindowList(Context context) {
        super(context);
        mContext = context;
        // Converts 120 dp to pixels using the screen density. For example, density 3 gives 360 px.
        setWidth((int) (120 * context.getResources().getDisplayMetrics().density));
    }

    public void setItemData(List<String> data) {
        // Each call replaces the adapter. Rows use the platform's single-line list item layout.
        setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, data));
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        super.setOnItemClickListener(clickListener);
        // 已经显示时，列表已建好，需要直接设置到列表上
        if (getListView() != null) {
            getListView().setOnItemClickListener(clickListener);
        }
    }

    public void hide() {
        dismiss();
    }
}
