/*
 * Collects a pulse reading, options chosen from groups loaded out of bzct_data.json, and two
 * free-text notes, then runs a chain of server calls that ends in payment and a call request sent
 * over NettyClient. The form state lives in mCheckMap and the text fields. It is saved to UserData
 * as a SaveCallInfoEntity on back, on next and before sending, and reloaded on every onResume. The
 * next button runs savePatientZheng, getDoctorInCome, getGuaHaoFei and getGuaHaoFeiQrCode in that
 * order, each started only from the previous task's success callback, because each reads a model
 * field that the one before filled. The pay window then starts one of three payment paths, and
 * each path, or a scan-pay broadcast, ends in sendCallMessage, which opens CallWaitingActivity.
 */
package com.norrofen.dachuan.view.activity.car.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.PayResult;
import com.norrofen.dachuan.entity.PayResultEntity;
import com.norrofen.dachuan.entity.WeiXinBean;
import com.norrofen.dachuan.entity.car.CallZhengEntity;
import com.norrofen.dachuan.entity.car.CallZhengGroup;
import com.norrofen.dachuan.entity.car.CallZhengItem;
import com.norrofen.dachuan.entity.car.CallZhengItemOption;
import com.norrofen.dachuan.entity.car.SaveCallInfoEntity;
import com.norrofen.dachuan.entity.doctor.InComeEntity;
import com.norrofen.dachuan.utils.netty.NettyClient;
import com.norrofen.dachuan.view.adapter.CallInquiryAdapter;
import com.norrofen.dachuan.view.adapter.CallItemAdapter;
import com.norrofen.dachuan.view.widget.InputFilterMinMax;
import com.norrofen.dachuan.view.widget.ScrollEditText;
import com.norrofen.dachuan.view.widget.popupwindow.CallPayWindow;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;
import com.norrofen.library.widget.adapter.DividerLine;
import com.norrofen.wxapi.WXPayEntryActivity;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallPulseActivity extends MXBaseActivity {

    private static final String TAG = CallPulseActivity.class.getSimpleName();

    /**
     * Request code for CallWaitingActivity; a result of 200 for it also finishes this screen in
     * onActivityResult.
     */
    public static final int REQUEST_CALL_CODE = 600;

    /**
     * Request code for WXPayEntryActivity, whose result carries an int extra "code" that
     * onActivityResult reads.
     */
    public static final int REQUEST_WEIXIN_PAY_CODE = 8000;

    /**
     * 支付宝支付
     */
    private static final int SDK_PAY_FLAG = 1;

    private EditText pulseText;
    private LRecyclerView recyclerView;
    private View footView;
    private Context mContext;
    private ScrollEditText editText, hisEditText;
    private Button nextBtn, backBtn;
    /**
     * Form definition parsed from the "7" entry of bzct_data.json; its groups are copied into
     * mList.
     */
    private CallZhengEntity entity;
    /**
     * Same list object that callInquiryAdapter was built with, so groups are added to it in place
     * rather than by replacing the reference.
     */
    private List<CallZhengGroup> mList;
    private LRecyclerViewAdapter adapter;
    private CallInquiryAdapter callInquiryAdapter;
    private CallDao callDao;
    /**
     * Form snapshot written to and read from UserData; it stays null until getCallInfoData loads
     * one or saveCallInfoData creates one.
     */
    private SaveCallInfoEntity callInfoEntity;
    /**
     * Each Model is filled by a doThread and read in the matching onSuccess;
     * savePatientInfoModel's bean is the call id reused by every later request, so it must be set
     * before any payment step runs.
     */
    private Model<String> savePatientInfoModel, getGuaHaoQrCodeModel, zhuanJiaZhenFeiModel, zhifubaoModel;
    private Model<PayResultEntity> payResultModel;
    private UserDao userDao;
    private Model<InComeEntity> inComeModel;
    private Model<WeiXinBean> weixinModel;
    private Model balancePayModel;
    /**
     * Selected options keyed by group name, each inner map holding option id to itself, so
     * containsKey on the inner map tests whether an option is chosen.
     */
    private Map<String, Map<String, String>> mCheckMap;
    private SuccessReceiver successReceiver;
    private IntentFilter successFilter;

    /**
     * Balance taken from the income response and passed to the pay window next to the fee.
     */
    private float yueMoney = 0f;

    // 1余额；2微信；3支付宝
    private int payType = -1;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_pulse_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        mContext = this;
        backBtn = (Button) findViewById(R.id.back_btn);
        recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);
        // Inflated with no parent and attached as the list footer in initInterFace; the two note
        // fields and the next button live in this view.
        footView = LayoutInflater.from(mContext).inflate(R.layout.call_pulse_foot_layout, null, false);
        pulseText = (EditText) findViewById(R.id.input_pulse_edit);
        // Pulse entry is limited by InputFilterMinMax with bounds "0" and "300".
        pulseText.setFilters(new InputFilter[]{new InputFilterMinMax("0", "300")});
        editText = (ScrollEditText) footView.findViewById(R.id.edit_text);
        hisEditText = (ScrollEditText) footView.findViewById(R.id.guomin_edit_text);
        nextBtn = (Button) footView.findViewById(R.id.next_btn);
    }

    @Override
    protected void initObject() {
        callDao = new CallDao(mContext, this);
        userDao = new UserDao(mContext, this);
        mCheckMap = new LinkedHashMap<>();
        mList = new ArrayList<>();
        callInquiryAdapter = new CallInquiryAdapter(mContext, mList, R.layout.call_inquiry_group_item_layout);
        // Wraps the group adapter so a footer can be added; positions reported by the inner
        // adapter are mapped back to mList in initEvent.
        adapter = new LRecyclerViewAdapter(callInquiryAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 10F, R.color.split_line_color));
        recyclerView.setAdapter(adapter);
        successReceiver = new SuccessReceiver();
        successFilter = new IntentFilter();
        // The action SuccessReceiver listens for; registration happens in onResume, not here.
        successFilter.addAction("SCAN_PAY_SUCCESS_MSG_ACTION");
    }

    @Override
    protected void initInterFace() {
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        adapter.addFooterView(footView);
    }

    @Override
    protected void initData() {
        // Loads the form groups into mList; a parse failure is only logged and leaves the list
        // empty.
        parseJsonData();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both this button and the hardware back key persist the form before closing, so
                // the next visit restores it in getCallInfoData.
                saveCallInfoData();
                finish();
            }
        });

        pulseText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the pulse value re-evaluates whether the next button may be
                // enabled.
                checkMustChoice();
            }
        });
        pulseText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    checkMustChoice();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local save must come first because savePatientZheng sends callInfoEntity,
                // which saveCallInfoData creates if it is still null.
                saveCallInfoData();
                savePatientZheng();
            }
        });
        callInquiryAdapter.setListener(new CallItemAdapter.OnItemListener() {
            @Override
            public void onClick(int groupPosition, int itemPosition, int position) {
                // The callback's group position is one ahead of the mList index, as the
                // subtraction here and in notifyItemChanged assumes.
                CallZhengGroup group = mList.get(groupPosition - 1);
                CallZhengItem item = group.getGroupValue().get(itemPosition);
                CallZhengItemOption option = item.getTitleOptions().get(position);
                // Tapping a chosen option removes it. Tapping an unchosen one adds it, and when
                // the item's isSingle is 0 the item's other options are removed first, so at most
                // one stays. Example: options A and B with A chosen; with isSingle 0, tapping B
                // drops A and stores B, while with any other isSingle value both stay chosen.
                if (mCheckMap.containsKey(group.getGroupName())) {
                    if (mCheckMap.get(group.getGroupName()).containsKey(option.getOptionId())) {
                        Map<String, String> map = mCheckMap.get(group.getGroupName());
                        map.remove(option.getOptionId());
                        mCheckMap.put(group.getGroupName(), map);
                    } else {
                        Map<String, String> map = mCheckMap.get(group.getGroupName());
                        if (item.getIsSingle() == 0) {
                            if (map.containsKey(option.getOptionId()))
                                map.remove(option.getOptionId());
                            else {
                                for (CallZhengItemOption op : item.getTitleOptions()) {
                                    if (map.containsKey(op.getOptionId()))
                                        map.remove(op.getOptionId());
                                }
                                map.put(option.getOptionId(), option.getOptionId());
                            }

                        } else map.put(option.getOptionId(), option.getOptionId());
                        mCheckMap.put(group.getGroupName(), map);
                    }
                } else {
                    // The first selection in a group creates its inner map; no isSingle check is
                    // needed because the map holds nothing else yet.
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put(option.getOptionId(), option.getOptionId());
                    mCheckMap.put(group.getGroupName(), map);
                }
                // The adapter receives the map again, and only the tapped group's row is redrawn.
                callInquiryAdapter.initCheckMap(mCheckMap);
                callInquiryAdapter.notifyItemChanged(groupPosition - 1);
                checkMustChoice();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Saved state is reloaded before the button check, so restored selections and pulse count
        // toward the required fields.
        getCallInfoData();
        checkMustChoice();
        // Registered only while resumed and paired with the unregister in onPause, so scan-pay
        // broadcasts sent while the screen is paused are not handled here.
        registerReceiver(successReceiver, successFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(successReceiver);
    }

    /**
     * Enables the next button with the selected drawable, or disables it with the normal one.
     */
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
        // Only the back key is consumed: it saves the form and closes, and other keys get the
        // default handling.
        boolean isDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveCallInfoData();
            finish();
            isDown = true;
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The WeChat branch needs a non-null intent because the status comes from its "code"
        // extra. A missing extra reads as 10, which matches no branch, so nothing is shown. Code 0
        // leads to a server check through getPayResult(2), while -1 and -2 only show a message.
        if (null != data) {
            if (requestCode == REQUEST_WEIXIN_PAY_CODE && resultCode == 200) {
                int code = data.getIntExtra("code", 10);
                if (code == 0) {//成功
                    getPayResult(2);
                } else if (code == -1) {
                    showError("微信支付失败");
                } else if (code == -2) {
                    showError("微信支付取消");
                }
            }
        }
        // Checked even when data is null: a 200 result from CallWaitingActivity closes this screen
        // as well.
        if (requestCode == REQUEST_CALL_CODE && resultCode == 200) {
            finish();
        }
    }

    /**
     * Sends the call request over the NettyClient connection and opens CallWaitingActivity with
     * the call id only once the write succeeds; any exception while building or sending shows an
     * error instead.
     */
    private void sendCallMessage() {
        try {
            // The form is saved again so the stored copy matches what is being sent.
            saveCallInfoData();
            JSONObject object = new JSONObject();
            object.put("t", 9);
            object.put("userId", "");
            object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
            object.put("code", UserData.getInstance(mContext).getVerifyCode());
            object.put("receiveUserId", "");
            object.put("msgType", 9);
            JSONObject msgContent = new JSONObject();
            // The call id is the bean returned by the patient save in savePatientZheng.
            msgContent.put("callId", savePatientInfoModel.getBean());
            msgContent.put("doctorName", UserData.getInstance(mContext).getUserName());
            msgContent.put("doctorPhone", UserData.getInstance(mContext).getUserPhone());
            // oldCallId is only included when the saved entity has a non-empty one; the same value
            // is passed on to the waiting screen.
            if (!XString.isEmpty(callInfoEntity.getOldCallId()))
                msgContent.put("oldCallId", callInfoEntity.getOldCallId());
            object.put("msgContent", msgContent);
            NettyClient.getInstance(mContext).sendMsgToServer(object.toString(), new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) {
                    if (channelFuture.isSuccess()) {
                        Intent intent = new Intent(mContext, CallWaitingActivity.class);
                        intent.putExtra("call_id", savePatientInfoModel.getBean());
                        intent.putExtra("old_callId", callInfoEntity.getOldCallId());
                        // isRevisit is 1 when the entity has non-empty feedback and 0 otherwise.
                        intent.putExtra("isRevisit", XString.isEmpty(callInfoEntity.getFeedback()) ? 0 : 1);
                        startActivityForResult(intent, REQUEST_CALL_CODE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showError("呼叫发送失败，请稍后重试");
        }
    }

    /**
     * First step of the next-button chain: saves the form on the server and moves to
     * getDoctorInCome only when a non-null call id comes back. HTTP failures show getHttpMsg and
     * server failures show getMsg, while a null bean ends the chain with no message.
     */
    private void savePatientZheng() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (savePatientInfoModel.getHttpSuccess()) {
                    if (savePatientInfoModel.getSuccess()) {
                        if (savePatientInfoModel.getBean() != null) {
                            getDoctorInCome();
                        }
                    } else showError(savePatientInfoModel.getMsg());
                } else showError(savePatientInfoModel.getHttpMsg());
            }

            @Override
            public void doThread() {
                super.doThread();
                savePatientInfoModel = callDao.saveCallPatientInfo(callInfoEntity);
            }
        };
    }

    /**
     * Second step: reads the balance into yueMoney for the pay window, then asks for the fee.
     */
    private void getDoctorInCome() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (inComeModel.getHttpSuccess()) {
                    if (inComeModel.getSuccess()) {
                        if (inComeModel.getBean() != null) {
                            yueMoney = inComeModel.getBean().getBalance();
                            getGuaHaoFei();
                        }
                    } else showError(inComeModel.getMsg());
                } else showError(inComeModel.getHttpMsg());
            }

            @Override
            public void doThread() {
                super.doThread();
                inComeModel = userDao.getDoctorInCome();
            }
        };
    }

    /**
     * Third step: fetches the fee as a string into zhuanJiaZhenFeiModel, and an empty string stops
     * the chain. The loading indicator shown here is closed in onSuccess before the next step
     * shows its own.
     */
    private void getGuaHaoFei() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (zhuanJiaZhenFeiModel.getHttpSuccess()) {
                    if (zhuanJiaZhenFeiModel.getSuccess()) {
                        if (!XString.isEmpty(zhuanJiaZhenFeiModel.getBean())) {
                            getGuaHaoFeiQrCode();
                        }
                    } else showError(zhuanJiaZhenFeiModel.getMsg());
                } else showError(zhuanJiaZhenFeiModel.getHttpMsg());
            }

            @Override
            public void doThread() {
                super.doThread();
                zhuanJiaZhenFeiModel = callDao.getGuaHaoMoney();
            }
        };
    }

    /**
     * Fourth step: fetches the QR code URL for this call id and patient, and moves on only when it
     * is non-empty.
     */
    private void getGuaHaoFeiQrCode() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (getGuaHaoQrCodeModel.getHttpSuccess()) {
                    if (getGuaHaoQrCodeModel.getSuccess()) {
                        if (!XString.isEmpty(getGuaHaoQrCodeModel.getBean())) {
                            checkNettyStatus();
                        }
                    } else showError(getGuaHaoQrCodeModel.getMsg());
                } else showError(getGuaHaoQrCodeModel.getHttpMsg());
            }

            @Override
            public void doThread() {
                super.doThread();
                getGuaHaoQrCodeModel = callDao.getGuaHaoQrCode(savePatientInfoModel.getBean(), callInfoEntity.getPatientId());
            }
        };
    }

    /**
     * The pay window opens only while NettyClient reports a connection. Otherwise a reconnect
     * starts on a new thread and the user is told to retry, so next must be pressed again, which
     * reruns the whole chain from savePatientZheng.
     */
    private void checkNettyStatus() {
        if (NettyClient.getInstance(mContext).getConnectStatus()) {
            // The fee string from getGuaHaoFei is parsed to a float here; for example "30" becomes
            // 30.0 and is shown against yueMoney.
            showPayWindow(Float.parseFloat(zhuanJiaZhenFeiModel.getBean()), getGuaHaoQrCodeModel.getBean());
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NettyClient.getInstance(mContext).connect();
                }
            }).start();
            showInfo("连接异常，请稍后重试");
        }
    }

    /**
     * 弹出支付窗口
     */
    private void showPayWindow(float needMoney, String qrCodeUrl) {
        CallPayWindow popWin = new CallPayWindow(mContext);
        popWin.initPopup(needMoney, yueMoney, qrCodeUrl);
        popWin.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                Gravity.CENTER, 0, 0);
        // The activity window is dimmed to 0.6 alpha while the popup shows; the dismiss listener
        // restores 1.0 and clears the dim flag.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);

        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        popWin.setOnConfirmClickListener(new CallPayWindow.OnConfirmClickListener() {
            @Override
            public void onClick(int type) {
                // The chosen type is kept in payType before dispatch; a value other than 1, 2 or 3
                // starts no payment.
                payType = type;
                switch (type) {
                    case 1:
                        userBalancePay();
                        break;
                    case 2:
                        getWechatPrepayInfo();
                        break;
                    case 3:
                        getZhiFuBaoOrderInfo();
                        break;
                }
            }

            @Override
            public void showErrorMsg(String msg) {
                showError(msg);
            }
        });
    }

    /**
     * Pays from the balance for this call id; success sends the call at once, with no separate
     * status query as the other two paths make.
     */
    private void userBalancePay() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (balancePayModel.getHttpSuccess()) {
                    if (balancePayModel.getSuccess()) {
                        showSuccess("余额支付成功");
                        sendCallMessage();
                    } else {
                        showError(balancePayModel.getMsg());
                    }

                } else showError(balancePayModel.getHttpMsg());
            }

            @Override
            public void doThread() {
                super.doThread();
                balancePayModel = callDao.userBalancePay(savePatientInfoModel.getBean());
            }
        };
    }


    /**
     * Requests prepay data for the call id and hands it to sendPayRequest. A single message covers
     * both failure kinds: getMsg when HTTP succeeded, getHttpMsg otherwise.
     */
    private void getWechatPrepayInfo() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (weixinModel.getHttpSuccess() && weixinModel.getSuccess()) {
                    sendPayRequest();
                } else showError(weixinModel.getHttpSuccess() ? weixinModel.getMsg() : weixinModel.getHttpMsg());

            }

            @Override
            public void doThread() {
                super.doThread();
                weixinModel = callDao.getWeChatPreInfo(savePatientInfoModel.getBean());
            }
        };
    }

    /**
     * Starts WXPayEntryActivity for result with the prepay bean as the "order" extra; its answer
     * arrives in onActivityResult under REQUEST_WEIXIN_PAY_CODE.
     */
    public void sendPayRequest() {
        PayReq req = new PayReq();
        req.appId = weixinModel.getBean().getAppid();
        req.partnerId = weixinModel.getBean().getPartnerid();
        req.prepayId = weixinModel.getBean().getPrepayid();
        req.nonceStr = weixinModel.getBean().getNoncestr();
        req.timeStamp = weixinModel.getBean().getTimestamp() + "";
        req.packageValue = weixinModel.getBean().getPackagevalue();
        req.sign = weixinModel.getBean().getSign();
        Intent intent = new Intent(mContext, WXPayEntryActivity.class);
        intent.putExtra("order", weixinModel.getBean());
        startActivityForResult(intent, REQUEST_WEIXIN_PAY_CODE);
    }

    /**
     * Fetches the Alipay order string for the call id and passes it to alipay, choosing the
     * failure message the same way as the WeChat path.
     */
    private void getZhiFuBaoOrderInfo() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (zhifubaoModel.getHttpSuccess() && zhifubaoModel.getSuccess()) {
                    alipay(zhifubaoModel.getBean());
                } else showError(zhifubaoModel.getHttpSuccess() ? zhifubaoModel.getMsg() : zhifubaoModel.getHttpMsg());
            }

            @Override
            public void doThread() {
                super.doThread();
                zhifubaoModel = callDao.getAliPayInfo(savePatientInfoModel.getBean());
            }
        };
    }

    /**
     * 支付宝支付
     *
     * @param payInfo
     */
    protected void alipay(final String payInfo) {
        // PayTask.payV2 blocks until the payment flow returns, so it runs on its own thread and
        // the result map goes back through mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(CallPulseActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        getPayResult(3);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // A status of "8000" only shows the memo and does not query the server.
                        showError(payResult.getMemo());
                    } else {
                        XLogger.i("payResult", payResult.toString());
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "6001")) {
                            showError("支付宝支付取消");
                        } else {
                            showError(payResult.getMemo());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 2微信；3支付宝
     */
    private void getPayResult(final int type) {
        // Asks the server for the payment status of this call id with the given type. Only a bean
        // status code of 200 counts as paid and sends the call, and the type picks the WeChat or
        // Alipay wording of the messages.
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (payResultModel.getHttpSuccess()) {
                    if (payResultModel.getSuccess()) {
                        if (payResultModel.getBean().getStatusCode() == 200) {
                            showSuccess((type == 2) ? "微信支付成功" : "支付宝支付成功");
                            sendCallMessage();
                        } else showError((type == 2) ? "微信支付失败" : "支付宝支付失败");
                    } else showError(payResultModel.getMsg());
                } else showError(payResultModel.getHttpMsg());
            }

            @Override
            public void doThread() {
                super.doThread();
                payResultModel = callDao.getPayStatus(savePatientInfoModel.getBean(), type);
            }
        };
    }

    /**
     * Copies the three text fields and mCheckMap into callInfoEntity, creating it on first use,
     * and stores it in UserData as a fastjson string.
     */
    private void saveCallInfoData() {
        if (callInfoEntity == null) {
            callInfoEntity = new SaveCallInfoEntity();
        }
        callInfoEntity.setPulseDescription(editText.getText().toString());
        callInfoEntity.setAnamnesis(hisEditText.getText().toString());
        callInfoEntity.setPulseNum(pulseText.getText().toString());
        callInfoEntity.setPulseOptionsMap(mCheckMap);
        UserData.getInstance(mContext).saveCallZhengInfo(JSON.toJSONString(callInfoEntity));
    }

    /**
     * Reloads the saved entity, which is null when nothing was stored. Its options are merged into
     * mCheckMap with putAll, so a stored group replaces the in-memory inner map for that group
     * name.
     */
    private void getCallInfoData() {
        callInfoEntity = UserData.getInstance(mContext).getCallZhengInfo();
        if (callInfoEntity != null) {
            mCheckMap.putAll(callInfoEntity.getPulseOptionsMap());
            callInquiryAdapter.initCheckMap(mCheckMap);
            callInquiryAdapter.notifyDataSetChanged();

            // Setting the pulse text fires the TextWatcher, which runs checkMustChoice again.
            pulseText.setText(callInfoEntity.getPulseNum());
            editText.setText(callInfoEntity.getPulseDescription());
            hisEditText.setText(callInfoEntity.getAnamnesis());
        }
    }

    /**
     * Reads bzct_data.json, takes the object under key "7", and maps it with fastjson to
     * CallZhengEntity; any exception, including a missing key, is printed and mList gets no
     * groups.
     */
    private void parseJsonData() {
        try {
            String jsonStr = XString.getJson("bzct_data.json", this);
            org.json.JSONObject jsonObject = new org.json.JSONObject(jsonStr);
            org.json.JSONObject data = jsonObject.getJSONObject(String.valueOf(7));
            entity = JSON.parseObject(data.toString(), CallZhengEntity.class);
            mList.addAll(entity.getTableTitleGroupMap());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测必填项
     */
    private void checkMustChoice() {
        // Enables the button only with a non-empty pulse and, for every item whose isMust is 1, at
        // least one of that item's options chosen in its group's map. The first failing item
        // disables the button and returns, and each passing item enables it. Example: a required
        // item with options A and B in group G passes if mCheckMap.get(G) holds A or B, and fails
        // if G has no entry at all.
        if (!XString.isEmpty(pulseText.getText().toString())) {
            for (CallZhengGroup group : mList) {
                for (CallZhengItem item : group.getGroupValue()) {
                    if (item.getIsMust() == 1) {//必填
                        if (mCheckMap.containsKey(group.getGroupName())) {
                            boolean isCheck = false;
                            for (CallZhengItemOption option : item.getTitleOptions()) {
                                if (mCheckMap.get(group.getGroupName()).containsKey(option.getOptionId())) {
                                    isCheck = true;
                                    break;
                                }
                            }
                            setSaveBtnState(isCheck);
                            if (!isCheck)
                                return;
                        } else {
                            setSaveBtnState(false);
                            return;
                        }
                    }
                }
            }
        } else setSaveBtnState(false);
    }

    /**
     * Handles the SCAN_PAY_SUCCESS_MSG_ACTION broadcast by treating the QR payment as done and
     * sending the call with no server status check.
     */
    private class SuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSuccess("扫码支付成功");
            sendCallMessage();
        }
    }
}
