// Stand-in for LRecyclerView (com.github.jdsjlzx): wraps an inner RecyclerView.Adapter and adds the refresh-header slot, header views and footer views.
package com.github.jdsjlzx.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows, in order: one refresh-header slot (position 0, an empty row; LRecyclerView draws the
 * pull indicator itself), the header views, the inner adapter's rows, the footer views.
 * So an inner row i sits at 1 + headerCount + i.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_REFRESH_HEADER = 10000;
    /** Header and footer types are numbered from here, one new type per added view. */
    private static final int TYPE_EXTRA_BASE = 10001;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<Integer> headerTypes = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private final List<Integer> footerTypes = new ArrayList<>();
    private int nextType = TYPE_EXTRA_BASE;
    private OnItemClickListener onItemClickListener;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Changes the inner adapter announces are passed on at their shifted positions.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + innerOffset(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + innerOffset(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + innerOffset(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + innerOffset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    private int innerOffset() {
        return 1 + headerViews.size();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        headerTypes.add(nextType++);
        notifyDataSetChanged();
    }

    /** A view that is already a footer stays where it is (callers add their footer on every refresh). */
    public void addFooterView(View view) {
        if (footerViews.contains(view)) {
            return;
        }
        footerViews.add(view);
        footerTypes.add(nextType++);
        notifyDataSetChanged();
    }

    /**
     * Removes the footer views.
     */
    public void removeFooterView() {
        footerViews.clear();
        footerTypes.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Converts between inner and outer positions.
     *
     * @param isCallback true: position is an outer position, the inner one is returned;
     *                   false: position is an inner position, the outer one is returned
     */
    public int getAdapterPosition(boolean isCallback, int position) {
        return isCallback ? position - innerOffset() : position + innerOffset();
    }

    @Override
    public int getItemCount() {
        return innerOffset() + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_REFRESH_HEADER;
        }
        if (position < innerOffset()) {
            return headerTypes.get(position - 1);
        }
        int inner = position - innerOffset();
        if (inner < innerAdapter.getItemCount()) {
            return innerAdapter.getItemViewType(inner);
        }
        return footerTypes.get(inner - innerAdapter.getItemCount());
    }

    @Override
    public long getItemId(int position) {
        int inner = position - innerOffset();
        if (inner >= 0 && inner < innerAdapter.getItemCount()) {
            return innerAdapter.getItemId(inner);
        }
        return RecyclerView.NO_ID;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER) {
            View slot = new View(parent.getContext());
            // One pixel high, so the list's scroll position counts it as a row on the screen.
            slot.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return new ViewHolder(slot);
        }
        int index = headerTypes.indexOf(viewType);
        if (index >= 0) {
            return new ViewHolder(headerViews.get(index));
        }
        index = footerTypes.indexOf(viewType);
        if (index >= 0) {
            return new ViewHolder(footerViews.get(index));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int inner = position - innerOffset();
        if (inner < 0 || inner >= innerAdapter.getItemCount()) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, inner, payloads);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int now = holder.getAdapterPosition();
                    if (now != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, now - innerOffset());
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        fitGrid(recyclerView.getLayoutManager());
    }

    /** In a grid, the refresh slot, headers and footers take a whole row. */
    void fitGrid(RecyclerView.LayoutManager manager) {
        if (manager instanceof GridLayoutManager
                && !(((GridLayoutManager) manager).getSpanSizeLookup() instanceof WholeRowLookup)) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new WholeRowLookup(grid, grid.getSpanSizeLookup()));
        }
    }

    private class WholeRowLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup innerLookup;

        WholeRowLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup innerLookup) {
            this.grid = grid;
            this.innerLookup = innerLookup;
        }

        @Override
        public int getSpanSize(int position) {
            if (!isInnerPosition(position)) {
                return grid.getSpanCount();
            }
            return innerLookup.getSpanSize(position - innerOffset());
        }
    }

    /** True when the outer position holds a row of the inner adapter (GridItemDecoration asks). */
    public boolean isInnerPosition(int position) {
        int inner = position - innerOffset();
        return inner >= 0 && inner < innerAdapter.getItemCount();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
