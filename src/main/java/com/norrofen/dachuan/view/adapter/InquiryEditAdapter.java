/*
 * Binds inquiry-schedule cells, where a cell with text is a label and a cell without text is a
 * selectable slot identified by its visit date. Selected slots are kept in a date-keyed map.
 * initCheck merges entries into that map, and getCheckVisitDate turns it into a comma-joined
 * string. Tapping a slot toggles its map entry and its icon in place.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.InquiryEditEntity;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InquiryEditAdapter extends RCommandAdapter<InquiryEditEntity> {

    /**
     * Keyed by visit date in the order the slots were picked, which is also the order
     * getCheckVisitDate joins them.
     */
    private Map<String, InquiryEditEntity> mCheckMap = new LinkedHashMap<>();

    public InquiryEditAdapter(Context context, List<InquiryEditEntity> list, int layoutID) {
        super(context, list, layoutID);
    }

    @Override
    protected void convert(RViewHolder holder, final InquiryEditEntity item, int position) {
        final TextView itemTv = (TextView) holder.getView(R.id.item_tv);

        RelativeLayout rootSelectLayout = (RelativeLayout) holder.getView(R.id.root_layout);

        final ImageView itemSelectIcon = (ImageView) holder.getView(R.id.select_icon);

        if (!XString.isEmpty(item.getText())) {
            itemTv.setText(item.getText());
            itemTv.setVisibility(View.VISIBLE);
            itemSelectIcon.setVisibility(View.GONE);

            rootSelectLayout.setVisibility(View.GONE);
            // The literal "none" hides the label as well, so the cell shows nothing.
            if (item.getText().equals("none")) { // 无
                itemTv.setVisibility(View.GONE);
                itemSelectIcon.setVisibility(View.GONE);
                rootSelectLayout.setVisibility(View.GONE);
            }
        } else {
            itemTv.setVisibility(View.GONE);
            itemSelectIcon.setVisibility(View.VISIBLE);

            rootSelectLayout.setVisibility(View.VISIBLE);
            if (mCheckMap.containsKey(item.getVisitDate())) {
                itemSelectIcon.setImageResource(R.mipmap.add_inquiry_select);
            } else {
                itemSelectIcon.setImageResource(R.mipmap.add_inquiry_normal);
            }
        }

        // The listener is attached on every bind, but only slot cells make its layout visible, so
        // label cells cannot be tapped.
        rootSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckMap.containsKey(item.getVisitDate())) {
                    mCheckMap.remove(item.getVisitDate());
                    itemSelectIcon.setImageResource(R.mipmap.add_inquiry_normal);
                } else {
                    mCheckMap.put(item.getVisitDate(), item);
                    itemSelectIcon.setImageResource(R.mipmap.add_inquiry_select);
                }
            }
        });
    }

    public void initCheck(Map<String, InquiryEditEntity> checkMap) {
        // Adds to the current selection without clearing it, then redraws so the icons match the
        // map.
        mCheckMap.putAll(checkMap);
        notifyDataSetChanged();
    }

    public String getCheckVisitDate() {
        String visitDate = "";
        for (Map.Entry<String, InquiryEditEntity> entry : mCheckMap.entrySet()) {
            InquiryEditEntity entity = entry.getValue();
            visitDate += ("," + entity.getVisitDate());
        }
        // Strips the leading comma left by the loop: dates A and B build ",A,B" and return "A,B",
        // while an empty selection returns an empty string.
        if (!XString.isEmpty(visitDate)) {
            visitDate = visitDate.substring(1);
        }
        return visitDate;
    }
}
