/*
 * Shows saved quick-reply texts as swipeable rows. Each row displays the entry's content and
 * reveals a delete button when swiped left, and taps on the content or on delete are reported by
 * position to the listeners the host sets.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.QuickReplyEntity;
import com.norrofen.dachuan.view.holder.SuperViewHolder;
import com.norrofen.dachuan.view.widget.swipe.SwipeMenuView;

public class QuickReplyAdapter extends DeleteBaseAdapter<QuickReplyEntity> {
    private OnSwipeListener mOnSwipeListener;
    private OnItemClickListener itemClickListener;

    public QuickReplyAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_quick_reply_item;
    }

    @Override
    public void onBindItemHolder(final SuperViewHolder holder, final int position) {
        // mDataList comes from DeleteBaseAdapter, and position indexes straight into it.
        final QuickReplyEntity entity = mDataList.get(position);
        final View contentView = holder.getView(R.id.swipe_content);
        final TextView content = holder.getView(R.id.context_tv);
        Button btnDelete = (Button) holder.getView(R.id.btnDelete);
        ((SwipeMenuView) holder.itemView).setIos(false).setLeftSwipe(true);
        content.setText(entity.getContent());
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a listener. When there is one, the swipe menu is closed
                // before onDelete, so the row is shut before the host acts on that position.
                if (mOnSwipeListener!=null){
                    ((SwipeMenuView) holder.itemView).quickClose();
                    // The position passed on is the one captured when the row was bound.
                    mOnSwipeListener.onDelete(position);
                }
            }
        });

        // Taps on the content area, not the whole item view, are reported to the click listener
        // and ignored when none is set.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null){
                    itemClickListener.onClick(position);
                }
            }
        });

    }

    public void setOnSwipeListener(OnSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }


    public void setClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnSwipeListener {
        void onDelete(int pos);
    }
    public interface OnItemClickListener{
        void onClick(int pos);
    }
}
