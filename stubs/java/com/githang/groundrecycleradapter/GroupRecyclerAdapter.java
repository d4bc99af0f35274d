// Stand-in for the group recycler adapter (com.githang.groundrecycleradapter): a RecyclerView adapter that shows each group as a title row followed by its child rows.
package com.githang.groundrecycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupRecyclerAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TYPE_GROUP = 1;
    static final int TYPE_CHILD = 2;

    private final List<G> groups;
    private OnGroupClickListener onGroupClickListener;
    private OnChildClickListener onChildClickListener;

    public GroupRecyclerAdapter(List<G> groups) {
        this.groups = groups == null ? new ArrayList<G>() : groups;
    }

    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent);

    protected abstract void onBindGroupViewHolder(GVH holder, int groupPosition);

    protected abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition);

    protected abstract int getChildCount(G group);

    public G getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.onGroupClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.onChildClickListener = listener;
    }

    /**
     * The group and child of a row: {group, -1} for a title row, {group, child} for a child row.
     */
    int[] locate(int position) {
        for (int g = 0; g < groups.size(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            int children = getChildCount(groups.get(g));
            if (position <= children) {
                return new int[]{g, position - 1};
            }
            position -= children + 1;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (G group : groups) {
            count += 1 + getChildCount(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        if (place[1] < 0) {
            onBindGroupViewHolder((GVH) holder, place[0]);
        } else {
            onBindChildViewHolder((CVH) holder, place[0], place[1]);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int now = holder.getAdapterPosition();
                if (now == RecyclerView.NO_POSITION) {
                    return;
                }
                int[] at = locate(now);
                if (at[1] < 0) {
                    if (onGroupClickListener != null) {
                        onGroupClickListener.onGroupItemClick(v, at[0]);
                    }
                } else if (onChildClickListener != null) {
                    onChildClickListener.onChildClick(v, at[0], at[1]);
                }
            }
        });
    }
}
