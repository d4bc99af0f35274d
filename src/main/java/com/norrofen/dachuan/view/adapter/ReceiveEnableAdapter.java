/*
 * Lists calls waiting to be received, one row per entry. Each row shows the patient's name, sex,
 * age and symptom text, plus a button whose label and background come from isRevisit.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.car.CallWaitReceiveEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class ReceiveEnableAdapter extends RCommandAdapter<CallWaitReceiveEntity> {

    public ReceiveEnableAdapter(Context context, List<CallWaitReceiveEntity> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, CallWaitReceiveEntity entity,final int position) {
        TextView info=holder.getView(R.id.item_patient);
        TextView zheng=holder.getView(R.id.item_zhengzhaung);
        Button button=holder.getView(R.id.item_status_tv);
        // patientSex 0 shows 男 and any other value shows 女. For example, name X, sex 1 and age 30
        // give "患者:X   女   30岁".
        info.setText("患者:"+entity.getPatientName()+"   "+(entity.getPatientSex()==0?"男":"女")+"   "+entity.getPatientAge()+"岁");
        zheng.setText("症状:"+entity.getPatientDescribe());
        // isRevisit 0 gives the 接诊 label on the green background; any other value gives 复诊 on the
        // yellow one.
        button.setText(entity.getIsRevisit()==0?"接诊":"复诊");
        button.setBackgroundResource(entity.getIsRevisit()==0?R.drawable.receive_green_bg:R.drawable.receive_yellow_bg);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
