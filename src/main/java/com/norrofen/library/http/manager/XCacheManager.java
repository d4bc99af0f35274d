/*
 * Keeps a list of cache entries as a JSON array string in shared preferences under "cachelist".
 * Each entry holds a key, a request action, a cache time, an array flag and optional params. Each
 * entry's data is fetched or refreshed by posting its action through XHttpClientManager along with
 * the entry's key and cache time. Public methods edit the stored list, then create an XTaskHelper
 * whose doThread does the work on a fresh XCacheManager. Its onSuccess then calls the listener's
 * onError if that manager recorded any error, and its onSuccess otherwise. configAutoSync compares
 * a server timestamp with the one stored under "autosync" to decide whether to refresh every
 * entry.
 */
package com.norrofen.library.http.manager;

import android.content.Context;

import com.norrofen.library.app.cache.XCacheModel;
import com.norrofen.library.app.err.XErrorModel;
import com.norrofen.library.app.exception.XHttpException;
import com.norrofen.library.app.exception.XLogicException;
import com.norrofen.library.http.listener.XCacheCompleteListener;
import com.norrofen.library.http.listener.XCacheDataListener;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XCache;
import com.norrofen.library.util.XPreferences;
import com.norrofen.library.util.XString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XCacheManager {

    /**
     * Shared manager handed out by get; it keeps the context it was first built with.
     */
    private static XCacheManager instance;
    private Context context;
    /**
     * Entry being handled; initModel replaces it for each entry read from the stored list.
     */
    private XCacheModel model;
    /**
     * Request results: dataArray is filled for entries flagged as arrays and dataObject for the
     * rest.
     */
    private JSONArray dataArray;
    private JSONObject dataObject;
    /**
     * Set by configAutoSync's task only when the server timestamp is newer than the stored one.
     */
    private Boolean isNeedSync = false;
    /**
     * Errors recorded by one task. A non-empty list makes the task's onSuccess call the listener's
     * onError instead of its onSuccess.
     */
    private List<XErrorModel> errList;
    private XCacheDataListener mDataListener;
    private XCacheCompleteListener mListener;

    /**
     * The task methods call this directly so each task gets its own model, results, errors and
     * listener, apart from the shared instance.
     */
    public XCacheManager(Context context) {
        errList = new ArrayList<>();
        this.context = context;
        model = new XCacheModel();
    }


    /**
     * Unlocked lazy creation; a later call with another context still returns the manager built
     * with the first one.
     */
    public static XCacheManager get(Context context) {
        if (instance == null) {
            instance = new XCacheManager(context);
        }
        return instance;
    }

    /**
     * 清空缓存
     */
    public void clearAllCache() {
        // Clears only the stored data in XCache; the "cachelist" entries stay in preferences, so a
        // later refresh can fill them again.
        XCache.get(context).clear();
    }

    /**
     * 返回所有缓存列表
     */
    public List<XCacheModel> getKeyList() throws JSONException {
        // An empty stored list gives an empty result. Stored params are not copied into the
        // returned models.
        String cachelist = XPreferences.readSharedString(context, "cachelist");
        List<XCacheModel> cacheModels = new ArrayList<>();
        if (!XString.isEmpty(cachelist)) {
            JSONArray array = new JSONArray(cachelist);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                XCacheModel cache = new XCacheModel();
                cache.setKey(item.getString("key"));
                // Every entry must carry key, time, isarray and action, or the getter throws
                // JSONException and no list is returned.
                cache.setCacheTime(item.getInt("time"));
                cache.setIsArray(item.getBoolean("isarray"));
                cache.setRefreshAction(item.getString("action"));
                cacheModels.add(cache);
            }
        }
        return cacheModels;
    }


    /**
     * 新增缓存并刷新数据
     */
    public void cacheAndReq(XCacheModel model, XCacheCompleteListener listener) throws JSONException {
        // Adds this model's entry or updates the one with the same key, writes the whole list back
        // to preferences, and then refreshes only this key without first dropping its stored data.
        String cachelist = XPreferences.readSharedString(context, "cachelist");
        JSONArray array;
        if (XString.isEmpty(cachelist)) {
            array = new JSONArray();
            //首次新增
            JSONObject item = new JSONObject();
            item.put("key", model.getKey());
            item.put("action", model.getRefreshAction());
            item.put("time", model.getCacheTime());
            item.put("isarray", model.getIsArray());
            if (model.getParamsObject() != null) {
                // The params map is stored as a nested JSON object; initModel later reads it back
                // into a map.
                item.put("params", new JSONObject(model.getParamsObject()));
            }
            array.put(item);
        } else {
            array = new JSONArray(cachelist);
            JSONArray newArray = new JSONArray();
            boolean isExist = false;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // getJSONObject returns the object held inside array, so the changes made here are
                // already in array when it is written back. Every entry with this key is updated.
                if (item.getString("key").equals(model.getKey())) {
                    item.put("key", model.getKey());
                    item.put("action", model.getRefreshAction());
                    item.put("time", model.getCacheTime());
                    item.put("isarray", model.getIsArray());
                    if (model.getParamsObject() != null) {
                        item.put("params", new JSONObject(model.getParamsObject()));
                    }
                    isExist = true;
                    newArray.put(item);
                } else {
                    newArray.put(item);
                }
            }
            // key not yet in the list: append it
            if (!isExist) {
                JSONObject item = new JSONObject();
                item.put("key", model.getKey());
                item.put("action", model.getRefreshAction());
                item.put("time", model.getCacheTime());
                item.put("isarray", model.getIsArray());
                if (model.getParamsObject() != null) {
                    item.put("params", new JSONObject(model.getParamsObject()));
                }
                array.put(item);
            }
        }
        //写入
        XPreferences.writeSharedString(context, "cachelist", array.toString());
        //刷新该缓存
        refreshCache(model.getKey(), false, listener);
    }

    /**
     * 新增多个缓存刷新所有数据
     */
    public void cacheAndReqAll(List<XCacheModel> models, XCacheCompleteListener listener) throws JSONException {
        // A null or empty list returns at once and never calls the listener.
        if (models != null && models.size() > 0) {
            // The new list replaces the stored one whole, so entries missing from models drop out.
            // All entries are then refreshed without first dropping their stored data.
            JSONArray array = new JSONArray();
            for (int i = 0; i < models.size(); i++) {
                XCacheModel model = models.get(i);
                JSONObject item = new JSONObject();
                item.put("key", model.getKey());
                item.put("action", model.getRefreshAction());
                item.put("time", model.getCacheTime());
                item.put("isarray", model.getIsArray());
                if (model.getParamsObject() != null) {
                    item.put("params", new JSONObject(model.getParamsObject()));
                }
                array.put(item);
            }
            //缓存存入
            XPreferences.writeSharedString(context, "cachelist", array.toString());
            //刷新所有缓存(重新请求数据,并写入缓存)
            refreshAllCache(false, listener);
        }
    }


    /**
     * 获取缓存
     */
    public void getCache(final String key, XCacheDataListener dataListener) {
        // Each call keeps its own errors, model, data and listener, so calls running at once on
        // the shared manager don't overwrite each other's.
        final XCacheManager job = new XCacheManager(context);
        job.mDataListener = dataListener;
        // doThread fills job's fields, and onSuccess then reads them to pick the callback.
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                job.errList.clear();

                //获取缓存信息
                try {
                    JSONObject item;
                    // findOne returns null when no list is stored at all. It throws JSONException,
                    // caught below, when a list exists but lacks this key.
                    item = findOne(key);
                    if (item != null) {
                        job.initModel(item);
                        //根据缓存类型，获取缓存或重新请求数据并缓存
                        if (job.model.getIsArray()) {
                            // Stored params, when present, are sent with the request. The array
                            // flag picks postArray into dataArray or post into dataObject.
                            if (job.model.getParamsObject() != null) {
                                job.dataArray = XHttpClientManager.get(context)
                                        .postArray(job.model.getRefreshAction(), job.model.getParamsObject(), job.model.getKey(), job.model.getCacheTime());
                            } else {
                                job.dataArray = XHttpClientManager.get(context)
                                        .postArray(job.model.getRefreshAction(), job.model.getKey(), job.model.getCacheTime());
                            }
                        } else {
                            if (job.model.getParamsObject() != null) {
                                job.dataObject = XHttpClientManager.get(context)
                                        .post(job.model.getRefreshAction(), job.model.getParamsObject(), job.model.getKey(), job.model.getCacheTime());
                            } else {
                                job.dataObject = XHttpClientManager.get(context)
                                        .post(job.model.getRefreshAction(), job.model.getKey(), job.model.getCacheTime());
                            }
                        }
                    } else {
                        // Reached only when no list is stored; a key missing from a list ends in
                        // the JSONException catch instead.
                        XErrorModel err = new XErrorModel();
                        err.setErrMsg("无法获取缓存信息");
                        job.errList.add(err);
                    }
                } catch (JSONException e) {
                    XErrorModel err = new XErrorModel();
                    err.setErrMsg(e.getMessage());
                    job.errList.add(err);
                } catch (XHttpException e) {
                    XErrorModel err = new XErrorModel();
                    err.setErrMsg(e.getMessage());
                    job.errList.add(err);
                } catch (XLogicException e) {
                    // Logic errors keep the exception's code along with its message; the message
                    // is set after adding, on the same object.
                    XErrorModel err = new XErrorModel();
                    err.setCode(e.getCode());
                    job.errList.add(err);
                    err.setErrMsg(e.getMessage());
                } catch (IOException e) {
                    XErrorModel err = new XErrorModel();
                    err.setErrMsg(e.getMessage());
                    job.errList.add(err);
                }
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (job.errList.size() > 0) {
                    job.mDataListener.onError(job.errList);
                } else {
                    // Both result fields are passed; the flag tells the listener which one was
                    // filled.
                    job.mDataListener.onSuccess(job.model.getIsArray(), job.dataArray, job.dataObject);
                }
            }
        };
    }

    /**
     * 刷新单条缓存
     */
    public void updateCache(final String key, XCacheCompleteListener listener) {
        // Unlike cacheAndReq, this drops the key's stored data from XCache before requesting it
        // again.
        refreshCache(key, true, listener);
    }

    /**
     * 刷新所有缓存
     */
    public void updateAllCache(XCacheCompleteListener listener) {
        // Same as updateCache, for every entry in the stored list.
        refreshAllCache(true, listener);
    }

    /**
     * 刷新
     */
    private void refreshCache(final String key, final Boolean isRemove, XCacheCompleteListener listener) {

        // its own state, as in getCache
        final XCacheManager job = new XCacheManager(context);
        job.mListener = listener;
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                job.errList.clear();
                try {
                    // If no list is stored, item is null and doItemThread does nothing, so the
                    // listener gets onSuccess with no request made.
                    final JSONObject item = findOne(key);
                    job.doItemThread(item, isRemove);
                } catch (Exception e) {
                    XErrorModel err = new XErrorModel();
                    err.setErrMsg(e.getMessage());
                    job.errList.add(err);
                }
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (job.errList.size() > 0) {
                    job.mListener.onError(job.errList);
                } else {
                    job.mListener.onSuccess();
                }
            }
        };
    }

    /**
     * 刷新所有
     */
    private void refreshAllCache(final Boolean isRemove, XCacheCompleteListener listener) {
        // its own state, as in getCache
        final XCacheManager job = new XCacheManager(context);
        job.mListener = listener;
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                job.errList.clear();

                String cachelist = XPreferences.readSharedString(context, "cachelist");

                // An empty stored list is reported as a single error.
                if (XString.isEmpty(cachelist)) {
                    XErrorModel err = new XErrorModel();
                    err.setErrMsg("无法获取所有缓存信息");
                    job.errList.add(err);
                } else {
                    JSONArray array = null;
                    try {
                        array = new JSONArray(cachelist);
                        // Entries are handled one after another. doItemThread catches each entry's
                        // failure, so a failed entry adds one error and the loop moves on. Only a
                        // malformed list string ends the loop early through the catch below.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            job.doItemThread(item, isRemove);
                        }
                    } catch (Exception e) {
                        XErrorModel err = new XErrorModel();
                        err.setErrMsg(e.getMessage());
                        job.errList.add(err);
                    }
                }
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (job.errList.size() > 0) {
                    job.mListener.onError(job.errList);
                } else {
                    job.mListener.onSuccess();
                }
            }
        };
    }

    /**
     * 从缓存列表中查找
     */
    private JSONObject findOne(String key) throws JSONException {
        // Returns null when no list is stored and the first entry with a matching key otherwise.
        // It throws JSONException when a list exists but no entry matches.
        JSONObject item = null;

        String cachelist = XPreferences.readSharedString(context, "cachelist");

        if (!XString.isEmpty(cachelist)) {

            JSONArray array = new JSONArray(cachelist);

            for (int i = 0; i < array.length(); i++) {
                // key must not be null, since equals is called on it.
                if (key.equals(array.getJSONObject(i).getString("key"))) {
                    item = array.getJSONObject(i);
                    break;
                }
            }
            if (item == null) {
                throw new JSONException("无法找到缓存KEY：findOne");
            } else {
                return item;
            }
        } else {
            return item;
        }
    }


    /**
     * Rebuilds model from one stored entry. isarray, action, key and time are required, while
     * params is optional. Each params value is read as a string into a LinkedHashMap in the order
     * keys() yields them, so a stored {"id":"7"} becomes the map id=7.
     */
    private void initModel(JSONObject item) throws JSONException {
        if (model != null) {
            model = null;
        }
        model = new XCacheModel();
        model.setIsArray(item.getBoolean("isarray"));
        model.setRefreshAction(item.getString("action"));
        model.setKey(item.getString("key"));
        model.setCacheTime(item.getInt("time"));
        JSONObject params = item.optJSONObject("params");
        if (params != null) {
            Map<String, String> paramsObject = new LinkedHashMap<>();
            Iterator<String> names = params.keys();
            while (names.hasNext()) {
                String name = names.next();
                paramsObject.put(name, params.getString(name));
            }
            model.setParamsObject(paramsObject);
        }
    }

    /**
     * 处理缓存
     */
    private void doItemThread(JSONObject item, Boolean isRemove) {
        // A null item is skipped without recording an error.
        if (item != null) {
            try {
                initModel(item);
                // Drops the stored data for this key from XCache before the request.
                if (isRemove) {
                    //先删除此缓存所对应的数据
                    XCache.get(context).remove(model.getKey());
                }
                // The array flag picks postArray into dataArray or post into dataObject; when the
                // entry has params they go with the request, along with the key and cache time.
                if (model.getIsArray()) {
                    if (model.getParamsObject() != null) {
                        dataArray = XHttpClientManager.get(context)
                                .postArray(model.getRefreshAction(), model.getParamsObject(), model.getKey(), model.getCacheTime());
                    } else {
                        dataArray = XHttpClientManager.get(context)
                                .postArray(model.getRefreshAction(), model.getKey(), model.getCacheTime());
                    }
                } else {
                    if (model.getParamsObject() != null) {
                        dataObject = XHttpClientManager.get(context)
                                .post(model.getRefreshAction(), model.getParamsObject(), model.getKey(), model.getCacheTime());
                    } else {
                        dataObject = XHttpClientManager.get(context)
                                .post(model.getRefreshAction(), model.getKey(), model.getCacheTime());
                    }
                }
            } catch (JSONException e) {
                XErrorModel err = new XErrorModel();
                err.setErrMsg(e.getMessage());
                errList.add(err);
            } catch (XHttpException e) {
                XErrorModel err = new XErrorModel();
                err.setErrMsg(e.getMessage());
                errList.add(err);
            } catch (XLogicException e) {
                XErrorModel err = new XErrorModel();
                err.setCode(e.getCode());
                errList.add(err);
                err.setErrMsg(e.getMessage());
            } catch (IOException e) {
                XErrorModel err = new XErrorModel();
                err.setErrMsg(e.getMessage());
                errList.add(err);
            }
        }
    }

    /**
     * 配置APP自动全部自动刷新
     */
    public void configAutoSync(final XCacheModel sync, final XCacheCompleteListener listener) {

        // A negative stored timestamp skips the server check and refreshes every entry at once,
        // dropping stored data first.
        Long time = XPreferences.readSharedLong(context, "autosync");

        if (time < 0) {
            refreshAllCache(true, listener);
        } else {

            // its own state, as in getCache
            final XCacheManager job = new XCacheManager(context);
            // job keeps no listener here; the callbacks below use the listener passed in.
            new XTaskHelper() {

                @Override
                public void doThread() {
                    super.doThread();

                    job.errList.clear();
                    try {
                        // Rereads the stored timestamp inside the task rather than reusing the
                        // value read above.
                        Long time = XPreferences.readSharedLong(context, "autosync");
                        JSONObject object;
                        if (sync.getParamsObject() == null) {
                            // The sync action is posted without a cache key. Its response is
                            // expected to hold a long under sync.getResponseKey().
                            object = XHttpClientManager.get(context).post(sync.getRefreshAction());
                        } else {
                            object = XHttpClientManager.get(context).post(sync.getRefreshAction(), sync.getParamsObject());
                        }
                        // If the response lacks that key, isNeedSync stays false and nothing is
                        // refreshed.
                        if (object.has(sync.getResponseKey())) {
                            Long timeNow = object.getLong(sync.getResponseKey());
                            // With 100 stored and 120 from the server, isNeedSync becomes true and
                            // 120 is stored; a server value of 100 or less leaves both as they
                            // are.
                            if (time < timeNow) {
                                job.isNeedSync = true;
                                XPreferences.writeSharedLong(context, "autosync", timeNow);
                            }else{
                                job.isNeedSync = false;
                            }
                        }
                    } catch (JSONException e) {
                        XErrorModel err = new XErrorModel();
                        err.setErrMsg(e.getMessage());
                        job.errList.add(err);
                    } catch (XHttpException e) {
                        XErrorModel err = new XErrorModel();
                        err.setErrMsg(e.getMessage());
                        job.errList.add(err);
                    } catch (XLogicException e) {
                        XErrorModel err = new XErrorModel();
                        err.setCode(e.getCode());
                        job.errList.add(err);
                        err.setErrMsg(e.getMessage());
                    } catch (IOException e) {
                        XErrorModel err = new XErrorModel();
                        err.setErrMsg(e.getMessage());
                        job.errList.add(err);
                    }

                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // With no error and no refresh needed, neither callback is called. When a
                    // refresh is needed, the listener hears from refreshAllCache's task instead of
                    // from here.
                    if (job.errList.size() > 0) {
                        listener.onError(job.errList);
                    } else if (job.isNeedSync) {
                        refreshAllCache(true, listener);
                    }
                }
            };
        }
    }
}
