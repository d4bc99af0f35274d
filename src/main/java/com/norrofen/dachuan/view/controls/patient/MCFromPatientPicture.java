/*
 * Binds picture messages sent by the patient, for chat items of data type 200. Each row shows a
 * timestamp, the patient's rounded avatar and a picture loaded from the message content. When the
 * message status is 2, the avatar and picture are hidden and a recall notice naming the patient is
 * shown instead. A tap passes the picture source to the picture click listener. A long press
 * reports the row to the long-click listener type declared in MCFromPatientText, tagged with 200
 * so the receiver can tell picture rows from text rows.
 */
package com.norrofen.dachuan.view.controls.patient;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.msg.PatientChatMsgEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.listener.IChatPictureClickListener;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 患者图片【Picture】
 */
public class MCFromPatientPicture implements ItemViewDelegate<ComponentPatientModel> {

    private Context mContext;
    private PatientDetailEntity patientDetail;
    //图片点击监听接口
    private IChatPictureClickListener pictureClickListener;
    /**
     * Uses the same interface as MCFromPatientText; the datatype argument tells the receiver which
     * delegate the press came from.
     */
    private MCFromPatientText.FromPatientLongClickListener longClickListener;

    public MCFromPatientPicture(Context mContext, PatientDetailEntity patientDetail, IChatPictureClickListener pictureClickListener, MCFromPatientText.FromPatientLongClickListener longClickListener) {
        this.mContext = mContext;
        this.patientDetail = patientDetail;
        this.pictureClickListener = pictureClickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_patient_picture_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        // Selected only for data type 200.
        return item.getDataType() == 200;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        // Declared final so the click and long-click listeners can capture the entity that belongs
        // to this bind.
        final PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();

        TextView time = holder.getView(R.id.item_time);
        ImageView icon = holder.getView(R.id.item_icon);
        ImageView content = holder.getView(R.id.item_picture);
        TextView action = holder.getView(R.id.item_action_tv);

        // Visibility of the time row depends only on whether the create time is non-zero, and this
        // holds in both the recalled and normal states.
        if (entity.getCreateTime() != 0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }

        //状态2：消息已撤回
        if (entity.getStatus() == 2) {
            // In the recalled state only the notice stays, together with the time row when a
            // create time exists.
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
        } else {
            // Any other status shows the avatar and picture again. This matters because a recycled
            // row may last have shown a recalled message.
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
        }

        // Set on every bind but visible only in the recalled state; it wraps the patient name in
        // double quotes before the recall wording.
        action.setText("\"" + patientDetail.getName() + "\"" + "撤回了一条消息");
        // Formats the millisecond create time as yyyy-MM-dd HH:mm:ss in the default time zone
        // before passing it to XDate.parseTime.
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));

        // Uses a corner radius of XSize.dp2Px(mContext, 5) with zero margin on all corners, and
        // applies it only to the avatar.
        RequestOptions roundOptions = new RequestOptions().transform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL));
        Glide.with(mContext)
                .load(patientDetail.getUserPic())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(roundOptions)
                .into(icon);

        // The message content serves as the image source. The picture gets no rounding and shows
        // the m_placeholder_color placeholder while loading.
        Glide.with(mContext)
                .load(entity.getMsgContent())
                .apply(new RequestOptions().placeholder(R.color.m_placeholder_color))
                .into(content);
        // The listeners are reattached on every bind, so a recycled view reports the content of
        // the entity it currently shows.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureClickListener.onClick(entity.getMsgContent());
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reports the bound position, the fixed type 200 and the picture view itself as
                // the event view.
                longClickListener.onLongClick(position, 200, content);
                // Returning true consumes the long press, so the click listener on this view does
                // not fire when the finger lifts.
                return true;
            }
        });
    }
}
