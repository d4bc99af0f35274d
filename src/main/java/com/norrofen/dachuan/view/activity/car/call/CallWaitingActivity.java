/*
 * Runs a patient's waiting screen after a call to a specialist has been placed, and reacts to what
 * the server sends next. On each resume it builds a task whose doThread loads the patient's
 * complaint for callId, and whose onSuccess fills the header and picture grid and starts a
 * one-second timer counting from the call's creation time. On pause it stops the timer and
 * unregisters all five broadcast receivers. The receivers open failure or no-answer dialogs,
 * replace callId, or pass callId, oldCallId and the answering doctor's id to CallChatActivity and
 * close this screen. Choices made in the dialogs become JSON messages sent through NettyClient,
 * each carrying callId and oldCallId.
 */
package com.norrofen.dachuan.view.activity.car.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.entity.car.CallPatientInfoEntity;
import com.norrofen.dachuan.utils.netty.NettyClient;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.adapter.CallInfoImageAdapter;
import com.norrofen.dachuan.view.widget.MGridView;
import com.norrofen.dachuan.view.widget.dialog.NoReceiveToastDialog;
import com.norrofen.dachuan.view.widget.dialog.ReceiveCallFaileDialog;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.MNoCancleDialog;
import com.norrofen.library.widget.XConfirm;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.ArrayList;
import java.util.List;

public class CallWaitingActivity extends MXBaseActivity{

    private final static String TAG="CallWaitingActivity";
    private Context mContext;

    private ImageView hujiaoIcon;
    private TextView zhengTv;//症状
    private Button cancelBtn;//取消按钮
    private TextView patientName;
    private TextView timeTv;


