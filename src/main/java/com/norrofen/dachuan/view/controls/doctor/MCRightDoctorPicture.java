/*
 * Binds picture message rows of data type 210. The message body is an image source loaded by
 * Glide, shown under an optional timestamp and beside the avatar from UserData. A tap hands the
 * same source string to IChatPictureClickListener. A long press goes to the RightLongClickListener
 * declared in MCRightDoctorText, tagged with 210 so the shared handler can tell row kinds apart.
 * Status 2 collapses the row to the action text alone.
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
import com.norrofen.dachuan.view.listener.IChatPictureClickListener;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 医生发图片
 * to_doctor_picture_msg_item
 */
public class MCRightDoctorPicture  implements ItemViewDelegate<ComponentDoctorModel>{

    private Context mContext;
    private IChatPictureClickListener pictureClickListener;
    private MCRightDoctorText.RightLongClickListener longClickListener;

    /**
     * Both listeners are called from inside convert's view callbacks, so they must be non-null
     * whenever a row can be touched.
     */
    public MCRightDoctorPicture(Context mContext, IChatPictureClickListener pictureClickListener, MCRightDoctorText.RightLongClickListener longClickListener) {
        this.mContext = mContext;
        this.pictureClickListener = pictureClickListener;
        this.longClickListener = longClickListener;
    }

    public int getItemViewLayoutId() {
        return R.layout.to_doctor_picture_msg_item;
    }

    public boolean isForViewType(ComponentDoctorModel item, int position) {
        return item.getDataType() == 210 ;
    }

    public void convert(RViewHolder holder, ComponentDoctorModel componentPatientModel, final int position) {

        final DoctorChatMsgEntity entity = componentPatientModel.getControl();
        //发送时间
        TextView time = (TextView) holder.getView(R.id.item_time);
        //发送者头像
        ImageView icon = (ImageView) holder.getView(R.id.item_icon);
        //图片
        final ImageView content = (ImageView)holder.getView(R.id.item_picture);
        TextView action = (TextView) holder.getView(R.id.item_action_tv);//取消、结束

        long msgTime = entity.getCreateTime();
        long firstMsgTime = entity.getLastTime();

        // A gap over 600000 ms between createTime and lastTime shows the time; e.g. 3 minutes
        // hides it.
        if (msgTime - firstMsgTime > 1000 * 60 * 10) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        // Each branch sets all three views, so a recycled row never keeps the previous row's
        // visibility. Status 2 leaves only the action text; any other status shows the avatar and
        // picture instead.
        if (entity.getStatus()==2){
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
        }else{
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time.setText(XDate.parseTime(sdf.format(entity.getCreateTime())));
        //显示头像
        Glide.with(mContext)
                .load(UserData.getInstance(mContext).getUserIcon())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext,5.0f), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);
        //显示图片
        Glide.with(mContext)
                .load(entity.getMsgContent())
                .apply(new RequestOptions().placeholder(R.color.m_placeholder_color))
                .into(content);
        // The click hands over the raw message content, the same string Glide loaded above, rather
        // than the image view.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pictureClickListener.onClick(entity.getMsgContent());
            }
        });
        // Returning true consumes the long press, so Android does not also deliver the click. Type
        // code 210 and the image view go to the handler shared with text and voice rows.
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(position,210, content);
                return true;
            }
        });
    }
}
