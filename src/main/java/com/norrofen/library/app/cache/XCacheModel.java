/*
 * Plain mutable holder for one cache entry: its key, refresh action name, cache time defaulting to
 * 3600, an array flag, JSON object or array data, request parameters and a response key. No method
 * validates or copies its input, and the JSON and Map fields stay null until set.
 */
package com.norrofen.library.app.cache;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description: 缓存数据持久化类
 * </p>
 * 
 */
public class XCacheModel {
	/**
	 * 缓存标签KEY值
	 */
	private String key = "";
	/**
	 * 刷新方法名称
	 */
	private String refreshAction = "";
	/**
	 * 缓存时间缺省值
	 */
	private int cacheTime = 3600;
	/**
	 * 是不是数组缓存
	 */
	private Boolean isArray = false;
	/**
	 * 缓存数据JSON对象
	 */
	private JSONObject dataObject;
	/**
	 * 缓存数据JSON数组
	 */
	private JSONArray dataArray;
	/**
	 * 请求时参数信息
	 */
	private Map<String, String> paramsObject;

	/**
	 * Defaults to the string cachetime until setResponseKey replaces it.
	 */
	private String responseKey = "cachetime";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getRefreshAction() {
		return refreshAction;
	}

	public void setRefreshAction(String refreshAction) {
		this.refreshAction = refreshAction;
	}

	public int getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(int cacheTime) {
		this.cacheTime = cacheTime;
	}

	/**
	 * Returns the boxed Boolean, so a null passed to setIsArray comes back as null and throws
	 * NullPointerException if the caller unboxes it.
	 */
	public Boolean getIsArray() {
		return isArray;
	}

	public void setIsArray(Boolean isArray) {
		this.isArray = isArray;
	}

	/**
	 * Returns the stored reference, so changes made through it alter this model's data.
	 */
	public JSONObject getDataObject() {
		return dataObject;
	}

	public Map<String, String> getParamsObject() {
		return paramsObject;
	}

	public void setParamsObject(Map<String, String> paramsObject) {
		this.paramsObject = paramsObject;
	}

	public void setDataObject(JSONObject dataObject) {
		this.dataObject = dataObject;
	}

	public JSONArray getDataArray() {
		return dataArray;
	}

	public void setDataArray(JSONArray dataArray) {
		this.dataArray = dataArray;
	}

	public String getResponseKey() {
		return responseKey;
	}

	public void setResponseKey(String responseKey) {
		this.responseKey = responseKey;
	}
}
