/*
 * Runs a countdown on a TextView used as a resend button. Each tick disables the button and shows
 * the remaining whole seconds, and finishing restores its text, color and clickability. Start it
 * with CountDownTimer.start().
 */
package com.norrofen.library.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.norrofen.library.R;

public class TimeCountUtil extends CountDownTimer {
    private TextView btn;//按钮
    private Context mContext;

    public TimeCountUtil(long millisInFuture, long countDownInterval, TextView btn, Context context) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.btn = btn;
        mContext = context;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        // Keeps the button disabled throughout the countdown.
        btn.setClickable(false);

        btn.setTextColor(ContextCompat.getColor(mContext, R.color.m_discover_text_color));
        // Integer division truncates, so 59400 ms left shows "59s".
        btn.setText(millisUntilFinished / 1000 + "s 后重新获取");
    }

    @SuppressLint("NewApi")
    @Override
    public void onFinish() {//计时完毕时触发
        btn.setText("重新获取");
        btn.setTextColor(ContextCompat.getColor(mContext, R.color.main_tab_text_select_color));
        btn.setClickable(true);
    }

}