    /**
     * Fixed 24dp and wrap-content heights that changeZhengInfo puts on the complaint text when
     * collapsing or expanding it.
     */
    private LinearLayout.LayoutParams closeParams,openParams;
    /**
     * Both start empty, but initObject replaces them with the launch intent's extras, and a
     * missing extra leaves null. ChangeOtherCallReceiver may later swap callId, so every outgoing
     * message and the chat hand-off use the latest values.
     */
    private String callId="",oldCallId="";
    /**
     * Forwarded unchanged to CallChatActivity, and also decides whether oldCallId is kept.
     */
    private int isRevisit=0;
    /**
     * When 1, the failure dialog opens as soon as patient info has loaded, without waiting for a
     * broadcast.
     */
    private int isSelect=0;
    private RelativeLayout zhengLayout;//症状
    private TextView showTv;
    private Model<CallPatientInfoEntity> patientInfoEntityModel;
    private TextView picTv;
    private MGridView gridView;
    /**
     * The same list instance is shared with imageAdapter, so showPicture refills it in place and
     * the grid shows new items only after notifyDataSetChanged.
     */
    private List<String> picList;
    private CallInfoImageAdapter imageAdapter;
    /**
     * Toggled by showTv; false is the state before the first tap.
     */
    private boolean isOpen=false;
    private TextView showDescTv;
private Button backBtn;
    private CallDao callDao;
    private TextView revisitDescTv;
    //接诊失败通知
    private IntentFilter receiveCallFaileFilter;
    private ReceiveCallFaileReceiver receiveCallFaileReceiver;
    //无人接听通知
    private IntentFilter noReceiveFilter;
    private NoReceiveReceiver noReceiveReceiver;
    //专家接诊通知
    private IntentFilter successFilter;
    private SuccessReceiver successReceiver;
    //原专家转呼通知
    private IntentFilter otherCallFilter;
    private ChangeOtherCallReceiver otherCallReceiver;
    //重新分配通知
    private IntentFilter repartSuccessFilter;
    private RepartSuccessReceiver repartSuccessReceiver;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_waiting_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
backBtn=findViewById(R.id.back_btn);
        cancelBtn=findViewById(R.id.cancel_btn);
        patientName=findViewById(R.id.patient_info);
        zhengLayout=findViewById(R.id.zhengzhuang_layout);
        zhengTv=findViewById(R.id.zhengzhuang_desc);
        // Lets a long complaint scroll inside the capped height that changeZhengInfo sets.
        zhengTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        showTv=findViewById(R.id.show_tv);
        showDescTv=findViewById(R.id.show_desc);
        revisitDescTv=findViewById(R.id.wait_time_revisit_desc);
        picTv=findViewById(R.id.picture_tv);
        gridView=findViewById(R.id.grid_view);
        hujiaoIcon=findViewById(R.id.hujiao_gift_icon);
        timeTv=findViewById(R.id.wait_time);
    }

    @Override
    protected void initObject() {
        callId=getIntent().getStringExtra("call_id");
        oldCallId=getIntent().getStringExtra("old_callId");
        isRevisit=getIntent().getIntExtra("isRevisit",0);
        isSelect=getIntent().getIntExtra("isSelect",0);
        // A call that is not a revisit sends oldCallId as an empty string rather than whatever the
        // intent held.
        if(isRevisit==0){
           oldCallId="";
        }
        mContext=this;
        callDao=new CallDao(mContext,this);
        // The collapsed height of 24dp matches the collapsed zhengLayout height in
        // changeZhengInfo, so only one line strip shows.
        closeParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext,24));
        openParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        picList=new ArrayList<>();
        // The adapter is given picList itself, which is why showPicture never creates a new list.
        imageAdapter=new CallInfoImageAdapter(mContext,picList,R.layout.adapter_call_picture_item);
        gridView.setAdapter(imageAdapter);
        //待接通时接诊失败通知
        receiveCallFaileReceiver=new ReceiveCallFaileReceiver();
        // Each filter holds a single action string. The receiver and filter pairs are only built
        // here; they are registered in onResume and removed in onPause.
        receiveCallFaileFilter=new IntentFilter();
        receiveCallFaileFilter.addAction("RECEIVER_CALL_NOTIFY_MSG_ACTION");
        //待接通时无人接听通知
        noReceiveReceiver=new NoReceiveReceiver();
        noReceiveFilter=new IntentFilter();
        noReceiveFilter.addAction("CALL_STOP_MSG_ACTION");
        //有专家已接诊通知
        successReceiver=new SuccessReceiver();
        successFilter=new IntentFilter();
        successFilter.addAction("DOCTOR_CALL_SUCCESSJIEZHEN_MSG_ACTION");
        //重新分配
        repartSuccessReceiver=new RepartSuccessReceiver();
        repartSuccessFilter=new IntentFilter();
        repartSuccessFilter.addAction("RECEIVER_CALL_OFFLINE_ASSECPT_SUCCESS_MSG_ACTION");
        //切换原线路专家
        otherCallReceiver=new ChangeOtherCallReceiver();
        otherCallFilter=new IntentFilter();
        otherCallFilter.addAction("RECEIVER_CALL_NOTIFY_OTHER_MSG_ACTION");
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
// Opens MainActivity without calling finish(), and onBackPressed does the same.
backBtn.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        startActivity(new Intent(mContext,MainActivity.class));
    }
});
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog guards cancelInfo, so the cancel message is sent only after
                // the user taps OK.
                XConfirm xConfirm=new XConfirm(mContext,"","取消后专家挂号费将返还至您的账户余额内，当您再次发起呼叫时，可通过余额支付继续使用","确定","取消"){
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        cancelInfo();
                    }
                };
                xConfirm.showDialog();
            }
        });
        showTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label and hint follow the state before the toggle. A tap while open shows
                // the hint, sets the label to 展开 and then collapses. A tap while closed hides the
                // hint, sets 收起 and then expands.
                if(isOpen){
                    showDescTv.setVisibility(View.VISIBLE);
                    showTv.setText("展开");
                }else{
                    showDescTv.setVisibility(View.GONE);
                    showTv.setText("收起");
                }
                // A plain flip; changeZhengInfo receives the new state.
                isOpen=!isOpen?true:false;
                changeZhengInfo(isOpen);
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(mContext,MainActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. This is also where the timer gets posted again after onPause
        // removed it.
        getPatientZheng();
        // Receivers are live only while the screen is in front, so a broadcast sent while paused
        // reaches none of them.
        registerAppReceiver(receiveCallFaileReceiver,receiveCallFaileFilter);
        registerAppReceiver(noReceiveReceiver,noReceiveFilter);
        registerAppReceiver(successReceiver,successFilter);
        registerAppReceiver(otherCallReceiver,otherCallFilter);
        registerAppReceiver(repartSuccessReceiver,repartSuccessFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver,IntentFilter filter){
        // From API 33 the registration passes RECEIVER_NOT_EXPORTED, so only this app's own
        // broadcasts are delivered to these receivers.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(receiver,filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the elapsed-time tick so it does not keep updating timeTv while the screen is
        // hidden.
        handler.removeCallbacks(runnable);
        unregisterReceiver(receiveCallFaileReceiver);
        unregisterReceiver(noReceiveReceiver);
        unregisterReceiver(successReceiver);
        unregisterReceiver(otherCallReceiver);
        unregisterReceiver(repartSuccessReceiver);
    }

    //接诊失败，切换医院医生接诊
    private void sendOtherInfo(){
        // Any exception while building or sending is only printed, so the user sees no change.
        try{
            JSONObject object=new JSONObject();
            // t and msgType both carry 28. userId and receiveUserId go out empty, and the sender
            // is identified by the uid and verify code from UserData.
            object.put("t", 28);
            object.put("userId","");
            object.put("sendUserId",""+ UserData.getInstance(mContext).getUid());
            object.put("code", UserData.getInstance(mContext).getVerifyCode());
            object.put("receiveUserId","");
            object.put("msgType", 28);
            JSONObject msgContent=new JSONObject();
            msgContent.put("callId",callId);
            msgContent.put("oldCallId",oldCallId);
            object.put("msgContent", msgContent);
            NettyClient.getInstance(mContext).sendMsgToServer(object.toString(), new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    if(channelFuture.isSuccess()){
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //接诊失败，执行重新分配
    private void sendOfflineInfo(){
        try{
            JSONObject object=new JSONObject();
            // Same layout as the other outgoing messages, with t and msgType set to 29.
            object.put("t", 29);
            object.put("userId","");
            object.put("sendUserId",""+ UserData.getInstance(mContext).getUid());
            object.put("code", UserData.getInstance(mContext).getVerifyCode());
            object.put("receiveUserId","");
            object.put("msgType", 29);
            JSONObject msgContent=new JSONObject();
            msgContent.put("callId",callId);
            msgContent.put("oldCallId",oldCallId);
            object.put("msgContent", msgContent);
            NettyClient.getInstance(mContext).sendMsgToServer(object.toString(), new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    // The listener runs on a Netty thread, so a successful write is passed to
                    // sendOfflineHandle, which shows the confirmation on the main thread. A failed
                    // write shows nothing.
                    if(channelFuture.isSuccess()){
                        sendOfflineHandle.sendEmptyMessage(0x123);
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler sendOfflineHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0x123:
                    showConfirmDialog();
                    break;
            }
        }
    };
    //四诊信息发送成功提示
    private void showConfirmDialog(){
        // The dialog has only an OK button. OK opens MainActivity and then finishes this screen,
        // ending the wait.
        MNoCancleDialog xConfirm=new MNoCancleDialog(this,"提示",
                "已成功发送患者四诊信息至原接诊名医，待名医空闲下来接诊后会主动联系到您。","确定"){
            @Override
            public void onClickOK() {
                super.onClickOK();
                startActivity(new Intent(mContext,MainActivity.class));
                finish();
            }
        };
        xConfirm.showDialog();
    }
    //取消发起呼叫
    private void cancelInfo(){
        try{
            JSONObject object=new JSONObject();
            // Same message layout with t and msgType set to 12.
            object.put("t", 12);
            object.put("userId","");
            object.put("sendUserId",""+ UserData.getInstance(mContext).getUid());
            object.put("code", UserData.getInstance(mContext).getVerifyCode());
            object.put("receiveUserId","");
            object.put("msgType", 12);
            JSONObject msgContent=new JSONObject();
            msgContent.put("callId",callId);
            msgContent.put("oldCallId",oldCallId);
            object.put("msgContent", msgContent);
            NettyClient.getInstance(mContext).sendMsgToServer(object.toString(), new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture channelFuture) throws Exception {
                    // Finishes only after the write succeeds. If the write fails, the user stays
                    // on the waiting screen and can try again.
                    if(channelFuture.isSuccess()){
                        finish();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * handler posts runnable on the main thread. onSuccess in getPatientZheng schedules the first
     * tick, and onPause removes pending ones.
     */
    Handler handler=new Handler();
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // elapsedMillis is the time since the call was created. Each tick adds one second
            // before showing it. Example: 95500 becomes 96500, which displays "01:36".
            elapsedMillis=elapsedMillis+1000;
            timeTv.setText(getParseTime(elapsedMillis/1000));

            // Reposts itself, so the tick repeats every second until removeCallbacks cancels it.
            handler.postDelayed(this,1000);
        }
    };
    /**
     * Milliseconds since the call was created; set in getPatientZheng and advanced by the
     * runnable.
     */
    private long elapsedMillis=0;
    /**
     * Splits whole seconds into minutes and seconds and pads each to two digits. Minutes are not
     * capped, so 605 gives "10:05" and 6000 gives "100:00".
     */
    private String getParseTime(long longTime){
        long fen=longTime/60;
        long miao=longTime%60;
        return (fen<10?("0"+String.valueOf(fen)):String.valueOf(fen))+":"+(miao<10?("0"+String.valueOf(miao)):String.valueOf(miao));
    }
    /**
     * open=true grows the panel to nearly full screen and shows the picture grid; false shrinks it
     * back to a 24dp strip.
     */
    private void changeZhengInfo(boolean open){
        if(open){
            // The panel takes the screen height minus 114dp, leaving room for the surrounding
            // header and buttons.
            zhengLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XSize.screenHeight(mContext)-XSize.dp2Px(mContext,114)));
            gridView.setVisibility(View.VISIBLE);
            zhengTv.setLayoutParams(openParams);
            if(picList.size()>0)
                picTv.setVisibility(View.VISIBLE);
            else
                picTv.setVisibility(View.GONE);
            // The text's cap subtracts 124dp, a quarter of the width left after 165dp, and another
            // 24dp only when there are pictures. Example: with a 1920x1080 screen where those dp
            // values come to 372, 495 and 72 px, the cap is 1920-372-146-72 = 1330, using integer
            // division for 585/4.
            zhengTv.setMaxHeight(XSize.screenHeight(mContext)-XSize.dp2Px(mContext,124)-(XSize.screenWidth(mContext)-XSize.dp2Px(mContext,165))/4-(picList.size()>0?XSize.dp2Px(mContext,24):0));
        }else{
            // Collapsing also hides the picture label and grid, whether or not there are pictures.
            zhengLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext,24)));
            picTv.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            zhengTv.setLayoutParams(closeParams);
        }
    }
    /**
     * Merges two comma-separated URL lists into picList, first list first, skipping blank entries.
     */
    private void showPicture(String pic1,String pic2){
        picList.clear();
        // Example: pic1 "a,,b" and pic2 "c" give picList [a, b, c]. A blank or null argument adds
        // nothing.
        if(!XString.isEmpty(pic1)){
            String pics[]=pic1.split(",");
            for(String pic:pics){
                if(!XString.isEmpty(pic)){
                    picList.add(pic);
                }
            }
        }
        if(!XString.isEmpty(pic2)){
            String pics[]=pic2.split(",");
            for(String pic:pics){
                if(!XString.isEmpty(pic)){
                    picList.add(pic);
                }
            }
        }
        // The adapter is notified only when at least one URL was collected.
        if(picList.size()>0){
            imageAdapter.notifyDataSetChanged();
        }
    }
    /**
     * doThread fetches the patient info for the current callId into patientInfoEntityModel, and
     * onSuccess reads that same field.
     */
    private void getPatientZheng(){
        XTaskHelper taskHelper=new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                // The HTTP failure message, the service failure message and a missing bean are
                // handled in that order. A null bean leaves the screen unfilled and the timer not
                // started.
                if(patientInfoEntityModel.getHttpSuccess()){
                    if(patientInfoEntityModel.getSuccess()){
                        if(patientInfoEntityModel.getBean()!=null){
                            CallPatientInfoEntity tmp=patientInfoEntityModel.getBean();
                            // A sex value of 0 shows 男; any other value shows 女.
                            patientName.setText("     患者:    "+tmp.getPatientName()+"   "+(tmp.getPatientSex()==0?"男":"女")+"   "+tmp.getPatientAge()+"岁");
                            zhengTv.setText("     病症:    "+tmp.getPatientDescribe());
                            showPicture(tmp.getPatientFurPic(),tmp.getPatientOtherPic());
                            // Elapsed time is measured from the call's creation timestamp, so a
                            // screen reopened mid-wait resumes the count rather than starting
                            // over.
                            elapsedMillis=System.currentTimeMillis()-tmp.getCreateTimeLong();
                            // A creation time ahead of the device clock would give a negative
                            // value. It is clamped to 0, so the first tick shows "00:01".
                            elapsedMillis=elapsedMillis<0?0:elapsedMillis;
                            Log.i("wait",""+elapsedMillis);
                            // The first tick comes one second later and adds a second before
                            // drawing.
                            handler.postDelayed(runnable,1000);
                            Glide.with(mContext).asGif().load(R.mipmap.car_hujiao_anim).into(hujiaoIcon);
                            // Lets a caller open this screen already in the failed state, straight
                            // into the choice dialog.
                            if(isSelect==1)
                                showReceiveCallFaileDialog();
                        }
                    }else{
                        showError(patientInfoEntityModel.getMsg());
                    }
                }else{
                    showError(patientInfoEntityModel.getHttpMsg());
                }
            }
            @Override
            public void doThread() {
                super.doThread();
                patientInfoEntityModel=callDao.getPatientZhengInfo(callId);
            }
        };
    }


    /**
     * Dims this activity while the failure dialog is shown and routes its three buttons to the
     * offline send, the switch to another doctor, and the guarded cancel.
     */
    private void showReceiveCallFaileDialog(){
        ReceiveCallFaileDialog coneHourDialog=new ReceiveCallFaileDialog(mContext);
        // Back presses and outside taps do not close it, so the user has to pick one of its
        // actions.
        coneHourDialog.setCancelable(false);
        coneHourDialog.setCanceledOnTouchOutside(false);
        coneHourDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Undoes the dimming from below, whatever way the dialog was closed.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha=1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        // Lowers the activity window's alpha to 0.6 and dims behind it before the dialog appears.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha=0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        coneHourDialog.show();
        // The dialog's width and height are set after show(), on the dialog's own window, so it
        // spans the screen width.
        WindowManager.LayoutParams lp = coneHourDialog.getWindow().getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        coneHourDialog.getWindow().setAttributes(lp);
        // onSendFourMsgClick and onCallOtherMsgClick send at once. onCancelMsgClick asks again
        // through XConfirm before calling cancelInfo.
        coneHourDialog.setOnPrositiveClickListener(new ReceiveCallFaileDialog.OnPrositiveClickListener() {
            @Override
            public void onSendFourMsgClick() {
                sendOfflineInfo();
            }

            @Override
            public void onCallOtherMsgClick() {
                sendOtherInfo();
            }

            @Override
            public void onCancelMsgClick() {
                XConfirm xConfirm=new XConfirm(mContext,"","取消后专家挂号费将返还至您的账户余额内，当您再次发起呼叫时，可通过余额支付继续使用","确定","取消"){
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        cancelInfo();
                    }
                };
                xConfirm.showDialog();
            }
        });
    }
    //接诊失败通知
    private class ReceiveCallFaileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast builds and shows a new dialog, even if one is already open.
            showReceiveCallFaileDialog();
        }
    }
    //无响应
    private class NoReceiveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast builds and shows a new no-answer dialog.
            showNoReceiveDialog();
        }
    }
    /**
     * Uses the same non-cancelable, dimmed, full-width setup as the failure dialog. Its single
     * confirm opens MainActivity without calling finish().
     */
    private void showNoReceiveDialog(){
        NoReceiveToastDialog coneHourDialog=new NoReceiveToastDialog(mContext);
        coneHourDialog.setCancelable(false);
        coneHourDialog.setCanceledOnTouchOutside(false);
        coneHourDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha=1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha=0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        coneHourDialog.show();
        WindowManager.LayoutParams lp = coneHourDialog.getWindow().getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        coneHourDialog.getWindow().setAttributes(lp);
        coneHourDialog.setOnPrositiveClickListener(new NoReceiveToastDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                startActivity(new Intent(mContext,MainActivity.class));
            }
        });
    }
    //专家接诊通知
    private class SuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the stored call info before leaving for the chat screen.
            UserData.getInstance(mContext).clearCallInfo();
            // The broadcast's "msg" extra is parsed as JSON, and its sendUserId becomes
            // lineDoctorId for the chat.
            JSONObject msgObj=JSON.parseObject(intent.getStringExtra("msg"));
            Intent callIntent=new Intent(mContext, CallChatActivity.class);
            callIntent.putExtra("call_id", callId);
            callIntent.putExtra("old_callId", oldCallId);
            callIntent.putExtra("lineDoctorId", msgObj.getString("sendUserId"));
            callIntent.putExtra("isRevisit",isRevisit);
            // Chat opens with status 0; callId and oldCallId are the current values, including any
            // swap made by ChangeOtherCallReceiver.
            callIntent.putExtra("status",0);
            startActivity(callIntent);
            // Finishes so that back from the chat does not return to this waiting screen.
            finish();
        }
    }
    //接收切换原线路医生
    private class ChangeOtherCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the new callId from the message and empties oldCallId. Later cancel, offline
            // and other-doctor messages, and the chat hand-off, then use the new call.
            JSONObject msgObj=JSON.parseObject(intent.getStringExtra("msg"));
            callId=msgObj.getString("callId");
            oldCallId="";
        }
    }
    //重新分配
    private class RepartSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the message exactly as SuccessReceiver does: it clears call info, reads
            // sendUserId, opens CallChatActivity and finishes.
            UserData.getInstance(mContext).clearCallInfo();
            JSONObject msgObj=JSON.parseObject(intent.getStringExtra("msg"));
            Intent callIntent=new Intent(mContext, CallChatActivity.class);
            callIntent.putExtra("call_id", callId);
            callIntent.putExtra("old_callId", oldCallId);
            callIntent.putExtra("lineDoctorId", msgObj.getString("sendUserId"));
            callIntent.putExtra("isRevisit",isRevisit);
            callIntent.putExtra("status",0);
            startActivity(callIntent);
            finish();
        }
    }
}
