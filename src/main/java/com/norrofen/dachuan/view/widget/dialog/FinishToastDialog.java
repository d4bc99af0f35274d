/*
 * Shows a dialog in the Attestation_Dialog style whose only control, confirm_tv, dismisses it.
 * Anything that should happen after it closes must be attached by the caller, because the class
 * itself does nothing further.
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
 * 会诊已结束提示，只有一个确认按钮；关闭后的动作由调用方的 OnDismissListener 决定
 */
public class FinishToastDialog extends Dialog {

    public FinishToastDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before findViewById, or confirm_tv is not found.
        setContentView(R.layout.finish_toast_dialog_layout);
        TextView confirmTv = (TextView) findViewById(R.id.confirm_tv);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
