/*
 * Notice dialog with one button that calls the listener's onConfirmClick and then dismisses. The
 * button is found by the id cancel_tv in receive_faile_dialog_layout, but it is stored and handled
 * as the confirm control.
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
 * 接收失败提示弹窗
 */
public class ReceiveFaileDialog extends Dialog {
    private OnPrositiveClickListener prositiveClickListener;
    private Context                    mContext;

    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public ReceiveFaileDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
    }

    private TextView   confirmTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_faile_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        confirmTv = (TextView) findViewById(R.id.cancel_tv);
    }

    private void initEvent() {
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check, so setOnPrositiveClickListener is expected to be called
                // before the button is tapped.
                prositiveClickListener.onConfirmClick();
                dismiss();
            }
        });
    }

    public interface OnPrositiveClickListener {
        void onConfirmClick();
    }
}
