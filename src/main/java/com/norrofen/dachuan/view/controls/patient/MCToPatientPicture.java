/*
 * Binds the row for a picture the signed-in user sent to the patient, claiming items whose data
 * type is 210. convert switches between the picture bubble and a recall notice by status and loads
 * the user's avatar and the picture itself with Glide. Taps and long presses on the picture go to
 * the listeners passed to the constructor. The message body serves both as the image source and as
 * the value handed to the tap listener.
 */
package com.norrofen.dachuan.view.controls.patient;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.msg.PatientChatMsgEntity;
import com.norrofen.dachuan.view.listener.IChatPictureClickListener;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 发送给病人的消息--图片消息
 */
public class MCToPatientPicture implements ItemViewDelegate<ComponentPatientModel> {
    private Context mContext;
    private IChatPictureClickListener pictureClickListener;
    /**
     * The long-press callback type is declared in MCToPatientText.
     */
    private MCToPatientText.ToPatientLongClickListener longClickListener;

    public MCToPatientPicture(Context mContext,
                              IChatPictureClickListener pictureClickListener,
                              MCToPatientText.ToPatientLongClickListener longClickListener) {
        this.mContext = mContext;
        this.pictureClickListener = pictureClickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.to_patient_picture_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        return item.getDataType() == 210;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        ImageView icon = holder.getView(R.id.item_icon);
        ImageView content = holder.getView(R.id.item_picture);
        TextView action = holder.getView(R.id.item_action_tv);

        // A zero create time hides the time view; its text is still filled a few steps below.
        if (entity.getCreateTime()!=0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        // Status 2 marks a recalled picture: the avatar and picture are hidden and the notice
        // shows, though both images are still loaded below.
        if (entity.getStatus() == 2){
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
        }else {
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
        }
        time.setText(XDate.parseTime( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));

        //头像
        Glide.with(mContext)
                .load(UserData.getInstance(mContext).getUserIcon())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(
                        new RoundedCornersTransformation(XSize.dp2Px(mContext, 5),
                                0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);

        // The body is passed straight to Glide as its model, for example a URL string. A plain
        // color placeholder fills the box until the image arrives.
        Glide.with(mContext)
                .load(entity.getMsgContent())
                .apply(new RequestOptions().placeholder(R.color.m_placeholder_color))
                .into(content);

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the same body string used as the image source, not the
                // position.
                pictureClickListener.onClick(entity.getMsgContent());
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // This reports type 310, not the 210 this delegate matches, so the receiver must
                // key on 310. Returning true consumes the press, so lifting the finger
                // does not run the click handler above.
                longClickListener.onLongClick(position, 310, content);
                return true;
            }
        });
    }
}
