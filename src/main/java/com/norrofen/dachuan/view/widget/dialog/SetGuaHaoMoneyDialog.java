/*
 * Edits a single fee amount, prefilled from the constructor argument when that argument is
 * non-empty. Confirm passes the raw field text to the listener and dismisses, but only when the
 * field is non-empty. When the field is empty, nothing happens and the dialog stays open. Cancel
 * just dismisses, with no callback.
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
 * 挂号费用金额
 */
public class SetGuaHaoMoneyDialog extends Dialog {
    private OnPrositiveClickListener prositiveClickListener;
    private Context                    mContext;
    private String                     money;

    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public SetGuaHaoMoneyDialog(@NonNull Context context, String money) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
        this.money = money;
    }

    private EditText nameEdit;
    private TextView closeIcon;
    private TextView confirmTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_guahao_money_layout);
        initView();
        initEvent();
    }

    private void initView() {
        nameEdit = (EditText) findViewById(R.id.name_edit);
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        // Skipped for an empty money value, which leaves the field as the layout defines it.
        if (!XString.isEmpty(money)) {
            nameEdit.setText(money);
        }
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
                // Only emptiness is checked here; no trimming or number parsing happens before the
                // text reaches the listener.
                if (!XString.isEmpty(nameEdit.getText().toString())) {
                    prositiveClickListener.onConfirmClick(nameEdit.getText().toString());
                    dismiss();
                }
            }
        });
    }

    /**
     * Returns the field named nameEdit, which is null before onCreate.
     */
    public EditText getMoneyEdit() {
        return nameEdit;
    }

    public interface OnPrositiveClickListener {
        void onConfirmClick(String name);
    }
}
