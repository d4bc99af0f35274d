/*
 * Shows a dialog with no title bar, built in code: a rounded, translucent dark panel holding a
 * progress spinner above a line of text. Instances come only from Builder.build. After building,
 * the builder keeps the dialog's TextView, so later loadText calls on the same builder change the
 * visible text. The window background is made transparent so only the rounded panel shows.
 */
package com.norrofen.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrofen.library.util.XSize;

/**
 * 加载中对话框：圆角深色背景上的进度圈和提示文字，文字通过 getBuilder().loadText() 修改
 */
public class LoadingView extends Dialog {
    private Builder mBuilder;

    private LoadingView(Builder builder) {
        super(builder.context);
        mBuilder = builder;
        // requestWindowFeature has to come before setContentView, or the window throws, so it runs
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        int padding = XSize.dp2Px(context, 16);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        layout.setMinimumWidth(XSize.dp2Px(context, 120));
        GradientDrawable background = new GradientDrawable();
        // The 0xcc alpha makes the black about 80% opaque.
        background.setColor(0xcc000000);
        background.setCornerRadius(XSize.dp2Px(context, 8));
        layout.setBackground(background);

        layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(XSize.dp2Px(context, 40), XSize.dp2Px(context, 40)));
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setPadding(0, padding / 2, 0, 0);
        textView.setText(builder.text);
        layout.addView(textView);
        // Gives the builder this TextView so loadText can update it. Building twice from one
        // builder leaves it pointing at the newest dialog's text.
        builder.textView = textView;

        setContentView(layout);
        if (getWindow() != null) {
            // Clears the default window background so the rounded corners are not drawn over a
            // rectangle.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public static class Builder {
        private Context context;
        private String text = "加载中...";
        private TextView textView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置提示文字（对话框已创建时立即更新）
         */
        public Builder loadText(String text) {
            this.text = text;
            if (textView != null) {
                textView.setText(text);
            }
            return this;
        }

        public LoadingView build() {
            return new LoadingView(this);
        }
    }
}
