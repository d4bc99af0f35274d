/*
 * Keeps a static reference to the running Application, set in onCreate before initAppConfig runs,
 * and a stack of activities that callers fill through AddActivity. Exit finishes each stacked
 * activity that is not already finishing, then empties the stack. getInstance returns null until
 * onCreate has run.
 */
package com.norrofen.library.app;

import android.app.Activity;
import android.app.Application;

import java.util.Stack;

/**
 * Library基础Application：保存单例与Activity栈
 */
public class XApplication extends Application {

    private static XApplication instance;
    /** 已创建的Activity栈 */
    private final Stack<Activity> activityStack = new Stack<>();

    public static XApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initAppConfig();
    }

    /**
     * 基础配置，子类在此追加自己的初始化
     */
    protected void initAppConfig() {
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public void AddActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束所有Activity并退出应用
     */
    public void Exit() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) activity.finish();
        }
        activityStack.clear();
    }
}
