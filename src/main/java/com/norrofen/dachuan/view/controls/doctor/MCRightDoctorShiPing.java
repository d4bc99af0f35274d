/*
 * Binds call-result rows of data type 2001: an optional timestamp, the avatar from UserData, and
 * one line of text derived from the message body. The body is either a negative code string or a
 * string shown as the chat duration. convert attaches no listeners, so nothing here reacts to
 * touch.
 */
package com.norrofen.dachuan.view.controls.doctor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 医生视频沟通 to_doctor_shipin_msg_item
 */
public class MCRightDoctorShiPing implements ItemViewDelegate<ComponentDoctorModel> {

    private Context mContext;

    /**
     * Only the context is kept; it serves Glide and UserData lookups.
     */
    public MCRightDoctorShiPing(Context mContext) {
        this.mContext = mContext;
    }

    public int getItemViewLayoutId() {
        return R.layout.to_doctor_shipin_msg_item;
    }

    public boolean isForViewType(ComponentDoctorModel item, int position) {
        return item.getDataType() == 2001 ;
    }

    public void convert(RViewHolder holder, ComponentDoctorModel componentPatientModel, int position) {

        final DoctorChatMsgEntity entity = componentPatientModel.getControl();
        //发送时间
        TextView time = (TextView) holder.getView(R.id.item_time);
        //发送者头像
        ImageView icon = (ImageView) holder.getView(R.id.item_icon);
        //通话结果
        TextView content = (TextView)holder.getView(R.id.item_context_tv);


        long msgTime = entity.getCreateTime();
        long firstMsgTime = entity.getLastTime();

        // The time appears only after a gap of more than 10 minutes; a message 2 minutes after
        // lastTime hides it.
        if (msgTime - firstMsgTime > 1000 * 60 * 10) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time.setText(XDate.parseTime(sdf.format(entity.getCreateTime())));
        // Matching is by exact string. "-1" shows cancelled, "-2" no answer and "-3" declined.
        // Anything else is appended raw: "05:12" becomes "聊天时长 05:12", and even "-4" becomes "聊天时长
        // -4". The body must not be null, since equals is called on it.
        String reasion = entity.getMsgContent();
        if (reasion.equals("-1")){
            content.setText("已取消");
        }else if (reasion.equals("-2")){
            content.setText("对方无应答");
        }else if (reasion.equals("-3")){
            content.setText("对方已拒绝");
        }else{
            content.setText("聊天时长 "+reasion);
        }
        //显示头像
        Glide.with(mContext)
                .load(UserData.getInstance(mContext).getUserIcon())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext,5.0f), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);

    }
}
