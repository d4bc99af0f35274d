/*
 * Binds each medicine factory entry to a row showing its picture, loaded by Glide from the
 * entity's picture URL, and its name; no click handling is set here.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class ChoiceMedicineFactoryAdapter extends RCommandAdapter<MedicineFactoryEntity> {

    public ChoiceMedicineFactoryAdapter(Context context, List<MedicineFactoryEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, MedicineFactoryEntity item, final int position) {
        ImageView picture = holder.getView(R.id.item_icon);
        TextView name = holder.getView(R.id.item_name);
        // Glide replaces any earlier request into the same ImageView, so a recycled row stops
        // showing the previous factory's picture once this load takes over.
        Glide.with(mContext)
                .load(item.getFactoryPic())
                .into(picture);
        name.setText(item.getFactoryName());
    }
}
