/*
 * Binds payment notices for inquiries started by patients, for chat items of data type 22. Unlike
 * the other payment rows, the sentence shown is the message content itself, taken verbatim, not
 * one built from the patient name. The row uses the car_doctor_center_msg_item layout, which it
 * shares with MCFromPatientPay.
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
 * 患者发起问诊支付【PayInquiry】
 */
public class MCFromPatientPayInquiry implements ItemViewDelegate<ComponentPatientModel> {

    private Context mContext;
    private PatientDetailEntity patientDetail;

    public MCFromPatientPayInquiry(Context mContext, PatientDetailEntity patientDetail) {
        this.mContext = mContext;
        this.patientDetail = patientDetail;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.car_doctor_center_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        // Chosen only when the data type is exactly 22.
        return item.getDataType() == 22;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        // The control must be a PatientChatMsgEntity for this cast to succeed; otherwise
        // ClassCastException is thrown.
        final PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        TextView content = holder.getView(R.id.item_context_tv);

        // A zero create time hides the time row. The following setText still runs either way.
        if (entity.getCreateTime() != 0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));

        // Shows the message content as sent, so an empty content leaves the row text blank.
        content.setText(entity.getMsgContent());
    }
}
