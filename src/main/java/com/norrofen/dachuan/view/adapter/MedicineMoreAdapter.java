/*
 * Binds other medicine entries into rows showing the name and the getSybxl value, using the layout
 * id given to the constructor.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

/**
 * 其他药品列表适配器
 */
public class MedicineMoreAdapter extends RCommandAdapter<MedicineEntity> {

    public MedicineMoreAdapter(Context context, List<MedicineEntity> dataSource, int layoutID) {
        super(context, dataSource, layoutID);
    }

    @Override
    protected void convert(RViewHolder holder, MedicineEntity entity, int position) {
        holder.setText(R.id.item_name, entity.getMedicinename());
        // The value is converted to text by concatenation, so 3 is shown as "3".
        holder.setText(R.id.item_count, entity.getSybxl() + "");
    }
}
