package com.norrofen.dachuan.view.activity.car.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.entity.car.CallInfoEntity;
import com.norrofen.dachuan.view.adapter.CallHistoryAdapter;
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

public class CallHistoryActivity extends MXBaseActivity {

    private Context mContext;
    private Button backBtn;
    private RelativeLayout noDataLayout;
    private CallDao callDao;
    private LRecyclerView recyclerView;

    private List<CallInfoEntity> mList;
    private CallHistoryAdapter callHistoryAdapter;
    private LRecyclerViewAdapter adapter;
    private Model<CallInfoEntity> listModel;

    private int startIndex = 0;

    private CarReceiver carReceiver;
    private IntentFilter carFilter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_history_layout);
    }

    @Override
    protected void initElements() {
        backBtn = findViewById(R.id.back_btn);
        noDataLayout = findViewById(R.id.no_data_layout);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void initObject() {
        mContext = this;
        callDao = new CallDao(mContext, this);

        mList = new ArrayList<>();
        callHistoryAdapter = new CallHistoryAdapter(mContext, mList, R.layout.adapter_call_history_item);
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

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, CallChatActivity.class);
                intent.putExtra("call_id", mList.get(position).getCallId());
                intent.putExtra("lineDoctorId", mList.get(position).getReceiveDoctorId());
                intent.putExtra("isRevisit", mList.get(position).getIsRevisit());
                intent.putExtra("status", parseStatus(mList.get(position)));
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

    private int parseStatus(CallInfoEntity bean) {
        int status;
        if (XString.isEmpty(bean.getIsSquare())) {
            status = 1;
        } else if (XString.isEmpty(bean.getPrescriptionid())) {
            status = 2;
        } else {
            status = 3;
        }
        return status;
    }

    private void doRefresh(boolean isRefresh) {
        if (!isRefresh) {
            showLoading();
        }
        new XTaskHelper() {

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

            @Override
            public void doThread() {
                super.doThread();
                startIndex = 0;
                listModel = callDao.getCallHistory(UserData.getInstance(mContext).getUid() + "", startIndex, 12);
            }
        };
    }

    private void doLoadMore() {
        new XTaskHelper() {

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

            @Override
            public void doThread() {
                super.doThread();
                startIndex = listModel.getNextStartIndex();
                listModel = callDao.getCallHistory(UserData.getInstance(mContext).getUid() + "", startIndex, 12);
            }
        };
    }

    private void parseMsg(String callId) {
        int index = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getCallId().equals(callId)) {
                index = i;
            }
        }
        if (index != -1) {
            CallInfoEntity bean = mList.get(index);
            bean.setUnRedCount(1);
            mList.set(index, bean);
            callHistoryAdapter.notifyItemChanged(index);
        }
    }

    private class CarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(intent.getStringExtra("msg"));
            String callId = jsonObject.getString("callId");
            parseMsg(callId);
        }
    }
}
