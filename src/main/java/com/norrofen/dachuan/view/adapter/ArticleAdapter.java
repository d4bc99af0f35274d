/*
 * Binds article rows: a bold title, a view-count label and a picture that Glide loads from the
 * entity's picture value into the row's ImageView.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.discover.ArticleEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class ArticleAdapter extends RCommandAdapter<ArticleEntity> {
    public ArticleAdapter(Context context, List<ArticleEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, ArticleEntity item, int position) {
        TextView title = holder.getView(R.id.item_title);
        TextView count = holder.getView(R.id.item_count);
        ImageView picture = holder.getView(R.id.item_picture);

        // The bold typeface is set again on every bind, so a recycled view always shows the title
        // in bold.
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setText(item.getTitle());
        // The click count is appended to a fixed label prefix, for example 12 becomes "浏览 12".
        count.setText("浏览 " + item.getClickNum());
        Glide.with(mContext).load(item.getPic()).into(picture);

    }
}
