/*
 * Adapts a list of logistics entries to rows inflated from the layout id passed to the
 * constructor. RCommandAdapter supplies each entry, its position and a view holder to convert.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.LogisticsEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

/**
 * 物流结点列表适配器
 */
public class LogisticsAdapter extends RCommandAdapter<LogisticsEntity> {

    public LogisticsAdapter(Context context, List<LogisticsEntity> dataSource, int layoutID) {
        super(context, dataSource, layoutID);
    }

    @Override
    protected void convert(RViewHolder holder, LogisticsEntity logisicsEntity, int position) {

        TextView descView = holder.getView(R.id.item_desc);
        TextView timeView = holder.getView(R.id.item_time);
    }
}
