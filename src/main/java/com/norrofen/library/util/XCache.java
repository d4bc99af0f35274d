/*
 * Stores strings and JSON objects as one file per key under a cache subdirectory. Each file is
 * named by the MD5 hex of the key, and its first line holds an absolute expiry time in
 * milliseconds. A single shared instance is created on the first call to get, and later calls
 * return it whatever Context they pass. Writing, reading, removal and clearing are synchronized on
 * that instance, and reads delete entries whose deadline has passed.
 */
package com.norrofen.library.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件缓存：每个key一个文件（位于应用缓存目录下的 XCache 目录），
 * 文件首行为过期时间（毫秒，0 表示不过期），其余为缓存内容
 */
public class XCache {

    private static XCache instance;
    private File cacheDir;

    private XCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "XCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static synchronized XCache get(Context context) {
        if (instance == null) {
            instance = new XCache(context);
        }
        return instance;
    }

    /**
     * Hashing gives every key a plain hex file name of fixed length, even keys containing slashes
     * or other path characters.
     */
    private File file(String key) {
        return new File(cacheDir, XMD5.Md5(key));
    }

    /**
     * 缓存字符串（不过期）
     */
    public void put(String key, String value) {
        write(key, value, 0);
    }

    /**
     * 缓存字符串，second 秒后过期
     */
    public void put(String key, String value, int second) {
        // The deadline is absolute, so second 60 stores now plus 60000 ms. The 1000L keeps the
        // multiplication in long.
        write(key, value, System.currentTimeMillis() + second * 1000L);
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    public void put(String key, JSONObject value, int second) {
        put(key, value.toString(), second);
    }

    /**
     * 读取字符串缓存，不存在或已过期返回 null（过期的缓存会被删除）
     */
    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        String text;
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                // The buffer is sized from the file length. The loop keeps reading until the
                // buffer is full or read returns no more, since one read may return fewer bytes.
                byte[] data = new byte[(int) f.length()];
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
                text = new String(data, 0, off, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        // A file with no newline has no header line and is treated as a miss.
        int index = text.indexOf('\n');
        if (index < 0) {
            return null;
        }
        long deadline = Long.parseLong(text.substring(0, index));
        // Zero means no expiry. Any other deadline earlier than now deletes the file, so later
        // reads miss at the exists check.
        if (deadline != 0 && deadline < System.currentTimeMillis()) {
            f.delete();
            return null;
        }
        // Everything after the first newline is the value, so a value may itself contain newlines.
        return text.substring(index + 1);
    }

    /**
     * 读取JSONObject缓存，不存在、已过期或不是JSON对象时返回 null
     */
    public JSONObject getAsJSONObject(String key) {
        String text = getAsString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 删除一个缓存
     */
    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    /**
     * 清空所有缓存
     */
    public synchronized void clear() {
        // listFiles gives null when the directory is missing or unreadable, hence the check. Only
        // the direct entries of cacheDir are deleted.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Recreates cacheDir in case it was removed since construction, then overwrites any file for
     * the key with the deadline, a newline and the value in UTF-8. An IOException is printed and
     * the entry is simply not stored.
     */
    private synchronized void write(String key, String value, long deadline) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write((deadline + "\n" + value).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
