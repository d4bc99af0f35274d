/*
 * Binds the row noting that the user sent the patient a specialist registration fee notice,
 * claiming items whose data type is 15. It shows the create time when nonzero and builds the
 * sentence from the patient name held since construction. The row has no avatar and no listeners.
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
 * 发送给病人的消息--挂号费消息
 */
public class MCToPatientGuaHaoMoney implements ItemViewDelegate<ComponentPatientModel> {
    private Context mContext;
    private PatientDetailEntity patientDetail;

    public MCToPatientGuaHaoMoney(Context mContext,
                                  PatientDetailEntity patientDetail) {
        this.mContext = mContext;
        this.patientDetail = patientDetail;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.to_patient_guahao_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        return item.getDataType() == 15;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        TextView context = holder.getView(R.id.item_context_tv);
        // Zero means no timestamp, so the time view is hidden; its text is still set on the next
        // step from the same value.
        if (entity.getCreateTime()!=0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        time.setText(XDate.parseTime( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));

        // The message body is not read. Only the patient name from the constructor varies the
        // text, so every fee row for one patient reads the same.
        context.setText("你给" + patientDetail.getName() + "发送了一份专家挂号费收费通知");
    }
}
