/*
 * Wires the app to the ecsdk. init sets the context and either starts SDK initialisation with this
 * singleton as listener or, if the SDK is already initialised, goes straight to onInitialized.
 * onInitialized sets ring tones, notification options, a pending intent that opens
 * RealTimeCallActivity and the connection listener, then builds login parameters from
 * CCPAppManager's ClientUser and logs in. SDK callbacks update the shared mConnect state and send
 * ACTION_SDK_CONNECT broadcasts carrying an error code, so screens learn the outcome only from
 * those broadcasts. logout and onLogout both reset mConnect, drop the parameters and uninitialise
 * the SDK, so the next init starts over.
 */
package com.norrofen.dachuan.view.ronglian;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MConst;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.utils.DesktopContralUtil;
import com.norrofen.dachuan.view.activity.car.RealTimeCallActivity;
import com.norrofen.dachuan.view.service.NettyService;
import com.norrofen.library.util.log.XLogger;
import com.igexin.sdk.PushManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;

/**
 * 核心帮助类
 *
 * 主要封装ECDevice 的初始化结果的处理
 * 界面在处理IM 核心功能时候  只需要判断返回错误消息
 * 在调用其他的API 实现自己的业务流程
 */
public class SDKCoreHelper implements ECDevice.OnLogoutListener, ECDevice.InitListener, ECDevice.OnECDeviceConnectListener {
    /**
     * Created on the first getInstance call. The static methods and the SDK callbacks all reach
     * shared state through it.
     */
    private static SDKCoreHelper sInstance;
    private static final String TAG = "SDKCoreHelper";
    /**
     * Set only by init. onInitialized, onError and onConnectState use it to send broadcasts, so
     * init must run before any SDK callback.
     */
    private Context mContext;
    private ECInitParams mInitParams;

    private ECNotifyOptions mOptions;

    /**
     * Starts as CONNECT_FAILED and changes only when onConnectState reports a state. logout,
     * onLogout and failed init set it back.
     */
    private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;

    public final static String ACTION_SDK_CONNECT = "com.norrofen.dachuan.Intent_Action_SDK_CONNECT";

    public final static String ACTION_LOGOUT = "com.norrofen.dachuan.ECDemo_logout";

    /**
     * Sent as the error extra when SDK initialisation fails, which distinguishes it from the -1
     * sent for invalid login parameters.
     */
    public final static int ERROR_CODE_INIT = -3;

    private SDKCoreHelper(){
        XLogger.d(TAG, "initNotifyOptions");
        initNotifyOptions();
    }

    public static SDKCoreHelper getInstance(){
        if(sInstance == null) {
            sInstance = new SDKCoreHelper();
        }
        return sInstance ;
    }

    /**
     * 应用启动初始化
     * @param c Content
     */
    public static void init(Context c) {
        try {
	        getInstance().mContext = c;
	        if(!ECDevice.isInitialized()){
                XLogger.d(TAG, "[init] start inited");
	            // Passing the singleton as listener makes the SDK report back through
	            // onInitialized or onError.
	            ECDevice.initial(c, getInstance());
	        }else {
                XLogger.d(TAG, " SDK has inited , then login..");
		        getInstance().onInitialized();
	        }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here marks the state as failed but sends no broadcast.
            getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
        }
    }

    private void initNotifyOptions() {
        if(mOptions == null) {
            mOptions = new ECNotifyOptions();
        }

        mOptions.setNewMsgNotify(true);
        mOptions.setIcon(R.drawable.ic_launcher);
        mOptions.setSilenceEnable(false);
        mOptions.setSilenceTime(23, 0, 8, 0);
        mOptions.enableShake(true);
        mOptions.enableSound(true);
    }

