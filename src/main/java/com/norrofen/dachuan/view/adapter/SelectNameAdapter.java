/*
 * Shows each patient's name in a selectable list. The name is written into the view with id
 * item_phone, the same id the phone list uses.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.library.widget.adapter.XCommonAdapter;
import com.norrofen.library.widget.adapter.XViewHolder;

import java.util.List;

/**
 * 选择姓名adapter
 */
public class SelectNameAdapter extends XCommonAdapter<PatientListEntity> {

    public SelectNameAdapter(Context context, List<PatientListEntity> list, int layoutID) {
        super(context, list, layoutID);
    }

    @Override
    public void initView(XViewHolder holder, PatientListEntity item, int position) {
        // Only the name is bound; the position is not used.
        holder.setTextViewValue(R.id.item_phone, item.getName());
    }

}
