/*
 * Binds registration-fee payment notices in the patient chat list. Items of data type 16 get the
 * from_patient_guahao_msg_item layout, a timestamp and a fixed sentence saying the patient
 * completed the expert registration fee payment. The patient name is taken from the detail given
 * at construction rather than from the message itself.
 */
package com.norrofen.dachuan.view.controls.patient;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.msg.PatientChatMsgEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

/**
 * 患者挂号费【PayGuaHao】
 */
public class MCFromPatientGuaHaoMoney implements ItemViewDelegate<ComponentPatientModel> {

    private Context mContext;
    private PatientDetailEntity patientDetail;

    public MCFromPatientGuaHaoMoney(Context mContext, PatientDetailEntity patientDetail) {
        this.mContext = mContext;
        this.patientDetail = patientDetail;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_patient_guahao_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        // Only data type 16 selects this delegate; position plays no part.
        return item.getDataType() == 16;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        // The control of a type 16 item must be a PatientChatMsgEntity, or this cast fails with
        // ClassCastException.
        final PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        TextView content = holder.getView(R.id.item_context_tv);

        // A create time of 0 hides the time row. The formatted text is still set below in both
        // branches.
        if (entity.getCreateTime() != 0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        // The create time is treated as epoch milliseconds and formatted in the device's default
        // time zone before being passed to XDate.parseTime.
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));

        content.setText(patientDetail.getName() + "完成了专家挂号费支付");
    }
}
