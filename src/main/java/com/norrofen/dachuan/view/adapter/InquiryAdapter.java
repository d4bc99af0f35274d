/*
 * Binds plain strings into a grid of cells. A non-empty string gets the screen background colour
 * and is drawn in the content colour for positions 0 to 7 and in the top-bar colour from position
 * 8 on. An empty string leaves a blank white cell.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class InquiryAdapter extends RCommandAdapter<String> {

    public InquiryAdapter(Context context, List<String> list, int layoutID) {
        super(context, list, layoutID);
    }

    @Override
    protected void convert(RViewHolder holder, String item, int position) {
        TextView itemTv = (TextView) holder.getView(R.id.item_tv);
        itemTv.setText(item);

        if (!XString.isEmpty(item)) {
            itemTv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.m_screen_bg_color));

            if (position <= 7) {
                itemTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
            } else {
                itemTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_top_bar_bg_color));
            }
        } else {
            // Only the background is set for empty cells; the text colour stays as the reused view
            // last had it.
            itemTv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.m_white_color));
        }
    }
}
