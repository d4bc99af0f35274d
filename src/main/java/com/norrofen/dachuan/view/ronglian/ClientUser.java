/*
 * Plain holder for one user's SDK login details: the id is fixed at construction and the other
 * values are set afterwards, and only the id can be read back.
 */
package com.norrofen.dachuan.view.ronglian;

import com.yuntongxun.ecsdk.ECInitParams;

/**
 * 容联登录用户信息：账号、应用key/token、登录验证方式
 */
public class ClientUser {

    private String userId;
    private String appKey;
    private String appToken;
    private ECInitParams.LoginAuthType loginAuthType;
    private String password;

    /**
     * userId is the only constructor argument, so every other field stays null until its setter
     * runs.
     */
    public ClientUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public void setLoginAuthType(ECInitParams.LoginAuthType loginAuthType) {
        this.loginAuthType = loginAuthType;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
