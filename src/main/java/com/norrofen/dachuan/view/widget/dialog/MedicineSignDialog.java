/*
 * Collects a hand-drawn signature and writes it to the shared path
 * MedicineSuggestActivityBack.signaturePath. onCreate inflates the layout, finds the signature
 * view and the two buttons, then wires them. The cancel view wipes the drawing but keeps the
 * dialog open. Confirm either reports that nothing was drawn, or saves the drawing, reports
 * success and dismisses.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.extract.MedicineSuggestActivityBack;
import com.norrofen.dachuan.view.widget.GestureSignatureView;

import java.io.IOException;

/**
 * 电子签名
 */
public class MedicineSignDialog extends Dialog {


    //接口回调返回值
    public interface OnPrositiveClickListener {
        void onConfirmClick();
        void onConfirmNoSign();
    }

    private OnPrositiveClickListener prositiveClickListener;


    private Context mContext;


    /**
     * Its getTouched result decides which branch the confirm handler takes.
     */
    private GestureSignatureView signatureView;
    private TextView closeIcon,confirmTv;

    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }

    public MedicineSignDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_sign_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        signatureView = (GestureSignatureView) findViewById(R.id.sign_view);
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
    }


    private void initEvent() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only clears the drawing and does not dismiss, so the user can sign again in
                // the same dialog.
                signatureView.clear();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When getTouched returns false, nothing is saved and the dialog stays open,
                // leaving the listener to react.
                if(!signatureView.getTouched()){
                    prositiveClickListener.onConfirmNoSign();
                }else {
                    try {
                        // save runs before onConfirmClick, so the file at the shared path is
                        // written by the time the listener is told.
                        signatureView.save(MedicineSuggestActivityBack.signaturePath);
                        prositiveClickListener.onConfirmClick();
                        dismiss();
                    } catch (IOException e) {
                        // If saving fails, onConfirmClick is skipped and the dialog stays open so
                        // the user can try again.
                        e.printStackTrace();
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }
}
