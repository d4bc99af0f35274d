package com.norrofen.dachuan.view.activity.car.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.entity.car.CallInfoEntity;
import com.norrofen.dachuan.view.adapter.ReceiveHistoryAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史接诊记录
 *
 */
public class ReceiveHistoryActivity extends MXBaseActivity {

    private Button backBtn;
    private TextView callSetTv;
    private RelativeLayout noDataLayout;
    private LRecyclerView recyclerView;

    private ReceiveHistoryAdapter callHistoryAdapter;
    private LRecyclerViewAdapter adapter;

    private Context mContext;
    private List<CallInfoEntity> mList;
    private CallDao callDao;
    private Model<CallInfoEntity> listModel;
    private int startIndex = 0;

    private class CarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String jsonStr = intent.getStringExtra("msg");
            JSONObject jsonObject = JSON.parseObject(jsonStr);
            String callId = jsonObject.getString("callId");
            parseMsg(callId);
        }
    }

    private CarReceiver carReceiver;
    private IntentFilter carFilter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_receive_history_layout);
    }

    @Override
    protected void initElements() {

        backBtn = findViewById(R.id.back_btn);
        callSetTv = findViewById(R.id.call_set_tv);
        noDataLayout = findViewById(R.id.no_data_layout);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void initObject() {

        mContext = this;
        callDao = new CallDao(mContext, this);

        mList = new ArrayList<>();
        callHistoryAdapter = new ReceiveHistoryAdapter(mContext, mList, R.layout.adapter_receive_history_item);

        adapter = new LRecyclerViewAdapter(callHistoryAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        carReceiver = new CarReceiver();
        carFilter = new IntentFilter();
        carFilter.addAction("FAMOUS_CAR_CHAT_MSG_ACTION");
    }

    @Override
    protected void initInterFace() {

        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(false);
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

        callSetTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(mContext, CallSetActivity.class));
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                CallInfoEntity callInfoEntity = mList.get(position);
                Intent intent = new Intent(mContext, ReceiveChatActivity.class);
                intent.putExtra("call_id", callInfoEntity.getCallId());
                intent.putExtra("lineDoctorId", callInfoEntity.getCallDoctorId());
                intent.putExtra("isRevisit", callInfoEntity.getIsRevisit());
                intent.putExtra("status", parseStatus(callInfoEntity));
                startActivity(intent);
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

    private int parseStatus(CallInfoEntity callInfoEntity) {
        int status = 0;

        if (callInfoEntity.getStatus() == 1) {
            status = 0;
        } else if (callInfoEntity.getStatus() == 2) {

            if (!XString.isEmpty(callInfoEntity.getPrescriptionid()) &&!XString.isEmpty(callInfoEntity.getIsSquare()) ) {
                status = 3; //已开处方
            }

            if (!XString.isEmpty(callInfoEntity.getIsSquare()) && XString.isEmpty(callInfoEntity.getPrescriptionid())) {
                status = 2;
            }

            if (XString.isEmpty(callInfoEntity.getIsSquare())) {
                status = 1;
            }
        }

        return status;
    }

    @Override
    protected void onResume() {
        super.onResume();

        doRefresh(false);
        registerReceiver(carReceiver, carFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(carReceiver);
    }

    private void doRefresh(final boolean isRefresh) {

        if (!isRefresh) {
            showLoading();
        }
        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();

                startIndex = 0;
                listModel = callDao.getCallReceiveHistory("" + UserData.getInstance(mContext).getUid(), startIndex, 12);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                closeLoading();
                recyclerView.refreshComplete(12);
                if (listModel.getHttpSuccess()) {

                    if (listModel.getSuccess()) {

                        mList.clear();
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {

                            mList.addAll(listModel.getListDatas());
                            if (listModel.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {

                                recyclerView.setLoadMoreEnabled(true);
                            }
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
        };
    }

    private void doLoadMore() {

        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();

                startIndex = listModel.getNextStartIndex();
                listModel = callDao.getCallReceiveHistory("" + UserData.getInstance(mContext).getUid(), startIndex, 12);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                recyclerView.refreshComplete(12);
                if (listModel.getHttpSuccess()) {

                    if (listModel.getSuccess()) {

                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {

                            mList.addAll(listModel.getListDatas());
                            if (listModel.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {

                                recyclerView.setLoadMoreEnabled(true);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {

                        showError(listModel.getMsg());
                    }
                } else {

                    showError(listModel.getHttpMsg());
                }
            }
        };
    }

    private void parseMsg(String callId) {

        int postion = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getCallId().equals(callId)) {
                postion = i;
            }
        }
        if (postion != -1) {
            CallInfoEntity callInfoEntity = mList.get(postion);
            callInfoEntity.setUnRedCount(1);
            mList.set(postion, callInfoEntity);
            callHistoryAdapter.notifyItemChanged(postion);
        }

    }
}
