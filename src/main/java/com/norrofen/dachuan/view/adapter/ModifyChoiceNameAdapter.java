/*
 * Shows a list of name strings with one entry drawn as selected, in the primary text colour on a
 * white background. Tapping a different entry moves the selection, calls the listener with that
 * position and redraws every row. Taps on the selected entry are ignored. setListener must be
 * called first, because the listener is used without a null check.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.library.widget.adapter.XCommonAdapter;
import com.norrofen.library.widget.adapter.XViewHolder;

import java.util.List;

public class ModifyChoiceNameAdapter extends XCommonAdapter<String> {
    private OnSelectFactoryListener listener;
    private int currentIndex = 0;

    public ModifyChoiceNameAdapter(Context context, List<String> data, int layoutID, int index) {
        super(context, data, layoutID);
        // The index passed in is one higher than the position: 1 selects position 0, and 0 gives
        // -1, which selects nothing.
        this.currentIndex = index - 1;
    }

    @Override
    public void initView(XViewHolder holder, String item, final int position) {
        LinearLayout contentLayout = (LinearLayout) holder.getView(R.id.content_layout);
        TextView nameTv = (TextView) holder.getView(R.id.name_tv);
        nameTv.setText(item);
        // Both branches set the colour and the background, so reused views don't keep another
        // row's selected look.
        if (currentIndex == position) {
            nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
            contentLayout.setBackgroundResource(R.color.white);
        } else {
            nameTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
            contentLayout.setBackgroundResource(R.color.m_screen_bg_color);
        }
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIndex is updated before the callback and the redraw, so
                // notifyDataSetChanged binds every row against the new selection.
                if (currentIndex != position) {
                    currentIndex = position;
                    listener.onSelect(position);
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setListener(OnSelectFactoryListener listener) {
        this.listener = listener;
    }

    public interface OnSelectFactoryListener {
        void onSelect(int position);
    }
}
