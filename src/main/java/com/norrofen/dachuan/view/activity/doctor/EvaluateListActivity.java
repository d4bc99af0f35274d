/*
 * Shows the signed-in doctor's thanks items as a pull-to-refresh list that loads 12 entries per
 * page through DoctorDao.getThanksList. The first load and each pull both go through doRefresh,
 * which replaces the list with the first page. Scrolling to the end calls doLoadMore, which
 * appends the next page. Load-more is enabled only after a non-empty page reports that more
 * remain. The list field is the adapter's backing data, and listModel holds the latest response,
 * whose next start index drives paging.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.inquiry.ThanksItemEntity;
import com.norrofen.dachuan.view.adapter.EvaluateAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class EvaluateListActivity extends MXBaseActivity {
    private Button backBtn;
    private TextView titleTv;
    private LRecyclerView recyclerView;
    private RelativeLayout noDataLayout;
    private LRecyclerViewAdapter adapter;
    /**
     * The same instance is handed to EvaluateAdapter, so items are changed in place here and then
     * announced with notifyDataSetChanged.
     */
    private List<ThanksItemEntity> list;
    private Context mContext;
    private DoctorDao doctorDao;
    /**
     * Holds the most recent response from either task; doLoadMore reads its next start index, so
     * it must be set before paging.
     */
    private Model<ThanksItemEntity> listModel;

    private int startIndex = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_evaluates_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
    }

    @Override
    protected void initObject() {
        mContext = this;
        doctorDao = new DoctorDao(mContext, this);
        list = new ArrayList<>();
        // The row adapter is wrapped in LRecyclerViewAdapter, and data-change notifications go
        // through that wrapper.
        EvaluateAdapter evaluateAdapter = new EvaluateAdapter(mContext, list, R.layout.adapter_doctor_main_pingjia_item);
        this.adapter = new LRecyclerViewAdapter(evaluateAdapter);

        // Uses recyclerView, so the view lookups in initElements must already have run.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 1f, R.color.split_line_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(true);
        // Paging starts disabled and is switched on only by a response whose page is non-empty and
        // not marked as the end.
        recyclerView.setLoadMoreEnabled(false);

    }

    @Override
    protected void initData() {
        // Passing false shows the blocking loading indicator instead of the pull header, which is
        // not active on the first load.
        doRefresh(false);
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluateListActivity.this.finish();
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

    }


    /**
     * Fetches page one, starting at index 0 with 12 items. The list is cleared only on a
     * successful response, so a failed refresh keeps the old rows and shows the server or HTTP
     * message.
     */
    private void doRefresh(final boolean isRefresh) {
        if (!isRefresh) {
            showLoading();
        }

        new XTaskHelper() {
            private Model<ThanksItemEntity> result;
            @Override
            public void onSuccess() {
                super.onSuccess();
                listModel = result;
                closeLoading();
                if (isRefresh) {
                    // Only a pull gesture opens the refresh header, so only that path closes it;
                    // the 12 matches the page size requested.
                    recyclerView.refreshComplete(12);
                }

                // Transport failure is checked before the business result, and each case has its
                // own message: getHttpMsg for the first, getMsg for the second.
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        list.clear();
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                            if (listModel.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                            list.addAll(listModel.getListDatas());
                        }
                        // Visibility follows the final list size, so an empty first page clears
                        // the list and reveals the no-data layout.
                        if (list.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showError(listModel.getMsg());
                    }
                } else {
                    showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Resetting here means a refresh after several load-mores starts again from the
                // first page rather than continuing.
                startIndex = 0;
                result = doctorDao.getThanksList(startIndex, 12, 1);
            }
        };
    }

    /**
     * Appends the following page to the rows already shown and keeps the no-data layout as it is.
     */
    private void doLoadMore() {
        new XTaskHelper() {
            private Model<ThanksItemEntity> result;
            @Override
            public void onSuccess() {
                super.onSuccess();
                listModel = result;
                // Ends the footer's loading state whatever the outcome, so another load-more can
                // be triggered.
                recyclerView.refreshComplete(12);

                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                            if (listModel.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                            // Rows are added, not replaced: after the first page plus one
                            // load-more, 12 + 12 gives 24 rows.
                            list.addAll(listModel.getListDatas());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showError(listModel.getMsg());
                    }
                } else {
                    showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The server supplies the next offset. Because paging is enabled only after a
                // successful non-empty page, listModel is already set when this runs.
                startIndex = listModel.getNextStartIndex();
                result = doctorDao.getThanksList(startIndex, 12, 1);
            }
        };
    }



}
