/*
 * Shows a doctor's thank-you entries in a pull-to-refresh list that pages 12 items at a time
 * through DoctorDao. doRefresh reloads from offset 0 and replaces the list, while doLoadMore
 * appends the page starting at the offset reported by the previous response. Both tasks hold their
 * response in a task-local result and publish it to the shared listModel only in onSuccess. Both
 * decide from its end flag whether load-more stays enabled. The same list instance backs
 * ThanksAdapter, wrapped in LRecyclerViewAdapter, so changes are shown by notifying the wrapper.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.inquiry.ThanksItemEntity;
import com.norrofen.dachuan.view.adapter.ThanksAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag:致谢
 */
public class ThankListActivity extends MXBaseActivity {
    private LRecyclerView recyclerView;
    private DoctorDao doctorDao;
    /**
     * Offset sent with each page request; refresh resets it to 0 and load-more takes it from the
     * last response.
     */
    private int startIndex = 0;
    /**
     * Shared with ThanksAdapter and only assigned once here; it is cleared and refilled in place
     * so the adapter keeps seeing the same list.
     */
    private List<ThanksItemEntity> list;
    private LRecyclerViewAdapter adapter;
    private RelativeLayout noDataLayout;
    /**
     * Last delivered response, which doLoadMore reads for the next offset.
     */
    private Model<ThanksItemEntity> listModel;
    private Context mContext;
    private Button backBtn;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_thanks_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button)findViewById(R.id.back_btn);
        recyclerView = (LRecyclerView)findViewById(R.id.recycler_view);
        noDataLayout = (RelativeLayout)findViewById(R.id.no_data_layout);
    }

    @Override
    protected void initObject() {
        mContext = this;
        doctorDao = new DoctorDao(mContext,this);
        list = new ArrayList<>();
        // This setup uses recyclerView, so initElements must have run before initObject.
        ThanksAdapter evaluateAdapter = new ThanksAdapter(mContext,list,R.layout.adapter_doctor_main_daxie_item);
        adapter = new LRecyclerViewAdapter(evaluateAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 1, R.color.split_line_color));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Load-more starts off and is enabled only after a non-empty page whose end flag is false.
     */
    @Override
    protected void initInterFace() {
        //设置下拉刷新Progress的样式
        recyclerView.setRefreshProgressStyle(0);
        //设置上拉加载更多Progress的样式
        recyclerView.setLoadingMoreProgressStyle(0);
        //设置是否可以下拉刷新
        recyclerView.setPullRefreshEnabled(true);
        //设置是否可以加载更多
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
        // The first load passes false so the loading indicator is shown; pull-to-refresh passes
        // true and relies on the list's own refresh animation.
        doRefresh(false);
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
    }

    private void doRefresh(boolean isRefresh){
        if(!isRefresh){
            showLoading();
        }
        new XTaskHelper(){
            private Model<ThanksItemEntity> result;
            @Override
            public void onSuccess() {
                super.onSuccess();
                // The response is only copied into listModel here, so doLoadMore reads the last
                // delivered response and never one still being fetched.
                listModel = result;
                closeLoading();
                // Called with the page size 12 whatever the result, so the pull indicator stops
                // even when the request failed.
                recyclerView.refreshComplete(12);
                if(listModel.getHttpSuccess()){
                    if(listModel.getSuccess()){
                        // The list is emptied only on a successful response, so after an HTTP or
                        // server error the old entries stay on screen. An empty page leaves
                        // load-more as it was and shows the no-data layout.
                        list.clear();

                        if(listModel.getListDatas()!=null&&listModel.getListDatas().size()>0){
                            // getEnd() true means there is no further page, so load-more is
                            // switched off; otherwise the next pull-up calls doLoadMore.
                            if(listModel.getEnd()){
                                recyclerView.setLoadMoreEnabled(false);
                            }else{
                                recyclerView.setLoadMoreEnabled(true);
                            }
                            list.addAll(listModel.getListDatas());
                        }
                        if(list.size()>0){
                            noDataLayout.setVisibility(View.GONE);
                        }else{
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        showError(listModel.getMsg());
                    }
                }else{
                    showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Refresh always restarts from offset 0 with a page size of 12; both tasks pass
                // the third argument unchanged.
                startIndex = 0;
                result = doctorDao.getThanksList(startIndex, 12,2);
            }
        };
    }

    private void doLoadMore(){
        new XTaskHelper(){
            private Model<ThanksItemEntity> result;
            @Override
            public void onSuccess() {
                super.onSuccess();
                listModel = result;
                // Load-more shows no loading dialog; this call ends the list's own loading state.
                recyclerView.refreshComplete(12);
                if(listModel.getHttpSuccess()){
                    if(listModel.getSuccess()){

                        // New entries are appended after those already shown; an empty page adds
                        // nothing and leaves the load-more setting as it was.
                        if(listModel.getListDatas()!=null&&listModel.getListDatas().size()>0){
                            if(listModel.getEnd()){
                                recyclerView.setLoadMoreEnabled(false);
                            }else{
                                recyclerView.setLoadMoreEnabled(true);
                            }
                            list.addAll(listModel.getListDatas());
                        }
                        if(list.size()>0){
                            noDataLayout.setVisibility(View.GONE);
                        }else{
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        showError(listModel.getMsg());
                    }
                }else{
                    showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The next offset comes from the previous response still held in listModel, which
                // the new response replaces once it is delivered. Load-more therefore depends on
                // an earlier refresh or load having set listModel.
                startIndex = listModel.getNextStartIndex();
                result = doctorDao.getThanksList(startIndex, 12,2);
            }
        };
    }
}
