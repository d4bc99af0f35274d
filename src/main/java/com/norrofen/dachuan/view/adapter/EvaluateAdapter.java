/*
 * Fills each review row with the reviewer's name, time and content, plus a star rating taken from
 * ThanksItemEntity.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.ThanksItemEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.example.xlhratingbar_lib.XLHRatingBar;

import java.util.List;

/**
 *  评价 名字，时间，星级，内容
 */
public class EvaluateAdapter extends RCommandAdapter<ThanksItemEntity> {

    public EvaluateAdapter(Context context, List<ThanksItemEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, ThanksItemEntity item, int position) {
        TextView name = holder.getView(R.id.pingjia_name);
        TextView time = holder.getView(R.id.pingjia_time);
        TextView desc = holder.getView(R.id.pingjia_desc);
        XLHRatingBar xlhRatingBar = holder.getView(R.id.pingjia_ratingbar);

        name.setText(item.getUserName());
        time.setText(item.getCreattime());
        desc.setText(item.getContent());
        // The selected count is set on every bind, even when the bar is then hidden.
        xlhRatingBar.setCountSelected(item.getLevel());
        // A level of zero or below hides the bar. Setting it back to VISIBLE is needed because a
        // recycled row may have been hidden before.
        if (item.getLevel() > 0) {
            xlhRatingBar.setVisibility(View.VISIBLE);
        } else {
            xlhRatingBar.setVisibility(View.GONE);
        }
    }
}
