/*
 * Binds a plain-text message from the doctor, for models with data type code 100. It also declares
 * LeftLongClickListener, the long-press callback that the picture and voice delegates reuse.
 * convert applies the ten-minute time label and replaces the avatar and bubble with a recall
 * notice when the status is 2. It then sets the text and loads the avatar. A long press on the
 * bubble reports the position, type 100 and the bubble view.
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
import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MCLeftDoctorText implements ItemViewDelegate<ComponentDoctorModel> {
    private Context mContext;
    private CarDoctorInfoEntity mLineDoctorInfo;
    /**
     * One listener instance can be handed to this, the picture and the voice delegates; the type
     * argument tells their presses apart.
     */
    private LeftLongClickListener longClickListener;
    public MCLeftDoctorText(Context context, CarDoctorInfoEntity doctorInfoEntity,
                              LeftLongClickListener longClickListener){
        this.mContext=context;
        this.mLineDoctorInfo=doctorInfoEntity;
        this.longClickListener=longClickListener;
    }
    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_doctor_text_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentDoctorModel item, int position) {
       return item.getDataType()==100;
    }

    @Override
    public void convert(RViewHolder holder, ComponentDoctorModel componentPatientModel, final int position) {
        final DoctorChatMsgEntity entity=componentPatientModel.getControl();
        TextView time=holder.getView(R.id.item_time);
        ImageView icon=holder.getView(R.id.item_icon);
        TextView content=holder.getView(R.id.item_context_tv);
        final LinearLayout contentLayout=holder.getView(R.id.item_context_layout);
        TextView action=holder.getView(R.id.item_action_tv);
        long time1=entity.getCreateTime();
        long time2=entity.getLastTime();
        // The label is visible only when createTime minus lastTime is more than 600000 ms. Exactly
        // ten minutes apart keeps it hidden.
        long distane=time1-time2;
        if(distane>1000*60*10){
            time.setVisibility(View.VISIBLE);
        }else{
            time.setVisibility(View.GONE);
        }
        // Status 2 shows only the recall notice, with the avatar and bubble gone; any other status
        // reverses this. Every view is set in both branches, so a reused holder shows the right
        // state.
        if(entity.getStatus()==2){
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }else{
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        action.setText("\""+mLineDoctorInfo.getDoctorName()+"\""+"撤回了一条消息");
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));
        // The content is shown as is, and it is set even while the bubble is hidden.
        content.setText(entity.getMsgContent());
        Glide.with(mContext)
                .load(mLineDoctorInfo.getDoctorPic())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);
        // The listener sits on the bubble layout rather than the text view, so a press anywhere on
        // the bubble counts. Returning true stops a following click from being delivered.
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(position, 100,contentLayout);
                return true;
            }
        });
    }

    /**
     * type is the data type code of the pressed row: 100 here, 200 from the picture row and 300
     * from the voice row. view is the view that was pressed.
     */
    public interface LeftLongClickListener{
        void onLongClick(int position, int type, View view);
    }
}
