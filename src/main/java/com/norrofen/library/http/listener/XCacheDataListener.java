/*
 * Data callback: onError gets a list of errors, while onSuccess gets an array flag with a
 * JSONArray and a JSONObject; XCacheManager fills the array when the flag is true.
 */
package com.norrofen.library.http.listener;

import com.norrofen.library.app.err.XErrorModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface XCacheDataListener {

    void onError(List<XErrorModel> errList);

    void onSuccess(Boolean isArray, JSONArray dataArray, JSONObject dataObject);

}
