/*
 * Renders chat items of data type 10 as a notice in car_doctor_center_msg_item. The time stamp
 * appears only after a gap of more than ten minutes from the previous message. The text says the
 * user has connected with the famous doctor (名医) named in mLineDoctorInfo.
 */
package com.norrofen.dachuan.view.controls.doctor;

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
 * 呼叫成功
 */

public class MCCenterCallSuccess implements ItemViewDelegate<ComponentDoctorModel> {
    /**
     * Set once by the constructor and read on every bind, so it must be non-null before rows are
     * shown.
     */
    private CarDoctorInfoEntity mLineDoctorInfo;

    public MCCenterCallSuccess(CarDoctorInfoEntity lineDoctorInfo) {
        this.mLineDoctorInfo = lineDoctorInfo;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.car_doctor_center_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentDoctorModel item, int position) {
        return item.getDataType() == 10;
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
            // The test is strict. A create time of 1,000,000 and a last time of 300,000 differ by
            // 700,000, so the time shows; a gap of exactly 600,000 hides it.
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The long is boxed and formatted as milliseconds into yyyy-MM-dd HH:mm:ss, and
        // XDate.parseTime turns that into the label text. The text is set even when the label is
        // hidden.
        time.setText(XDate.parseTime(format.format(entity.getCreateTime())));
        content.setText("您已成功连线"+mLineDoctorInfo.getDoctorName()+"名医");
    }
}
