/*
 * Holds process-wide static state for the ecsdk login: the application context and the ClientUser
 * whose id is used to sign in. The user object is built lazily on first read, so setContext must
 * run before getClientUser. Clearing it with setClientUser(null) makes the next read rebuild it
 * from the current UserData uid.
 */
package com.norrofen.dachuan.view.ronglian;

import android.content.Context;

import com.norrofen.dachuan.configure.MConst;
import com.norrofen.dachuan.configure.UserData;
import com.yuntongxun.ecsdk.ECInitParams;

/**
 * 应用主要主要功能:
 * 1:配置必须要的参数
 */
public class CCPAppManager {

    public static String pkgName = "com.yuntongxun.ecdemo";


    /**
     * 全程的上下文
     */
    private static Context mContext = null;

    /**
     * 封装服务器用户信息对象
     */
    private static ClientUser mClientUser;

    /**
     * 设置全局上下文
     *
     * @param c 应用的上下文
     */
    public static void setContext(Context c) {
        mContext = c;
    }

    /**
     * 获取设置的上下文信息
     *
     * @return 获取全局上下文
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 设置ClientUser对象
     *
     * @param clientUser ClientUser对象
     */
    public static void setClientUser(ClientUser clientUser) {
        mClientUser = clientUser;
    }


    public static ClientUser getClientUser() {
        // This branch runs on the first read and again after logout clears the user. It fills in
        // the app key, token and auth type from MConst.
        if(mClientUser == null) {

            // Appending an empty string converts the uid to the String that ClientUser takes as
            // its id.
            mClientUser = new ClientUser(UserData.getInstance(mContext).getUid() + "");
            mClientUser.setAppKey(MConst.RONG_LIAN_APP_ID);
            mClientUser.setAppToken(MConst.RONG_LIAN_APP_TOKEN);
            mClientUser.setLoginAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
            mClientUser.setPassword("");
        }
        return mClientUser;
    }

    /***
     * 当前登陆用户账号
     */
    public static String getUserId(){
        return getClientUser().getUserId();
    }


}
