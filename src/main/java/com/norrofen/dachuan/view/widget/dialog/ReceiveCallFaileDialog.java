/*
 * Offers three follow-up choices in a dialog, each mapped to one method of
 * OnPrositiveClickListener. Every button calls its callback and then dismisses, so the listener
 * decides what happens next. None of the handlers check the listener, so it must be set before any
 * button is tapped.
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
 * 通话拒绝
 */
public class ReceiveCallFaileDialog extends Dialog {
    private OnPrositiveClickListener prositiveClickListener;
    private Context                    mContext;

    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public ReceiveCallFaileDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
    }



    /**
     * These three fields are bound to send_tv, call_other_tv and cancel_tv in
     * receive_call_faile_dialog_layout.
     */
    private TextView    sendFourTv;
    private TextView   callOtherTv;
    private TextView    cancelTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_call_faile_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        sendFourTv = (TextView) findViewById(R.id.send_tv);
        callOtherTv = (TextView) findViewById(R.id.call_other_tv);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);

    }

    private void initEvent() {
        // Each handler runs its callback before dismiss, so the dialog is still showing while the
        // callback executes.
        sendFourTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prositiveClickListener.onSendFourMsgClick();
                dismiss();
            }
        });
        callOtherTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prositiveClickListener.onCallOtherMsgClick();
                dismiss();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prositiveClickListener.onCancelMsgClick();
                dismiss();
            }
        });
    }

    /**
     * Exactly one of these is called per tap; even the cancel button reports through
     * onCancelMsgClick rather than closing silently.
     */
    public interface OnPrositiveClickListener {
        void onSendFourMsgClick();
        void onCallOtherMsgClick();
        void onCancelMsgClick();
    }
}
