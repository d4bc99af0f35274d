/*
 * Stores and reads single typed values in Android SharedPreferences, giving each key its own
 * private preferences file named after the key itself. Writes use commit, so they finish on disk
 * before returning and block the calling thread meanwhile. Reads fall back to a default when the
 * key is absent: empty string, false, or -1 for int and long.
 */
package com.norrofen.library.util;

import android.content.Context;
import android.content.SharedPreferences;

public class XPreferences {
    // 写入字符串到 Shared
    public static void writeSharedString(Context content, String key, String vlue) {
        // Using key as both the file name and the entry name means a write and a later read meet
        // only when both pass exactly the same key.
        SharedPreferences users = content.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = users.edit();
        editer.putString(key, vlue);
        editer.commit();
    }
    // 读取String类型的key值
    public static String readSharedString(Context content, String key) {
        SharedPreferences users = content.getSharedPreferences(key, Context.MODE_PRIVATE);
        return users.getString(key, "");
    }

    // 写入Boolean数据到Shared
    public static void writeSharedBool(Context content, String key, Boolean vlue) {
        SharedPreferences users = content.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = users.edit();
        editer.putBoolean(key, vlue);
        editer.commit();
    }
    // 读取Boolean类型的key值
    public static Boolean readSharedBool(Context content, String key) {
        SharedPreferences users = content.getSharedPreferences(key, Context.MODE_PRIVATE);
        return users.getBoolean(key, false);
    }

    // 写入Int数据到Shared
    public static void writeSharedInt(Context content, String key, int vlue) {
        SharedPreferences users = content.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = users.edit();
        editer.putInt(key, vlue);
        editer.commit();
    }
    // 读取Int类型的key值
    public static int readSharedInt(Context content, String key) {
        SharedPreferences users = content.getSharedPreferences(key, Context.MODE_PRIVATE);
        // -1 doubles as the not-found value, so a stored -1 reads the same as a missing key.
        return users.getInt(key, -1);
    }

    // 写入Long数据到Shared
    public static void writeSharedLong(Context content, String key, Long vlue) {
        SharedPreferences users = content.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = users.edit();
        editer.putLong(key, vlue);
        editer.commit();
    }
    // 读取Long类型的key值
    public static Long readSharedLong(Context content,String key){
        SharedPreferences users = content.getSharedPreferences(key, Context.MODE_PRIVATE);
        return users.getLong(key, -1);
    }
}
