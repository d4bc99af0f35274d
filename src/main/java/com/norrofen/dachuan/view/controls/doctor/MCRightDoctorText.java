/*
 * Binds plain-text chat rows of data type 110. The message body goes into a text view inside a
 * bubble, beside the avatar from UserData and under a timestamp shown only after a ten-minute gap.
 * The nested RightLongClickListener is the long-press callback shared with the picture and voice
 * delegates. Each passes its own type code (110, 210, 310) together with the position and the
 * pressed view.
 */
package com.norrofen.dachuan.view.controls.doctor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 医生端，文字
 * to_doctor_text_msg_item
 */
public class MCRightDoctorText implements ItemViewDelegate<ComponentDoctorModel> {
    private Context mContext;
    private RightLongClickListener longClickListener;

    /**
     * The long-click listener must be non-null, as convert attaches a handler that calls it
     * unconditionally.
     */
    public MCRightDoctorText(Context mContext, RightLongClickListener longClickListener) {
        this.mContext = mContext;
        this.longClickListener = longClickListener;
    }

    public int getItemViewLayoutId() {
        return R.layout.to_doctor_text_msg_item;
    }

    public boolean isForViewType(ComponentDoctorModel item, int position) {
        return item.getDataType() == 110 ;
    }

    public void convert(RViewHolder holder, ComponentDoctorModel componentPatientModel, final int position) {

        final DoctorChatMsgEntity entity = componentPatientModel.getControl();
        //发送时间
        TextView time = (TextView) holder.getView(R.id.item_time);
        //发送者头像
        ImageView icon = (ImageView) holder.getView(R.id.item_icon);
        //内容
        TextView content = (TextView)holder.getView(R.id.item_context_tv);
        final LinearLayout contentLayout = (LinearLayout) holder.getView(R.id.item_context_layout);
        TextView action = (TextView) holder.getView(R.id.item_action_tv);//取消、结束

        long msgTime = entity.getCreateTime();
        long firstMsgTime = entity.getLastTime();

        // A gap of 15 minutes between createTime and lastTime shows the time; 10 minutes exactly
        // hides it.
        if (msgTime - firstMsgTime > 1000 * 60 * 10) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        // Status 2 hides the whole bubble layout, not just the text, together with the avatar.
        // Both branches set all three views so recycled rows reset correctly.
        if (entity.getStatus()==2){
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }else{
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time.setText(XDate.parseTime(sdf.format(entity.getCreateTime())));
        content.setText(entity.getMsgContent());

        //显示头像
        Glide.with(mContext)
                .load(UserData.getInstance(mContext).getUserIcon())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext,5.0f), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);

        // The handler sits on the bubble layout, and that layout, not the text view, is what the
        // callback receives. Returning true consumes the press.
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(position,110, contentLayout);
                return true;
            }
        });

    }

    /**
     * Long-press callback for these rows: type tells the handler which delegate fired, 110 here,
     * 210 from MCRightDoctorPicture and 310 from MCRightDoctorVoice.
     */
    public interface RightLongClickListener{
        void onLongClick(int position, int type, View view);
    }
}
