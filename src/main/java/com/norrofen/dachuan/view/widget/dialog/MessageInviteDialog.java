/*
 * Asks for a phone number in a dialog and passes the typed text to a listener on confirm. Views
 * are looked up in onCreate, so getPhoneEdit returns null until the dialog has been created. The
 * close icon only dismisses. The confirm text sends the raw field contents, untrimmed, and then
 * dismisses.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrofen.dachuan.R;

/**
 * 输入手机号发送邀请的弹窗
 */
public class MessageInviteDialog extends Dialog {
    private OnPrositiveClickListener prositiveClickListener;
    private Context                    mContext;

    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public MessageInviteDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
    }

    private EditText phoneEdit;
    private ImageView closeIcon;
    private TextView confirmTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_message_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        closeIcon = (ImageView) findViewById(R.id.close_icon);
        confirmTv = (TextView) findViewById(R.id.invite_text);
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
                // Expects a listener set through setOnPrositiveClickListener; an empty field is
                // still passed on as an empty string.
                prositiveClickListener.onConfirmClick(phoneEdit.getText().toString());
                dismiss();
            }
        });
    }

    /**
     * Lets callers read or preset the phone field once onCreate has run.
     */
    public EditText getPhoneEdit() {
        return phoneEdit;
    }

    public interface OnPrositiveClickListener {
        void onConfirmClick(String phone);
    }
}
