/*
 * Binds prescription records for selection. Each row shows name, time, diagnosis and medicine
 * text, and a checked entity gets a visible tick and a highlighted background. A tap does not
 * toggle anything itself; it reports the wanted new state and an index to
 * OnCheckedChangedListener, which must update the entity and rebind.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.SquareLastEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class ChoiceReportCaseAdapter extends RCommandAdapter<SquareLastEntity> {
    private OnCheckedChangedListener listener;
    public void setOnChangedListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }
    public ChoiceReportCaseAdapter(Context context, List<SquareLastEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, final SquareLastEntity entity, final int position) {
        RelativeLayout root = holder.getView(R.id.root_content_layout);
        TextView name = holder.getView(R.id.item_name);
        TextView time = holder.getView(R.id.item_time);
        TextView zhenduan = holder.getView(R.id.item_zhengzhuang);
        TextView suggest = holder.getView(R.id.item_suggest);
        ImageView iconView = holder.getView(R.id.select_icon);
        name.setText(entity.getName());
        time.setText("开方时间:" + entity.getCreateTime());
        zhenduan.setText("症状诊断:" + entity.getDescription());
        suggest.setText("用药建议:" + entity.getMedicineList());
        iconView.setVisibility(entity.isChecked() ? View.VISIBLE : View.INVISIBLE);
        // Both branches set a colour, so a recycled row never keeps the highlight of a previous
        // entity.
        root.setBackgroundColor(entity.isChecked() ?
                ContextCompat.getColor(mContext, R.color.choice_case_select)
                : ContextCompat.getColor(mContext, R.color.m_white_color));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported index is one less than the adapter position: a tap on position 3
                // reports 2. The listener must be set before the first tap, because it is called
                // without a null check.
                listener.onChange(!entity.isChecked(), position - 1);
            }
        });

    }

    public interface OnCheckedChangedListener {
        void onChange(boolean flag, int position);
    }
}
