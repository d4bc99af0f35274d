/*
 * Shows a caller-supplied text in a scrolling view, with close and confirm views. onCreate
 * inflates the layout and fills in the text, then attaches the handlers. Close only dismisses,
 * while confirm calls the listener and then dismisses.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;

/**
 * 禁忌
 */
public class MedicineTabooDialog extends Dialog {

    //接口回调返回值
    public interface OnPrositiveClickListener {
        void onConfirmClick();
    }

    private OnPrositiveClickListener prositiveClickListener;


    private Context mContext;
    /**
     * Set only in the constructor and shown once, in initView.
     */
    private String descStr;

    private TextView descTv,closeIcon,confirmTv;


    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public MedicineTabooDialog(@NonNull Context context,String descStr) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
        this.descStr = descStr;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_taboo_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        descTv = (TextView)findViewById(R.id.desc_tv);
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        // Lets the text scroll when it is longer than the view's limited height.
        descTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        descTv.setText(descStr);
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

                // There is no null check here, so the listener must be set before the dialog can
                // be confirmed.
                prositiveClickListener.onConfirmClick();
                dismiss();
            }
        });

    }
}
