/*
 * Plain data holder for one long-connection authentication or heartbeat packet. It has four
 * fields, each with a getter and a setter, and no logic of its own; unset fields keep Java
 * defaults, with code null.
 */
package com.norrofen.dachuan.utils.netty;

/**
 * 长连接认证/心跳包: t 为包类型(0 认证, 18 心跳), userId 为医生 uid, clientType 2 为医生端, code 为登录校验码
 */
public class AuthModel {

    private int t;
    private long userId;
    private int clientType;
    private String code;

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
