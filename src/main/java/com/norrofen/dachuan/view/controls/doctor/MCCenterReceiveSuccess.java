/*
 * Renders chat items of data type 15 in car_doctor_center_msg_item as a notice that the user
 * connected with a doctor. The time stamp shows only after more than ten minutes since the
 * previous message. The sentence reads 您已成功连线X医生 (you connected with doctor X), with X taken from
 * mLineDoctorInfo.
 */
package com.norrofen.dachuan.view.controls.doctor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

/**
 * 成功连线医生
 */

public class MCCenterReceiveSuccess implements ItemViewDelegate<ComponentDoctorModel> {
    private Context mContext;
    /**
     * Set by the constructor and read on every bind, so it must be non-null.
     */
    private CarDoctorInfoEntity mLineDoctorInfo;

    public MCCenterReceiveSuccess(Context context, CarDoctorInfoEntity lineDoctorInfo) {
        this.mContext = context;
        this.mLineDoctorInfo = lineDoctorInfo;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.car_doctor_center_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentDoctorModel item, int position) {
        // Only the data type decides; position is ignored.
        return item.getDataType() == 15;
    }

    @Override
    public void convert(RViewHolder holder, ComponentDoctorModel componentDoctorModel, int position) {
        DoctorChatMsgEntity entity = componentDoctorModel.getControl();
        TextView time = (TextView) holder.getView(R.id.item_time);
        TextView content = (TextView) holder.getView(R.id.item_context_tv);
        long sMsgTime = entity.getCreateTime();
        long lastMsgTime = entity.getLastTime();
        // 与上条消息间隔超过10分钟时显示时间
        if (sMsgTime - lastMsgTime > 600000L) {
            // For example, a create time of 1,000,000 and a last time of 300,000 leave a gap of
            // 700,000, so the time shows; exactly 600,000 hides it.
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The time text is filled even when hidden. The long is formatted as milliseconds into
        // yyyy-MM-dd HH:mm:ss, then passed through XDate.parseTime.
        time.setText(XDate.parseTime(format.format(entity.getCreateTime())));
        content.setText("您已成功连线"+mLineDoctorInfo.getDoctorName()+"医生");
    }
}
