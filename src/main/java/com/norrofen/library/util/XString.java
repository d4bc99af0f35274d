/*
 * Small string helpers: a blank check that trims whitespace, a regex-based HTML tag stripper, and
 * a reader that loads an asset file as UTF-8 text.
 */
package com.norrofen.library.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 字符串工具类
 */
public class XString {

    /**
     * 判断字符串是否为空（null、空串或只含空白）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 删除字符串中所有HTML标签，并还原常见的空格实体
     */
    public static String deleteAllHTMLTag(String source) {
        if (source == null) {
            return "";
        }
        // Removes everything from a < up to the next >, so "<b>a</b>&nbsp;b" becomes "a b". Other
        // entities are left as they are.
        return source.replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
    }

    /**
     * 读取assets目录下的文本文件（UTF-8）
     *
     * @param fileName assets中的文件名
     * @param context  上下文
     * @return 文件内容
     */
    public static String getJson(String fileName, Context context) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets a \n back. A non-empty file
                // always yields text ending in \n, and \r\n endings become \n.
                builder.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }
}
