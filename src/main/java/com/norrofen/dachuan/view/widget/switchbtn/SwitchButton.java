/*
 * Draws a pill-shaped switch whose track colour and knob side follow currentStatus, 1 for on and 0
 * for off. Every state change goes through changeStatus, which stores the new state, redraws and
 * then notifies. Subclasses change the on colour by overriding getOnColor.
 */
package com.norrofen.dachuan.view.widget.switchbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换打开(1)/关闭(0)。点击、openButton、closeButton 改变状态时都会回调监听
 */
public class SwitchButton extends View implements View.OnClickListener {

    private int currentStatus = 0;
    private IOnSwitchListener onSwitchListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself as its own click listener; another setOnClickListener call would
        // replace it and clicks would stop toggling.
        setOnClickListener(this);
    }

    /** 打开时轨道的颜色 */
    protected int getOnColor() {
        return Color.parseColor("#FF9B30");
    }

    public void setOnSwitchListener(IOnSwitchListener listener) {
        this.onSwitchListener = listener;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void openButton() {
        changeStatus(1);
    }

    public void closeButton() {
        changeStatus(0);
    }

    @Override
    public void onClick(View v) {
        changeStatus(currentStatus == 1 ? 0 : 1);
    }

    private void changeStatus(int status) {
        // Skipping an unchanged state means the listener fires only on real changes, so openButton
        // on a switch that is already on does nothing.
        if (status == currentStatus) return;
        currentStatus = status;
        invalidate();
        if (onSwitchListener != null) {
            onSwitchListener.onSwitchChange(currentStatus);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // The default size is 50 × 28 dp, which resolveSize keeps unless the parent gives an exact
        // size or a smaller limit.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec),
                resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track ends are semicircles and the knob is centred
        // vertically, and radius r - 3 leaves a 3 px ring of track around it. On a 28 px tall view
        // the knob centre sits at 14 when off and at width - 14 when on.
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(currentStatus == 1 ? getOnColor() : Color.parseColor("#DDDDDD"));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float cx = currentStatus == 1 ? w - r : r;
        canvas.drawCircle(cx, r, r - 3, paint);
    }
}
