/*
 * Adapts a caller-supplied list to a RecyclerView in which every item inflates the same layout,
 * and subclasses fill it in convert. Click and long-click listeners are attached once per holder
 * when it is created. They read the holder's position at click time, so they stay correct after
 * items move.
 */
package com.norrofen.library.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 单一布局的RecyclerView通用Adapter，子类在 convert 中绑定数据。
 * 与 RMCommandAdapter 一样，convert 的 position 为 holder.getAdapterPosition()
 * （外层包装Adapter有头部时包含头部偏移），条目点击也报告该位置
 */
public abstract class RCommandAdapter<T> extends RecyclerView.Adapter<RViewHolder> {
    protected Context mContext;
    protected List<T> mList;
    private int mLayoutId;
    private RMCommandAdapter.OnItemClickListener mOnItemClickListener;

    public RCommandAdapter(Context context, List<T> list, int layoutId) {
        mContext = context;
        mList = list;
        mLayoutId = layoutId;
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RViewHolder holder = RViewHolder.get(mContext, parent, mLayoutId);
        // The listener field is read at click time, so setOnItemClickListener also takes effect
        // for holders that already exist.
        holder.getCovertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.getCovertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener set, long clicks return false and are not consumed.
                return mOnItemClickListener != null
                        && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RViewHolder holder, int position) {
        convert(holder, mList.get(position), holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(RMCommandAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 绑定数据
     */
    protected abstract void convert(RViewHolder holder, T t, int position);
}
