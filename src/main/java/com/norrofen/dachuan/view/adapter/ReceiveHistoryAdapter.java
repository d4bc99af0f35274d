/*
 * Lists past calls, one row each, with the call number, time, patient name, symptom and a status
 * whose text, colour and arrow icon are derived from status, isRevisit, prescriptionid and
 * isSquare. An animated GIF badge is shown only while the call has unread messages. The
 * constructor also creates and styles a QBadgeView.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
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

import q.rorbin.badgeview.QBadgeView;

public class ReceiveHistoryAdapter extends RCommandAdapter<CallInfoEntity> {

    private QBadgeView msgBadgeView;

    public ReceiveHistoryAdapter(Context context, List<CallInfoEntity> data, int layoutId) {
        super(context, data, layoutId);
        msgBadgeView=new QBadgeView(mContext);
        msgBadgeView.setBadgeBackgroundColor(ContextCompat.getColor(mContext, R.color.message_unread_color));
        msgBadgeView.setBadgeTextSize(10, true);
        msgBadgeView.setBadgeGravity(Gravity.CENTER);
    }

    @Override
    protected void convert(RViewHolder holder, CallInfoEntity entity, final int position) {
        TextView order=holder.getView(R.id.item_order);
        TextView status=holder.getView(R.id.item_state_tv);
        TextView time=holder.getView(R.id.item_time);
        TextView patient=holder.getView(R.id.item_patient);
        TextView zhengZhuang=holder.getView(R.id.item_zhengzhaung);
        ImageView rightArrow=holder.getView(R.id.item_state_icon);
        ImageView badgeView = (ImageView) holder.getView(R.id.item_badge_view);
        order.setText("单号:"+entity.getCallId());
        // Status 1 always uses the green colour and arrow, and its label is picked by isRevisit.
        if (entity.getStatus()==1){//进行中
            if (entity.getIsRevisit()==0){
                status.setText("接诊中");
            }else {
                status.setText("复诊中");
            }
            status.setTextColor(ContextCompat.getColor(mContext,R.color.green_color));
            rightArrow.setImageResource(R.mipmap.green_arrow_right);

        }else if (entity.getStatus()==2){
            // The three checks for status 2 never overlap, so exactly one applies. Both fields
            // filled gives 已完成, only isSquare filled gives 未支付, and an empty isSquare gives 未开方
            // whatever prescriptionid holds.
            if (!XString.isEmpty(entity.getPrescriptionid()) && !XString.isEmpty(entity.getIsSquare())) {
                status.setText("已完成");
                status.setTextColor(ContextCompat.getColor(mContext,R.color.m_description_text_color));
                rightArrow.setImageResource(R.mipmap.right_arrow);
            }
            if (!XString.isEmpty(entity.getIsSquare()) && XString.isEmpty(entity.getPrescriptionid())){
                status.setText("未支付");
                status.setTextColor(ContextCompat.getColor(mContext,R.color.yellow_color));
                rightArrow.setImageResource(R.mipmap.yellow_arrow_right);
            }
            if (XString.isEmpty(entity.getIsSquare())){
                status.setText("未开方");
                status.setTextColor(ContextCompat.getColor(mContext,R.color.yellow_color));
                rightArrow.setImageResource(R.mipmap.yellow_arrow_right);
            }
        }
        // The GIF is loaded on every bind, and only its visibility changes with the unread count.
        Glide.with(mContext).asGif().load(R.mipmap.message_anim_img).into(badgeView);
        // getUnRedCount above 0 shows the badge; zero or a negative count hides it with GONE.
        badgeView.setVisibility(entity.getUnRedCount()>0? View.VISIBLE:View.GONE);
        time.setText(entity.getCallTime());
        patient.setText("患者:"+entity.getPatientName());
        zhengZhuang.setText("症状:"+entity.getPatientDescribe());
    }
}
