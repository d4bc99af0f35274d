/*
 * Shows a list of disease entries as a multi-select list: each row displays the name with a
 * checked or unchecked icon, and tapping the row toggles it. The selection lives in a name-keyed
 * map that callers seed with initCheckList and read back with getSelectMap.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.DiseaseEntity;
import com.norrofen.library.widget.adapter.XCommonAdapter;
import com.norrofen.library.widget.adapter.XViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoodAtAdapter extends XCommonAdapter<DiseaseEntity> {

    /**
     * Selected entries keyed by name, kept in tap order; two entries with the same name share one
     * slot.
     */
    private Map<String, DiseaseEntity> mCheckMap = new LinkedHashMap<>();

    public GoodAtAdapter(Context context, List<DiseaseEntity> list, int layoutID) {
        super(context, list, layoutID);
    }

    /**
     * Replaces the whole selection with the given entries rather than merging them, but does not
     * redraw, so rows already on screen keep their old icons until rebound.
     */
    public void initCheckList(Map<String, DiseaseEntity> checkMap) {
        mCheckMap.clear();
        mCheckMap.putAll(checkMap);
    }

    /**
     * Returns the live map, not a copy, so changes by the caller alter which rows show as checked.
     */
    public Map<String, DiseaseEntity> getSelectMap() {
        return mCheckMap;
    }

    @Override
    public void initView(XViewHolder holder, final DiseaseEntity item, int position) {
        final ImageView itemIcon = (ImageView) holder.getView(R.id.item_icon);
        itemIcon.setImageResource(
                mCheckMap.containsKey(item.getName()) ? R.mipmap.be_good_at_checked : R.mipmap.choice_normal);

        TextView itemTv = (TextView) holder.getView(R.id.item_tv);
        itemTv.setText(item.getName());

        // A tap flips the icon in place and updates the map, without refreshing the list.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckMap.containsKey(item.getName())) {
                    itemIcon.setImageResource(R.mipmap.choice_normal);
                    mCheckMap.remove(item.getName());
                } else {
                    itemIcon.setImageResource(R.mipmap.be_good_at_checked);
                    mCheckMap.put(item.getName(), item);
                }
            }
        });
    }
}
