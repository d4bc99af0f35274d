/*
 * Reads typed values from an org.json JSONObject without failing on absent or JSON-null keys,
 * returning a fallback instead; hasAndNotNull is the shared gate for every getter.
 */
package com.norrofen.library.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XJson {
    public static Boolean hasAndNotNull(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key);
    }
    public static String getString(JSONObject json, String key) throws JSONException {
        return hasAndNotNull(json, key) ? json.getString(key) : "";
    }
    /**
     * A missing key gives Integer.MIN_VALUE, so callers can tell it from a stored 0; a present
     * non-numeric value still throws JSONException.
     */
    public static int getInt(JSONObject json, String key) throws JSONException {
        return hasAndNotNull(json, key) ? json.getInt(key) : Integer.MIN_VALUE;
    }
    public static long getLong(JSONObject json, String key) throws JSONException {
        return hasAndNotNull(json, key) ? json.getLong(key) : Long.MIN_VALUE;
    }
    public static Double getDouble(JSONObject json, String key) throws JSONException {
        return hasAndNotNull(json, key) ? json.getDouble(key) : Double.MIN_VALUE;
    }
    /**
     * Absent or null keys give an empty list, never null; a present key whose value is not an
     * array throws JSONException, and each element is read with getString.
     */
    public static List<String> getArrayString(JSONObject json, String key) throws JSONException{
        List<String> lstRet = new ArrayList<>();
        if (hasAndNotNull(json, key)) {
            JSONArray array = json.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                String value = array.getString(i);
                lstRet.add(value);
            }
        }
        return lstRet;
    }
    public static List<Integer> getArrayInteger(JSONObject json, String key) throws JSONException {
        List<Integer> lstRet = new ArrayList<>();
        if (hasAndNotNull(json, key)) {
            JSONArray array = json.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                int id = array.getInt(i);
                lstRet.add(id);
            }
        }
        return lstRet;
    }
}
