/*
 * Renders a chat row of data type 171 telling the reader that the dial feature was used to phone
 * the doctor. The adapter calls isForViewType to choose this delegate and inflates
 * getItemViewLayoutId. convert then fills the row. The doctor's name comes from the
 * CarDoctorInfoEntity given at construction, not from the message.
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
 * 拨号
 * to_doctor_bohao_msg_item
 */
public class MCRightDoctorBohao implements ItemViewDelegate<ComponentDoctorModel> {

    private Context mContext;
    private CarDoctorInfoEntity mLineDoctorInfo;

    /**
     * The doctor info is held for the life of the delegate, so every row it binds names the same
     * doctor.
     */
    public MCRightDoctorBohao(Context mContext, CarDoctorInfoEntity mLineDoctorInfo) {
        this.mContext = mContext;
        this.mLineDoctorInfo = mLineDoctorInfo;
    }

    public int getItemViewLayoutId() {
        return R.layout.to_doctor_bohao_msg_item;
    }

    public boolean isForViewType(ComponentDoctorModel item, int position) {
        return item.getDataType() == 171 ;
    }

    public void convert(RViewHolder holder, ComponentDoctorModel componentPatientModel, int position) {

        final DoctorChatMsgEntity entity = componentPatientModel.getControl();
        //发送时间
        TextView time = (TextView) holder.getView(R.id.item_time);
        //内容
        TextView content = (TextView)holder.getView(R.id.item_context_tv);

        long msgTime = entity.getCreateTime();
        long firstMsgTime = entity.getLastTime();

        // The timestamp shows only when this message was created more than 600000 ms (10 minutes)
        // after getLastTime. A gap of 700000 ms shows it; a gap of exactly 600000 ms hides it.
        if (msgTime - firstMsgTime > 1000 * 60 * 10) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        // format accepts the long millisecond value as a Number and renders it as a date string,
        // which is then passed through XDate.parseTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time.setText(XDate.parseTime(sdf.format(entity.getCreateTime())));
        //跟医生沟通
        content.setText("使用拨号问诊功能与"+mLineDoctorInfo.getDoctorName()+"医生电话沟通");

    }
}
