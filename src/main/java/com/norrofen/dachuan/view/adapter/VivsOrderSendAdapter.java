/*
 * Binds each VivsOrder to a list row. It fills the patient name, sex and age, an exclusivity
 * badge, the creation time and an optional description, and picks the status and action labels by
 * whether a follow-up date is set. Taps on the action label go to the single OnActionListener
 * registered through setActionListener: code 1 when a follow-up date exists and 2 otherwise.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.VivsOrder;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class VivsOrderSendAdapter extends RCommandAdapter<VivsOrder> {

    /**
     * Null until setActionListener is called; taps are ignored while it is null.
     */
    private OnActionListener listener;

    public VivsOrderSendAdapter(Context context, List<VivsOrder> list, int layoutID) {
        super(context, list, layoutID);
    }

    @Override
    protected void convert(RViewHolder holder, final VivsOrder entity, final int position) {
        final TextView nameTv = (TextView) holder.getView(R.id.item_name_tv);
        nameTv.getPaint().setFakeBoldText(true);
        TextView ageTv = (TextView) holder.getView(R.id.item_gender_age_tv);
        TextView pingTaiTv = (TextView) holder.getView(R.id.item_pingtai_tv);
        TextView statusTv = (TextView) holder.getView(R.id.item_status);
        TextView descTv = (TextView) holder.getView(R.id.item_bingzheng_value);
        TextView timeTv = (TextView) holder.getView(R.id.item_time_value);
        TextView detailTv = (TextView) holder.getView(R.id.item_detail_value);
        TextView descTitleTv = (TextView) holder.getView(R.id.item_bingzheng_title);
        // Rows are reused, so both branches set visibility. A prescriptId of 0 hides the
        // description title and its value.
        if (entity.getPrescriptId() == 0) {
            descTitleTv.setVisibility(View.GONE);
            descTv.setVisibility(View.GONE);
        } else {
            descTitleTv.setVisibility(View.VISIBLE);
            descTv.setVisibility(View.VISIBLE);
            descTv.setText(entity.getDescription());
        }
        nameTv.setText(entity.getPatientName());
        // Sex 0 shows 男 (male) and any other value shows 女 (female), so sex 1 with age 35 gives
        // 女/35岁.
        ageTv.setText((entity.getSex() == 0 ? "男" : "女") + "/" + entity.getAge() + "岁");
        // Only an isExclusive value of exactly 1 shows the badge.
        pingTaiTv.setVisibility(entity.getIsExclusive() == 1 ? View.VISIBLE : View.GONE);
        timeTv.setText(entity.getCreateTime());
        // A non-empty follow-up date gives 待发送 (to send) and 取消随访 (cancel follow-up) with the
        // highlight time colour. Otherwise the row shows 待回复 (awaiting reply) and 再次发送 (send
        // again) in the normal colour.
        if (!XString.isEmpty(entity.getFollowUpDate())) {
            statusTv.setText("待发送");
            detailTv.setText("取消随访");
            timeTv.setTextColor(ContextCompat.getColor(mContext, R.color.inquuiry_order_status_color));
        } else {
            statusTv.setText("待回复");
            detailTv.setText("再次发送");
            timeTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
        }
        detailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow-up date is checked again at tap time, on the entity captured for this
                // row.
                if (listener != null) {
                    if (!XString.isEmpty(entity.getFollowUpDate())) {
                        // The listener gets the position minus one, so row 3 is reported as 2.
                        listener.onAction(1, position - 1);
                    } else {
                        listener.onAction(2, position - 1);
                    }
                }
            }
        });
    }

    public void setActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        void onAction(int actionCode, int position);
    }
}
