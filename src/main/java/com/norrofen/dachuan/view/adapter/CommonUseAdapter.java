/*
 * Shows a list of PrescriptionEntity rows, each a swipe menu whose delete button and content area
 * report the row position to listeners the caller sets. The adapter never removes anything itself;
 * the caller handles onDelete and then refreshes through updateList or addList.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.PrescriptionEntity;
import com.norrofen.dachuan.view.holder.SuperViewHolder;
import com.norrofen.dachuan.view.widget.swipe.SwipeMenuView;

import java.util.List;

public class CommonUseAdapter extends DeleteBaseAdapter<PrescriptionEntity>
{
    /**
     * This flag is fixed at construction; when it is false, every row has swiping turned off, so
     * the delete button cannot be revealed.
     */
    private boolean mCanDelete;
    private OnSwipeListener mOnSwipeListener;
    private OnItemClickListener itemClickListener;

    public CommonUseAdapter(Context context, boolean canDelete, List<PrescriptionEntity> list)
    {
        super(context);
        this.mCanDelete = canDelete;
        // The caller's list is kept by reference, not copied, so addList appends into that same
        // list and the list must be mutable.
        this.mDataList = list;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.adapter_common_used_item;
    }

    @Override
    public void onBindItemHolder(final SuperViewHolder holder, final int position)
    {
        // Views are looked up on each bind, and the item layout's root must be a SwipeMenuView
        // because the row is cast to it to configure swiping.
        final PrescriptionEntity entity = mDataList.get(position);
        LinearLayout contentView = holder.getView(R.id.item_content_layout);
        TextView title = holder.getView(R.id.prescriptions_title);
        TextView content = holder.getView(R.id.prescriptions_content);
        Button btnDelete = holder.getView(R.id.btn_delete);

        ((SwipeMenuView) holder.itemView).setSwipeEnable(mCanDelete);
        ((SwipeMenuView) holder.itemView).setIos(false).setLeftSwipe(true);

        title.setText(entity.getName());
        content.setText(entity.getContent());

        btnDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without an OnSwipeListener the delete button does nothing; with one, the menu is
                // closed first and then the position is reported.
                if (mOnSwipeListener != null)
                {
                    ((SwipeMenuView) holder.itemView).quickClose();
                    mOnSwipeListener.onDelete(position);
                }
            }
        });

        contentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (itemClickListener != null)
                {
                    // Taps on the content area report the position bound here; nothing happens if
                    // no click listener is set.
                    itemClickListener.onClick(position);
                }
            }
        });
    }

    /**
     * 更新数据源
     *
     * @param list
     */
    public void updateList(List<PrescriptionEntity> list)
    {
        // Replaces the list reference and redraws every row.
        this.mDataList = list;
        notifyDataSetChanged();
    }

    /**
     * 添加数据源
     *
     * @param list
     */
    public void addList(List<PrescriptionEntity> list)
    {
        // Appends in place, so a list set earlier must allow addAll.
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public int getListSize()
    {
        return mDataList.size();
    }

    public void setOnSwipeListener(OnSwipeListener mOnSwipeListener)
    {
        this.mOnSwipeListener = mOnSwipeListener;
    }

    public void setClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    public interface OnSwipeListener
    {
        void onDelete(int pos);
    }

    public interface OnItemClickListener
    {
        void onClick(int pos);
    }

}
