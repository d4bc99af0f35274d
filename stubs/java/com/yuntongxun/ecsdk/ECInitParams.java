// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk): the login parameters (user id, app key,
// token, auth type, login mode).
package com.yuntongxun.ecsdk;

import java.util.HashMap;

public class ECInitParams {

    public enum LoginAuthType {
        NORMAL_AUTH
    }

    public enum LoginMode {
        FORCE_LOGIN
    }

    private final HashMap<String, Object> params = new HashMap<>();

    private ECInitParams() {
    }

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void reset() {
        params.clear();
    }

    public void setUserid(String userid) {
        params.put("userid", userid);
    }

    public void setAppKey(String appKey) {
        params.put("appKey", appKey);
    }

    public void setToken(String token) {
        params.put("token", token);
    }

    public void setAuthType(LoginAuthType authType) {
        params.put("authType", authType);
    }

    public void setMode(LoginMode mode) {
        params.put("mode", mode);
    }

    /**
     * Valid when the user id, app key and token are all non-empty and an auth type is set.
     */
    public boolean validate() {
        return !isEmpty("userid") && !isEmpty("appKey") && !isEmpty("token") && params.get("authType") != null;
    }

    public HashMap<String, Object> getInitParams() {
        return params;
    }

    private boolean isEmpty(String key) {
        Object value = params.get(key);
        return value == null || value.toString().length() == 0;
    }
}
