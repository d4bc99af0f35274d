/*
 * Keeps a Netty socket session alive from a started Android service and turns its pushes and app
 * broadcasts into sounds, dialogs and data refreshes. onCreate sets up the players and DAOs,
 * registers the receivers, and schedules a task every 30 seconds that either reconnects or writes
 * a heartbeat packet. When NettyClient reports status 1, the service sends an auth packet and
 * posts to the handler, which loads offline messages. Incoming messages are dispatched by their
 * "t" type, and most are handed to InquiryDao.handleMsg. Wait-list refreshes fill waitMap and
 * drive a looping wait sound, which a success broadcast replaces with a one-shot success sound.
 */
package com.norrofen.dachuan.view.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MApplication;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.entity.car.CallWaitReceiveEntity;
import com.norrofen.dachuan.utils.DesktopContralUtil;
import com.norrofen.dachuan.utils.netty.AuthModel;
import com.norrofen.dachuan.utils.netty.NettyClient;
import com.norrofen.dachuan.utils.netty.NettyListener;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
import com.norrofen.dachuan.view.activity.car.call.CallPulseActivity;
import com.norrofen.dachuan.view.activity.car.call.CallWaitingActivity;
import com.norrofen.dachuan.view.activity.car.receive.ReceiveChatActivity;
import com.norrofen.dachuan.view.activity.dialog.FamousCarFinishDialog;
import com.norrofen.dachuan.view.activity.dialog.NoFamousReceiveDialog;
import com.norrofen.dachuan.view.activity.dialog.ReceiverSuccessDialog;
import com.norrofen.dachuan.view.activity.dialog.ScanPaySuccessDialog;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XApp;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XNetWork;
import com.norrofen.library.util.XPreferences;
import com.norrofen.library.util.log.XLogger;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NettyService extends Service implements NettyListener {

    private IntentFilter successFilter;

    private Context mContext;

    private PaySuccessReceiver paySuccessReceiver;

    private IntentFilter payFilter;

    private RefreshEnableReceiver refreshEnableReceiver;

    private IntentFilter refreshFilter;

    private CallDao callDao;

    /**
     * Pending receptions keyed by entity id. It is cleared and refilled on each successful fetch
     * in getWaitReceives, and refreshMusic counts its entries.
     */
    private Map<String, CallWaitReceiveEntity> waitMap;

    private NetworkReceiver receiver;

    private ReceiveWaitReceiver receiveWaitReceiver;

    private ReceiveCancelReceiver receiceCancelReceiver;

    private ReceiveFinishReceiver finishReceiver;

    private IntentFilter waitFilter;

    private IntentFilter cancelFilter;

    private IntentFilter finishFilter;

    /**
     * Looping wait sound. Several paths release it and set it to null, and refreshMusic recreates
     * it when it is needed again.
     */
    private MediaPlayer mediaPlayer;

    /**
     * One-shot success sound. Its completion listener releases it and sets it to null, so
     * SuccessReceiver recreates it on the next success.
     */
    private MediaPlayer successPlayer;

    private NoReceiveReceiver noReceiveReceiver;

    private IntentFilter noReceiveFilter;

    /**
     * Runs the reconnect/heartbeat task. It is created in onCreate and stopped through shutdown()
     * in onDestroy.
     */
    private ScheduledExecutorService mScheduledExecutorService;

    private InquiryDao inquiryDao;

    private SuccessReceiver successReceiver;

    private ReceivePause pauseReceiver;

    private IntentFilter pauseFilter;

    /**
     * Setting the field to null after shutdown makes a second call do nothing.
     */
    private void shutdown() {
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
    }

    /**
     * Every message triggers the same work, whatever its code; onServiceStatusConnectChanged sends
     * 291. The no-argument Handler binds to the looper of the thread that constructs the service.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //获取离线消息
            getOfflineMsg();
            // Famous users also broadcast the same action that RefreshEnableReceiver is filtered
            // for, so their wait list is reloaded after each connect.
            if(UserData.getInstance(mContext).isFamous()){
                //名医离线刷新
                Intent intent = new Intent();
                intent.setAction("DOCTOR_OFFLINE_REFRESH_ENABLE_ACTION");
                sendBroadcast(intent);
            }

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mediaPlayer = new MediaPlayer();
        successPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The DAOs are created once and shared by the handler, the message handler, the receivers
        // and the wait-list refresh.
        callDao = new CallDao(this, null);
        waitMap = new LinkedHashMap<>();
        inquiryDao = new InquiryDao(this, null);
        receiver = new NetworkReceiver();
        // Each connectivity change reaches NetworkReceiver, which reconnects when the network is
        // up.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

        paySuccessReceiver = new PaySuccessReceiver();
        payFilter = new IntentFilter();
        payFilter.addAction("SCAN_PAY_SUCCESS_MSG_ACTION");
        MApplication.registerAppReceiver(this,paySuccessReceiver,payFilter);

        refreshEnableReceiver = new RefreshEnableReceiver();
        refreshFilter = new IntentFilter();
        refreshFilter.addAction("DOCTOR_OFFLINE_REFRESH_ENABLE_ACTION");
        MApplication.registerAppReceiver(this,refreshEnableReceiver,refreshFilter);

        receiveWaitReceiver = new ReceiveWaitReceiver();
        waitFilter = new IntentFilter();
        waitFilter.addAction("DOCTOR_HUJIAO_FAMOUS_MSG_ACTION");
        waitFilter.addAction("DOCTOR_HUJIAO_FAMOUS_OFFLINE_MSG_ACTION");
        waitFilter.addAction("RECEIVER_CALL_SEND_OFFLINE_MSG_ACTION");
        MApplication.registerAppReceiver(this,receiveWaitReceiver,waitFilter);

        successReceiver = new SuccessReceiver();
        successFilter = new IntentFilter();
        successFilter.addAction("DOCTOR_CALL_SUCCESSJIEZHEN_MSG_ACTION");
        successFilter.addAction("DOCTOR_RECEIVE_SUCESS_MSG_ACTION");
        successFilter.addAction("RECEIVER_CALL_OFFLINE_ASSECPT_SUCCESS_MSG_ACTION");
        MApplication.registerAppReceiver(this,successReceiver,successFilter);

        receiceCancelReceiver = new ReceiveCancelReceiver();
        cancelFilter = new IntentFilter();
        cancelFilter.addAction("DOCTOR_HUJIAO_FAMOUS_CANCEL_MSG_ACTION");
        cancelFilter.addAction("DOCTOR_RECEIVE_FAILE_MSG_ACTION");
        MApplication.registerAppReceiver(this,receiceCancelReceiver,cancelFilter);

        finishReceiver = new ReceiveFinishReceiver();
        finishFilter = new IntentFilter();
        finishFilter.addAction("DOCTOR_HUJIAO_FAMOUS_FINISH_MSG_ACTION");
        MApplication.registerAppReceiver(this,finishReceiver,finishFilter);

        noReceiveReceiver = new NoReceiveReceiver();
        noReceiveFilter = new IntentFilter();
        noReceiveFilter.addAction("CALL_STOP_MSG_ACTION");
        MApplication.registerAppReceiver(this,noReceiveReceiver,noReceiveFilter);

        pauseReceiver = new ReceivePause();
        pauseFilter = new IntentFilter();
        pauseFilter.addAction("APPLICATION.COME.TO.PAUSE");
        MApplication.registerAppReceiver(this,pauseReceiver,pauseFilter);

        // A single thread runs the scheduled task, so two heartbeats never overlap.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        mScheduledExecutorService.scheduleAtFixedRate(new Runnable(){
            @Override
            public void run(){
                // The catch keeps an exception inside run from escaping; with scheduleAtFixedRate,
                // an escaped exception would cancel all later runs.
                try {
                    if (!NettyClient.getInstance(NettyService.this).getConnectStatus()) {
                        connect();
                    } else {
                        // A heartbeat is an auth-shaped packet with t=18. The server's t=18 reply
                        // is only logged in onMessageResponse.
                        AuthModel auth = new AuthModel();
                        auth.setT(18);
                        auth.setUserId(UserData.getInstance(NettyService.this).getUid());
                        auth.setClientType(2);
                        auth.setCode(XPreferences.readSharedString(NettyService.this,"verify_code"));
                        NettyClient.getInstance(NettyService.this).sendMsgToServer(JSON.toJSONString(auth), new ChannelFutureListener() {
                            @Override
                            public void operationComplete(ChannelFuture future) {
                                if (future.isSuccess()) {//isSuccess判断消息是否发送成功
                                    XLogger.i("netty", "Write heartbeat successful");
                                } else {
                                    XLogger.e("netty","Write heartbeat error");
                                }
                            }
                        });

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },1,30, TimeUnit.SECONDS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The listener is set before connecting so that status and message callbacks reach this
        // service. Repeated starts are harmless, because connect() skips the attempt when the
        // client is already connected. START_NOT_STICKY means the system does not recreate the
        // service after killing it unless a new start request arrives.
        NettyClient.getInstance(this).setListener(this);
        connect();
        return START_NOT_STICKY;
    }

    @Override
    public void onServiceStatusConnectChanged(int statusCode) {
        XLogger.e("netty",statusCode + "");
        // Only status 1 counts as connected. It sends the auth packet and then triggers the
        // offline fetch; any other code is only logged.
        if (statusCode == 1) {
            authenticData();
            handler.sendEmptyMessage(291);
        }
    }

    /**
     * Sends t=0 with the user id, client type 2 and the stored "verify_code". The server's answer
     * comes back in onMessageResponse, where code -1 disconnects.
     */
    private void authenticData() {
        AuthModel auth = new AuthModel();
        auth.setT(0);
        auth.setUserId(UserData.getInstance(this).getUid());
        auth.setClientType(2);
        auth.setCode(XPreferences.readSharedString(this,"verify_code"));
        NettyClient.getInstance(this).sendMsgToServer(JSON.toJSONString(auth), new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {//isSuccess判断消息是否发送成功
                    XLogger.i("netty", "Write auth successful");
                } else {
                    XLogger.i("netty", "Write auth error");
                }
            }
        });
    }

    /**
     * Dispatches by "t", and a missing "t" reads as 0. For example, {"t":0,"code":-1} disconnects,
     * {"t":0} with no code does nothing, {"t":2} is ignored, {"t":18} is logged, and {"t":5,...}
     * goes to handle(). Text that does not parse is logged and dropped.
     */
    @Override
    public void onMessageResponse(String s) {

        try {
            //判断包类型 0为认证包 18为心跳包
            JSONObject object = new JSONObject(s);
            if (object.optInt("t", 0) == 0) {
                int code = object.optInt("code", 0);
                if (code == -1) {
                    //认证失败
                    NettyClient.getInstance(this).disconnect();
                }

            } else if (object.optInt("t", 0) == 2) {
                //不处理

            } else if (object.optInt("t", 0) == 18) {
                XLogger.e("Response", "心跳包返回");

            } else {
                XLogger.i("Response", object.toString());
                //处理推送消息
                handle(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLogger.e("Response", e.getMessage());
        }
    }

    /**
     * Fetches offline chat messages first and call messages second, inside XTaskHelper.doThread,
     * not inline on the caller.
     */
    private void getOfflineMsg() {

        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();
                    //获取离线消息
                inquiryDao.getMsgInfoList();

                inquiryDao.getCallMsgInfoList();
            }
        };
    }

    /**
     * The anonymous task reads the final local reference. The message is processed with the flag
     * true.
     */
    private void handle(JSONObject jsonObject) {

        final JSONObject object = jsonObject;
        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.handleMsg(object, true);
            }
        };
    }

    //重连
    private void connect() {

        if (!NettyClient.getInstance(this).getConnectStatus()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NettyClient.getInstance(NettyService.this).connect();//连接服务器
                }
            }).start();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every receiver registered in onCreate is unregistered here.
        unregisterReceiver(receiver);
        unregisterReceiver(paySuccessReceiver);
        unregisterReceiver(refreshEnableReceiver);
        unregisterReceiver(receiveWaitReceiver);
        unregisterReceiver(receiceCancelReceiver);
        unregisterReceiver(finishReceiver);
        unregisterReceiver(noReceiveReceiver);
        unregisterReceiver(successReceiver);
        unregisterReceiver(pauseReceiver);

        // The players can already be null after a success or an empty wait list, so each release
        // is guarded.
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (successPlayer != null){
            successPlayer.stop();
            successPlayer.release();
        }

        // Reconnect count is reset before the disconnect, and the scheduler is stopped last so
        // that no heartbeat reconnects afterwards.
        NettyClient.getInstance(this).setReconnectNum(0);
        NettyClient.getInstance(this).disconnect();
        shutdown();


    }

    /**
     * The service only runs as a started service; a bind attempt throws.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Shows the scan-pay dialog with the broadcast's "msg" extra unless CallPulseActivity is on
     * top. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
     */
    private class PaySuccessReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!XApp.isActivityTop(CallPulseActivity
                    .class,context)){

                Intent scanIntent = new Intent(mContext,ScanPaySuccessDialog.class);
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                scanIntent.putExtra("msg",intent.getStringExtra("msg"));
                mContext.startActivity(scanIntent);
            }

        }
    }

    /**
     * Refreshes with no user check, because the handler sends this action only for famous users.
     */
    private class RefreshEnableReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新
            getWaitReceives();
        }
    }

    /**
     * A new or offline call reloads the wait list for famous users only; others ignore it.
     */
    private class ReceiveWaitReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserData.getInstance(context).isFamous()){
                //刷新
                getWaitReceives();
            }
        }
    }

    /**
     * A cancel or failure reloads the list for famous users, and a now-empty list stops the wait
     * sound.
     */
    private class ReceiveCancelReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserData.getInstance(context).isFamous()){
                getWaitReceives();

            }
        }
    }

    /**
     * Tells the caller no doctor took the call, unless CallWaitingActivity is already on top.
     */
    private class NoReceiveReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!XApp.isActivityTop(CallWaitingActivity.class,context)){
                showNoReceiveDialog();
            }
        }
    }

    /**
     * Stops the wait loop and plays the success sound once. Playback errors are caught, so the
     * dialog step below still runs.
     */
    private class SuccessReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //接诊成功,停止等待音乐
                if (mediaPlayer != null){
                    // The player is released and set to null, so refreshMusic builds a new one if
                    // patients are still waiting.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                //播放成功的音乐
                if (successPlayer == null){
                    successPlayer = new MediaPlayer();
                }

                // reset() returns a reused player to idle, which setDataSource requires.
                successPlayer.reset();
                // The raw resource is addressed by an android.resource URI built from the package
                // name and resource id.
                successPlayer.setDataSource(NettyService.this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.wukong_success));
                successPlayer.prepare();
                successPlayer.start();
                successPlayer.setLooping(false);
                successPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //销毁资源
                        successPlayer.stop();
                        // For famous users, the list is reloaded after the sound finishes, so the
                        // wait loop resumes if other receptions remain.
                        successPlayer.release();
                        successPlayer = null;
                        if (UserData.getInstance(mContext).isFamous()){
                            getWaitReceives();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            // Non-famous users get the success dialog with the "msg" extra unless CallChatActivity
            // is on top.
            if (!UserData.getInstance(context).isFamous()){
                //接诊成功弹框
                if (!XApp.isActivityTop(CallChatActivity.class,context)) {
                    showSuccessDialog(intent.getStringExtra("msg"));
                }
            }
        }
    }

    /**
     * Parses "msg" with fastjson and ignores the push when "sendUserId" equals this user's uid as
     * a string. Otherwise a famous user sees the finish dialog unless ReceiveChatActivity is on
     * top, and any other user unless CallChatActivity is on top.
     */
    private class ReceiveFinishReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            //收到完成推送
            com.alibaba.fastjson.JSONObject jb = JSON.parseObject(intent.getStringExtra("msg"));
            if (!jb.get("sendUserId").equals(String.valueOf(UserData.getInstance(context).getUid()))){
                if (UserData.getInstance(context).isFamous()){
                    if (!XApp.isActivityTop(ReceiveChatActivity.class,context)) {
                        //弹框
                        showFinishDialog();
                    }
                }
                if (!UserData.getInstance(context).isFamous()){
                    if (!XApp.isActivityTop(CallChatActivity.class,context)){
                        showFinishDialog();
                    }
                }
            }

        }
    }

    private void showFinishDialog() {
        Intent intent = new Intent(mContext, FamousCarFinishDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void showNoReceiveDialog(){
        Intent intent = new Intent(mContext, NoFamousReceiveDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** 接诊成功弹框 **/
    private void showSuccessDialog(String msg) {

        Intent intent = new Intent(mContext, ReceiverSuccessDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg",msg);
        mContext.startActivity(intent);
    }

    /** 获取未接诊 **/
    private void getWaitReceives(){

        new XDelay(1000){

            @Override
            public void doThread() {
                super.doThread();
                new XTaskHelper(){

                    private Model<CallWaitReceiveEntity> waitModel;

                    @Override
                    public void onSuccess() {
                        super.onSuccess();

                        // The map and the sound change only when both the HTTP call and the
                        // business result succeed; a failed fetch leaves both as they were.
                        if (waitModel.getHttpSuccess() && waitModel.getSuccess()){
                            waitMap.clear();
                            if (waitModel.getListDatas() != null &&
                                    waitModel.getListDatas().size() > 0){

                                for (CallWaitReceiveEntity receive : waitModel.getListDatas()){
                                    // A repeated id keeps the last entity while its first position
                                    // stays, because LinkedHashMap keeps insertion order.
                                    waitMap.put(receive.getId(),receive);
                                }
                                //刷新提示音乐
                                refreshMusic();
                            }else{
                                // A null or empty list means nobody is waiting, so the wait sound
                                // is stopped and released.
                                if (mediaPlayer!=null){
                                    //停止播放
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            }
                        }


                    }

                    @Override
                    public void doThread() {
                        super.doThread();

                        waitModel = callDao.getCallWaitReceives(UserData.getInstance(mContext).getFamousNum() == 3);

                    }
                };
            }
        };

    }

    /**
     * Counts entries whose isRevisit is not 2. For example, values 1, 2 and 0 give a count of 2
     * and start the loop, while all 2s give 0 and stop it.
     */
    private void refreshMusic() {

        //有未接诊播放提示
        int count = 0;
        for (CallWaitReceiveEntity  receiveEntity : waitMap.values()){
            if (receiveEntity.getIsRevisit() != 2)
            { //非复诊
                count ++;
            }
        }

        if (count > 0){
            new XDelay(200) {
                @Override
                public void doThread() {
                    super.doThread();
                    try {
                        // An already playing loop is left alone, so repeated refreshes do not
                        // restart the sound. Playback starts after a 200 ms delay.
                        if (mediaPlayer==null || !mediaPlayer.isPlaying()){
                            //播放等待接诊音乐
                            if (mediaPlayer == null){
                                mediaPlayer = new MediaPlayer();
                            }

                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(NettyService.this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.jiuzhen));
                            mediaPlayer.prepare();
                            mediaPlayer.start();

                            // The loop continues until a success broadcast, an empty list or
                            // onDestroy stops it.
                            mediaPlayer.setLooping(true);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
        }else{
            if (mediaPlayer!=null){
                //停止播放
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Reconnects only when XNetWork reports a connection; connect() itself skips the attempt when
     * the client is already connected.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (XNetWork.IsConnected(mContext)) {
                connect();
            }
        }
    }

    /** 应用进入暂停时更新桌面角标 **/
    private class ReceivePause extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            // The unread count is read inside XTaskHelper.doThread, and the badge is set from that
            // same task.
            new XTaskHelper() {
                @Override
                public void doThread() {
                    super.doThread();
                    int unread = inquiryDao.getPatientUnReadMsgNum();
                    DesktopContralUtil.setBadgeNumber(unread);
                }
            };
        }
    }
}
