/*
 * Base activity without a presenter. onCreate registers with XApplication, runs the subclass hooks
 * in a fixed order, builds one shared LoadingView, binds a SlidingLayout unless enableSliding
 * returns false, and applies the status bar. Inflation replaces the bare FrameLayout, LinearLayout
 * and RelativeLayout tags with auto-layout versions, and every ACTION_DOWN touch calls
 * XApp.controlKeybord before normal dispatch. The show and close methods drive the dialog and
 * Toasty messages. The two showLoading methods and closeLoading catch and print exceptions, and
 * the status icon style comes from statusDark.
 */
package com.norrofen.library.base.mvp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norrofen.library.R;
import com.norrofen.library.app.XApplication;
import com.norrofen.library.util.XApp;
import com.norrofen.library.widget.LoadingView;
import com.norrofen.library.widget.SlidingLayout;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import es.dmoral.toasty.Toasty;

public abstract class XBaseActivity extends FragmentActivity {

    private static final String LAYOUT_LINEARLAYOUT = "LinearLayout";
    private static final String LAYOUT_FRAMELAYOUT = "FrameLayout";
    private static final String LAYOUT_RELATIVELAYOUT = "RelativeLayout";
    protected LoadingView loadingDialog;

    /**
     * Boxed and unboxed on every touch in dispatchTouchEvent; setting it false stops the keyboard
     * call on touch-down.
     */
    protected Boolean isAutoVisibleKeyBord = true;

    public boolean isOpenStatusBarColor = true;

    /**
     * Passed to UltimateBar.statusDark in initStatusBar, so it must be changed in initContentView,
     * initElements, initObject or initInterFace to take effect.
     */
    public boolean statusDark = true;

    /**
     * A color resource id reset to R.color.white at the start of onCreate, so a value from a field
     * initializer is overwritten.
     */
    public int statusColor;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Exact bare names only; fully qualified tags and all other views go to the framework.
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
        // Reset before the hooks so each screen starts white unless a hook assigns another
        // resource id.
        statusColor=R.color.white;
        initContentView(savedInstanceState);
        // Built after initContentView, so loading calls made from initContentView reach a null
        // loadingDialog. showLoading and closeLoading catch the resulting exception; the commit
        // methods do not.
        loadingDialog = new LoadingView.Builder(this).build();
        initElements();
        initObject();
        initInterFace();
        if (enableSliding()) {
            SlidingLayout rootView=new SlidingLayout(this);
            rootView.bindActivity(this);
        }
        if (isOpenStatusBarColor)
            initStatusBar();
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
        // Reads statusColor and statusDark as they stand after initInterFace; navigation bar
        // styling is turned off.
        UltimateBar.Companion.with(this).statusDark(statusDark).statusDrawable(new ColorDrawable(ContextCompat.getColor(this, statusColor))).applyNavigation(false).navigationDark(false).create().drawableBar();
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


    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and onPause below are paired, so each resume is matched by a
        // pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * 显示加载view
     */
    public void showLoading() {
        // Any exception, including a null loadingDialog before onCreate builds it, is printed and
        // swallowed, so the dialog simply does not appear.
        try {
            loadingDialog.getBuilder().loadText("加载中...");
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示加载view
     */
    public void showLoading(String text) {
        try {
            loadingDialog.getBuilder().loadText(text);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭加载
     */
    public void closeLoading() {
        // An exception from dismiss is printed rather than propagated to the caller.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示提交加载view
     */
    public void showCommitView() {
        // Unlike showLoading, there is no try/catch, so a null dialog or a failure in show
        // propagates to the caller.
        loadingDialog.getBuilder().loadText("提交中...");
        // Outside-touch cancelling is turned off here; showLoading turns it back on.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * 显示提交加载view
     */
    public void showCommitView(String text) {
        loadingDialog.getBuilder().loadText(text);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * 关闭提交加载
     */
    public void closeCommitView() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示一般信息
     *
     * @param msg
     */
    public void showInfo(String msg) {
        // Same icon as showError, so info and error toasts differ only in text.
        Toasty.normal(this, msg, ContextCompat.getDrawable(this, R.drawable.ic_error_outline_white_48dp)).show();
    }

    /**
     * 显示成功信息
     *
     * @param msg
     */
    public void showSuccess(String msg) {
        Toasty.normal(this, msg, ContextCompat.getDrawable(this, R.drawable.ic_check_white_48dp)).show();
    }

    /**
     * 显示错误信息
     *
     * @param msg
     */
    public void showError(String msg) {
        Toasty.normal(this, msg, ContextCompat.getDrawable(this, R.drawable.ic_error_outline_white_48dp)).show();
    }

    /**
     * 显示警告信息
     *
     * @param msg
     */
    public void showWarnig(String msg) {
        Toasty.normal(this, msg, ContextCompat.getDrawable(this, R.drawable.ic_warning_outline_white)).show();
    }

    /**
     * 显示普通自定义信息
     *
     * @param msg
     */
    public void showToast(String msg) {
        Toasty.normal(this, msg).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires on every ACTION_DOWN in the window while the flag is true, then dispatches
        // normally.
        if (isAutoVisibleKeyBord) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                XApp.controlKeybord(this, true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


}
