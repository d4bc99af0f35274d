/*
 * Binds lecture entries into rows of the layout id passed to the constructor. Each row shows a
 * bold title, a status label with a matching background, a view count and a picture loaded through
 * Glide.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.discover.LectureEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

/**
 * 讲坛列表适配器
 */
public class LectureAdapter extends RCommandAdapter<LectureEntity> {

    public LectureAdapter(Context context, List<LectureEntity> dataSource, int layoutID) {
        super(context, dataSource, layoutID);
    }

    @Override
    protected void convert(RViewHolder holder, LectureEntity item, int position) {

        // 初始化控件
        TextView title = holder.getView(R.id.item_title); // 标题
        TextView status = holder.getView(R.id.item_status); // 状态
        TextView count  = holder.getView(R.id.item_count); // 次数
        ImageView image = holder.getView(R.id.item_picture); // 图片

        // 渲染数据: 状态 0: 进行中，其他: 已结束
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setText(item.getTitle());
        // remark 0 shows 进行中 with the ongoing background, and any other value shows 已结束 with the
        // finished background. Text and background are chosen by the same test, so they always
        // agree.
        status.setText(item.getRemark() == 0 ? "进行中" : "已结束");
        status.setBackgroundResource(item.getRemark() == 0 ? R.drawable.find_lecture_ing_corner : R.drawable.find_lecture_finish_corner);
        // A click count of 12 is shown as "浏览 12".
        count.setText("浏览 " + item.getClickNum());
        Glide.with(mContext).load(item.getPic()).into(image);
    }
}
