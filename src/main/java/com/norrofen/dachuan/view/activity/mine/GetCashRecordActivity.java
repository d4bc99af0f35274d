/*
 * Shows the user's withdrawal history in a list loaded once when the screen opens. initObject
 * wraps a GetCashAdapter over the shared list in an LRecyclerViewAdapter. getCashRecord appends
 * the fetched records to that list and notifies the wrapper. Pull-to-refresh and load-more are
 * turned off, so nothing reloads later. A missing or empty result shows noDataLayout instead.
 */
package com.norrofen.dachuan.view.activity.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.doctor.GetCashRecordEntity;
import com.norrofen.dachuan.view.adapter.GetCashAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class GetCashRecordActivity extends MXBaseActivity {
    private Button backBtn;
    private LRecyclerView recyclerView;
    private RelativeLayout noDataLayout;
    private UserDao userDao;
    private Model<GetCashRecordEntity> model;
    /**
     * The same list instance the adapter reads from, so it is filled in place and never
     * reassigned.
     */
    private List<GetCashRecordEntity> list;
    private LRecyclerViewAdapter adapter;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tixian_record_layout);
    }

    @Override
    protected void initElements() {
        backBtn= (Button) findViewById(R.id.back_btn);
        noDataLayout= (RelativeLayout) findViewById(R.id.no_data_layout);
        recyclerView= (LRecyclerView) findViewById(R.id.tixian_recyclerView);

    }

    @Override
    protected void initObject() {
        list=new ArrayList<>();
        userDao=new UserDao(this,this);
        GetCashAdapter dataAdapter=new GetCashAdapter(this,list,R.layout.adapter_tixian_item);
        // The LRecyclerView works through this wrapper, so data-change notifications go to the
        // wrapper rather than to dataAdapter.
        adapter=new LRecyclerViewAdapter(dataAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this,0.5f,R.color.split_line_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);
        // With both gestures off, getCashRecord from initData is the only load.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
        getCashRecord();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetCashRecordActivity.this.finish();
            }
        });
    }
    private void getCashRecord(){
        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if(model.getHttpSuccess()){
                    if (model.getSuccess()){
                        // A null list and an empty list both count as no data and reveal the
                        // placeholder; the shown list is left unchanged.
                        if (model.getListDatas()!=null&&model.getListDatas().size()>0){
                            // Appends rather than replaces; because the load runs only once per
                            // screen, the list is still empty at this point.
                            list.addAll(model.getListDatas());
                            adapter.notifyDataSetChanged();
                            noDataLayout.setVisibility(View.GONE);
                        }else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }else {
                        showError(model.getMsg());
                    }
                }else {
                    showError(model.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                model=userDao.getCashRecord();
            }
        };
    }
}
