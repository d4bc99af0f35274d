/*
 * Edits a fee amount under a caller-supplied title; both values are given at construction and
 * written into the views in onCreate. Confirm forwards the text only when it passes the emptiness
 * check and SetRevisitimeDialog.isInteger, then dismisses. Cancel dismisses and then always
 * reports onCancelClick. Both buttons call the listener without a null check, so the listener must
 * be set before the dialog is used.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.library.util.XString;

/**
 * 网络问诊费用
 */
public class SetOnlineInquiryDialog extends Dialog {
    private OnPrositiveClickListener prositiveClickListener;
    private Context                    mContext;
    private String                     mTitle;
    private String                     defaultMoney;

    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public SetOnlineInquiryDialog(@NonNull Context context, String title,String defaultMoney) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
        mTitle = title;
        this.defaultMoney = defaultMoney;
    }

    private EditText nameEdit;
    private TextView closeIcon;
    private TextView confirmTv;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_inquiry_money_layout);
        initView();
        initEvent();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        titleTv.setText(mTitle);
        // Written without an emptiness check, unlike the prefill in SetGuaHaoMoneyDialog.
        nameEdit.setText(defaultMoney);
    }

    private void initEvent() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order differs from confirm: here the dialog is dismissed first, and the
                // listener is told afterwards.
                dismiss();
                prositiveClickListener.onCancelClick();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input, or input that does not fit an int, does nothing: no callback, and
                // the dialog stays open. Otherwise the raw, untrimmed text is passed and the dialog
                // closes.
                if (!XString.isEmpty(nameEdit.getText().toString()) && SetRevisitimeDialog.isInteger(nameEdit.getText().toString())) {
                    prositiveClickListener.onConfirmClick(nameEdit.getText().toString());
                    dismiss();
                }
            }
        });
    }

    /**
     * Gives callers access to the fee field; returns null until onCreate has run.
     */
    public EditText getMoneyEdit() {
        return nameEdit;
    }

    /**
     * onCancelClick fires only from the cancel control, after the dialog has been dismissed.
     */
    public interface OnPrositiveClickListener {
        void onConfirmClick(String name);
        void onCancelClick();
    }
}
