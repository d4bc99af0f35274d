/*
 * Shows a paged list from getLetureList, 12 per page, with pull-to-refresh and pull-up loading,
 * and opens DetailActivity for a tapped row. doRefresh requests from offset 0 and replaces the
 * list. doLoadMore appends the page that starts at the offset stored in the last response, so it
 * needs an earlier fetch to have been delivered. Each fetch runs through an XTaskHelper whose
 * doThread stores the response and whose onSuccess copies it into model, then updates the list,
 * the empty-state view and the load-more switch. onResume triggers a refresh each time.
 */
package com.norrofen.dachuan.view.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DiscoverDao;
import com.norrofen.dachuan.entity.discover.LectureEntity;
import com.norrofen.dachuan.view.adapter.LectureAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲堂列表
 */

public class LectureActivity extends MXBaseActivity {
    private Context mContext;
    private Button backBtn;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    private RelativeLayout noDataLayout;
    private DiscoverDao discoverDao;
    /**
     * Backing list shared by LectureAdapter and the click handler; refresh clears and refills it
     * and load-more appends, so a tapped position indexes straight into it.
     */
    private List<LectureEntity> list;
    /**
     * Last response delivered, whose next start index drives doLoadMore; it stays null until the
     * first fetch is delivered.
     */
    private Model<LectureEntity> model;
    /**
     * Set to 0 by refresh and to the stored response's next start index by load-more, right before
     * each request.
     */
    private int startIndex = 0;//开始索引

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lecture_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
    }

    @Override
    protected void initObject() {
        mContext = this;
        list = new ArrayList<>();
        discoverDao = new DiscoverDao(mContext, this);
        // Needs recyclerView from initElements; the adapter holds the same list instance the
        // callbacks fill, so notifyDataSetChanged shows the changes.
        LectureAdapter lectureAdapter = new LectureAdapter(mContext, list, R.layout.adapter_lecture_item);
        adapter = new LRecyclerViewAdapter(lectureAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 0.5f, R.color.split_line_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setRefreshProgressStyle(22);// 设置下拉刷新Progress的样式
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setPullRefreshEnabled(true);// 设置是否可以下拉刷新
        // Load-more stays off until a non-empty page arrives whose response says more items
        // remain.
        recyclerView.setLoadMoreEnabled(false);// 设置是否可以上拉刷新
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                doLoadMore();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, DetailActivity.class);
                // Maps the entity's type onto DetailActivity's: 0 sends type 2 and 1 sends type 3,
                // and any other value sets no "type" extra at all.
                if (list.get(position).getType() == 0) {
                    intent.putExtra("type",2);
                }
                if (list.get(position).getType() == 1) {
                    intent.putExtra("type",3);
                }
                // "url" carries the entity's content field, while "desc" and "shareUrl" carry its
                // share fields.
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("pic", list.get(position).getPic());
                intent.putExtra("title", list.get(position).getTitle());
                intent.putExtra("desc", list.get(position).getShareContent());
                intent.putExtra("shareUrl", list.get(position).getShareUrl());
                intent.putExtra("url", list.get(position).getContent());
                startActivity(intent);
            }
        });
    }

    /**
     * 重写onResume方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads from offset 0, so returning from DetailActivity drops appended pages
        // and shows the first 12 again.
        doRefresh(false);
    }

    /**
     * 下拉刷新
     */
    private void doRefresh(final boolean isPullRefresh) {
        // A pull gesture shows the list's own header, so the loading indicator is used only for
        // the onResume call.
        if (!isPullRefresh) {
            showLoading();
        }
        new XTaskHelper() {
            private Model<LectureEntity> result;

            @Override
            public void onSuccess() {
                super.onSuccess();
                model = result;
                closeLoading();
                // Placed before the result checks so the pull header closes even when the request
                // fails; 12 matches the page size requested.
                recyclerView.refreshComplete(12);
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        // Cleared only after a successful response, so errors leave the previous
                        // rows in place.
                        list.clear();
                        if (model.getListDatas() != null && model.getListDatas().size() > 0) {
                            list.addAll(model.getListDatas());
                            // Skipped on an empty page, which leaves load-more as it was,
                            // initially off.
                            if (model.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                        }
                        // Shows the empty-state view only if nothing is left, e.g. a successful
                        // refresh returning zero items.
                        noDataLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        showError(model.getMsg());
                    }
                } else {
                    showError(model.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // A refresh always restarts from offset 0, whatever load-more had reached.
                startIndex = 0;
                result = discoverDao.getLetureList( startIndex, 12);
            }
        };
    }

    /**
     * 上拉加载更多
     */
    private void doLoadMore() {
        new XTaskHelper() {
            private Model<LectureEntity> result;

            @Override
            public void onSuccess() {
                super.onSuccess();
                model = result;
                recyclerView.refreshComplete(12);
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        // On an empty page nothing changes here, so load-more stays enabled and
                        // the next pull-up retries from this response's offset.
                        if (model.getListDatas() != null && model.getListDatas().size() > 0) {
                            // Appended at the end so earlier rows keep their positions for the
                            // click handler.
                            list.addAll(model.getListDatas());
                            if (model.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                        }
                        // After an append the list is never empty, so this keeps the empty-state
                        // view hidden whenever rows exist.
                        noDataLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        showError(model.getMsg());
                    }
                } else {
                    showError(model.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The offset comes from the last stored response, so this depends on a completed
                // earlier fetch; the new response replaces model once it is delivered.
                startIndex = model.getNextStartIndex();
                result = discoverDao.getLetureList( startIndex, 12);
            }
        };
    }
}
