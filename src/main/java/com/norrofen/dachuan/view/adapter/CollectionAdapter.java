/*
 * Binds a list of collection groups. Each row titles itself with the group's creation date and
 * hosts a nested LRecyclerView that lists the group's children through CollectionItemAdapter.
 * Tapping a child builds an Intent from that child's fields and opens DetailActivity.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.CollectionItemEntity;
import com.norrofen.dachuan.entity.doctor.CollectionListEntity;
import com.norrofen.dachuan.view.activity.discover.DetailActivity;
import com.norrofen.library.widget.adapter.DividerLine;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.List;

public class CollectionAdapter extends RCommandAdapter<CollectionListEntity>
{
    public CollectionAdapter(Context context, List<CollectionListEntity> list, int layoutId)
    {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, final CollectionListEntity item, int position)
    {
        TextView titleTv = holder.getView(R.id.title_tv);
        titleTv.setText(item.getCreateDate());

        // 收藏列表
        LRecyclerView recyclerView = holder.getView(R.id.recycler_view);

        // A fresh inner adapter and wrapper are built on every bind, so a recycled row always
        // shows the children of the group now bound to it.
        CollectionItemAdapter adapter = new CollectionItemAdapter(mContext, item.getChilds(), R.layout.adapter_collection_item_item);
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Recycled rows keep their decorations, so without this check each rebind would add
        // another divider.
        if (recyclerView.getItemDecorationCount() == 0)
        {
            recyclerView.addItemDecoration(DividerLine.getLine(mContext, 0.5f, R.color.split_line_color));
        }

        recyclerView.setAdapter(lRecyclerViewAdapter);
        // The nested list is a fixed block inside the row: it has no pull-to-refresh and no
        // load-more, and scrolling is left to the outer list.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);

        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The click position indexes the captured group's child list, which is the same
                // list handed to the inner adapter.
                CollectionItemEntity entity = item.getChilds().get(position);
                Intent intent = new Intent(mContext, DetailActivity.class);
                // Seven fields of the child travel as extras; 'desc' carries the share content and
                // 'url' carries the article URL.
                intent.putExtra("type", entity.getType());
                intent.putExtra("id", entity.getArticleId());
                intent.putExtra("pic", entity.getPic());
                intent.putExtra("title", entity.getTitle());
                intent.putExtra("desc", entity.getShareContent());
                intent.putExtra("shareUrl", entity.getShareUrl());
                intent.putExtra("url", entity.getArticleUrl());
                mContext.startActivity(intent);
            }
        });
    }
}
