/*
 * Sets the app up at start and tracks whether it is in the foreground. initAppConfig points the
 * shared library at MUri.ROOT_URL, initialises the database, registers this object for activity
 * lifecycle callbacks, and starts NettyService when UserData reports a login. The start and stop
 * callbacks keep a count of started activities. They swap a sticky RESUME or PAUSE broadcast when
 * that count leaves or reaches zero.
 */
package com.norrofen.dachuan.configure;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.dachuan.view.service.NettyService;
import com.norrofen.library.app.XInit;
import com.norrofen.library.base.BaseApplication;

/**
 * 应用入口：接口地址、公共库、前后台计数与广播、已登录时恢复长连接
 */
public class MApplication extends BaseApplication implements android.app.Application.ActivityLifecycleCallbacks {

    /** 可见的Activity数量，为0时应用在后台 */
    public static int activityCount = 0;

    public static MApplication getInstance() {
        return (MApplication) BaseApplication.getInstance();
    }

    public static int getActivityCount() {
        return activityCount;
    }

    /**
     * 注册只收本应用广播的接收器：API 33 起用 NOT_EXPORTED；之前要求发送方持有本应用的内部广播权限
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }
    }

    @Override
    protected void initAppConfig() {
        super.initAppConfig();
        XInit.ROOT_URL = MUri.ROOT_URL;
        DBHelper.get(this).init();
        // Without this registration, the start and stop counting below never runs.
        registerActivityLifecycleCallbacks(this);
        if (UserData.getInstance(this).getLogined()) {
            startService(new Intent(this, NettyService.class));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old value, so only the step from 0 to 1 sends a broadcast.
        // When going from A to B, B starts before A stops, so the count runs 1, 2, 1 and nothing
        // is sent.
        if (activityCount++ == 0) {
            // Removing the opposite sticky intent leaves only the current state for receivers
            // registered later.
            removeStickyBroadcast(new Intent("APPLICATION.COME.TO.PAUSE"));
            sendStickyBroadcast(new Intent("APPLICATION.COME.TO.RESUME"));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement tests the new value, so only the stop of the last started activity
        // sends a broadcast.
        if (--activityCount == 0) {
            removeStickyBroadcast(new Intent("APPLICATION.COME.TO.RESUME"));
            sendStickyBroadcast(new Intent("APPLICATION.COME.TO.PAUSE"));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        getActivityStack().remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
