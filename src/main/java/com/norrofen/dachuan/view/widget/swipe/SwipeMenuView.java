/*
 * Lays out the first child at full width and the remaining visible children side by side just off
 * the right edge, or off the left edge when leftSwipe is false, then reveals them by scrolling
 * this view horizontally between 0 and ±menuWidth. Horizontal drags are claimed in
 * onInterceptTouchEvent or onTouchEvent and followed with scrollTo. On release, smoothTo settles
 * the view fully open or closed with a Scroller that computeScroll advances each frame. The static
 * openedView points at the item being opened or left open, so ios mode can close it when another
 * item is touched.
 */
package com.norrofen.dachuan.view.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑删除的条目容器：第一个子View是内容（占满宽度），其余子View是菜单（如删除按钮），
 * 左滑（或设置为右滑）露出菜单。ios 模式下同一时间只打开一个条目，点击打开的条目先关闭它。
 */
public class SwipeMenuView extends ViewGroup {

    /**
     * Shared by all instances. smoothTo sets it when a non-zero target starts, and it is cleared
     * when this view closes, is quick-closed or is detached.
     */
    private static SwipeMenuView openedView;

    private boolean swipeEnable = true;
    private boolean ios = true;
    private boolean leftSwipe = true;
    /**
     * Sum of the measured widths of the visible menu children. It bounds the scroll range, and a
     * value of 0 (no menu) disables swiping.
     */
    private int menuWidth;
    /**
     * downX and downY mark where the gesture began and feed the slop and direction test; lastX is
     * the previous move position, used for incremental scrolling.
     */
    private float downX, downY, lastX;
    private boolean dragging;
    private int touchSlop;
    private Scroller scroller;

    public SwipeMenuView(Context context) {
        this(context, null);
    }

    public SwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public SwipeMenuView setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Disabling also closes an open menu at once so it does not stay open.
        if (!swipeEnable) quickClose();
        return this;
    }

    public SwipeMenuView setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    public SwipeMenuView setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
        // The menu children move to the other side, so a new layout pass is needed.
        requestLayout();
        return this;
    }

    /**
     * 立即关闭菜单（无动画）
     */
    public void quickClose() {
        if (!scroller.isFinished()) scroller.abortAnimation();
        scrollTo(0, 0);
        if (openedView == this) openedView = null;
    }

    private void smoothTo(int x) {
        // Animates from the current offset over 250 ms; from 60 to a 180 px menu the delta is 120.
        // invalidate leads to computeScroll, which drives the animation.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
        // openedView is claimed as soon as opening starts, so a touch on another item during the
        // animation still closes this one.
        if (x != 0) {
            openedView = this;
        } else if (openedView == this) {
            openedView = null;
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs; each frame moves to the
        // interpolated position and asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            // The content is forced to the full width, and its measured height becomes the row
            // height.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) continue;
            // Each menu may be at most the row width and is exactly the content's height.
            measureChild(menu, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) getChildAt(0).layout(0, 0, width, height);
        // With left swipe the menus start at the right edge and scrolling to +menuWidth shows
        // them; otherwise they start at -menuWidth and scrolling to -menuWidth shows them.
        int x = leftSwipe ? width : -menuWidth;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) continue;
            menu.layout(x, 0, x + menu.getMeasuredWidth(), height);
            x += menu.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // In ios mode any new touch first closes an item that is open elsewhere.
                if (ios && openedView != null && openedView != this) {
                    openedView.smoothTo(0);
                }
                // ios 模式：点击已打开条目的内容区，先关闭菜单
                if (ios && getScrollX() != 0 && isOnContent(ev.getX())) {
                    smoothTo(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag starts only past the touch slop and when the movement is more horizontal
                // than vertical, so vertical list scrolling still reaches the parent. Once it
                // starts, the parent is told not to intercept.
                if (swipeEnable && menuWidth > 0 && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isOnContent(float x) {
        // Converts the touch to content coordinates, where the content spans 0 to width. With
        // width 400 and a 180 px scroll, x = 100 gives 280 (on the content) and x = 300 gives 480
        // (on the menu).
        float contentX = x + getScrollX();
        return contentX >= 0 && contentX <= getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN keeps the following moves and the up event coming here when no
                // child consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = ev.getX() - downX;
                    // Repeats the drag-start test for touches no child took, but without the
                    // vertical comparison.
                    if (!swipeEnable || menuWidth == 0 || Math.abs(dx) <= touchSlop) return true;
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Scrolls by the finger's movement since the last event, clamped to the menu
                // range. With left swipe, scrollX 50 and the finger moving 30 px left gives 80;
                // moving right past the start stops at 0.
                int target = getScrollX() + (int) (lastX - ev.getX());
                int min = leftSwipe ? 0 : -menuWidth;
                int max = leftSwipe ? menuWidth : 0;
                scrollTo(Math.max(min, Math.min(max, target)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Snaps open past half the menu width and closed otherwise; with a 180 px
                    // menu, 91 opens and 90 closes.
                    boolean open = Math.abs(getScrollX()) > menuWidth / 2;
                    smoothTo(open ? (leftSwipe ? menuWidth : -menuWidth) : 0);
                    dragging = false;
                }
                // Lets the parent intercept again for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the static reference so a view that has left the window is not closed or held
        // later.
        if (openedView == this) openedView = null;
        super.onDetachedFromWindow();
    }
}
