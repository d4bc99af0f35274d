/*
 * Binds waiting consultation entries to rows. Each row has a patient summary line, a symptom line
 * and a status button whose label and background depend on the revisit flag.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.car.CallWaitReceiveEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class CanReceiveAdapter extends RCommandAdapter<CallWaitReceiveEntity> {
    private OnButtonClickListener listener;


    public CanReceiveAdapter(Context context, List<CallWaitReceiveEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, CallWaitReceiveEntity entity, final int position) {
        TextView info = holder.getView(R.id.item_patient);
        TextView zheng = holder.getView(R.id.item_zhengzhaung);
        TextView button = holder.getView(R.id.item_status_tv);
        // Sex code 0 picks the first label and any other value picks the second; age and city
        // follow with fixed spacing.
        info.setText("患者:" + entity.getPatientName() + "   " +
                (entity.getPatientSex() == 0 ? "男" : "女") + "   " +
                entity.getPatientAge() + "岁  " + entity.getCallDoctorCity());
        zheng.setText("症状:" + entity.getPatientDescribe());
        // isRevisit 0 selects the first label with the green background; any other value selects
        // the second label with the yellow one.
        button.setText(entity.getIsRevisit() == 0 ? "接诊" : "复诊");
        button.setBackgroundResource(entity.getIsRevisit() == 0 ? R.drawable.receive_green_bg : R.drawable.receive_yellow_bg);

    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }


    public interface OnButtonClickListener {
        void onClick(int position);
    }
}
