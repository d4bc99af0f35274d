/*
 * Keeps its own Matrix for zoom and pan and applies it around the normal Fresco drawing in onDraw.
 * Touch events feed a ScaleGestureDetector and a GestureDetector. Their callbacks change the
 * matrix and then call fixBounds, which shifts it so the scaled view rectangle still covers the
 * view, then redraws. The current zoom is read back from the matrix's X scale.
 */
package com.norrofen.library.widget.gallery.fresco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可缩放的 Fresco 图片：双指缩放（1 到 3 倍）、放大后拖动、双击放大/还原；
 * 单击转给父View的点击事件（图片浏览页用它关闭页面）
 */
public class ZoomableDraweeView extends SimpleDraweeView {
    private static final float MAX_SCALE = 3f;
    private final Matrix mMatrix = new Matrix();
    /**
     * A scratch buffer for Matrix.getValues, reused instead of allocating on every read.
     */
    private final float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the new scale to 1–3 and applies only the ratio around the focus point.
                // At 2.5 with factor 1.5, the target is capped at 3, so the matrix is scaled by
                // 1.2.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                fixBounds();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    fixBounds();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    mMatrix.reset();
                } else {
                    // A double tap at scale 1 zooms to 2x around the tap. When already zoomed,
                    // reset returns the matrix to identity.
                    mMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                fixBounds();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (getParent() instanceof View) {
                    ((View) getParent()).performClick();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // 放大或双指操作时不让父View（ViewPager）拦截，原始大小时可左右翻页
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        // Always consuming events keeps the whole gesture, double taps included, coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Concatenating after save and restoring to that count keeps the zoom off anything drawn
        // later on the same canvas.
        int count = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Only the X scale is read because every scale applied here is uniform.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 保证放大后的图片区域始终覆盖整个View，然后重绘
     */
    private void fixBounds() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        mMatrix.mapRect(rect);
        // A left edge inside the view is pulled back to 0; otherwise a right edge short of the
        // width is pushed out to it. At 2x on a 500 px wide view, a left edge at 100 gives dx
        // -100.
        float dx = rect.left > 0 ? -rect.left : (rect.right < getWidth() ? getWidth() - rect.right : 0);
        float dy = rect.top > 0 ? -rect.top : (rect.bottom < getHeight() ? getHeight() - rect.bottom : 0);
        mMatrix.postTranslate(dx, dy);
        invalidate();
    }
}
