/*
 * Binds medicine entries into rows showing the name and the getMaximal amount. When the showType
 * flag given at construction is set, each row also shows the medicine method in the type field.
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
public class MedicineDecoctAdapter extends RCommandAdapter<MedicineEntity> {

    /**
     * showType is fixed at construction; while it is false, this adapter never writes to
     * item_type.
     */
    private boolean showType;

    public MedicineDecoctAdapter(Context context, List<MedicineEntity> dataSource, int layoutID, boolean showType) {
        super(context, dataSource, layoutID);
        this.showType = showType;
    }

    @Override
    protected void convert(RViewHolder holder, MedicineEntity entity, int position) {
        holder.setText(R.id.item_name, entity.getMedicinename());
        // Concatenating with an empty string turns the amount into text for setText; an amount of
        // 6 is shown as "6".
        holder.setText(R.id.item_count, entity.getMaximal() + "");

        // 是否显示类型
        if (showType) {
            // Only this branch writes item_type, so with showType true, every row gets the method
            // text on every bind.
            holder.setText(R.id.item_type, entity.getMedicineMethod());
        }
    }
}
