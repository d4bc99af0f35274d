/*
 * Binds search results for medicines, showing the name and the wholesale price followed by a
 * per-gram yuan suffix.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

/**
 * 搜索药品
 */

public class AddSearchMedicineAdapter extends RCommandAdapter<MedicineEntity> {

    public AddSearchMedicineAdapter(Context context, List<MedicineEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, MedicineEntity medicineEntity, int position) {
        holder.setText(R.id.item_tv, medicineEntity.getMedicinename());
        // The price is string-concatenated exactly as the entity returns it, with no rounding or
        // formatting.
        holder.setText(R.id.unit_item_tv, medicineEntity.getWholesale_price() + "元/g");
    }
}
