/*
 * Binds consultation history rows: the order number, a status derived from two entity fields, the
 * time, a patient summary, the symptoms and an animated unread badge.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.car.CallInfoEntity;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class CallHistoryAdapter extends RCommandAdapter<CallInfoEntity> {
    public CallHistoryAdapter(Context context, List<CallInfoEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, CallInfoEntity entity, int position) {
        TextView orderTv = holder.getView(R.id.item_order);
        TextView stateTv = holder.getView(R.id.item_state_tv);
        TextView timeTv = holder.getView(R.id.item_time);
        TextView patientTv = holder.getView(R.id.item_patient);
        TextView zhengzhaungTv = holder.getView(R.id.item_zhengzhaung);

        ImageView stateIcon = holder.getView(R.id.item_state_icon);
        ImageView badgeView = holder.getView(R.id.item_badge_view);

        orderTv.setText("单号:" + entity.getCallId());
        // The status is chosen in order. An empty isSquare gives the yellow "未开方" label (not yet
        // prescribed). A non-empty isSquare with an empty prescriptionid gives the yellow "未支付"
        // label (unpaid). Both present gives "已完成" (completed) in the description colour with the
        // plain arrow.
        if (XString.isEmpty(entity.getIsSquare())) {
            stateTv.setText("未开方");
            stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.yellow_color));
            stateIcon.setImageResource(R.mipmap.yellow_arrow_right);
        } else {
            if (XString.isEmpty(entity.getPrescriptionid())) {
                stateTv.setText("未支付");
                stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.yellow_color));
                stateIcon.setImageResource(R.mipmap.yellow_arrow_right);
            } else {
                stateTv.setText("已完成");
                stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                stateIcon.setImageResource(R.mipmap.right_arrow);
            }
        }
        // The GIF is loaded on every bind, even when the badge ends up hidden. The badge is shown
        // only when the unread count is greater than 0.
        Glide.with(mContext).asGif().load(R.mipmap.message_anim_img).into(badgeView);
        badgeView.setVisibility(entity.getUnRedCount() > 0 ? View.VISIBLE : View.GONE);
        timeTv.setText(entity.getCallTime());
        // A sex value of 0 gives "男" and any other value gives "女". For example, a 30-year-old
        // with sex 0 becomes "患者:name   男   30岁".
        patientTv.setText("患者:" + entity.getPatientName() + "   " + (entity.getPatientSex() == 0 ? "男" : "女") + "   " + entity.getPatientAge() + "岁");
        zhengzhaungTv.setText("症状:" + entity.getPatientDescribe());
    }
}
