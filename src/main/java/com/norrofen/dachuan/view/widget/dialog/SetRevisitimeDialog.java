/*
 * Shows a dialog that asks for a positive whole number of days and passes the entry to a listener
 * only once it is valid. onCreate sets the layout first, then initView looks up the views and
 * initEvent wires their clicks, so every view exists before a handler touches it. On confirm the
 * trimmed text must be non-empty, parse as an int and be above zero. Each failed check shows a
 * long toast and leaves the dialog open, and only valid input reaches the listener, after which
 * the dialog closes.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrofen.dachuan.R;
import com.norrofen.library.util.XString;

public class SetRevisitimeDialog extends Dialog {
    private TextView closeIcon;
    private EditText nameEdit;
    private TextView confirmTv;
    /**
     * Set through setOnPrositiveClickListener and called with the entered text once all checks
     * pass.
     */
    private OnPrositiveClickListener prositiveClickListener;

    public void setOnPrositiveClickListener(SetRevisitimeDialog.OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }

    /**
     * Kept so the click handlers can show toasts.
     */
    private Context mContext;

    public SetRevisitimeDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_revisit_time_layout);
        initView();
        initEvent();
    }

    private void initView() {
        nameEdit = (EditText) findViewById(R.id.name_edit);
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
                // The checks run in order: empty after trim, not an int, then not above zero. " 7
                // " passes all three, "abc" fails the second and "0" or "-3" fails the third. The
                // first two failures show the same message.
                if (XString.isEmpty(nameEdit.getText().toString().trim())){
                    Toast.makeText(mContext, "请输入随访复诊天数", Toast.LENGTH_LONG).show();
                }else if (!isInteger(nameEdit.getText().toString().trim())){
                    Toast.makeText(mContext, "请输入随访复诊天数", Toast.LENGTH_LONG).show();
                }else if (Integer.parseInt(nameEdit.getText().toString().trim())<=0){
                    Toast.makeText(mContext, "随访复诊天数不能为0", Toast.LENGTH_LONG).show();
                } else {
                    // Reads the text again without trimming, so " 7 " reaches the listener with
                    // its spaces.
                    prositiveClickListener.onConfirmClick(nameEdit.getText().toString());
                    dismiss();
                }
            }
        });

    }

    /**
     * Lets callers reach the input field, for example to prefill it. It is null until onCreate has
     * run.
     */
    public EditText getNameEdit(){
        return  nameEdit;
    }

    public interface OnPrositiveClickListener {
        void onConfirmClick(String name);
    }

    /**
     * Relies on Integer.parseInt, so a leading sign is accepted and a value past int range such as
     * "99999999999" returns false.
     */
    static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }



}
