/*
 * RecyclerView adapter that hands each item's layout and binding to ItemViewDelegate objects held
 * in an ItemViewDelegateManager. getItemViewType asks the manager which delegate claims the item.
 * onCreateViewHolder inflates that delegate's layout through RViewHolder.get and wires the click
 * listeners once per holder. onBindViewHolder passes the item to the manager's convert. Subclasses
 * register delegates through addItemViewDelegate.
 */
package com.norrofen.library.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegateManager;

import java.util.List;

public class RMCommandAdapter<T> extends RecyclerView.Adapter<RViewHolder> {
    protected Context mContext;
    /**
     * Kept by reference, not copied, so the caller's later changes to this list show up after the
     * usual notify calls.
     */
    protected List<T> mList;
    private ItemViewDelegateManager mItemViewDelegateManager;
    private OnItemClickListener mOnItemClickListener;

    public RMCommandAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
        mItemViewDelegateManager = new ItemViewDelegateManager();
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewDelegate itemViewDelegate = mItemViewDelegateManager.getItemViewDelegate(viewType);
        int layoutId = itemViewDelegate.getItemViewLayoutId();
        RViewHolder holder = RViewHolder.get(mContext, parent, layoutId);
        setListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RViewHolder holder, int position) {
        // convert passes holder.getAdapterPosition() to the delegates instead of the position
        // argument.
        convert(holder, mList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // With no delegates registered, the base adapter's view type (0) is returned and the
        // manager is not asked.
        if (!useItemViewDelegateManager()) return super.getItemViewType(position);
        return mItemViewDelegateManager.getItemViewType(mList.get(position), position);
    }

    /**
     * Runs once per created holder. The listener field is read at click time, so a listener set
     * later still takes effect. The position comes from getAdapterPosition, which can be
     * RecyclerView.NO_POSITION while a removal is pending.
     */
    private void setListener(final RViewHolder viewHolder) {

        viewHolder.getCovertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });

        viewHolder.getCovertView().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, position);
                }
                // Returning false leaves the long press unconsumed when no listener is set.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size() <= 0 ? 0 : mList.size();
    }

    private void convert(RViewHolder holder, T t) {
        mItemViewDelegateManager.convert(holder, t, holder.getAdapterPosition());
    }

    /**
     * Returns the adapter so registrations can be chained; the overload below also gives the view
     * type key explicitly.
     */
    protected RMCommandAdapter addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        mItemViewDelegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    protected RMCommandAdapter addItemViewDelegate(int viewType, ItemViewDelegate<T> itemViewDelegate) {
        mItemViewDelegateManager.addDelegate(viewType, itemViewDelegate);
        return this;
    }

    private boolean useItemViewDelegateManager() {
        return mItemViewDelegateManager.getItemViewDelegateCount() > 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


}
