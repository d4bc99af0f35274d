/*
 * Base activity for an MVP screen. onCreate registers the activity with XApplication, runs the
 * subclass hooks in a fixed order, builds one shared LoadingView and attaches the presenter
 * returned by initPresenter; onDestroy detaches it. Inflation swaps three bare container tags for
 * their auto-layout versions, and every ACTION_DOWN touch calls XApp.controlKeybord before normal
 * dispatch. The IBaseView methods drive the loading dialog and Toasty messages, so a presenter can
 * give feedback through the V view type. A static isActive flag is raised in onResume and cleared
 * in onStop once isAppOnForeground no longer finds the package process in the foreground.
 */
package com.norrofen.library.base.mvp.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norrofen.library.R;
import com.norrofen.library.app.XApplication;
import com.norrofen.library.base.mvp.presenter.BasePresenter;
import com.norrofen.library.util.XApp;
import com.norrofen.library.widget.LoadingView;
import com.norrofen.library.widget.SlidingLayout;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import es.dmoral.toasty.Toasty;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public abstract class BaseActivity<V, T extends BasePresenter<V>> extends FragmentActivity implements IBaseView {

    private static final String LAYOUT_LINEARLAYOUT = "LinearLayout";
    private static final String LAYOUT_FRAMELAYOUT = "FrameLayout";
    private static final String LAYOUT_RELATIVELAYOUT = "RelativeLayout";
    protected LoadingView loadingDialog;

    /**
     * Set in onCreate from initPresenter and null before that; a subclass may return null, and
     * both onCreate and onDestroy skip the presenter calls in that case.
     */
    public T presenter;

    /**
     * Read in onCreate after initInterFace, so a subclass can set it false in any earlier hook to
     * skip initStatusBar.
     */
    public boolean isOpenStatusBarColor = true;

    /**
     * A color resource id, not a color value. onCreate resets it to R.color.white before any hook
     * runs, so a field initializer is overwritten and only a hook can change it.
     */
    public int statusColor;

    /**
     * Static, so one value is shared by every instance of every subclass rather than kept per
     * screen.
     */
    protected static boolean isActive = false;
    protected Boolean isAutoVisibleKeyBord = true;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Walks from the top of the stack down, removing each activity above this one and stopping
        // at this instance. Example: [A, B, this, C, D] loses D, then C, and ends as [A, B, this].
        // Removing from the highest index keeps lower indices valid; if this activity is absent,
        // the whole stack is emptied.
        Stack<Activity> activityStack = XApplication.getInstance().getActivityStack();
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i) == this)
                break;
            activityStack.remove(i);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Only the exact bare tag names match, so a fully qualified tag such as
        // android.widget.LinearLayout falls through to the framework, as does any other name.
        View view = null;
        if (name.equals(LAYOUT_FRAMELAYOUT)) {
            view = new AutoFrameLayout(context, attrs);
        }
        if (name.equals(LAYOUT_LINEARLAYOUT)) {
            view = new AutoLinearLayout(context, attrs);
        }
        if (name.equals(LAYOUT_RELATIVELAYOUT)) {
            view = new AutoRelativeLayout(context, attrs);
        }
        if (null == view) {
            view = super.onCreateView(name, context, attrs);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XApplication.getInstance().AddActivity(this);
        // Assigned before the hooks so that any of them can replace it before initStatusBar reads
        // it.
        statusColor = R.color.white;
        initContentView(savedInstanceState);
        // The dialog is built only after initContentView, so showLoading or showCommitView called
        // from initContentView would find loadingDialog null.
        loadingDialog = new LoadingView.Builder(this).build();
        presenter = initPresenter();
        // The unchecked cast assumes the subclass implements V. The presenter is attached before
        // initElements, so it is usable from initElements on but not in initContentView.
        if (presenter != null) presenter.attach((V) this);
        initElements();
        initObject();
        initInterFace();
        // enableSliding returns true unless overridden; the SlidingLayout binds itself to this
        // activity, and no field keeps the reference.
        if (enableSliding()) {
            SlidingLayout rootView = new SlidingLayout(this);
            rootView.bindActivity(this);
        }
        if (isOpenStatusBarColor)
            initStatusBar();
        // Data loading and event wiring run last, after the view, presenter, dialog and status bar
        // are in place.
        initData();
        initEvent();
    }

    /**
     * 设置是否可以侧滑
     *
     * @return
     */
    protected boolean enableSliding() {
        return true;
    }


    /**
     * 设置状态栏颜色
     */
    protected void initStatusBar() {
        UltimateBar.Companion.with(this).statusDark(true).statusDrawable(new ColorDrawable(ContextCompat.getColor(this, statusColor))).applyNavigation(false).navigationDark(false).create().drawableBar();
    }

    /**
     * 初始化加载的布局文件
     *
     * @param savedInstanceState
     */
    protected abstract void initContentView(Bundle savedInstanceState);

    /**
     * 加载获取父布局控件
     */
    protected abstract void initElements();

    /**
     * 初始化用到对象
     */
    protected abstract void initObject();

    /**
     * 初始化布局事件
     */
    protected abstract void initInterFace();

    /**
     * 加载获取数据
     */
    protected abstract void initData();

    /**
     * 初始化业务事件
     */
    protected abstract void initEvent();

    public abstract T initPresenter();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 移动统计
        if (!isActive) {
            isActive = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping one screen while another of the app takes over leaves the flag set. It is
        // cleared only when no process named after the package reports foreground importance.
        if (!isAppOnForeground()) {
            // app 退到后台
            isActive = false;
        }
    }

    /**
     * 显示加载view
     */
    @Override
    public void showLoading() {
        // Each call rewrites the shared builder text and re-enables outside-touch cancelling.
        loadingDialog.getBuilder().loadText("加载中...");
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    /**
     * 显示加载view
     */
    @Override
    public void showLoading(String text) {
        loadingDialog.getBuilder().loadText(text);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    /**
     * 关闭加载
     */
    @Override
    public void closeLoading() {
        // Does the same dismiss as closeCommitView: the loading and commit states share one
        // dialog, so either close method hides whichever one is showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示提交加载view
     */
    @Override
    public void showCommitView() {
        // Outside-touch cancelling is turned off here; showLoading turns it back on.
        loadingDialog.getBuilder().loadText("提交中...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * 显示提交加载view
     */
    @Override
    public void showCommitView(String text) {
        loadingDialog.getBuilder().loadText(text);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * 关闭提交加载
     */
    @Override
    public void closeCommitView() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public void showInfo(String msg) {
        // Uses the same outline icon as showError; only showSuccess and showWarnig pick other
        // drawables, and showToast shows none.
        Toasty.normal(this, msg, ContextCompat.getDrawable(this, R.drawable.ic_error_outline_white_48dp)).show();
    }

    @Override
    public void showSuccess(String msg) {
        Toasty.normal(this, msg, ContextCompat.getDrawable(this, R.drawable.ic_check_white_48dp)).show();
    }

    @Override
    public void showError(String msg) {
        Toasty.normal(this, msg, ContextCompat.getDrawable(this, R.drawable.ic_error_outline_white_48dp)).show();
    }

    @Override
    public void showWarnig(String msg) {
        Toasty.normal(this, msg, ContextCompat.getDrawable(this, R.drawable.ic_warning_outline_white)).show();
    }

    @Override
    public void showToast(String msg) {
        Toasty.normal(this, msg).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every ACTION_DOWN anywhere in the window while the flag is true; the event is
        // then dispatched as usual, and the return value is the framework's.
        if (isAutoVisibleKeyBord) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                XApp.controlKeybord(this, true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Detaches before super.onDestroy runs; a null presenter from initPresenter is skipped.
        if (presenter != null) presenter.dettach();
        super.onDestroy();
    }

    /**
     * 程序是否在前台运行
     *
     * @return
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        boolean isActive = false;

        // The local isActive shadows the static field, so this method only reports a result and
        // never changes the shared flag.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as background and returns false.
        if (appProcesses == null)
            return isActive;

        // The process name must equal the package name exactly, so a separate process with a
        // suffixed name never counts; the first foreground match ends the loop.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance
                            == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isActive = true;
                break;

            }
        }

        return isActive;
    }


}
