/*
 * Renders chat items of data type 22 in car_doctor_center_msg_item as a notice that the 直通车
 * consultation has ended. The time stamp shows only after a gap of more than ten minutes from the
 * previous message. The isSelf flag decides whether the user or the doctor in mLineDoctorInfo is
 * named as ending it.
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
 * 结束直通车会诊
 */

public class MCCenterFinish implements ItemViewDelegate<ComponentDoctorModel> {
    private Context mContext;
    private CarDoctorInfoEntity mLineDoctorInfo;

    public MCCenterFinish(Context context, CarDoctorInfoEntity lineDoctorInfo) {
        this.mContext = context;
        this.mLineDoctorInfo = lineDoctorInfo;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.car_doctor_center_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentDoctorModel item, int position) {
        // Items of any other data type are left to other delegates.
        return item.getDataType() == 22;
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
            // For example, createTime 900,000 and lastTime 200,000 differ by 700,000, which is
            // above the limit, so the time shows.
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The millisecond createTime is formatted as yyyy-MM-dd HH:mm:ss, then XDate.parseTime
        // gives the label text. The text is set even when the label is hidden.
        time.setText(XDate.parseTime(format.format(entity.getCreateTime())));
        // Only isSelf == 1 gives 您已结束本次直通车会诊 (you ended this consultation). Any other value names
        // the doctor, which needs a non-null mLineDoctorInfo.
        if (entity.getIsSelf() == 1) {
            content.setText("您已结束本次直通车会诊");
        } else {
            content.setText(mLineDoctorInfo.getDoctorName() + "医生已结束本次直通车会诊");
        }
    }
}
