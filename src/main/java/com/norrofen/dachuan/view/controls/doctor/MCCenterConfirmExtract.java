/*
 * Renders chat items of data type 13 in car_doctor_center_msg_item as a prescription-confirmation
 * notice. The time stamp appears only when more than ten minutes have passed since the previous
 * message. The sentence depends on UserData. For a user with isFamous it says the doctor in
 * mLineDoctorInfo confirmed the suggested prescription; otherwise it says the user confirmed that
 * doctor's diagnosis and prescription.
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
 * 确认用药建议处方
 */

public class MCCenterConfirmExtract implements ItemViewDelegate<ComponentDoctorModel> {
    /**
     * Supplies the doctor name for both sentences. It is read on every bind and must be non-null.
     */
    private CarDoctorInfoEntity mLineDoctorInfo;
    private Context mContext;

    public MCCenterConfirmExtract(Context context, CarDoctorInfoEntity lineDoctorInfo) {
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
        return item.getDataType() == 13;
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
            // A gap of 600,001 ms shows the time, while exactly 600,000 hides it.
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A new SimpleDateFormat is built on each bind. It treats the long creation time as
        // milliseconds before XDate.parseTime produces the label.
        time.setText(XDate.parseTime(format.format(entity.getCreateTime())));
        // UserData.getInstance uses the Context kept from the constructor.
        if (UserData.getInstance(mContext).isFamous()) {
            content.setText(mLineDoctorInfo.getDoctorName() + "医生已确认您的用药建议处方");
        } else {
            content.setText("您已确认"+ mLineDoctorInfo.getDoctorName() +"医生的诊断开方");
        }

    }
}
