/*
 * Binds suggested medicine entries into rows showing the name and the getMaximal amount followed
 * by " 克". The medicine method is written to the type field only when it differs from the literal
 * "入药方法".
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

/**
 * 药品列表适配器
 */
public class MedicineSuggestAdapter extends RCommandAdapter<MedicineEntity> {

    public MedicineSuggestAdapter(Context context, List<MedicineEntity> dataSource, int layoutID) {
        super(context, dataSource, layoutID);
    }

    @Override
    protected void convert(RViewHolder holder, MedicineEntity entity, int position) {
        holder.setText(R.id.item_name, entity.getMedicinename());
        // An amount of 10 is shown as "10 克".
        holder.setText(R.id.item_count, entity.getMaximal() + " 克");

        // 是否显示入药方法
        if (!entity.getMedicineMethod().equals("入药方法")) {
            holder.setText(R.id.item_type, entity.getMedicineMethod());
        }

    }
}
