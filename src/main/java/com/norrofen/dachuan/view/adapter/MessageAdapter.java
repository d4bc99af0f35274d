/*
 * Binds notification messages into left-swipe rows. onBindItemHolder reads the entity at a
 * position from mDataList and shows the date part of the creation time, the message text and an
 * unread badge. It then wires the delete button and content clicks to the optional listeners set
 * through setOnSwipeListener and setClickListener.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.msg.MessageEntity;
import com.norrofen.dachuan.view.holder.SuperViewHolder;
import com.norrofen.dachuan.view.widget.swipe.SwipeMenuView;

/**
 * 消息通知列表适配器
 */
public class MessageAdapter extends DeleteBaseAdapter<MessageEntity> {

    private OnSwipeListener mOnSwipeListener;
    private OnItemClickListener itemClickListener;

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_message_item;
    }

    @Override
    public void onBindItemHolder(final SuperViewHolder holder, final int position) {
        // position indexes mDataList directly, and both click handlers capture this value.
        MessageEntity entity = mDataList.get(position);

        View contentView       = holder.getView(R.id.swipe_content);
        View statusView        = holder.getView(R.id.badge_view); // 状态标记
        TextView timeView      = holder.getView(R.id.message_time); // 时间
        TextView messageView   = holder.getView(R.id.message_content); // 消息内容
        Button btnDelete       = holder.getView(R.id.btnDelete);

        SwipeMenuView swipeMenuView = (SwipeMenuView) holder.itemView;
        // The swipe menu is reconfigured on every bind, so a recycled row always gets these
        // settings.
        swipeMenuView.setIos(false).setLeftSwipe(true);

        // Only the first ten characters of a longer creation time are kept; a 19-character
        // timestamp shows just its first 10 characters, while shorter strings are shown whole.
        timeView.setText(entity.getCreateTime().length() > 10 ? entity.getCreateTime().substring(0, 10) : entity.getCreateTime());
        messageView.setText(entity.getMessagecontent());
        // State 0 shows the badge and any other state hides it; both branches are needed because
        // rows are recycled.
        if (entity.getState() == 0) statusView.setVisibility(View.VISIBLE);
        else statusView.setVisibility(View.GONE);
        // 删除
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before onDelete is called. Without a listener, a tap neither
                // closes the menu nor reports a delete.
                if(mOnSwipeListener != null){
                    ((SwipeMenuView) holder.itemView).quickClose(); // 关闭
                    mOnSwipeListener.onDelete(position);
                }

            }
        });

        // Clicks are taken on the content view rather than on the whole swipe row.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onClick(position);
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener mOnSwipeListener){
        this.mOnSwipeListener = mOnSwipeListener;
    }

    public void setClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Both callbacks receive the bind-time position, which is an index into mDataList.
     */
    public interface OnSwipeListener{
        void onDelete(int pos);
    }

    public interface OnItemClickListener {
        void onClick(int pos);
    }

}
