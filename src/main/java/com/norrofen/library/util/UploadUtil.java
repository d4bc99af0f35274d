/*
 * Builds a multipart form with the user id, type and file, posts it through XHttpRequest without a
 * Context, and reports the outcome to onSuccess or onFail. Both hooks do nothing unless a subclass
 * overrides them.
 */
package com.norrofen.library.util;

import com.norrofen.library.app.XInit;
import com.norrofen.library.http.XHttpRequest;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 文件上传：在调用线程上同步上传（调用方需在子线程中调用），结果回调 onSuccess / onFail
 * 请求为 multipart/form-data：uid、type（1 图片，2 语音）和文件字段 file；
 * 返回 {success, errorcode, errorstr, data}，data 为文件地址
 */
public class UploadUtil {

    public void uploadFile(String url, Long uid, String filePath, int type) {
        JSONObject result;
        try {
            File file = new File(filePath);
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("uid", String.valueOf(uid))
                    .addFormDataPart("type", String.valueOf(type))
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            // With a null context, HTTP errors come back as plain "HTTP code" messages.
            result = XHttpRequest.postJSON(null, url, body);
        } catch (Exception e) {
            // Any failure while building or sending the request or parsing the reply ends here
            // with the exception's message, which may be null.
            onFail(e.getMessage());
            return;
        }
        // Success needs both the success value under STRING_RESULT_KEY and a non-null data field;
        // a success reply without data is also reported as a failure with the server's message.
        if (XInit.SUCCESS_RESULT.equals(result.optString(XInit.STRING_RESULT_KEY))
                && !result.isNull(XInit.STRING_DATA_KEY)) {
            onSuccess(result.optString(XInit.STRING_DATA_KEY));
        } else {
            onFail(result.optString(XInit.STRING_MSG_KEY));
        }
    }

    /**
     * 上传成功
     *
     * @param data 服务器返回的文件地址
     */
    public void onSuccess(String data) {

    }

    /**
     * 上传失败
     */
    public void onFail(String msg) {

    }
}
