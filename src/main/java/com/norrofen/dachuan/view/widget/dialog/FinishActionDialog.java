/*
 * Two-button confirm dialog in the Attestation_Dialog style, inflated from
 * finish_action_dialog_layout. initView finds the cancel and confirm text views, and initEvent
 * wires them. Cancel only dismisses; confirm calls the optional listener's onConfirmClick and then
 * dismisses.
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
 * 结束会诊确认
 */
public class FinishActionDialog extends Dialog {
    /**
     * Optional and read only on a confirm click, so it can be set before or after show. When it is
     * null, confirm just closes the dialog.
     */
    private OnPrositiveClickListener prositiveClickListener;
    private Context mContext;

    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }

    public FinishActionDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
    }

    private TextView cancelTv;
    private TextView confirmTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finish_action_dialog_layout);
        // The handlers are set on the views that initView assigns, so this call has to come
        // second.
        initView();
        initEvent();
    }

    private void initView() {
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
    }

    private void initEvent() {
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先通知监听，再关闭弹窗
                if (prositiveClickListener != null) {
                    prositiveClickListener.onConfirmClick();
                }
                // Runs only after onConfirmClick returns. A listener exception leaves the dialog
                // open.
                dismiss();
            }
        });
    }

    /**
     * Fired only by confirm. Cancelling gives the caller no callback.
     */
    public interface OnPrositiveClickListener {
        void onConfirmClick();
    }
}
