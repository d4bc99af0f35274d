/*
 * Sends form-encoded POST requests to paths under XInit.ROOT_URL and unwraps a JSON envelope,
 * returning its data part as a String, JSONObject or JSONArray. Every public method builds the
 * body the same way: the caller's map when one is given, then a client type, the doctor id under
 * two names and a verify code read from preferences. It then calls XHttpRequest.postJSON and reads
 * the result, msg and code keys. A success result ends the loop, one of four listed codes ends it
 * and throws XLogicException when msg is non-empty, and any other code counts as a failed attempt
 * that is repeated while fewer than XInit.RETRYTIME have failed. The overloads with a cacheId
 * check XCache first and store a non-null result after the loop; the only instance state is the
 * Context.
 */
package com.norrofen.library.http.manager;

import android.content.Context;

import com.norrofen.library.app.XInit;
import com.norrofen.library.app.exception.XHttpException;
import com.norrofen.library.app.exception.XLogicException;
import com.norrofen.library.http.XHttpRequest;
import com.norrofen.library.util.XCache;
import com.norrofen.library.util.XPreferences;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description Manager HTTP连接
 */
public class XHttpClientManager {

    /**
     * Passed to every preference read, cache lookup and request, so each call reads preferences
     * and cache through the same Context.
     */
    private Context context;

    /**
     * Keeps the Context as given; nothing else is set up, so an instance is ready to post right
     * away.
     */
    public XHttpClientManager(Context context) {
        this.context = context;
    }

    /**
     * @param context 上下文引用
     * @return XHttpClientManager
     * @description 每次调用创建新实例
     */
    public static XHttpClientManager get(Context context) {
        // Builds a new manager on every call rather than reusing one; no state carries over
        // between instances besides what preferences and the cache hold.
        return new XHttpClientManager(context);
    }

