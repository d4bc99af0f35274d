/*
 * Lists received orders, showing the patient name in bold, sex and age, an exclusive badge, the
 * description and the creation time. A tap on the detail view sends the bound position minus one
 * to the listener, if one is set. No other view in the row reacts to clicks.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.VivsOrder;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class VivsOrderReceiveAdapter extends RCommandAdapter<VivsOrder> {

    private OnActionListener listener;

    public VivsOrderReceiveAdapter(Context context, List<VivsOrder> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, VivsOrder entity, final int position) {
        TextView nameTv = (TextView) holder.getView(R.id.item_name_tv);
        nameTv.getPaint().setFakeBoldText(true);
        TextView ageTv = (TextView) holder.getView(R.id.item_gender_age_tv);
        TextView pingtaiTv = (TextView) holder.getView(R.id.item_pingtai_tv);
        TextView biangzhengTitleTv = (TextView) holder.getView(R.id.item_bingzheng_title);
        TextView biangzhengTv = (TextView) holder.getView(R.id.item_bingzheng_value);
        TextView timeTv = (TextView) holder.getView(R.id.item_time_value);
        TextView detailTv = (TextView) holder.getView(R.id.item_detail_value);

        nameTv.setText(entity.getPatientName());
        // Sex 0 shows 男 and any other value shows 女, so sex 1 with age 30 gives "女/30岁".
        ageTv.setText((entity.getSex() == 0 ? "男" : "女") + "/" + entity.getAge() + "岁");
        // The badge shows only when isExclusive is 1; GONE removes its space from the layout in
        // every other case.
        pingtaiTv.setVisibility(entity.getIsExclusive() == 1 ? View.VISIBLE : View.GONE);
        biangzhengTv.setText(entity.getDescription());
        timeTv.setText(entity.getCreateTime());

        detailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set; otherwise the row index is the bound
                // position minus one, so position 1 is reported as 0.
                if (listener != null)
                    listener.onAction(position - 1);
            }
        });

    }

    public void setActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        void onAction(int position);
    }

}
