/*
 * Lists DiseaseEntity items with a check icon; an item counts as chosen when its name is a key in
 * the check map. Taps are passed by position to the ICheckedChangeListener given at construction.
 * The adapter never changes its map on a tap, so the listener's owner must call initCheckList and
 * refresh for the icon to change. getSelectList and getSelectedCount both read the same map.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.DiseaseEntity;
import com.norrofen.dachuan.view.listener.ICheckedChangeListener;
import com.norrofen.library.widget.adapter.XCommonAdapter;
import com.norrofen.library.widget.adapter.XViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChoiceYiKeAdapter extends XCommonAdapter<DiseaseEntity> {
    private ICheckedChangeListener mListener;
    /**
     * Keyed by disease name, so entities with the same name share one checked state. LinkedHashMap
     * keeps the order in which selections were added, and getSelectList returns them in that
     * order.
     */
    private Map<String, DiseaseEntity> mCheckMap = new LinkedHashMap<>();

    public ChoiceYiKeAdapter(Context context, List<DiseaseEntity> list, int layoutID, ICheckedChangeListener listener) {
        super(context, list, layoutID);
        this.mListener = listener;
    }

    /**
     * Copies the entries, so later changes to the caller's map do not affect what is shown.
     */
    public void initCheckList(Map<String, DiseaseEntity> map) {
        mCheckMap.clear();
        mCheckMap.putAll(map);
    }

    /**
     * Builds a new list from the map values on each call, in insertion order; it is empty when
     * nothing is selected.
     */
    public List<DiseaseEntity> getSelectList(){
        List<DiseaseEntity> list=new ArrayList<>();
        for (Map.Entry<String,DiseaseEntity> m:mCheckMap.entrySet()
             ) {
            list.add(m.getValue());
        }
        return list;
    }
    public int getSelectedCount() {
        return mCheckMap.size();
    }

    @Override
    public void initView(XViewHolder holder, DiseaseEntity item, final int position) {
        ImageView protrial = holder.getView(R.id.item_icon);
        protrial.setImageResource(mCheckMap.containsKey(item.getName()) ? R.mipmap.be_good_at_checked
                : R.mipmap.choice_normal);

        TextView name = holder.getView(R.id.item_tv);
        name.setText(item.getName());

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor must be given a
                // non-null listener.
                mListener.onChanged(position);
            }
        });
    }
}
