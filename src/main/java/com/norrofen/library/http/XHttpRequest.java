/*
 * Sends a POST synchronously through the shared XHttpClient and returns the response body parsed
 * as a JSON object. Transport problems become an XHttpException: a timeout is reported as 408,
 * other connection errors as 0, and any status other than XInit.HTTTP_SUCCESS_CODE as that status.
 */
package com.norrofen.library.http;

import android.content.Context;

import com.norrofen.library.app.XInit;
import com.norrofen.library.app.exception.XHttpException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实际的HTTP请求：POST请求体到URL，返回解析后的JSON对象
 */
public class XHttpRequest {

    /**
     * POST请求
     *
     * @param context 上下文（用于错误提示文字），为 null 时错误信息只含状态码
     * @param url     完整地址
     * @param body    请求体（表单或 multipart）
     * @return JSONObject 服务器返回内容
     * @throws XHttpException 网络连接失败、超时或HTTP状态码不是200
     * @throws IOException    读取返回内容失败
     * @throws JSONException  返回内容不是JSON对象
     */
    public static JSONObject postJSON(Context context, String url, RequestBody body)
            throws XHttpException, IOException, JSONException {
        Request request = new Request.Builder().url(url).post(body).build();
        Response response;
        try {
            // execute blocks the calling thread, so this must not run on Android's main thread.
            response = XHttpClient.getInstance().newCall(request).execute();
        } catch (SocketTimeoutException e) {
            throw new XHttpException(failInfo(context, 408));
        } catch (IOException e) {
            throw new XHttpException(failInfo(context, 0));
        }
        try {
            if (response.code() != XInit.HTTTP_SUCCESS_CODE) {
                throw new XHttpException(failInfo(context, response.code()));
            }
            return new JSONObject(response.body().string());
        } finally {
            // Closing in finally frees the connection both after the body is read and when the
            // status check throws.
            response.close();
        }
    }

    private static String failInfo(Context context, int code) {
        return context == null ? "HTTP " + code : XInit.GET_FAIL_INFO(context, code);
    }
}
