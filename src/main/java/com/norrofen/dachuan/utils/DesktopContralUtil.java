/*
 * Sets the unread count on the app's launcher icon by detecting the device maker and using that
 * launcher's own badge mechanism; devices from other makers get no update. It takes the
 * application context from XApplication and the launch activity's class from the package manager,
 * and returns quietly if either is missing.
 */
package com.norrofen.dachuan.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.norrofen.library.app.XApplication;

import java.util.Locale;

/**
 * 桌面图标角标(未读数)。只支持提供角标接口的桌面(华为/荣耀, 三星/LG 等), 其它桌面不处理。
 */
public class DesktopContralUtil {

    public static void setBadgeNumber(int number) {
        Context context = XApplication.getInstance();
        if (context == null) {
            return;
        }
        // The badge mechanisms need the launcher activity's class name, so without a launch intent
        // or a component there is nothing to address and the method returns.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        // Clamps negative numbers to 0, so -3 becomes 0 and 7 stays 7.
        int count = Math.max(number, 0);
        // Locale.ROOT keeps the lower-casing independent of the device language; a null maker is
        // treated as empty and matches neither branch.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        try {
            if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
                Bundle extra = new Bundle();
                extra.putString("package", context.getPackageName());
                extra.putString("class", component.getClassName());
                extra.putInt("badgenumber", count);
                // Passes the package, class and count through a ContentResolver call on the
                // launcher's provider; on devices without that provider the call throws, and the
                // catch below absorbs the exception.
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, extra);
            } else if (manufacturer.contains("samsung") || manufacturer.contains("lg")) {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", count);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", component.getClassName());
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // 桌面不支持角标时忽略
            e.printStackTrace();
        }
    }
}
