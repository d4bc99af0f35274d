/*
 * Draws a vertical strip of the given letters, each in an 18 dp row, and maps touches to rows. Any
 * touch other than up or cancel that lands on a new row highlights it, reports its letter to the
 * listener and shows it in the optional hint TextView; up or cancel clears the highlight and hides
 * the hint. The list passed to the constructor is used directly for measuring, drawing and
 * hit-testing, and choose holds the highlighted row, -1 for none.
 */
package com.norrofen.dachuan.view.widget.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 右侧字母索引条：只显示传入的字母，手指触摸到哪个字母就回调哪个，并在提示框里显示它
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private List<String> letters;
    private OnTouchingLetterChangedListener listener;
    private TextView mTextDialog;
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float itemHeight;

    public SideBar(Context context, List<String> letters) {
        super(context);
        this.letters = letters;
        float d = context.getResources().getDisplayMetrics().density;
        itemHeight = 18 * d;
        paint.setTextSize(12 * d);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for exactly one row per letter plus padding, which resolveSize may cap. For 27
        // letters at density 3 that is 27 × 54 = 1458 px plus padding.
        int height = (int) (itemHeight * letters.size()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.parseColor("#FF9B30") : Color.parseColor("#666666"));
            // Putting the baseline three quarters down the row roughly centres 12 dp text in an 18
            // dp row.
            float y = getPaddingTop() + itemHeight * i + itemHeight * 0.75f;
            canvas.drawText(letters.get(i), x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Row index from the touch position. With 10 px top padding and 54 px rows, y = 100 gives
        // 90 / 54, which truncates to row 1.
        int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                if (mTextDialog != null) mTextDialog.setVisibility(View.INVISIBLE);
                break;
            default:
                // Reporting only on a row change avoids repeated callbacks while the finger rests
                // on one letter. Rows outside the list, from sliding past either end, are ignored.
                if (index != choose && index >= 0 && index < letters.size()) {
                    choose = index;
                    invalidate();
                    if (listener != null) listener.onTouchingLetterChanged(letters.get(index));
                    if (mTextDialog != null) {
                        mTextDialog.setText(letters.get(index));
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // Consumes every event so the whole gesture stays with this view.
        return true;
    }
}
