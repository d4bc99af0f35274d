/*
 * Binds each PrescriptionEntity to a row by writing its name into the title view and its content
 * into the body view through the holder's setText helper, with no click handling.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.PrescriptionEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class ClassicAdapter extends RCommandAdapter<PrescriptionEntity> {

    public ClassicAdapter(Context context, List<PrescriptionEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, PrescriptionEntity entity, int positon) {
        holder.setText(R.id.prescriptions_title, entity.getName());
        holder.setText(R.id.prescriptions_content, entity.getContent());
    }


}
