/*
 * Lets the user close an Activity by dragging right from its left edge. bindActivity must be
 * called first: it moves the decor view's first child into this layout and adds the layout to the
 * decor view, so scrolling this layout moves all content. A touch that starts within 30 dp of the
 * left edge and moves right past the touch slop becomes a drag, and the content follows the
 * finger. On release a Scroller either slides the content off to the right and finishes the
 * Activity, or slides it back.
 */
package com.norrofen.library.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.norrofen.library.util.XSize;

/**
 * 侧滑返回布局：bindActivity 后包裹 Activity 的整个内容，从左边缘向右滑动超过宽度的 1/3 时关闭 Activity，
 * 否则弹回
 */
public class SlidingLayout extends FrameLayout {
    private Activity mActivity;
    private Scroller mScroller;
    private int mTouchSlop;
    /** 可触发侧滑的左边缘宽度 */
    private int mEdgeSize;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    /**
     * Set when a release passes the close threshold. computeScroll finishes the Activity once the
     * slide-out animation ends.
     */
    private boolean mClosing;

    public SlidingLayout(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = XSize.dp2Px(context, 30);
    }

    /**
     * 把 Activity 的 DecorView 内容移入本布局，本布局再放回 DecorView
     */
    public void bindActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View child = decorView.getChildAt(0);
        // The child must leave the decor view before addView, since a view that already has a
        // parent cannot be added elsewhere.
        decorView.removeView(child);
        addView(child);
        decorView.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // Intercepts only a mostly horizontal rightward move that began in the edge zone,
                // so vertical scrolls and taps still reach the children.
                if (mDownX <= mEdgeSize && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Claims the gesture only if it begins in the edge zone. Returning false for a
                // down means the rest of that gesture is not delivered here.
                return mDownX <= mEdgeSize;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && mDownX <= mEdgeSize && dx > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // A negative scrollX moves the content right. Math.max stops it from moving
                    // left of its rest position when the finger goes back past the start.
                    scrollTo(-(int) Math.max(0, dx), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    int scrollX = getScrollX();
                    // Closes past one third of the width. On a 1080 px wide layout, releasing at
                    // scrollX -400 (beyond 360) animates to -1080, while -300 animates back to 0.
                    if (-scrollX > getWidth() / 3) {
                        mClosing = true;
                        mScroller.startScroll(scrollX, 0, -getWidth() - scrollX, 0, 250);
                    } else {
                        mScroller.startScroll(scrollX, 0, -scrollX, 0, 250);
                    }
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current offset and asks for another frame. Once the
        // animation ends, a pending close finishes the Activity with no transition animation.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mClosing) {
            mClosing = false;
            mActivity.finish();
            mActivity.overridePendingTransition(0, 0);
        }
    }
}
