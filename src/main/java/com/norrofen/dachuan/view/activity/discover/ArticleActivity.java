/*
 * Shows a paged list of articles of one of two kinds, picked by the "type" intent extra, and opens
 * DetailActivity for a tapped row. doRefresh fetches 12 items from offset 0 and replaces the
 * shared list. doLoadMore appends the next 12 from the offset held in the last stored response, so
 * it only works after a refresh has delivered a model. Each fetch runs through an XTaskHelper:
 * doThread stores the response, and onSuccess copies it into model, then updates the list, the
 * empty-state view and the load-more switch. Every onResume starts a refresh.
 */
package com.norrofen.dachuan.view.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DiscoverDao;
import com.norrofen.dachuan.entity.discover.ArticleEntity;
import com.norrofen.dachuan.view.adapter.ArticleAdapter;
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
 * 中医好文
 */

public class ArticleActivity extends MXBaseActivity {
    private Context mContext;
    private Button backBtn;
    private TextView titleTv;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    private RelativeLayout noDataLayout;
    private DiscoverDao discoverDao;
    /**
     * Backing list shared by ArticleAdapter and the click handler; refresh clears and refills it
     * and load-more appends to it, so a row position indexes straight into it.
     */
    private List<ArticleEntity> list;
    /**
     * Last response delivered; doLoadMore reads its next start index from here, so it stays null
     * until the first fetch is delivered and every delivery overwrites it.
     */
    private Model<ArticleEntity> model;
    private int startIndex = 0;//开始索引
    /**
     * Read from the intent in initElements and passed both to getArticleList and to
     * DetailActivity.
     */
    private int type = 0;//0 中医好文, 其它 名家医案

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_article_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        // A missing extra falls back to 0, which selects the first title; any other value, such as
        // 3, selects the second.
        type = getIntent().getIntExtra("type", 0);
        titleTv.setText(type == 0 ? "中医好文" : "名家医案");
    }

    @Override
    protected void initObject() {
        mContext = this;
        discoverDao = new DiscoverDao(mContext, this);
        list = new ArrayList<>();
        discoverDao = new DiscoverDao(mContext, this);
        // Needs initElements to have run first, since recyclerView is used below. The adapter
        // wraps the same list instance that the fetch callbacks fill, so notifyDataSetChanged is
        // enough to show new rows.
        ArticleAdapter lectureAdapter = new ArticleAdapter(mContext, list, R.layout.adapter_article_item);
        adapter = new LRecyclerViewAdapter(lectureAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 0.5f, R.color.split_line_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setRefreshProgressStyle(0);// 设置下拉刷新Progress的样式
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(true);// 设置是否可以下拉刷新
        // Load-more starts off and is switched on only after a non-empty page arrives whose
        // response says more items remain.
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
                intent.putExtra("type",type);
                // position indexes list directly; "url" carries the entity's content field, while
                // "desc" and "shareUrl" carry its share fields.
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
        // Reloads from offset 0 on each resume, so coming back from DetailActivity drops any
        // appended pages and shows the first 12 again.
        doRefresh(false);
    }

    /**
     * 下拉刷新
     */
    private void doRefresh(final boolean isPullRefresh) {
        // A pull gesture already shows the list's own refresh header, so the separate loading
        // indicator is shown only for the onResume call.
        if (!isPullRefresh) {
            showLoading();
        }
        new XTaskHelper() {
            private Model<ArticleEntity> result;

            @Override
            public void onSuccess() {
                super.onSuccess();
                model = result;
                closeLoading();
                // Runs before any result checks, so a failed response still closes the pull
                // header; 12 matches the page size requested in doThread.
                recyclerView.refreshComplete(12);
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        // Cleared only on a successful response, so an HTTP or server error leaves
                        // the previous rows on screen.
                        list.clear();
                        if (model.getListDatas() != null && model.getListDatas().size() > 0) {
                            list.addAll(model.getListDatas());
                            // When the page is empty this block is skipped, and load-more keeps
                            // whatever setting it had, which starts as off.
                            if (model.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                        }
                        // The empty-state view shows only when nothing is left after the update,
                        // for example after a successful response with zero items.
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
                // Resetting to 0 makes every refresh restart from the first page, whatever
                // load-more had reached.
                startIndex = 0;
                result = discoverDao.getArticleList(type, startIndex, 12);
            }
        };
    }

    /**
     * 上拉加载更多
     */
    private void doLoadMore() {
        new XTaskHelper() {
            private Model<ArticleEntity> result;

            @Override
            public void onSuccess() {
                super.onSuccess();
                model = result;
                recyclerView.refreshComplete(12);
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        // An empty page changes nothing here, so load-more stays enabled and the
                        // next pull-up asks again from the offset in this response.
                        if (model.getListDatas() != null && model.getListDatas().size() > 0) {
                            // New rows go to the end, so earlier rows keep their positions and the
                            // click handler still maps taps to the right entities.
                            list.addAll(model.getListDatas());
                            if (model.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                        }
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
                // earlier fetch; the new response replaces model once it is delivered and supplies
                // the following offset.
                startIndex = model.getNextStartIndex();
                result = discoverDao.getArticleList(type, startIndex, 12);
            }
        };
    }
}
