/*
 * Shows one waiting call's patient details, loads the linked doctor's details through CallDao, and
 * lets the user claim the call by tapping an icon, which sends a JSON message through NettyClient.
 * The screen reacts to outcomes only through two broadcast receivers. A success action opens
 * ReceiveChatActivity with the call's ids and closes this screen. The failure action dims the
 * window and shows a dialog whose confirm button closes it. Both receivers are registered only
 * between onResume and onPause, and callInfoEntity, read from the intent in initInterFace, must be
 * set before anything else uses it.
 */
package com.norrofen.dachuan.view.activity.car.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.entity.car.CallWaitReceiveEntity;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.utils.netty.NettyClient;
import com.norrofen.dachuan.view.adapter.CallInfoImageAdapter;
import com.norrofen.dachuan.view.widget.MGridView;
import com.norrofen.dachuan.view.widget.dialog.ReceiveFaileDialog;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 接诊抢单
 *
 */
public class ReceiveEnableActivity extends MXBaseActivity {

    /**
     * Used as the log tag in initInterFace and receiveInfo.
     */
    private final static String TAG = "CallWaitReceiveEntity";

    private Button backBtn;
    /**
     * Read by both receivers, initDataView, receiveInfo and getDoctorInfo, so each of them depends
     * on the "call_info" extra having been present.
     */
    private CallWaitReceiveEntity callInfoEntity;
    private TextView patientName, doctorInfoTv, zhengTv, showTv, showDescTv, picTv;
    private RelativeLayout zhengLayout;
    private MGridView gridView;
    private ImageView huJiaoIcon;

    /**
     * Flipped by showTv's click handler and then passed to changeZhengInfo, where true selects the
     * tall layout.
     */
    private boolean isOpen = false;
    private Context mContext;
    /**
     * The same list object is handed to imageAdapter, so showPicture only has to append and call
     * notifyDataSetChanged; changeZhengInfo also checks its size to decide whether picTv shows.
     */
    private List<String> picList;
    private CallInfoImageAdapter imageAdapter;

    /**
     * closeParams clamps the symptom text to a 24dp height; openParams lets it wrap its content.
     */
    private LinearLayout.LayoutParams closeParams, openParams;

    private CallDao callDao;

    /**
     * Assigned in the task's doThread and read in its onSuccess.
     */
    private Model<CarDoctorInfoEntity> doctorInfoModel;