    /**
     * @param url 接口地址
     * @return String 返回字符串
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求字符串数据
     */
    public String postString(final String url) throws XHttpException,
            JSONException, XLogicException, IOException {
        // Stays null unless a success envelope carries a non-null data value, so null reaches the
        // caller for empty data, for a stop code without a message, and when all attempts fail.
        String responseData = null;
        boolean postFinished = false;
        // Counts attempts that came back with an unlisted code; for example, if RETRYTIME were 3
        // and every reply had such a code, requests go out with retry at 0, 1 and 2, retry then
        // reaches 3 and the loop stops after three requests, returning null.
        int retry = 0;
        // Plain concatenation with no separator added, so the path passed in must already fit the
        // way ROOT_URL ends.
        final String reqUrl = XInit.ROOT_URL + url; // 请求Url
        do {
            // 调试输出
            XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
            // Logs the doctor id from its own read of preferences, separate from the reads that
            // fill the body below.
            XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));
            // 向服务器发送请求
            final FormBody.Builder paramsBuilder = new FormBody.Builder();
            // Preferences are read inside the loop, so a doctor id or verify code changed between
            // attempts is sent with the next request; doctorid and doctorId always carry the same
            // value.
            paramsBuilder.add("clientType", "2")
                    .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                    .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                    .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
            // The builder is created inside the loop, so each attempt sends a freshly built body
            // rather than reusing the previous one.
            final RequestBody params = paramsBuilder.build();  //请求参数
            // Nothing here catches exceptions from postJSON, so a failing request leaves the
            // method at once with no further attempt; only the envelope code drives retries.
            final JSONObject resET = XHttpRequest.postJSON(context, reqUrl,
                    params);
            // getString and getInt throw JSONException when the key is absent, and getInt also
            // when the code can't be read as a number, so an envelope missing any of the three
            // keys aborts the call.
            final String result = resET.getString(XInit.STRING_RESULT_KEY);
            final String msg = resET.getString(XInit.STRING_MSG_KEY);
            final int code = resET.getInt(XInit.STRING_CODE_KEY);
            // 根据请求结果代码判断是否重新请求
            if (result.equals(XInit.SUCCESS_RESULT)) {
                // A success result ends the loop whatever the code value is.
                postFinished = true;
                // Pushing retry to the limit also fails the loop's second test, so the exit
                // doesn't rest on postFinished alone.
                retry = XInit.RETRYTIME;
                // 返回非空数据
                if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                    // isNull is true for a missing key as well as JSON null, so both leave the
                    // result null; otherwise the value is taken as text and logged.
                    responseData = resET.getString(XInit.STRING_DATA_KEY);
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspData:",
                            responseData);
                }
            } else {
                // These four codes stop further attempts; with an empty msg nothing is thrown,
                // control falls through to the log and increment, and the loop then exits on
                // postFinished with a null result.
                if (code == XInit.SYSTEM_ERROR_CODE
                        || code == XInit.PARAMS_ERROR_CODE
                        || code == XInit.NEED_RELOGIN_CODE
                        || code == XInit.REQUEST_QUICK_CODE) {
                    postFinished = true;
                    retry = XInit.RETRYTIME;
                    if (!XString.isEmpty(msg)) {
                        // The exception carries the server's code and message and leaves the loop
                        // immediately, so nothing after it in this method runs.
                        throw new XLogicException(code, msg);
                    }
                }
                // 调试输出
                XLogger.i("XHttpClientManager.post.rspCode:",
                        String.valueOf(code));
                // Also runs in the stop-code-without-message case, where it has no effect since
                // postFinished already ends the loop.
                retry++;
            }
        } while (!postFinished && retry < XInit.RETRYTIME);
        // Returns the data text from a success reply, or null in the three cases where none was
        // captured.
        return responseData;
    }

    /**
     * @param url     接口地址
     * @param cacheId 缓存ID标识
     * @param second  缓存时长
     * @return String 返回字符串
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求字符串数据
     */
    public String postString(final String url, final String cacheId,
                             int second) throws XHttpException, JSONException,
            XLogicException, IOException {
        // A cache hit is decided by getAsString, and the hit path returns getAsString for the
        // same id. The request branch stores the data as plain text.
        String responseData = null;
        // 检查是否有缓存数据
        if (XCache.get(context).getAsString(cacheId) == null) {
            // The retry loop matches the uncached string version, except that stop and success
            // cases end it through postFinished alone and leave retry untouched.
            boolean postFinished = false;
            int retry = 0;
            final String reqUrl = XInit.ROOT_URL + url; // 请求Url
            do {
                // 调试输出
                XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
                XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));
                // 向服务器发送请求
                final FormBody.Builder paramsBuilder = new FormBody.Builder();
                // Same fixed fields as every other method; preferences are read again on each
                // attempt.
                paramsBuilder.add("clientType", "2")
                        .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                        .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                        .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
                final RequestBody params = paramsBuilder.build();  //请求参数
                // Any exception from the request propagates out before the cache is touched, so a
                // failed request never writes an entry.
                final JSONObject resET = XHttpRequest.postJSON(context, reqUrl,
                        params);
                final String result = resET.getString(XInit.STRING_RESULT_KEY);
                final String msg = resET.getString(XInit.STRING_MSG_KEY);
                final int code = resET.getInt(XInit.STRING_CODE_KEY);
                // 根据请求结果代码判断是否重新请求
                if (result.equals(XInit.SUCCESS_RESULT)) {
                    // Only postFinished ends the loop here; retry keeps whatever count earlier
                    // failed attempts reached.
                    postFinished = true;
                    // 返回非空数据
                    if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                        responseData = resET.getString(XInit.STRING_DATA_KEY);
                        // 调试输出
                        XLogger.i("XHttpClientManager.post.rspData:",
                                responseData);
                    }
                } else {
                    // A listed code with a non-empty msg throws below; with an empty msg the loop
                    // ends and the null result skips the cache write.
                    if (code == XInit.SYSTEM_ERROR_CODE
                            || code == XInit.PARAMS_ERROR_CODE
                            || code == XInit.NEED_RELOGIN_CODE
                            || code == XInit.REQUEST_QUICK_CODE) {
                        postFinished = true;
                        if (!XString.isEmpty(msg)) {
                            // Throwing here also bypasses the cache write after the loop, so an
                            // error reply is never stored.
                            throw new XLogicException(code, msg);
                        }
                    }
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspCode:",
                            String.valueOf(code));
                    // Counts a failed attempt; once it reaches RETRYTIME the loop ends with
                    // responseData still null.
                    retry++;
                }
            } while (!postFinished && retry < XInit.RETRYTIME);
            // Only non-null data is stored, so an empty or failed reply leaves the cache empty and
            // the next call with the same id sends a new request.
            if (responseData != null) {
                // Zero selects the two-argument put with no duration; any other value, negative
                // ones included, is passed through as the duration.
                if (second == 0) {
                    // 缓存数据
                    XCache.get(context).put(cacheId, responseData);
                } else {
                    // Stores the same text returned to the caller, with the given duration.
                    XCache.get(context).put(cacheId, responseData, second);
                }
            }
        } else {
            // The hit path reads the entry a second time instead of keeping the value from the
            // check above.
            responseData = XCache.get(context).getAsString(cacheId);
        }
        // Returns either freshly fetched data or the cached text; both are plain strings.
        return responseData;
    }

    /**
     * @param url    接口地址
     * @param params 接口参数
     * @return String 返回字符串
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求字符串数据
     */
    public String postString(final String url, final Map<String, String> params)
            throws XHttpException, JSONException, XLogicException, IOException {
        // Same flow as the path-only string version, with caller fields placed ahead of the fixed
        // ones.
        String responseData = null;
        boolean postFinished = false;
        int retry = 0;
        // Built once before the loop, so every attempt posts to the same address.
        final String reqUrl = XInit.ROOT_URL + url; // 请求Url
        do {
            // 调试输出
            XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
            XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));
            // 向服务器发送请求
            final FormBody.Builder paramsBuilder = new FormBody.Builder();
            // A null map is accepted and sends only the fixed fields; an empty map does the same.
            if (params != null) {
                // The map's own iteration order sets the order of caller fields; the fixed fields
                // are appended after them, so a caller key with the same name as a fixed field
                // appears twice in the body, the caller's pair first.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    paramsBuilder.add(entry.getKey(), entry.getValue());
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.reqParams:",
                            entry.getKey());
                    // Logs each key and each value on separate lines, values included, on every
                    // attempt.
                    XLogger.i("XHttpClientManager.post.reqParams:",
                            entry.getValue());
                }
            }
            // Appended after caller fields on every attempt, so these four always close the body.
            paramsBuilder.add("clientType", "2")
                    .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                    .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                    .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
            final RequestBody requestParams = paramsBuilder.build();  //请求参数
            // The body built for this attempt is sent; a thrown exception ends the method without
            // another attempt.
            final JSONObject resET = XHttpRequest.postJSON(context, reqUrl, requestParams);
            final String result = resET.getString(XInit.STRING_RESULT_KEY);
            final String msg = resET.getString(XInit.STRING_MSG_KEY);
            // A missing or non-numeric code throws JSONException here, before the result is
            // checked.
            final int code = resET.getInt(XInit.STRING_CODE_KEY);
            // 根据请求结果代码判断是否重新请求
            if (result.equals(XInit.SUCCESS_RESULT)) {
                // Success ends the loop; retry is not adjusted in this version.
                postFinished = true;
                // 返回非空数据
                if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                    responseData = resET.getString(XInit.STRING_DATA_KEY);
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspData:",
                            responseData);
                }
            } else {
                if (code == XInit.SYSTEM_ERROR_CODE
                        || code == XInit.PARAMS_ERROR_CODE
                        || code == XInit.NEED_RELOGIN_CODE
                        || code == XInit.REQUEST_QUICK_CODE) {
                    // Stops further attempts; whether the caller gets an exception depends only on
                    // msg being non-empty.
                    postFinished = true;
                    if (!XString.isEmpty(msg)) {
                        throw new XLogicException(code, msg);
                    }
                }
                // 调试输出
                XLogger.i("XHttpClientManager.post.rspCode:",
                        String.valueOf(code));
                // Unlisted codes lead back to the top of the loop, where the body is rebuilt from
                // the same map and fresh preferences.
                retry++;
            }
        } while (!postFinished && retry < XInit.RETRYTIME);
        // Null unless a success reply held non-null data.
        return responseData;
    }

    /**
     * @param url     接口地址
     * @param params  接口参数
     * @param cacheId 缓存ID标识
     * @param second  缓存时长
     * @return String 返回字符串
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求字符串数据
     */
    public String postString(final String url, final Map<String, String> params,
                             final String cacheId, int second) throws XHttpException,
            JSONException, XLogicException, IOException {
        // 检查是否有缓存数据
        String responseData = null;
        // The cache key is cacheId alone, without the url or the map, so two calls with the same
        // id but different params get the first stored text.
        if (XCache.get(context).getAsString(cacheId) == null) {
            boolean postFinished = false;
            int retry = 0;
            // Only reached on a cache miss; a hit never builds the address or contacts the server.
            final String reqUrl = XInit.ROOT_URL + url; // 请求Url
            do {
                // 调试输出
                XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
                XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));
                // 向服务器发送请求
                final FormBody.Builder paramsBuilder = new FormBody.Builder();
                // Caller fields go first, in the map's iteration order, followed by the fixed
                // fields below.
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        paramsBuilder.add(entry.getKey(), entry.getValue());
                        // 调试输出
                        XLogger.i("XHttpClientManager.post.reqParams:",
                                entry.getKey());
                        XLogger.i("XHttpClientManager.post.reqParams:",
                                entry.getValue());
                    }
                }
                // Fresh preference reads on each attempt, as in the other methods.
                paramsBuilder.add("clientType", "2")
                        .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                        .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                        .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
                final RequestBody requestParams = paramsBuilder.build();  //请求参数
                // Request exceptions propagate without retry and before any cache write.
                final JSONObject resET = XHttpRequest.postJSON(context, reqUrl,
                        requestParams);
                final String result = resET.getString(XInit.STRING_RESULT_KEY);
                final String msg = resET.getString(XInit.STRING_MSG_KEY);
                // Missing result, msg or code throws JSONException here, ending the call with
                // nothing cached.
                final int code = resET.getInt(XInit.STRING_CODE_KEY);
                // 根据请求结果代码判断是否重新请求
                if (result.equals(XInit.SUCCESS_RESULT)) {
                    // Success ends the loop; data, if present, is captured below and then cached.
                    postFinished = true;
                    // 返回非空数据
                    if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                        responseData = resET.getString(XInit.STRING_DATA_KEY);
                        // 调试输出
                        XLogger.i("XHttpClientManager.post.rspData:",
                                responseData);
                    }
                } else {
                    // Listed codes stop the loop; with a non-empty msg the throw skips caching,
                    // and with an empty msg the null result does too.
                    if (code == XInit.SYSTEM_ERROR_CODE
                            || code == XInit.PARAMS_ERROR_CODE
                            || code == XInit.NEED_RELOGIN_CODE
                            || code == XInit.REQUEST_QUICK_CODE) {
                        postFinished = true;
                        if (!XString.isEmpty(msg)) {
                            throw new XLogicException(code, msg);
                        }
                    }
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspCode:",
                            String.valueOf(code));
                    // Counts toward the RETRYTIME limit checked in the loop condition.
                    retry++;
                }
            } while (!postFinished && retry < XInit.RETRYTIME);
            // Null data is not cached, so a later call with this id asks the server again.
            if (responseData != null) {
                // Zero stores without a duration through the two-argument put; every other value
                // is handed to the three-argument put.
                if (second == 0) {
                    // 缓存数据
                    XCache.get(context).put(cacheId, responseData);
                } else {
                    XCache.get(context).put(cacheId, responseData, second);
                }
            }
        } else {
            // Reads the stored text again by id rather than reusing the lookup from the check.
            responseData = XCache.get(context).getAsString(cacheId);
        }
        // Either fresh data text or the previously cached text for this id.
        return responseData;
    }

    /**
     * @param url 接口地址
     * @return JSONObject 返回JSON对象
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求JSONObject数据
     */
    public JSONObject post(final String url) throws XHttpException,
            JSONException, XLogicException, IOException {
        // Same retry and stop rules as the string methods, but the data text is parsed into a
        // JSONObject.
        JSONObject responseData = null;
        boolean postFinished = false;
        int retry = 0;
        // Plain concatenation onto ROOT_URL, done once before the loop.
        final String reqUrl = XInit.ROOT_URL + url; // 请求Url
        do {
            // 调试输出
            XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
            XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));
            // 向服务器发送请求

            final FormBody.Builder paramsBuilder = new FormBody.Builder();
            // No caller fields in this overload; the body holds only the four fixed fields.
            paramsBuilder.add("clientType", "2")
                    .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                    .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                    .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
            final RequestBody params = paramsBuilder.build();  //请求参数
            // Failures in the request are not caught, so they end the call on the first attempt.
            final JSONObject resET = XHttpRequest.postJSON(context, reqUrl,
                    params);
            final String result = resET.getString(XInit.STRING_RESULT_KEY);
            final String msg = resET.getString(XInit.STRING_MSG_KEY);
            // getInt throws JSONException if the code is absent or not numeric.
            final int code = resET.getInt(XInit.STRING_CODE_KEY);
            // 根据请求结果代码判断是否重新请求
            if (result.equals(XInit.SUCCESS_RESULT)) {
                // Success ends the loop even when data is null, which returns null.
                postFinished = true;
                // 返回非空数据
                if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                    // The data is read as text and parsed again; if it is an array or not JSON,
                    // the constructor throws JSONException even though the server reported
                    // success.
                    responseData = new JSONObject(
                            resET.getString(XInit.STRING_DATA_KEY));
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspData:",
                            responseData.toString());
                }
            } else {
                // A listed code stops attempts and throws only when msg has text.
                if (code == XInit.SYSTEM_ERROR_CODE
                        || code == XInit.PARAMS_ERROR_CODE
                        || code == XInit.NEED_RELOGIN_CODE
                        || code == XInit.REQUEST_QUICK_CODE) {
                    postFinished = true;
                    if (!XString.isEmpty(msg)) {
                        throw new XLogicException(code, msg);
                    }
                }
                // 调试输出
                XLogger.i("XHttpClientManager.post.rspCode:",
                        String.valueOf(code));
                // Only unlisted codes lead to another attempt, up to RETRYTIME in total.
                retry++;
            }
        } while (!postFinished && retry < XInit.RETRYTIME);
        // A parsed object, or null when no data was captured.
        return responseData;
    }

    /**
     * @param url     接口地址
     * @param cacheId 缓存ID标识
     * @param second  缓存时长
     * @return JSONObject 返回JSON对象
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求JSONObject数据
     */
    public JSONObject post(final String url, final String cacheId, int second)
            throws XHttpException, JSONException, XLogicException, IOException {
        // The cache check here uses getAsJSONObject, so a hit needs an entry readable as a JSON
        // object under this id; otherwise a request is made.
        JSONObject responseData = null;
        // 检查是否有缓存数据
        if (XCache.get(context).getAsJSONObject(cacheId) == null) {
            boolean postFinished = false;
            int retry = 0;
            // Built only on a miss, once for all attempts.
            final String reqUrl = XInit.ROOT_URL + url; // 请求Url
            do {
                // 调试输出
                XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
                XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));
                // 向服务器发送请求

                final FormBody.Builder paramsBuilder = new FormBody.Builder();
                // Four fixed fields from preferences are the whole body in this overload.
                paramsBuilder.add("clientType", "2")
                        .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                        .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                        .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
                final RequestBody params = paramsBuilder.build();  //请求参数
                // Request errors leave the method before the cache write below.
                final JSONObject resET = XHttpRequest.postJSON(context, reqUrl,
                        params);
                final String result = resET.getString(XInit.STRING_RESULT_KEY);
                final String msg = resET.getString(XInit.STRING_MSG_KEY);
                // A missing code key throws before the result is compared.
                final int code = resET.getInt(XInit.STRING_CODE_KEY);
                // 根据请求结果代码判断是否重新请求
                if (result.equals(XInit.SUCCESS_RESULT)) {
                    // Success ends the loop without changing retry.
                    postFinished = true;
                    // 返回非空数据
                    if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                        // Parsing can throw JSONException when the data isn't an object, and then
                        // nothing is cached.
                        responseData = new JSONObject(
                                resET.getString(XInit.STRING_DATA_KEY));
                        // 调试输出
                        XLogger.i("XHttpClientManager.post.rspData:",
                                responseData.toString());
                    }
                } else {
                    if (code == XInit.SYSTEM_ERROR_CODE
                            || code == XInit.PARAMS_ERROR_CODE
                            || code == XInit.NEED_RELOGIN_CODE
                            || code == XInit.REQUEST_QUICK_CODE) {
                        // A listed code ends the loop; the message, if any, becomes an
                        // XLogicException and nothing is cached.
                        postFinished = true;
                        if (!XString.isEmpty(msg)) {
                            throw new XLogicException(code, msg);
                        }
                    }
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspCode:",
                            String.valueOf(code));
                    // Unlisted codes repeat the request until RETRYTIME failures.
                    retry++;
                }
            } while (!postFinished && retry < XInit.RETRYTIME);
            // Stores the JSONObject itself through put, unlike the array versions, which store its
            // text.
            if (responseData != null) {
                // Zero selects put without a duration; any other value is passed as the duration.
                if (second == 0) {
                    // 缓存数据
                    XCache.get(context).put(cacheId, responseData);
                } else {
                    // Same object as returned, stored with the given duration.
                    XCache.get(context).put(cacheId, responseData, second);

                }
            }
        } else {
            // The hit path looks the entry up again with getAsJSONObject instead of reusing the
            // check's result.
            responseData = XCache.get(context).getAsJSONObject(cacheId);
        }
        // A fresh or cached JSONObject, or null when the request produced no data.
        return responseData;
    }

    /**
     * @param url    接口地址
     * @param params 接口参数
     * @return JSONObject 返回JSON对象
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求JSONObject数据
     */
    public JSONObject post(final String url, final Map<String, String> params)
            throws XHttpException, JSONException, XLogicException, IOException {
        // Object-returning version that adds the caller's fields ahead of the fixed ones.
        JSONObject responseData = null;
        boolean postFinished = false;
        int retry = 0;
        // The address doesn't change between attempts.
        final String reqUrl = XInit.ROOT_URL + url; // 请求Url

        // Each pass rebuilds the body and sends one request; the loop ends on success, a listed
        // code, or RETRYTIME failed attempts.
        do {
            // 调试输出
            XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
            XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));
            // 向服务器发送请求

            final FormBody.Builder paramsBuilder = new FormBody.Builder();
            // A null map sends only the fixed fields.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Caller pairs are added as given; a key matching a fixed field name ends up
                    // in the body twice.
                    paramsBuilder.add(entry.getKey(), entry.getValue());
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.reqParams:",
                            entry.getKey());
                    // Values are written to the log as well as keys.
                    XLogger.i("XHttpClientManager.post.reqParams:",
                            entry.getValue());
                }
            }
            // These come after every caller field, on each attempt.
            paramsBuilder.add("clientType", "2")
                    .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                    .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                    .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
            final RequestBody requestParams = paramsBuilder.build();  //请求参数
            // Exceptions from the request escape without another attempt.
            final JSONObject resET = XHttpRequest.postJSON(context, reqUrl, requestParams);
            final String result = resET.getString(XInit.STRING_RESULT_KEY);
            final String msg = resET.getString(XInit.STRING_MSG_KEY);
            // A missing or non-numeric code throws JSONException.
            final int code = resET.getInt(XInit.STRING_CODE_KEY);
            // 根据请求结果代码判断是否重新请求
            if (result.equals(XInit.SUCCESS_RESULT)) {
                // Success stops the loop; null data gives a null return.
                postFinished = true;
                // 返回非空数据
                if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                    // Throws JSONException if the data text isn't a JSON object.
                    responseData = new JSONObject(
                            resET.getString(XInit.STRING_DATA_KEY));
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspData:",
                            responseData.toString());
                }
            } else {
                // Listed codes stop retrying; the exception is thrown only for a non-empty msg.
                if (code == XInit.SYSTEM_ERROR_CODE
                        || code == XInit.PARAMS_ERROR_CODE
                        || code == XInit.NEED_RELOGIN_CODE
                        || code == XInit.REQUEST_QUICK_CODE) {
                    postFinished = true;
                    if (!XString.isEmpty(msg)) {
                        throw new XLogicException(code, msg);
                    }
                }
                // 调试输出
                XLogger.i("XHttpClientManager.post.rspCode:",
                        String.valueOf(code));
                // Counts this failed attempt against the RETRYTIME limit.
                retry++;
            }
        } while (!postFinished && retry < XInit.RETRYTIME);

        // Parsed object, or null when none was captured.
        return responseData;
    }

    /**
     * @param url     接口地址
     * @param params  接口参数
     * @param cacheId 缓存ID标识
     * @param second  缓存时长
     * @return JSONObject 返回JSON对象
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求JSONObject数据
     */
    public JSONObject post(final String url, final Map<String, String> params,
                           final String cacheId, int second) throws XHttpException,
            JSONException, XLogicException, IOException {
        // 检查是否有缓存数据
        JSONObject responseData = null;
        // Cache hit is decided by getAsJSONObject on cacheId only; the map plays no part in the
        // key.
        if (XCache.get(context).getAsJSONObject(cacheId) == null) {
            boolean postFinished = false;
            int retry = 0;
            // Built only when the cache has no usable object.
            final String reqUrl = XInit.ROOT_URL + url; // 请求Url
            do {
                // 调试输出
                XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
                // Logs the doctor id alone; caller fields are logged in the loop below.
                XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));
                // 向服务器发送请求
                final FormBody.Builder paramsBuilder = new FormBody.Builder();
                // A null map is skipped; caller fields precede the fixed ones.
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        paramsBuilder.add(entry.getKey(), entry.getValue());
                        // 调试输出
                        XLogger.i("XHttpClientManager.post.reqParams:",
                                entry.getKey());
                        XLogger.i("XHttpClientManager.post.reqParams:",
                                entry.getValue());
                    }
                }
                // Preferences are read again for each attempt.
                paramsBuilder.add("clientType", "2")
                        .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                        .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                        .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
                final RequestBody requestParams = paramsBuilder.build();  //请求参数
                // Failures propagate out before anything is cached.
                final JSONObject resET = XHttpRequest.postJSON(context, reqUrl,
                        requestParams);
                final String result = resET.getString(XInit.STRING_RESULT_KEY);
                final String msg = resET.getString(XInit.STRING_MSG_KEY);
                // A missing code key throws here.
                final int code = resET.getInt(XInit.STRING_CODE_KEY);
                // 根据请求结果代码判断是否重新请求
                if (result.equals(XInit.SUCCESS_RESULT)) {
                    // Success ends the loop; retry stays at its current count.
                    postFinished = true;
                    // 返回非空数据
                    if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                        // Non-object data throws JSONException, which also skips the cache write.
                        responseData = new JSONObject(
                                resET.getString(XInit.STRING_DATA_KEY));
                        // 调试输出
                        XLogger.i("XHttpClientManager.post.rspData:",
                                responseData.toString());
                    }
                } else {
                    if (code == XInit.SYSTEM_ERROR_CODE
                            || code == XInit.PARAMS_ERROR_CODE
                            || code == XInit.NEED_RELOGIN_CODE
                            || code == XInit.REQUEST_QUICK_CODE) {
                        // Stops the loop; a non-empty msg turns into an XLogicException.
                        postFinished = true;
                        if (!XString.isEmpty(msg)) {
                            throw new XLogicException(code, msg);
                        }
                    }
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspCode:",
                            String.valueOf(code));
                    // Unlisted codes send the same request again until RETRYTIME failures.
                    retry++;
                }
            } while (!postFinished && retry < XInit.RETRYTIME);
            // Only a non-null object is cached; otherwise the next call asks the server again.
            if (responseData != null) {
                // Zero uses put without a duration, any other value passes it through.
                if (second == 0) {
                    // 缓存数据
                    XCache.get(context).put(cacheId, responseData);
                } else {
                    // Stores the object with the given duration.
                    XCache.get(context).put(cacheId, responseData, second);
                }
            }
        } else {
            // The hit path reads the object again by id.
            responseData = XCache.get(context).getAsJSONObject(cacheId);
        }
        // A fresh or cached JSONObject, or null.
        return responseData;
    }

    /**
     * @param url 接口地址
     * @return JSONArray 返回JSONArray对象
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求JSONArray数据
     */
    public JSONArray postArray(final String url) throws XHttpException,
            JSONException, XLogicException, IOException {
        // Same retry and stop rules, with the data text parsed into a JSONArray.
        JSONArray responseData = null;
        boolean postFinished = false;
        int retry = 0;
        // Plain concatenation onto ROOT_URL, done once.
        final String reqUrl = XInit.ROOT_URL + url; // 请求Url
        do {
            // 调试输出
            XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
            XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));
            // 向服务器发送请求
            final FormBody.Builder paramsBuilder = new FormBody.Builder();
            // The body holds only the four fixed fields here.
            paramsBuilder.add("clientType", "2")
                    .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                    .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                    .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
            final RequestBody params = paramsBuilder.build();  //请求参数
            // Request exceptions end the call without a retry.
            final JSONObject resET = XHttpRequest.postJSON(context, reqUrl,
                    params);
            final String result = resET.getString(XInit.STRING_RESULT_KEY);
            final String msg = resET.getString(XInit.STRING_MSG_KEY);
            // Absent or non-numeric codes throw JSONException.
            final int code = resET.getInt(XInit.STRING_CODE_KEY);
            // 根据请求结果代码判断是否重新请求
            if (result.equals(XInit.SUCCESS_RESULT)) {
                // Success ends the loop; null data returns null.
                postFinished = true;
                // 返回非空数据
                if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                    // Throws JSONException if the data text isn't a JSON array, for example when
                    // it is an object.
                    responseData = new JSONArray(
                            resET.getString(XInit.STRING_DATA_KEY));
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspData:",
                            responseData.toString());
                }
            } else {
                if (code == XInit.SYSTEM_ERROR_CODE
                        || code == XInit.PARAMS_ERROR_CODE
                        || code == XInit.NEED_RELOGIN_CODE
                        || code == XInit.REQUEST_QUICK_CODE) {
                    // A listed code stops attempts; a non-empty msg is thrown as XLogicException.
                    postFinished = true;
                    if (!XString.isEmpty(msg)) {
                        throw new XLogicException(code, msg);
                    }
                }
                // 调试输出
                XLogger.i("XHttpClientManager.post.rspCode:",
                        String.valueOf(code));
                // Counts toward the RETRYTIME limit.
                retry++;
            }
        } while (!postFinished && retry < XInit.RETRYTIME);
        // Parsed array, or null.
        return responseData;
    }

    /**
     * @param url     接口地址
     * @param cacheId 缓存ID标识
     * @param second  缓存时长
     * @return JSONArray 返回JSONArray对象
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求JSONArray数据
     */
    public JSONArray postArray(final String url, final String cacheId,
                               int second) throws XHttpException, JSONException,
            XLogicException, IOException {
        // The hit test uses getAsString, and the array is kept as its JSON text rather than as an
        // object.
        JSONArray responseData = null;
        // 检查是否是缓存数据
        if (XCache.get(context).getAsString(cacheId) == null) {
            boolean postFinished = false;
            int retry = 0;
            // Only built on a cache miss.
            final String reqUrl = XInit.ROOT_URL + url; // 请求Url
            do {
                // 调试输出
                XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
                XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));
                // 向服务器发送请求

                final FormBody.Builder paramsBuilder = new FormBody.Builder();
                // Fixed fields from preferences make up the whole body.
                paramsBuilder.add("clientType", "2")
                        .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                        .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                        .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
                final RequestBody params = paramsBuilder.build();  //请求参数
                // Failures leave before the cache write.
                final JSONObject resET = XHttpRequest.postJSON(context, reqUrl,
                        params);
                final String result = resET.getString(XInit.STRING_RESULT_KEY);
                final String msg = resET.getString(XInit.STRING_MSG_KEY);
                // A missing code throws before the result check.
                final int code = resET.getInt(XInit.STRING_CODE_KEY);
                // 根据请求结果代码判断是否重新请求
                if (result.equals(XInit.SUCCESS_RESULT)) {
                    // Success ends the loop without touching retry.
                    postFinished = true;
                    // 返回非空数据
                    if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                        // Parsing fails with JSONException for non-array data, and nothing is
                        // cached then.
                        responseData = new JSONArray(
                                resET.getString(XInit.STRING_DATA_KEY));
                        // 调试输出
                        XLogger.i("XHttpClientManager.post.rspData:",
                                responseData.toString());
                    }
                } else {
                    if (code == XInit.SYSTEM_ERROR_CODE
                            || code == XInit.PARAMS_ERROR_CODE
                            || code == XInit.NEED_RELOGIN_CODE
                            || code == XInit.REQUEST_QUICK_CODE) {
                        // Stops the loop; a message becomes an XLogicException and skips caching.
                        postFinished = true;
                        if (!XString.isEmpty(msg)) {
                            throw new XLogicException(code, msg);
                        }
                    }
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspCode:",
                            String.valueOf(code));
                    // Unlisted codes repeat the request up to RETRYTIME failures.
                    retry++;
                }
            } while (!postFinished && retry < XInit.RETRYTIME);
            // Only a non-null array is stored, as its toString text.
            if (responseData != null) {
                // Zero stores the text without a duration; any other value is used as the
                // duration.
                if (second == 0) {
                    // 缓存数据
                    XCache.get(context).put(cacheId, responseData.toString());
                } else {
                    // The array's text is stored with the given duration.
                    XCache.get(context).put(cacheId, responseData.toString(),
                            second);
                }
            }
        } else { // 读取缓存
            // Rebuilds the array from stored text; if the same id holds text that isn't an array,
            // such as an object stored by postString, this throws JSONException.
            responseData = new JSONArray(XCache.get(context).getAsString(
                    cacheId));
        }
        // A fresh or rebuilt JSONArray, or null when the request produced no data.
        return responseData;
    }

    /**
     * @param url    接口地址
     * @param params 接口参数
     * @return JSONArray 返回JSONArray对象
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求JSONArray数据
     */
    public JSONArray postArray(final String url, final Map<String, String> params)
            throws XHttpException, JSONException, XLogicException, IOException {
        // Array-returning version that adds caller fields ahead of the fixed ones.
        JSONArray responseData = null;
        boolean postFinished = false;
        int retry = 0;
        // The same address is used for every attempt.
        final String reqUrl = XInit.ROOT_URL + url; // 请求Url
        do {
            // 调试输出
            XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
            XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));
            // 向服务器发送请求

            final FormBody.Builder paramsBuilder = new FormBody.Builder();
            // A null map sends only the fixed fields.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Caller pairs come first in map iteration order; duplicate names with fixed
                    // fields are all sent.
                    paramsBuilder.add(entry.getKey(), entry.getValue());
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.reqParams:",
                            entry.getKey());
                    // Each value is logged next to its key.
                    XLogger.i("XHttpClientManager.post.reqParams:",
                            entry.getValue());
                }
            }
            // Appended after the caller's pairs on each attempt.
            paramsBuilder.add("clientType", "2")
                    .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                    .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                    .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
            final RequestBody requestParams = paramsBuilder.build();  //请求参数
            // Exceptions from the request escape at once.
            final JSONObject resET = XHttpRequest.postJSON(context, reqUrl,
                    requestParams);
            final String result = resET.getString(XInit.STRING_RESULT_KEY);
            final String msg = resET.getString(XInit.STRING_MSG_KEY);
            // A missing or non-numeric code throws JSONException.
            final int code = resET.getInt(XInit.STRING_CODE_KEY);
            // 根据请求结果代码判断是否重新请求
            if (result.equals(XInit.SUCCESS_RESULT)) {
                // Success stops the loop.
                postFinished = true;
                // 返回非空数据
                if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                    // Throws JSONException if the data isn't an array.
                    responseData = new JSONArray(
                            resET.getString(XInit.STRING_DATA_KEY));
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspData:",
                            responseData.toString());
                }
            } else {
                if (code == XInit.SYSTEM_ERROR_CODE
                        || code == XInit.PARAMS_ERROR_CODE
                        || code == XInit.NEED_RELOGIN_CODE
                        || code == XInit.REQUEST_QUICK_CODE) {
                    // A listed code stops the loop; an XLogicException is thrown only when msg has
                    // text.
                    postFinished = true;
                    if (!XString.isEmpty(msg)) {
                        throw new XLogicException(code, msg);
                    }
                }
                // 调试输出
                XLogger.i("XHttpClientManager.post.rspCode:",
                        String.valueOf(code));
                // Counts toward the RETRYTIME limit.
                retry++;
            }
        } while (!postFinished && retry < XInit.RETRYTIME);
        // Parsed array, or null.
        return responseData;
    }

    /**
     * @param url     接口地址
     * @param params  接口参数
     * @param cacheId 缓存ID标识
     * @param second  缓存时长
     * @return JSONArray 返回JSONArray对象
     * @throws XHttpException
     * @throws JSONException
     * @throws XLogicException
     * @throws IOException
     * @description 向服务器请求JSONArray数据
     */
    public JSONArray postArray(final String url,
                               final Map<String, String> params, final String cacheId, int second)
            throws XHttpException, JSONException, XLogicException, IOException {
        // Cached by cacheId only, as text found through getAsString; the map doesn't affect the
        // key.
        JSONArray responseData = null;
        // 检查是否是缓存数据
        if (XCache.get(context).getAsString(cacheId) == null) {
            boolean postFinished = false;
            int retry = 0;
            // Only reached on a miss.
            final String reqUrl = XInit.ROOT_URL + url; // 请求Url
            do {
                // 调试输出
                XLogger.i("XHttpClientManager.post.reqUrl:", reqUrl);
                // Logs the doctor id; the caller's pairs are logged inside the loop.
                XLogger.i("XHttpClientManager.post.reqParams:", "doctorid:" + XPreferences.readSharedString(context, "doctor_id"));

                // Rebuilt on every attempt, so caller fields and fresh preference values are sent
                // each time.
                final FormBody.Builder paramsBuilder = new FormBody.Builder();
                // Null map skipped; caller fields precede the fixed ones.
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        paramsBuilder.add(entry.getKey(), entry.getValue());
                        // 调试输出
                        XLogger.i("XHttpClientManager.post.reqParams:",
                                entry.getKey());
                        XLogger.i("XHttpClientManager.post.reqParams:",
                                entry.getValue());
                    }
                }
                // Fixed fields close the body.
                paramsBuilder.add("clientType", "2")
                        .add("doctorid", XPreferences.readSharedString(context, "doctor_id"))
                        .add("doctorId", XPreferences.readSharedString(context, "doctor_id"))
                        .add("verifyCode", XPreferences.readSharedString(context, "verify_code"));
                final RequestBody requestParams = paramsBuilder.build();  //请求参数
                // Failures propagate before any cache write.
                final JSONObject resET = XHttpRequest.postJSON(context, reqUrl,
                        requestParams);
                final String result = resET.getString(XInit.STRING_RESULT_KEY);
                final String msg = resET.getString(XInit.STRING_MSG_KEY);
                // A missing code throws here.
                final int code = resET.getInt(XInit.STRING_CODE_KEY);
                // 根据请求结果代码判断是否重新请求
                if (result.equals(XInit.SUCCESS_RESULT)) {
                    // Success ends the loop.
                    postFinished = true;
                    // 返回非空数据
                    if (!resET.isNull(XInit.STRING_DATA_KEY)) {
                        // Non-array data throws JSONException and leaves the cache unchanged.
                        responseData = new JSONArray(
                                resET.getString(XInit.STRING_DATA_KEY));
                        // 调试输出
                        XLogger.i("XHttpClientManager.post.rspData:",
                                responseData.toString());
                    }
                } else {
                    if (code == XInit.SYSTEM_ERROR_CODE
                            || code == XInit.PARAMS_ERROR_CODE
                            || code == XInit.NEED_RELOGIN_CODE
                            || code == XInit.REQUEST_QUICK_CODE) {
                        // Stops the loop; a non-empty msg is thrown as XLogicException.
                        postFinished = true;
                        if (!XString.isEmpty(msg)) {
                            throw new XLogicException(code, msg);
                        }
                    }
                    // 调试输出
                    XLogger.i("XHttpClientManager.post.rspCode:",
                            String.valueOf(code));
                    // Unlisted codes lead to another request until RETRYTIME failures.
                    retry++;
                }
            } while (!postFinished && retry < XInit.RETRYTIME);
            // A non-null array is cached as text.
            if (responseData != null) {
                // Zero stores without a duration; any other value passes through.
                if (second == 0) {
                    // 缓存数据
                    XCache.get(context).put(cacheId, responseData.toString());
                } else {
                    // Stores the array text with the given duration.
                    XCache.get(context).put(cacheId, responseData.toString(),
                            second);
                }
            }
        } else {
            // Parses the stored text into a new array, which throws JSONException if the text
            // under this id isn't an array.
            responseData = new JSONArray(XCache.get(context).getAsString(
                    cacheId));
        }
        // A fresh or rebuilt JSONArray, or null.
        return responseData;
    }
}
