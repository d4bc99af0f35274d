/*
 * Binds one group of consultation questions. Each row shows a title, a required marker and a
 * nested RecyclerView of options built from that question's titleOptions. Each row gets a fresh
 * CallItemAdapter that carries this group's position and the row position, the shared listener and
 * the adapter's checked-value map.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.car.CallZhengItem;
import com.norrofen.dachuan.view.widget.FlowLayoutManager;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 问诊信息，问诊项
 */
public class CallGroupAdapter extends RCommandAdapter<CallZhengItem> {
    private CallItemAdapter.OnItemListener listener;
    private int groupPosition;
    /**
     * This map is created in the constructor and handed to every row's item adapter at bind time.
     */
    private Map<String, String> map;

    /**
     * The adapter's own map is cleared and refilled rather than replaced by the caller's map. Rows
     * bound after this call receive the new contents.
     */
    public void initMap(Map<String, String> map) {
        this.map.clear();
        this.map.putAll(map);
    }

    public void setListener(CallItemAdapter.OnItemListener listener) {
        this.listener = listener;
    }

    public CallGroupAdapter(Context context, List<CallZhengItem> list, int layoutId, int groupPosition) {
        super(context, list, layoutId);
        this.groupPosition = groupPosition;
        this.map = new LinkedHashMap<>();
    }

    @Override
    protected void convert(RViewHolder holder, CallZhengItem callZhengItem, int position) {
        ImageView tipsTv = (ImageView) holder.getView(R.id.item_must_tv);
        // Only an isMust value of 0 hides the required marker; any other value shows it.
        tipsTv.setVisibility(callZhengItem.getIsMust() == 0 ? View.GONE : View.VISIBLE);
        holder.setText(R.id.item_title_tv, callZhengItem.getTitleName());
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
        // A new item adapter and a new FlowLayoutManager are created on every bind. The
        // groupPosition and position pair identifies which question an option belongs to.
        CallItemAdapter itemAdapter = new CallItemAdapter(mContext, callZhengItem.getTitleOptions(), R.layout.call_item_checkbox_layout, groupPosition, position);
        itemAdapter.setOnItemListener(listener);
        itemAdapter.initCheckMap(map);
        recyclerView.setLayoutManager(new FlowLayoutManager());
        recyclerView.setAdapter(itemAdapter);
    }


}
