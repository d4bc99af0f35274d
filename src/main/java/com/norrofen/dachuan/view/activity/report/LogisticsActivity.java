/*
 * Shows the logistics information for one record, chosen by the "squareId" long passed in the
 * launching intent. The base activity's init hooks set the layout, find views, build the adapter
 * chain over an empty list, configure the recycler view, and attach the back button. initData
 * starts a background request through PatientDao. Its result is kept in the model field, which the
 * success callback checks in two stages, first the HTTP status and then the reply's success flag,
 * showing the matching message when either fails.
 */
package com.norrofen.dachuan.view.activity.report;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.inquiry.LogisticsEntity;
import com.norrofen.dachuan.view.adapter.LogisticsAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class LogisticsActivity extends MXBaseActivity {
    private long squareId;
    private PatientDao patientDao;
    private Context mContext;
    private List<LogisticsEntity> mList;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    private View headerView;
    private TextView nameTv;
    private TextView orderTv;
    private TextView statusTv;
    private Button backBtn;
    private RelativeLayout noDataLayout;
    /**
     * Written by the task's doThread and read by its onSuccess, so it carries the request result
     * between the two callbacks.
     */
    private Model model;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logistics_info);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        statusTv = (TextView) findViewById(R.id.logistics_state);
        nameTv = (TextView) findViewById(R.id.logistics_state);
        orderTv = (TextView) findViewById(R.id.logistics_state);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void initObject() {
        // Falls back to 0 when the intent has no "squareId" extra, and the request is then made
        // with 0.
        squareId = getIntent().getLongExtra("squareId", 0);
        mContext = this;
        // The same list instance is handed to LogisticsAdapter, so the adapter shows whatever is
        // added to this list.
        mList = new ArrayList<>();
        patientDao = new PatientDao(mContext, this);
        LogisticsAdapter logisicsAdapter = new LogisticsAdapter(mContext, mList, R.layout.adapter_logistics_item);
        // Wrapped in LRecyclerViewAdapter so a header view can be added in initData.
        adapter = new LRecyclerViewAdapter(logisicsAdapter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        // Inflated with no parent, because LRecyclerViewAdapter places it as a header rather than
        // it being attached here.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.logistics_recycleview_header_view, null, false);
        AutoUtils.autoSize(headerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);
        // Refresh and load-more are both off, so the list comes only from the single request in
        // initData.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
        getLogisticsInfo();
        // Runs right after the request is started, not after it completes.
        adapter.addHeaderView(headerView);
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getLogisticsInfo() {
        // Paired with closeLoading in onSuccess.
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // An HTTP failure shows getHttpMsg. A reply that arrived but is not successful
                // shows getMsg. A successful reply shows nothing here.
                if (model.getHttpSuccess()) {
                    if (!model.getSuccess()) {
                        showError(model.getMsg());
                    }
                } else {
                    showError(model.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                model = patientDao.getLogistice(squareId);
            }
        };
    }
}
