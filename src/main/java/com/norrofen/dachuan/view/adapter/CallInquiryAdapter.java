/*
 * Renders each CallZhengGroup as a row that holds its own vertical RecyclerView, backed by a new
 * CallGroupAdapter built from the group's values and the row position. One item listener and one
 * map of checked entries are shared with every nested adapter, and the map is keyed by group name.
 * Both must be set before rows bind, because convert reads them only at bind time.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.car.CallZhengGroup;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallInquiryAdapter extends RCommandAdapter<CallZhengGroup> {


    private CallItemAdapter.OnItemListener listener;
    /**
     * Maps a group name to the inner checked map handed to that group's CallGroupAdapter;
     * LinkedHashMap keeps insertion order.
     */
    private Map<String, Map<String, String>> map = new LinkedHashMap<>();


    /**
     * Replaces the contents rather than the reference, so later changes to the caller's map are
     * not seen. Only rows bound after this call show the new state.
     */
    public void initCheckMap(Map<String, Map<String, String>> map) {
        this.map.clear();
        this.map.putAll(map);
    }


    public void setListener(CallItemAdapter.OnItemListener listener) {
        this.listener = listener;
    }

    public CallInquiryAdapter(Context context, List<CallZhengGroup> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, CallZhengGroup callZhengGroup, int position) {
        RecyclerView recyclerView = holder.getView(R.id.recyclerView);
        // A fresh nested adapter is made on every bind, so the checked state it shows comes only
        // from map as it stands at that moment.
        CallGroupAdapter callGroupAdapter = new CallGroupAdapter(mContext, callZhengGroup.getGroupValue(),
                R.layout.call_inquiry_item_layout, position);
        callGroupAdapter.setListener(listener);
        // initMap is skipped for groups whose name has no entry in map.
        if (map.containsKey(callZhengGroup.getGroupName())) {
            callGroupAdapter.initMap(map.get(callZhengGroup.getGroupName()));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(callGroupAdapter);
    }

}
