/*
 * Static wrapper around the SDK's VoIP call manager for a single call screen. Every operation
 * fetches the manager again from ECDevice and does nothing when it is null, except makeCall, which
 * reports the failure to the registered listener. Mute and speaker states are kept in static
 * flags; toggles flip them only when a manager exists, and makeCall and acceptCall reset them.
 * getMute and getHandFree therefore return what was last sent to the SDK. The call screen should
 * register its listener before calling, because makeCall failures go only to that listener.
 */
package com.norrofen.dachuan.view.ronglian;

import android.text.TextUtils;

import com.norrofen.library.util.log.XLogger;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

/**
 * 音视频通话帮助类
 *
 * 封装 ECDevice.getECVoIPCallManager() 的呼叫、接听、拒接、挂断、静音、免提、摄像头和视频窗口，
 * SDK的通话事件直接交给通话界面注册的监听。
 * SDK未连接时没有通话管理器：呼叫不会发出，界面通过 onMakeCallFailed 得到呼叫失败。
 */
public class VoIPCallHelper {
    private static final String TAG = "VoIPCallHelper";

    /**
     * 呼叫失败原因：音视频服务未连接（CallFailReason 中没有对应项，显示通用的呼叫失败）
     */
    private static final int REASON_NOT_CONNECTED = -2;

    /**
     * 通话界面是否在处理通话事件；注册监听时置为true，界面销毁时置为false
     */
    public static boolean mHandlerVideoCall = false;

    /**
     * The same object is registered with the SDK, and it is kept here so makeCall can report
     * failures that never reach the SDK.
     */
    private static OnCallEventNotifyListener mListener;

    /**
     * 当前通话是否静音
     */
    private static boolean mMute = false;

    /**
     * 当前通话是否免提
     */
    private static boolean mHandFree = false;

    /**
     * 通话事件监听，事件即SDK的通话事件
     */
    public interface OnCallEventNotifyListener extends ECVoIPCallManager.OnVoIPListener {
    }

    public static void setOnCallEventNotifyListener(OnCallEventNotifyListener listener) {
        mListener = listener;
        // If there is no manager at this moment, the listener is kept for makeCall but is not
        // registered with the SDK until this method is called again.
        mHandlerVideoCall = listener != null;
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            manager.setOnVoIPListener(listener);
        }
    }

    /**
     * 发起音视频呼叫
     *
     * @return 通话id；呼叫没有发出时返回null，并通过监听回调 onMakeCallFailed
     */
    public static String makeCall(ECVoIPCallManager.CallType callType, String number) {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        String callId = null;
        if (manager != null) {
            callId = manager.makeCall(callType, number);
        }
        // Covers both a missing manager and an empty id from the SDK; the failure callback
        // receives a null call id and reason -2.
        if (TextUtils.isEmpty(callId)) {
            XLogger.d(TAG, "makeCall failed, number=" + number);
            if (mListener != null) {
                mListener.onMakeCallFailed(callId, REASON_NOT_CONNECTED);
            }
            return null;
        }
        // 新的通话从不静音、听筒开始
        mMute = false;
        mHandFree = false;
        return callId;
    }

    /**
     * 接听来电
     */
    public static void acceptCall(String callId) {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            manager.acceptCall(callId);
            // 新的通话从不静音、听筒开始
            mMute = false;
            mHandFree = false;
        }
    }

    /**
     * 拒接来电（或取消未接通的呼叫）
     */
    public static void rejectCall(String callId) {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            manager.rejectCall(callId);
        }
    }

    /**
     * 挂断通话
     */
    public static void releaseCall(String callId) {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            manager.releaseCall(callId);
        }
    }

    /**
     * 切换静音
     */
    public static void setMute() {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            // The flag flips before the SDK call, so two calls during a fresh call first mute and
            // then unmute. Without a manager the flag stays as it was.
            mMute = !mMute;
            manager.setMute(mMute);
        }
    }

    public static boolean getMute() {
        return mMute;
    }

    /**
     * 切换免提
     */
    public static void enableLoudSpeaker() {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            mHandFree = !mHandFree;
            manager.enableLoudSpeaker(mHandFree);
        }
    }

    /**
     * 打开免提
     */
    public static void openLoudSpeaker() {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            // Unlike enableLoudSpeaker, this always turns the speaker on, so calling it twice
            // leaves it on.
            mHandFree = true;
            manager.enableLoudSpeaker(true);
        }
    }

    public static boolean getHandFree() {
        return mHandFree;
    }

    /**
     * 选择摄像头
     *
     * @param cameraIndex     摄像头（1前置，0后置）
     * @param capabilityIndex 摄像头采集分辨率的序号
     */
    public static void selectCamera(int cameraIndex, int capabilityIndex) {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            manager.selectCamera(cameraIndex, capabilityIndex);
        }
    }

    /**
     * 视频通话需要采集本地摄像头画面
     */
    public static void setNeedCapture() {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            manager.setNeedCapture(true);
        }
    }

    /**
     * 接收对方的视频画面
     */
    public static void controlRemoteVideoEnable() {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            manager.controlRemoteVideoEnable(true);
        }
    }

    /**
     * 设置显示对方画面和本地预览的视图
     */
    public static void setVideoView(ECOpenGlView remoteView, ECOpenGlView localView) {
        ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
        if (setupManager != null) {
            // Uses the setup manager rather than the call manager, and hands both views to the SDK
            // in one call, remote view first.
            setupManager.setGlDisplayWindow(remoteView, localView);
        }
    }
}
