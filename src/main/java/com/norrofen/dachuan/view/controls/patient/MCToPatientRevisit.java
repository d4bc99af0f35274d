/*
 * Item delegate that draws a chat row for a follow-up form sent to the patient; it is chosen for
 * items with data type 520 and reuses the inquiry-form layout.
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
 * 发送给病人的消息--随访单消息（与问诊单消息同一布局）
 */
public class MCToPatientRevisit implements ItemViewDelegate<ComponentPatientModel> {

    private Context mContext;
    /**
     * Supplies the patient name for the row text and is read on every bind, so it must stay
     * non-null while the delegate is in use.
     */
    private PatientDetailEntity detailEntity;

    public MCToPatientRevisit(Context mContext, PatientDetailEntity detailEntity) {
        this.mContext = mContext;
        this.detailEntity = detailEntity;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.to_patient_inquiry_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        return item.getDataType() == 520;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        // The item's control must be a PatientChatMsgEntity, or this cast throws. A create time of
        // 0 hides the time row.
        PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();

        TextView time = holder.getView(R.id.item_time);
        TextView context = holder.getView(R.id.item_context_tv);

        if (entity.getCreateTime() != 0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        // The millisecond timestamp is formatted as yyyy-MM-dd HH:mm:ss before XDate.parseTime
        // receives it.
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));
        context.setText("你给" + detailEntity.getName() + "发送了一份随访单");
    }
}