    @Override
    public void onInitialized() {
        try {
            XLogger.d(TAG, "onInitialized");
            ECVoIPSetupManager  mgr = ECDevice.getECVoIPSetupManager();
            if(mgr != null) {
                mgr.setInComingRingUrl(true, "assets://phonering.mp3");
                mgr.setOutGoingRingUrl(true, "assets://phonering.mp3");
                mgr.setBusyRingTone(true, "assets://playend.mp3");
            }
            if(mOptions == null) {
                mOptions = new ECNotifyOptions();
            }
            // 设置新消息时候的通知策略
            mOptions.setNewMsgNotify(true);
            mOptions.setIcon(R.drawable.ic_launcher);
            mOptions.setSilenceEnable(false);
            mOptions.setSilenceTime(23, 0, 8, 0);
            mOptions.enableShake(true);
            mOptions.enableSound(true);
            // 设置消息通知对象到SDK中，当收到其他的终端发送过来的消息时候SDK会按照策略判断通知
            ECDevice.setNotifyOptions(mOptions);

            Intent intent = new Intent(getInstance().mContext , RealTimeCallActivity.class) ;
            // NEW_TASK is required whenever an activity is started from a non-Activity context,
            // which mContext may be.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching earlier PendingIntent
            // and replaces its extras, so repeated logins do not create new ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(getInstance().mContext,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ECDevice.setPendingIntent(pendingIntent);
            ECDevice.setOnDeviceConnectListener(getInstance());

            // Reading the user here rebuilds it from the current uid if logout cleared it.
            ClientUser clientUser = CCPAppManager.getClientUser();
            if (mInitParams == null) {
                mInitParams = ECInitParams.createParams();
            }
            XLogger.i(TAG,"UserData" + UserData.getInstance(mContext).getUid());
            XLogger.i(TAG,"clientUser" + clientUser.getUserId());
            // reset clears values left from a previous login before each field is set again.
            mInitParams.reset();
            mInitParams.setUserid(clientUser.getUserId());
            mInitParams.setAppKey(MConst.RONG_LIAN_APP_ID);
            mInitParams.setToken(MConst.RONG_LIAN_APP_TOKEN);
            mInitParams.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
            mInitParams.setMode(ECInitParams.LoginMode.FORCE_LOGIN);
            // 参数校验失败时通知界面
            if(!mInitParams.validate()) {
                Intent intent2 = new Intent(ACTION_SDK_CONNECT);
                // -1 marks a parameter validation failure. ECDevice.login is not called in that
                // case.
                intent2.putExtra("error", -1);
               mContext.sendBroadcast(intent2);

            }else {
                ECDevice.login(mInitParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
        }

    }

    @Override
    public void onError(Exception exception) {
        Intent intent = new Intent(ACTION_SDK_CONNECT);
        intent.putExtra("error", ERROR_CODE_INIT);
        mContext.sendBroadcast(intent);
        // Uninitialising here means a later init runs ECDevice.initial again instead of skipping
        // straight to onInitialized.
        ECDevice.unInitial();
    }

    /**
     * 注销
     */
    public void logout() {
        try {
            // The badge count is cleared so that no unread number remains after logout.
            DesktopContralUtil.setBadgeNumber(0);
            ECDevice.logout(ECDevice.NotifyMode.NOT_NOTIFY, null);
            CCPAppManager.setClientUser(null);
            getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
            if(mInitParams != null && mInitParams.getInitParams() != null) {
                mInitParams.getInitParams().clear();
            }
            mInitParams = null;
            ECDevice.unInitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ECDevice.ECConnectState getConnectState() {
        return getInstance().mConnect;
    }

    @Override
    public void onLogout() {
        getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
        if(mInitParams != null && mInitParams.getInitParams() != null) {
            mInitParams.getInitParams().clear();
        }
        mInitParams = null;
        ECDevice.unInitial();
    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect(ECError arg0) {

    }

    @Override
    public void onConnectState(ECDevice.ECConnectState state, ECError error) {
        XLogger.d(TAG, "onConnectState=" + state.name()
                + "&&ecError=" + error.errorMsg+"&errorCode="+error.errorCode);
        if(state == ECDevice.ECConnectState.CONNECT_FAILED ){
            // For this code the Netty and push services are stopped and onLogout tears down the
            // SDK session. The broadcast below is still sent afterwards.
            if(error.errorCode == 175004) {
                //账号异地登陆
                try {
                    mContext.stopService(new Intent(mContext,NettyService.class));
                    PushManager.getInstance().stopService(mContext);
                    onLogout();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // The state is stored for every callback, failed or not, so getConnectState always returns
        // the latest report.
        getInstance().mConnect = state;
        Intent intent = new Intent(ACTION_SDK_CONNECT);
        // Receivers read the outcome from this error extra. The same action also carries -1 and
        // ERROR_CODE_INIT from the other paths.
        int code = error.errorCode;
        intent.putExtra("error", code);
        mContext.sendBroadcast(intent);
    }

    public static ECVoIPCallManager getVoIPCallManager() {
        return ECDevice.getECVoIPCallManager();
    }

    public static ECVoIPSetupManager getVoIPSetManager() {
        return ECDevice.getECVoIPSetupManager();
    }

    /**
     * Reports only whether the SDK is initialised, not whether any screen is visible.
     */
    public static boolean isUIShowing() {
        return ECDevice.isInitialized();
    }
}
