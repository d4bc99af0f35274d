package com.norrofen.dachuan.view.activity.car.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.car.CallZhengEntity;
import com.norrofen.dachuan.entity.car.CallZhengGroup;
import com.norrofen.dachuan.entity.car.CallZhengItem;
import com.norrofen.dachuan.entity.car.CallZhengItemOption;
import com.norrofen.dachuan.entity.car.SaveCallInfoEntity;
import com.norrofen.dachuan.view.adapter.CallInquiryAdapter;
import com.norrofen.dachuan.view.adapter.CallItemAdapter;
import com.norrofen.dachuan.view.widget.ScrollEditText;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallInquiryActivity extends MXBaseActivity {
    private static final String TAG = "CallInquiryActivity";

    private Context mContext;
    private Button backBtn;

    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;

    private CallInquiryAdapter callInquiryAdapter;

    private View footView;
    private ScrollEditText editText;
    private Button nextBtn;

    private Map<String, Map<String, String>> mCheckMap;
    private List<CallZhengGroup> mList;

    private int type = -1;
    private CallZhengEntity entity;
    private SaveCallInfoEntity callInfoEntity;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_inquiry_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        mContext = this;
        backBtn = findViewById(R.id.back_btn);
        recyclerView = findViewById(R.id.recyclerView);
        footView = LayoutInflater.from(mContext).inflate(R.layout.call_inquiry_foot_layout, null, false);
        editText = footView.findViewById(R.id.edit_text);
        nextBtn = footView.findViewById(R.id.next_btn);
    }

    @Override
    protected void initObject() {
        type = getIntent().getIntExtra("type", -1);

        mCheckMap = new LinkedHashMap<>();

        mList = new ArrayList<>();
        callInquiryAdapter = new CallInquiryAdapter(mContext, mList, R.layout.call_inquiry_group_item_layout);
        adapter = new LRecyclerViewAdapter(callInquiryAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 10, R.color.split_line_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        adapter.addFooterView(footView);

    }

    @Override
    protected void initData() {
        parseJsonData();
    }


    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCallInfoData();
                finish();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCallInfoData();
                Intent intent = new Intent(mContext, CallWatchActivity.class);
                startActivity(intent);
            }
        });

        callInquiryAdapter.setListener(new CallItemAdapter.OnItemListener() {
            @Override
            public void onClick(int groupPosition, int itemPosition, int position) {
                CallZhengGroup group = mList.get(groupPosition - 1);
                CallZhengItem item = group.getGroupValue().get(itemPosition);
                CallZhengItemOption option = item.getTitleOptions().get(position);
                if (mCheckMap.containsKey(group.getGroupName())) {
                    if (mCheckMap.get(group.getGroupName()).containsKey(option.getOptionId())) {
                        // 包含当前项
                        Map<String, String> map = mCheckMap.get(group.getGroupName());
                        map.remove(option.getOptionId());
                        mCheckMap.put(group.getGroupName(), map);
                    } else {
                        // 不包含当前项
                        Map<String, String> map = mCheckMap.get(group.getGroupName());
                        if (item.getIsSingle() == 0) {
                            // 先清除本题其他已选项，再选中当前项
                            if (map.containsKey(option.getOptionId())) {
                                map.remove(option.getOptionId());
                            } else {
                                for (CallZhengItemOption op : item.getTitleOptions()) {
                                    if (map.containsKey(op.getOptionId())) {
                                        map.remove(op.getOptionId());
                                    }
                                }
                                map.put(option.getOptionId(), option.getOptionId());
                            }
                        } else {
                            map.put(option.getOptionId(), option.getOptionId());
                        }
                        mCheckMap.put(group.getGroupName(), map);
                    }
                } else {
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put(option.getOptionId(), option.getOptionId());
                    mCheckMap.put(group.getGroupName(), map);
                }
                callInquiryAdapter.initCheckMap(mCheckMap);
                callInquiryAdapter.notifyItemChanged(groupPosition - 1);
                checkMustChoice();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCallInfoData();
        checkMustChoice();
    }

    private void setSaveBtnState(boolean state) {
        if (state) {
            nextBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            nextBtn.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isCloseActivity;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveCallInfoData();

            finish();

            isCloseActivity = true;
        } else {
            isCloseActivity = super.onKeyDown(keyCode, event);
        }
        return isCloseActivity;
    }

    private void getCallInfoData() {
        callInfoEntity = UserData.getInstance(mContext).getCallZhengInfo();
        if (callInfoEntity == null) {
            callInfoEntity = new SaveCallInfoEntity();
        }
        mCheckMap.putAll(callInfoEntity.getInquiryOptionsMap());
        callInquiryAdapter.initCheckMap(mCheckMap);
        callInquiryAdapter.notifyDataSetChanged();
        editText.setText(callInfoEntity.getInquiryDescription());
    }

    private void saveCallInfoData() {
        callInfoEntity.setInquiryDescription(editText.getText().toString());
        callInfoEntity.setInquiryOptionsMap(mCheckMap);
        UserData.getInstance(mContext).saveCallZhengInfo(JSON.toJSONString(callInfoEntity));
    }

    private void parseJsonData() {
        try {
            String jsonStr = XString.getJson("bzct_data.json", this);
            org.json.JSONObject jsonObject = new org.json.JSONObject(jsonStr);
            org.json.JSONObject data = jsonObject.getJSONObject(String.valueOf(type));
            entity = JSON.parseObject(data.toString(), CallZhengEntity.class);
            mList.addAll(entity.getTableTitleGroupMap());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkMustChoice() {
        l1:
        for (CallZhengGroup group : mList) {
            for (CallZhengItem item : group.getGroupValue()) {
                if (item.getIsMust() == 1) {
                    // 当前项必填
                    if (mCheckMap.containsKey(group.getGroupName())) {
                        // 包含该组
                        boolean isCheck = false;
                        l2:
                        for (CallZhengItemOption option : item.getTitleOptions()) {
                            if (mCheckMap.get(group.getGroupName()).containsKey(option.getOptionId())) {
                                isCheck = true;
                                break l2;
                            }
                        }
                        setSaveBtnState(isCheck);
                        if (!isCheck) {
                            break l1;
                        }
                    } else {
                        // 未包含该组
                        setSaveBtnState(false);
                        break l1;
                    }
                }
            }
        }
    }
}
