/*
 * Binds the chat row for a thanks note from the patient. The delegate claims items whose data type
 * is 8, shows the creation time only when it is nonzero, and writes a sentence made from the
 * patient's name. The patient detail given to the constructor is reused for every row this
 * delegate binds.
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
 * 来自病人的消息--感谢消息
 */
public class MCFromPatientThanks implements ItemViewDelegate<ComponentPatientModel> {
    private Context mContext;
    private PatientDetailEntity patientDetail;

    public MCFromPatientThanks(Context mContext,
                               PatientDetailEntity patientDetail) {
        this.mContext = mContext;
        this.patientDetail = patientDetail;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_patient_thanks_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        return item.getDataType() == 8;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        // The cast holds only if every type-8 item carries a PatientChatMsgEntity; any other
        // control throws ClassCastException here.
        PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        TextView content = holder.getView(R.id.item_context_tv);

        if (entity.getCreateTime()!=0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        // DateFormat.format accepts a Number as epoch milliseconds, so the long create time is
        // rendered in the device time zone before XDate.parseTime reworks the string. This runs
        // even when the time view was hidden above.
        time.setText(XDate.parseTime( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));

        content.setText(patientDetail.getName()+"给了你一个答谢");
    }
}
