/*
 * Two-button prompt dialog: cancel dismisses, and confirm notifies an optional listener and then
 * dismisses. Views and click handlers are wired in onCreate from no_conect_dialog_layout.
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
 * 没有网络时候弹出的弹窗
 */
public class NoConectDialog extends Dialog {
    private OnPrositiveClickListener prositiveClickListener;
    private Context                    mContext;

    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public NoConectDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
    }

    private TextView   closeIcon;
    private TextView   confirmTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_conect_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
    }

    private void initEvent() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes the listener optional, and confirm still closes the dialog
                // without one.
                if (prositiveClickListener != null) {
                    prositiveClickListener.onConfirmClick();
                }
                dismiss();
            }
        });
    }

    /**
     * Called on the confirm tap only, before the dialog closes; the cancel control gives no
     * callback.
     */
    public interface OnPrositiveClickListener {
        void onConfirmClick();
    }
}
