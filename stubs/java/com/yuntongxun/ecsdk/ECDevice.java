// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk): the SDK entry point. The VoIP service is
// not available here, so the SDK is never initialised or connected: initial() reports an init error,
// login() reports a failed connection and there is no call manager.
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Context;

public class ECDevice {

    public enum ECConnectState {
        CONNECT_FAILED
    }

    public enum NotifyMode {
        NOT_NOTIFY
    }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    /** error code reported when the VoIP service cannot be reached */
    private static final int ERROR_NOT_CONNECTED = -2;
    private static final String NOT_CONNECTED_MSG = "音视频服务未接入";

    private static ECVoIPSetupManager sSetupManager;
    private static ECNotifyOptions sNotifyOptions;
    private static PendingIntent sPendingIntent;
    private static OnECDeviceConnectListener sConnectListener;

    public static boolean isInitialized() {
        return false;
    }

    /**
     * The SDK cannot be initialised here: the listener gets onError and the SDK stays uninitialised.
     */
    public static void initial(Context context, InitListener listener) {
        if (listener != null) {
            listener.onError(new Exception(NOT_CONNECTED_MSG));
        }
    }

    public static void unInitial() {
        sConnectListener = null;
    }

    /**
     * No connection can be made: the connect listener, if set, gets CONNECT_FAILED.
     */
    public static void login(ECInitParams params) {
        if (sConnectListener != null) {
            sConnectListener.onConnectState(ECConnectState.CONNECT_FAILED, new ECError(ERROR_NOT_CONNECTED, NOT_CONNECTED_MSG));
        }
    }

    /**
     * Never logged in; the listener, if any, is told the logout is done.
     */
    public static void logout(NotifyMode mode, OnLogoutListener listener) {
        if (listener != null) {
            listener.onLogout();
        }
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        sConnectListener = listener;
    }

    public static void setNotifyOptions(ECNotifyOptions options) {
        sNotifyOptions = options;
    }

    public static void setPendingIntent(PendingIntent pendingIntent) {
        sPendingIntent = pendingIntent;
    }

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        if (sSetupManager == null) {
            sSetupManager = new ECVoIPSetupManager();
        }
        return sSetupManager;
    }

    /**
     * Not connected, so no call can be placed or answered.
     */
    public static ECVoIPCallManager getECVoIPCallManager() {
        return null;
    }
}
