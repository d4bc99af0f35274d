/*
 * Single-button notice dialog whose confirm control calls an optional listener and then dismisses.
 * descTv is looked up in onCreate but is never written here, so the text shown comes from
 * no_receive_dialog_layout. Only the confirm control has a click handler.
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
 * 带确认按钮的提示弹窗
 */
public class NoReceiveToastDialog extends Dialog {
    private OnPrositiveClickListener prositiveClickListener;
    private Context                    mContext;

    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public NoReceiveToastDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
    }

    private TextView   descTv;
    private TextView   confirmTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_receive_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        descTv = (TextView) findViewById(R.id.desc_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
    }

    private void initEvent() {
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and the dialog dismisses either way, after the
                // callback has run.
                if (prositiveClickListener != null) {
                    prositiveClickListener.onConfirmClick();
                }
                dismiss();
            }
        });
    }

    public interface OnPrositiveClickListener {
        void onConfirmClick();
    }
}
