/*
 * Binds a picture message from the doctor, for models with data type code 200. convert decides
 * whether a time label appears, and when the message status is 2 it swaps the avatar and picture
 * for a recall notice. It also loads both the doctor avatar and the picture with Glide. The
 * message content serves as the image source and is passed unchanged to the picture click
 * listener. A long press goes to the LeftLongClickListener declared in MCLeftDoctorText, tagged
 * with 200, so a shared handler can tell it apart from text rows (100) and voice rows (300).
 */
package com.norrofen.dachuan.view.controls.doctor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.dachuan.view.listener.IChatPictureClickListener;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MCLeftDoctorPicture implements ItemViewDelegate<ComponentDoctorModel> {
    private Context mContext;
    private CarDoctorInfoEntity mLineDoctorInfo;
    private IChatPictureClickListener pictureClickListener;
    /**
     * Long-press callback type shared with the text and voice delegates, each of which reports its
     * own type code.
     */
    private MCLeftDoctorText.LeftLongClickListener longClickListener;
    public MCLeftDoctorPicture(Context context, CarDoctorInfoEntity doctorInfoEntity,
                              IChatPictureClickListener pictureClickListener,
                              MCLeftDoctorText.LeftLongClickListener longClickListener){
        this.mContext=context;
        this.mLineDoctorInfo=doctorInfoEntity;
        this.pictureClickListener=pictureClickListener;
        this.longClickListener=longClickListener;
    }
    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_doctor_picture_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentDoctorModel item, int position) {
        return item.getDataType()==200;
    }

    @Override
    public void convert(RViewHolder holder, ComponentDoctorModel componentDoctorModel, final int position) {
        final DoctorChatMsgEntity entity=componentDoctorModel.getControl();
        TextView time=holder.getView(R.id.item_time);
        ImageView icon=holder.getView(R.id.item_icon);
        final ImageView content=holder.getView(R.id.item_picture);
        TextView action=holder.getView(R.id.item_action_tv);
        long time1=entity.getCreateTime();
        long time2=entity.getLastTime();
        // This applies the ten-minute rule used by every row here: the label shows only when
        // createTime minus lastTime is above 600000 ms.
        long distane=time1-time2;
        if(distane>1000*60*10){
            time.setVisibility(View.VISIBLE);
        }else{
            time.setVisibility(View.GONE);
        }
        // Status 2 leaves only the notice line visible; any other status shows the avatar and the
        // picture. All three views are set in every case, so a reused holder cannot keep a stale
        // mix.
        if(entity.getStatus()==2){
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
        }else{
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
        }
        // The notice is the doctor's name in quotes followed by 撤回了一条消息 (recalled a message). It
        // is built on every bind, whether or not it is visible.
        action.setText("\""+mLineDoctorInfo.getDoctorName()+"\""+"撤回了一条消息");
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));
        Glide.with(mContext)
                .load(mLineDoctorInfo.getDoctorPic())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);
        // The message content is the load source for the picture, and the m_placeholder_color fill
        // shows until it arrives. Unlike the avatar, no corner transform is applied.
        Glide.with(mContext)
                .load(entity.getMsgContent())
                .apply(new RequestOptions()
                        .placeholder(R.color.m_placeholder_color))
                .into(content);
        // A tap passes the same content string that was loaded, so the listener receives the
        // picture source and not the view.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureClickListener.onClick(entity.getMsgContent());
            }
        });
        // Returning true consumes the long press, so the tap listener on the same view does not
        // also fire. The view handed over is the picture itself.
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(position,200,content);
                return true;
            }
        });
    }
}
