/*
 * Base activity without a presenter or touch handling. onCreate registers with XApplication, runs
 * the subclass hooks in a fixed order, builds one shared LoadingView, binds a SlidingLayout unless
 * enableSliding returns false, and applies a status bar with dark icons. Inflation maps the bare
 * FrameLayout, LinearLayout and RelativeLayout tags to auto-layout containers. The show and close
 * methods drive the dialog and Toasty messages, and isTouchPointInView tests a screen point
 * against a view's on-screen bounds.
 */
package com.norrofen.library.base.mvp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.norrofen.library.R;
import com.norrofen.library.app.XApplication;
import com.norrofen.library.widget.LoadingView;
import com.norrofen.library.widget.SlidingLayout;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import es.dmoral.toasty.Toasty;

public abstract class XCBaseActivity extends FragmentActivity {

    private static final String LAYOUT_LINEARLAYOUT = "LinearLayout";
    private static final String LAYOUT_FRAMELAYOUT = "FrameLayout";
    private static final String LAYOUT_RELATIVELAYOUT = "RelativeLayout";
    protected LoadingView loadingDialog;

    /**
     * Checked in onCreate after initInterFace, so setting it false in an earlier hook skips
     * initStatusBar.
     */
    public boolean isOpenStatusBarColor = true;

    /**
     * A color resource id; onCreate resets it to R.color.white before the hooks run, so a field
     * initializer is overwritten and only a hook can change it.
     */
    public int statusColor;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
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
        statusColor=R.color.white;
        initContentView(savedInstanceState);
        // Built after initContentView, so the loading methods cannot be used from that hook.
        loadingDialog = new LoadingView.Builder(this).build();
        initElements();
        initObject();
        initInterFace();
        // Returns true unless overridden; the bound SlidingLayout is not kept in any field.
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
        // Status icons are always dark here; the bar color is whatever statusColor names after
        // initInterFace.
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


    @Override
    protected void onResume() {
        super.onResume();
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
        // There is no try/catch, so calling this before onCreate has built loadingDialog throws.
        loadingDialog.getBuilder().loadText("加载中...");
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    /**
     * 显示加载view
     */
    public void showLoading(String text) {
        loadingDialog.getBuilder().loadText(text);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    /**
     * 关闭加载
     */
    public void closeLoading() {
        // closeLoading and closeCommitView dismiss the same shared dialog, so either one hides
        // whichever is showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示提交加载view
     */
    public void showCommitView() {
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

    /**
     * @param v   对应的view
     * @param rax 对应的屏幕x坐标
     * @param ray 对应的屏幕y坐标
     * @return
     */
    protected boolean isTouchPointInView(View v, int rax, int ray) {
        // A null view is never hit and returns false.
        if (v != null) {
            int[] location = new int[2];
            // location receives the view's left and top in screen pixels, so rax and ray must be
            // raw screen coordinates, not view-local ones.
            v.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            // Uses the measured size, so before the first measure pass width and height are 0 and
            // only the exact top-left point matches.
            int right = left + v.getMeasuredWidth();
            int bottom = top + v.getMeasuredHeight();
            // Every edge is inclusive. Example: a view at (100, 200) measuring 50 by 40 gives
            // right 150 and bottom 240, so (150, 240) returns true and (151, 240) returns false.
            if (ray >= top && ray <= bottom && rax >= left
                    && rax <= right) {
                // 如果触摸点在此view上

                return true;

            }

        }
        return false;

    }


}
