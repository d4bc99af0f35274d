/*
 * Binds the year header row of a grouped income list: the constructor scales the view and caches
 * its title text view, and update fills it.
 */
package com.norrofen.dachuan.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.InComeListEntity;
import com.zhy.autolayout.utils.AutoUtils;

public class InComeTitleHolder extends RecyclerView.ViewHolder {
    private final TextView mTitleView;

    public InComeTitleHolder(View itemView) {
        super(itemView);
        AutoUtils.autoSize(itemView);
        mTitleView = (TextView) itemView.findViewById(R.id.title_tv);
    }

    public void update(InComeListEntity team) {
        // Appends the character for "year" after the number, so the header reads "<year> 年".
        mTitleView.setText(team.getYear() + " 年");
    }
}
