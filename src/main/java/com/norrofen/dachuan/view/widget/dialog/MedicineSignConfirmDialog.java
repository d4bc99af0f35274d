/*
 * Shows a scrolling text and a signature image loaded from a path, and offers confirm, sign-again
 * and close actions. onCreate inflates the layout, fills the text and starts the image load in
 * initView, then attaches the handlers in initEvent. Confirm and sign-again each report to the
 * listener and then dismiss; close only dismisses.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;

/**
 * 电子签名确认弹窗
 */
public class MedicineSignConfirmDialog extends Dialog {

    //接口回调返回值
    public interface OnPrositiveClickListener {
        void onConfirmClick();
        void onSignAgainClick();
    }

    private OnPrositiveClickListener prositiveClickListener;


    private Context mContext;
    /**
     * desc fills the scrolling text view, and path is handed to Glide as the image source.
     */
    private String desc,path;

    private TextView descTv;
    private TextView closeIcon;
    private TextView confirmTv;
    private ImageView signIcon;
    private TextView signAgainTv;



    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }

    public MedicineSignConfirmDialog(@NonNull Context context, String desc, String path) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
        this.desc = desc;
        this.path = path;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_sign_confirm_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        descTv = (TextView) findViewById(R.id.desc_tv);

        signIcon = (ImageView)findViewById(R.id.sign_icon);

        signAgainTv = (TextView)findViewById(R.id.sign_again_tv);

        // ScrollingMovementMethod lets the text scroll when it is taller than the view, as long as
        // the layout limits the view's height.
        descTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        descTv.setText(desc);
        // Glide loads the image asynchronously, showing the placeholder in signIcon until the
        // loaded image replaces it.
        Glide.with(mContext).load(path).apply(new RequestOptions().placeholder(R.mipmap.doctor_default)).into(signIcon);
    }


    private void initEvent() {

        signAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be set before the dialog
                // is shown.
                prositiveClickListener.onSignAgainClick();
                dismiss();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prositiveClickListener.onConfirmClick();
                dismiss();
            }
        });

    }
}
