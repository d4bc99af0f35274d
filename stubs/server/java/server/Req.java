package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Stand-in server: one HTTP request as a handler sees it: the path, the form fields (first value
 * of each name; the app sends its own keys before clientType/doctorid/doctorId/verifyCode), the
 * uploaded files, and the logged-in doctor (null on open paths).
 */
public class Req {

    public final String path;
    public final Map<String, String> params;
    public final Map<String, Upload> files;
    public final Store store;
    public final Hub hub;
    /** The doctor row whose doctorId+verifyCode came with the request; null on open paths. */
    JSONObject doctor;

    Req(String path, Map<String, String> params, Map<String, Upload> files, Store store, Hub hub) {
        this.path = path;
        this.params = params;
        this.files = files;
        this.store = store;
        this.hub = hub;
    }

    /** The logged-in doctor (only on paths registered with Router.on). */
    public JSONObject doctor() {
        if (doctor == null) {
            throw new ApiError(ApiError.RELOGIN, "登录已失效,请重新登录");
        }
        return doctor;
    }

    public long doctorId() {
        return doctor().getLongValue("id");
    }

    public boolean has(String name) {
        String v = params.get(name);
        return v != null && v.length() > 0;
    }

    /** A required field: missing or empty answers 100002. */
    public String str(String name) {
        String v = params.get(name);
        if (v == null || v.length() == 0) {
            throw ApiError.refuse("缺少参数 " + name);
        }
        return v;
    }

    /** An optional field (def when missing; an empty value is returned as sent). */
    public String opt(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public long lng(String name) {
        String v = str(name);
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.refuse("参数错误 " + name);
        }
    }

    public int integer(String name, int def) {
        String v = params.get(name);
        if (v == null || v.trim().length() == 0) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.refuse("参数错误 " + name);
        }
    }

    public double dbl(String name, double def) {
        String v = params.get(name);
        if (v == null || v.trim().length() == 0) {
            return def;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.refuse("参数错误 " + name);
        }
    }

    public Upload file(String name) {
        Upload u = files.get(name);
        if (u == null) {
            throw ApiError.refuse("缺少文件 " + name);
        }
        return u;
    }
}
