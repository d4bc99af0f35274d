/*
 * Renders chat items of data type 6 in car_doctor_center_msg_item as a notice that the patient
 * paid a prescription order. The time stamp appears only when the gap from the previous message
 * exceeds ten minutes. UserData chooses the wording: a user with isFamous sees that the patient
 * completed payment for this prescription. Others see that the patient paid the order for the
 * diagnosis and prescription of the doctor in mLineDoctorInfo.
 */
package com.norrofen.dachuan.view.controls.doctor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

/**
 * 患者支付开方订单
 */

public class MCCenterPatientPay implements ItemViewDelegate<ComponentDoctorModel> {
    private Context mContext;
    private CarDoctorInfoEntity mLineDoctorInfo;

    public MCCenterPatientPay(Context context, CarDoctorInfoEntity lineDoctorInfo) {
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
        return item.getDataType() == 6;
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
            // A gap of 700,000 ms shows the time, while exactly 600,000 leaves it hidden.
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The long creation time is formatted as milliseconds into yyyy-MM-dd HH:mm:ss before
        // XDate.parseTime.
        time.setText(XDate.parseTime(format.format(entity.getCreateTime())));
        // UserData is looked up through the stored Context on every bind.
        if (UserData.getInstance(mContext).isFamous()) {
            content.setText("患者已完成此次开方的订单支付");
        } else {
            // Only this branch reads mLineDoctorInfo, so it must be non-null for users without
            // isFamous.
            content.setText("患者已支付"+ mLineDoctorInfo.getDoctorName() +"医生的诊断开方订单");
        }
    }
}
