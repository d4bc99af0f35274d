/*
 * Shows each patient's phone number in a selectable list, using the same item_phone view id as the
 * name list.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.library.widget.adapter.XCommonAdapter;
import com.norrofen.library.widget.adapter.XViewHolder;

import java.util.List;

/**
 * 选择手机号adapter
 */
public class SelectPhoneAdapter extends XCommonAdapter<PatientListEntity> {

    public SelectPhoneAdapter(Context context, List<PatientListEntity> list, int layoutID) {
        super(context, list, layoutID);
    }

    @Override
    public void initView(XViewHolder holder, PatientListEntity item, int position) {
        // Only the phone number is bound; the position is not used.
        holder.setTextViewValue(R.id.item_phone, item.getTel());
    }

}
