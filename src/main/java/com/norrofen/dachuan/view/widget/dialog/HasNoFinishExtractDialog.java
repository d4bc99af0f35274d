/*
 * Shows a two-button prompt whose message text the caller supplies, and reports the pressed button
 * through two optional callbacks. The text is kept from construction until onCreate inflates the
 * layout, looks up the views and binds the handlers. Both buttons notify their listener, if one is
 * set, and then close the dialog.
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
 * 是否继续弹窗
 */
public class HasNoFinishExtractDialog extends Dialog {
    //接口回调返回值
    public interface OnPrositiveClickListener {
        /**
         * Called when the confirm view is tapped, before the dialog dismisses itself.
         */
        void onConfirmClick();
    }

    //接口回调返回值
    public interface OnCancelClickListener {
        void onCancelClick();
    }

    private OnPrositiveClickListener prositiveClickListener;
    private OnCancelClickListener cancelClickListener;
    /**
     * Set only through the constructor and copied into desc_tv once, in initView.
     */
    private String desc;


    private Context mContext;

    private TextView msg;
    private TextView closeIcon;
    private TextView confirmTv;


    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }

    public void setCancelClickListener(OnCancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public HasNoFinishExtractDialog(@NonNull Context context,String desc) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
        this.desc = desc;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.has_no_finish_extract_dialog_layout);
        // initView has to run before initEvent, because the handlers are attached to the views it
        // looks up.
        initView();
        initEvent();
    }

    private void initView() {
        msg = (TextView)findViewById(R.id.desc_tv);
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        msg.setText(desc);
    }


    private void initEvent() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners are optional: with none set, either button only dismisses the
                // dialog.
                if(cancelClickListener!=null){
                    cancelClickListener.onCancelClick();
                }
                dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(prositiveClickListener!=null){
                    prositiveClickListener.onConfirmClick();
                }

                dismiss();
            }
        });
    }
}
