package com.norrofen.dachuan.view.activity.car.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.entity.car.CallTimeStatusEntity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.log.XLogger;
import com.norrofen.library.widget.XConfirm;

public class CallMainActivity extends MXBaseActivity {

    private Context mContext;
    private Button backBtn;
    private Button huJiaoBtn;
    private TextView historyTv;
    private CallDao callDao;
    private InquiryDao inquiryDao;

    private CarReceiver carReceiver;
    private IntentFilter carFilter;

    private Model<String> carMsgModel;
    private Model<CallTimeStatusEntity> canCallModel;

    private View carBadgeView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_main_layout);
    }

    @Override
    protected void initElements() {
        backBtn = findViewById(R.id.back_btn);
        historyTv = findViewById(R.id.history_tv);
        carBadgeView = findViewById(R.id.tabs_c_badge);
        huJiaoBtn =  findViewById(R.id.hujiao_btn);
    }

    @Override
    protected void initObject() {
        mContext = this;
        inquiryDao = new InquiryDao(mContext, this);
        callDao = new CallDao(mContext, this);

        carReceiver = new CarReceiver();
        carFilter = new IntentFilter();
        carFilter.addAction("FAMOUS_CAR_CHAT_MSG_ACTION");
    }

    @Override
    protected void initInterFace() {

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

        historyTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(CallMainActivity.this, CallHistoryActivity.class));
            }
        });

        huJiaoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkCanCallStatus();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCarUnRedMsg();

        registerReceiver(carReceiver, carFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(carReceiver);
    }

    public void checkCanCallStatus() {
        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (canCallModel.getHttpSuccess()) {
                    if (canCallModel.getSuccess()) {
                        if (canCallModel.getBean() != null) {
                            if (canCallModel.getBean().isCallTime()) {
                                Intent intent = new Intent(CallMainActivity.this, CallPatientInfoActivity.class);
                                startActivity(intent);
                            } else {
                                XConfirm xConfirm = new XConfirm(mContext, "提示", "目前为非名医直通车会诊时间，请在会诊期早上"
                                        + canCallModel.getBean().getStartTime() + "至晚上" + canCallModel.getBean().getEndTime() + "内发起会诊呼叫。", "知道了", "") {

                                };
                                xConfirm.showDialog();
                            }
                        }
                    } else {
                        showError(canCallModel.getMsg());
                    }
                } else {
                    showError(canCallModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                canCallModel = inquiryDao.getCanCallStatus();
            }
        };
    }

    private void getCarUnRedMsg() {
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (carMsgModel.getHttpSuccess()) {
                    if (carMsgModel.getSuccess()) {
                        if (carMsgModel.getBean() != null) {
                            XLogger.i("carMsgModel", carMsgModel.getBean());
                            if (Integer.parseInt(carMsgModel.getBean()) > 0) {
                                carBadgeView.setVisibility(View.VISIBLE);
                            } else {
                                carBadgeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                carMsgModel = callDao.getDoctorCarMsgCount();
            }
        };
    }

    private class CarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getCarUnRedMsg();
        }
    }
}