    /**
     * Forwards the call id, doctor id, revisit flag and old call id under the keys call_id,
     * lineDoctorId, isRevisit and oldCallId, then finishes so this screen leaves the back stack.
     */
    private class SuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Intent intentChat = new Intent(mContext, ReceiveChatActivity.class);
            intentChat.putExtra("call_id", callInfoEntity.getId());
            intentChat.putExtra("lineDoctorId", callInfoEntity.getDoctorId());
            intentChat.putExtra("isRevisit", callInfoEntity.getIsRevisit());
            intentChat.putExtra("oldCallId", callInfoEntity.getOldCallId());
            startActivity(intentChat);
            finish();
        }
    }

    /**
     * Dims this window to alpha 0.6 with FLAG_DIM_BEHIND before showing the dialog; the dismiss
     * listener restores alpha 1.0 and clears the flag.
     */
    private class FailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            ReceiveFaileDialog receiveFaileDialog = new ReceiveFaileDialog(mContext);
            receiveFaileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                }
            });
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.6f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);

            receiveFaileDialog.show();
            // The dialog's window attributes are changed after show(): its width becomes 266dp in
            // pixels and its height wraps its content.
            WindowManager.LayoutParams wmlp = receiveFaileDialog.getWindow().getAttributes();
            wmlp.width = XSize.dp2Px(mContext, 266);
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            receiveFaileDialog.getWindow().setAttributes(wmlp);
            receiveFaileDialog.setOnPrositiveClickListener(new ReceiveFaileDialog.OnPrositiveClickListener() {
                @Override
                public void onConfirmClick() {
                    finish();
                }
            });
        }
    }

    private SuccessReceiver successReceiver;
    private IntentFilter successFilter;
    private FailReceiver failReceiver;
    private IntentFilter failFilter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_receive_enable_layout);
    }

    @Override
    protected void initElements() {

        backBtn = findViewById(R.id.back_btn);
        doctorInfoTv = findViewById(R.id.doctor_info_tv);
        patientName = findViewById(R.id.patient_info);
        zhengTv = findViewById(R.id.zhengzhuang_desc);
        // Lets the symptom text scroll inside the max height that changeZhengInfo sets when
        // expanded.
        zhengTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        showTv = findViewById(R.id.show_tv);
        showDescTv = findViewById(R.id.show_desc);
        zhengLayout = findViewById(R.id.zhengzhuang_layout);

        picTv = findViewById(R.id.picture_tv);
        gridView = findViewById(R.id.grid_view);

        huJiaoIcon = findViewById(R.id.hujiao_gift_icon);
    }

    @Override
    protected void initObject() {

        mContext = this;
        callDao = new CallDao(mContext, this);

        closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext, 24));
        openParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        picList = new ArrayList<>();
        imageAdapter = new CallInfoImageAdapter(mContext, picList, R.layout.adapter_call_picture_item);
        // initObject needs gridView, so it must run after initElements has found the views.
        gridView.setAdapter(imageAdapter);

        successReceiver = new SuccessReceiver();
        successFilter = new IntentFilter();
        // Both actions go to the same receiver, so either broadcast opens the chat screen.
        successFilter.addAction("DOCTOR_RECEIVE_SUCESS_MSG_ACTION");
        successFilter.addAction("RECEIVER_CALL_OFFLINE_ASSECPT_MSG_ACTION");

        failReceiver = new FailReceiver();
        failFilter = new IntentFilter();
        failFilter.addAction("DOCTOR_RECEIVE_FAILE_MSG_ACTION");
    }

    @Override
    protected void initInterFace() {

        // If the extra is absent the cast yields null, and the toString call on the next line
        // throws a NullPointerException.
        callInfoEntity = (CallWaitReceiveEntity)getIntent().getSerializableExtra("call_info");
        XLogger.i(TAG, "initInterFace" + callInfoEntity.toString());
        initDataView();
    }

    @Override
    protected void initData() {

        getDoctorInfo();
    }

    @Override
    protected void initEvent() {

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The branch tests the value before flipping it. On the first tap isOpen is false,
                // so showDescTv is hidden, isOpen becomes true, and changeZhengInfo(true) expands
                // the layout.
                if (isOpen) {
                    showDescTv.setVisibility(View.VISIBLE);
                    showTv.setText("展开");
                } else {
                    showDescTv.setVisibility(View.GONE);
                    showTv.setText("收起");
                }
                isOpen = !isOpen;
                changeZhengInfo(isOpen);
            }
        });

        huJiaoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                receiveInfo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration is paired with the unregister calls in onPause. Broadcasts sent while the
        // screen is paused are not delivered here, and the pairing must stay balanced because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(successReceiver, successFilter);
        registerReceiver(failReceiver, failFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(successReceiver);
        unregisterReceiver(failReceiver);
    }


    private void receiveInfo() {


        try {

            JSONObject sendObject = new JSONObject();
            // "t" and "msgType" take the same value: 30 when getIsRevisit() is 2, otherwise 10,
            // including for 0 or 1.
            sendObject.put("t", callInfoEntity.getIsRevisit() == 2 ? 30 : 10);
            sendObject.put("userId", callInfoEntity.getUserId());
            // Concatenating with "" sends the user id as a string; doctorId in the content object
            // is built the same way.
            sendObject.put("sendUserId", ""+ UserData.getInstance(mContext).getUid());
            sendObject.put("code", UserData.getInstance(mContext).getVerifyCode());
            // The receiving user is the call's doctor id, the same id getDoctorInfo queries and
            // the success receiver passes on as lineDoctorId.
            sendObject.put("receiveUserId", callInfoEntity.getDoctorId());
            sendObject.put("msgType", callInfoEntity.getIsRevisit() == 2 ? 30 : 10);
            JSONObject msgConentObject = new JSONObject();
            XLogger.i(TAG, "发送接诊消息" + callInfoEntity.toString());
            msgConentObject.put("callId", callInfoEntity.getId());
            msgConentObject.put("doctorId", "" + UserData.getInstance(mContext).getUid());
            msgConentObject.put("doctorName", UserData.getInstance(mContext).getUserName());
            msgConentObject.put("doctorPhone", UserData.getInstance(mContext).getUserPhone());

            sendObject.put("msgContent", msgConentObject);

            // The listener changes no state; the screen acts only on the broadcasts handled by
            // SuccessReceiver and FailReceiver.
            NettyClient.getInstance(mContext).sendMsgToServer(sendObject.toString(), new ChannelFutureListener() {

                @Override
                public void operationComplete(ChannelFuture future) {

                    if (future.isSuccess()) {
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the message is only printed, and the user
            // sees nothing.
            e.printStackTrace();
        }

    }

    /**
     * 改变症状信息
     * @param open
     */
    private void changeZhengInfo(boolean open) {

        if (open) {
            // When expanded, the symptom block takes the full screen height minus 154dp.
            zhengLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XSize.screenHeight(mContext) - XSize.dp2Px(mContext, 154)));
            gridView.setVisibility(View.VISIBLE);

            zhengTv.setLayoutParams(openParams);
            if (picList.size() > 0) {
                picTv.setVisibility(View.VISIBLE);
            } else {
                picTv.setVisibility(View.GONE);
            }
            // Worked example at density 3 on a 1080x2000 px screen, with pictures present: 2000 −
            // 492 − (1080 − 495)/4 − 72 = 2000 − 492 − 146 − 72 = 1290 px. The quarter uses
            // integer division, so 585/4 gives 146.
            zhengTv.setMaxHeight(XSize.screenHeight(mContext) - XSize.dp2Px(mContext, 164) - (XSize.screenWidth(mContext) - XSize.dp2Px(mContext, 165))/4 - (picTv.getVisibility() == View.VISIBLE ? XSize.dp2Px(mContext, 24) : 0));
        } else {
            zhengLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext, 24)));
            picTv.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            zhengTv.setLayoutParams(closeParams);
        }
    }

    /**
     * 显示图片
     * @param furUrl
     * @param otherUrl
     */
    private void showPicture(String furUrl, String otherUrl) {

        // Each argument is a comma-separated list, and empty entries are skipped, so "a,,b" adds a
        // and b. furUrl entries come before otherUrl entries. picList is never cleared, so every
        // call appends.
        if (!XString.isEmpty(furUrl)) {
            String[] urls1 = furUrl.split(",");
            for (String s : urls1) {
                if (!XString.isEmpty(s)) {
                    picList.add(s);
                }
            }
        }

        if (!XString.isEmpty(otherUrl)) {
            String[] urls2 = otherUrl.split(",");
            for (String s : urls2) {
                if (!XString.isEmpty(s)) {
                    picList.add(s);
                }
            }
        }
        // The grid is refreshed only when at least one URL was added.
        if (picList.size() > 0) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化数据
     */
    private void initDataView() {

        // A patient sex of 0 selects the first label, and any other value selects the second.
        patientName.setText("     " + "患者:    " + callInfoEntity.getPatientName() + "   " + (callInfoEntity.getPatientSex() == 0 ? "男" : "女") + "   " + callInfoEntity.getPatientAge() + "岁");
        zhengTv.setText("     " + "病症:    " + callInfoEntity.getPatientDescribe());
        showPicture(callInfoEntity.getPatientFurPic(), callInfoEntity.getPatientOtherPic());
    }

    /**
     * 获取医生信息
     */
    private void getDoctorInfo() {

        // doThread stores the CallDao result in doctorInfoModel, and onSuccess reads it to update
        // the views.
        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();

                doctorInfoModel = callDao.getDoctorDetail(callInfoEntity.getDoctorId());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                // An HTTP failure shows getHttpMsg and a business failure shows getMsg. A success
                // with a null bean leaves doctorInfoTv unchanged.
                if (doctorInfoModel.getHttpSuccess()) {
                    if (doctorInfoModel.getSuccess()) {
                        if (doctorInfoModel.getBean() != null) {
                            doctorInfoTv.setText("连线基层医生:  " + doctorInfoModel.getBean().getDoctorName() + "  " + doctorInfoModel.getBean().getProfession() + "  " + doctorInfoModel.getBean().getProvince() + "  " + doctorInfoModel.getBean().getCity());
                        }
                    } else {

                        showError(doctorInfoModel.getMsg());
                    }
                } else {

                    showError(doctorInfoModel.getHttpMsg());
                }

            }
        };
    }
}
