/*
 * convert is empty, so each row shows its inflated layout with no order data bound.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;

import com.norrofen.dachuan.entity.doctor.VivsOrder;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class VivsOrderAdapter extends RCommandAdapter<VivsOrder> {

    public VivsOrderAdapter(Context context, List<VivsOrder> list, int layoutId) {
        super(context, list, layoutId);
    }

    /**
     * The entity and position are not used.
     */
    @Override
    protected void convert(RViewHolder holder, VivsOrder entity, int position) {

    }

}
