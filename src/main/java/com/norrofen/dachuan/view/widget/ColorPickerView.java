/*
 * Horizontal color strip picker. onSizeChanged builds a left-to-right gradient over the COLORS
 * stops, and onDraw fills the whole view with it. onTouchEvent turns each touch x into a color for
 * the listener. Tracking start is reported on down. A color is reported on down, move, up and
 * cancel, and tracking stop comes after the last color. colorAt interpolates the same evenly
 * spaced stops in Java, because the gradient is built with a null positions array.
 */
package com.norrofen.dachuan.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色选择条：横向色带，手指按下或滑动的位置就是选中的颜色
 */
public class ColorPickerView extends View {

    /**
     * Gradient stops, evenly spaced from the left edge (black) to the right edge (white). colorAt
     * needs at least two entries.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorPickerChangeListener listener;

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader spans 0 to the new width, so it has to be rebuilt on every size change.
        // Before the first size change the paint has no shader.
        paint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so a second finger's pointer-down and pointer-up actions match
        // none of these cases and go to super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                pick(event.getX());
                // Returning true on down keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel report the final position before onStopTrackingTouch, so the
                // listener gets the last color first.
                pick(event.getX());
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void pick(float x) {
        // A zero width would make x / getWidth() divide by zero, so nothing is reported before
        // layout.
        if (listener != null && getWidth() > 0) {
            // The ratio is clamped to 0..1, so dragging past the left or right edge reports black
            // or white.
            listener.onColorChanged(this, colorAt(Math.max(0f, Math.min(1f, x / getWidth()))));
        }
    }

    /** 在色带上按比例插值取色 */
    private int colorAt(float ratio) {
        // Example: ratio 0.5 with 8 stops gives pos 3.5, i 3 and f 0.5, which is halfway from
        // green to cyan, rgb(0, 255, 127).
        float pos = ratio * (COLORS.length - 1);
        // At ratio 1, pos is 7. Capping i at 6 keeps i + 1 inside the array and gives f = 1, which
        // is exactly white.
        int i = Math.min((int) pos, COLORS.length - 2);
        float f = pos - i;
        int c0 = COLORS[i], c1 = COLORS[i + 1];
        // Each channel is interpolated linearly and truncated toward zero. The result is always
        // fully opaque.
        return Color.rgb(
                (int) (Color.red(c0) + (Color.red(c1) - Color.red(c0)) * f),
                (int) (Color.green(c0) + (Color.green(c1) - Color.green(c0)) * f),
                (int) (Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * f));
    }
}
