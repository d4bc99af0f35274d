/*
 * Binds each SquareLastEntity read-only: name, creation time, diagnosis and medicine list, each
 * after a fixed label prefix, with no selection marks or click handling.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.SquareLastEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class ChoiceVivsReportCaseAdapter extends RCommandAdapter<SquareLastEntity> {


    public ChoiceVivsReportCaseAdapter(Context context, List<SquareLastEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, SquareLastEntity entity, final int position) {
        TextView name = holder.getView(R.id.item_name);
        TextView time = holder.getView(R.id.item_time);
        TextView zhenduan = holder.getView(R.id.item_zhengzhuang);
        TextView suggest = holder.getView(R.id.item_suggest);
        name.setText(entity.getName());
        time.setText("开方时间:" + entity.getCreateTime());
        zhenduan.setText("症状诊断:" + entity.getDescription());
        // Each prefix is joined to its value by string concatenation, so a null value appears as
        // the text "null".
        suggest.setText("用药建议:" + entity.getMedicineList());
    }

}
