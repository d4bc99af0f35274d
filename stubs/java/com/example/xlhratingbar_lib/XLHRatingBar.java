// Stand-in for XLHRatingBar (com.example.xlhratingbar_lib): a row of five stars, the first setCountSelected(n) of them filled.
package com.example.xlhratingbar_lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class XLHRatingBar extends View {

    private static final int STAR_COUNT = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int countSelected;

    public XLHRatingBar(Context context) {
        this(context, null);
    }

    /**
     * The library's own rating attributes in XML, such as the star count or the selected count,
     * are not read here, so every bar has five stars and none filled until setCountSelected.
     */
    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountSelected(int countSelected) {
        this.countSelected = Math.max(0, Math.min(STAR_COUNT, countSelected));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(star + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT,
                getHeight() - getPaddingTop() - getPaddingBottom());
        float radius = size * 0.45f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = getPaddingLeft() + size * i + size / 2;
            float cy = getPaddingTop() + size / 2;
            Path star = new Path();
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.45f;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < countSelected ? 0xFFFFB400 : Color.LTGRAY);
            canvas.drawPath(star, paint);
        }
    }
}
