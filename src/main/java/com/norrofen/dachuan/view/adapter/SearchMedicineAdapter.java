/*
 * Lists herbal medicines found by a search, showing each name and its wholesale price per gram.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

/**
 * 搜索中药adapter
 */
public class SearchMedicineAdapter extends RCommandAdapter<MedicineEntity> {

    public SearchMedicineAdapter(Context context, List<MedicineEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, MedicineEntity medicineEntity, int position) {
        holder.setText(R.id.item_tv, medicineEntity.getMedicinename());
        // The price is joined to "元/g" as it stands, with no rounding or formatting.
        holder.setText(R.id.unit_item_tv, medicineEntity.getWholesale_price() + "元/g");
    }
}
