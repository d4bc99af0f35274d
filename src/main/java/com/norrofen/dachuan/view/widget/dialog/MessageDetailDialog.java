/*
 * Shows a description text in a styled dialog with a single close control. The text is given at
 * construction and written into desc_tv in onCreate. Tapping close dismisses first and then
 * notifies the optional listener.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;

/**
 * 消息详情弹窗
 */
public class MessageDetailDialog extends Dialog {
    private OnPrositiveClickListener listener;
    private String desc;

    public void setListener(OnPrositiveClickListener listener) {
        this.listener = listener;
    }


    /**
     * desc is only stored here; it reaches the view when onCreate runs, on the first show.
     */
    public MessageDetailDialog(@NonNull Context context, String desc) {
        super(context, R.style.Attestation_Dialog);
        this.desc = desc;
    }

    private TextView descTv;
    private TextView closeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        descTv = (TextView) findViewById(R.id.desc_tv);
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        descTv.setText(desc);
    }

    private void initEvent() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss happens before the callback, and a null listener is skipped, so closing
                // still works when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
    }

    public interface OnPrositiveClickListener {
        void onConfirmClick();
    }
}
