/*
 * Renders one collected entry with a bold title, a view count and a picture loaded by Glide.
 * Entries of type 2 also get a status badge.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.CollectionItemEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class CollectionItemAdapter extends RCommandAdapter<CollectionItemEntity>
{
    public CollectionItemAdapter(Context context, List<CollectionItemEntity> list, int layoutId)
    {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, CollectionItemEntity item, int position)
    {
        TextView titleTv = holder.getView(R.id.item_title);
        TextView statusTv = holder.getView(R.id.item_status);
        TextView countTv = holder.getView(R.id.item_count);
        ImageView imgView = holder.getView(R.id.item_picture);

        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTv.setText(item.getTitle());

        // Only type 2 shows the badge: remark 0 gives the ongoing text and background, and any
        // other remark gives the finished ones.
        if (item.getType() == 2)
        {
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText(item.getRemark() == 0 ? "进行中" : "已结束");
            statusTv.setBackgroundResource(item.getRemark() == 0 ? R.drawable.find_lecture_ing_corner : R.drawable.find_lecture_finish_corner);
        }
        else
        {
            // Hiding the badge explicitly matters because a recycled view may still show a badge
            // from an earlier type 2 row.
            statusTv.setVisibility(View.GONE);
        }

        countTv.setText("浏览 " + item.getNumber());
        // Glide loads the picture URL asynchronously and places it in this row's image view.
        Glide.with(mContext).load(item.getPic()).into(imgView);
    }
}
