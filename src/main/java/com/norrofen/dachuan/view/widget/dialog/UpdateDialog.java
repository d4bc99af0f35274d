/*
 * Shows an update prompt with a message and a progress bar. Confirm notifies a listener but leaves
 * the dialog open, and upDateProfress later moves the bar and closes the dialog once it reaches
 * 100. The layout is inflated by hand and passed through AutoUtils.auto before setContentView so
 * its sizes are scaled. With isMust set, the back key cannot cancel the dialog. Touching outside
 * never dismisses it, while the cancel view always does.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.zhy.autolayout.utils.AutoUtils;

public class UpdateDialog extends Dialog {
    private TextView titleTv;
    private TextView descTv;
    private TextView confirmTv;
    private TextView cancelTv;
    /**
     * Typed as CreamInfoDialog's listener interface, whose no-argument onConfirmClick runs on
     * confirm.
     */
    private CreamInfoDialog.OnPrositiveClickListener prositiveClickListener;
    private String msg;
    private Context mContext;


    public void setOnPrositiveClickListener(CreamInfoDialog.OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    private ProgressBar progressBar;
    /**
     * Copied from the constructor's isMast argument. When true, the back key cannot cancel the
     * dialog.
     */
    private boolean isMust = false;

    public UpdateDialog(@NonNull Context context, String msg, boolean isMast) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
        this.msg = msg;
        this.isMust = isMast;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, then scaled by AutoUtils and set as the content, so
        // findViewById in initView searches this view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.xupdate_dialog_layout, null, false);
        AutoUtils.auto(view);
        setContentView(view);
        initView();
        initEvent();
    }

    private void initView() {

        titleTv = (TextView) findViewById(R.id.title_tv);
        descTv = (TextView) findViewById(R.id.desc_tv);

        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        descTv.setText(msg);

        confirmTv.setText("马上更新");
        titleTv.setText("版本更新");
        cancelTv.setText("取消");
        // A forced update cannot be cancelled with back. Outside touches are ignored in both
        // modes, but cancelTv still calls dismiss.
        setCancelable(!isMust);
        setCanceledOnTouchOutside(false);


    }

    private void initEvent() {
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so the progress bar stays visible for later
                // upDateProfress calls.
                if (prositiveClickListener != null)
                    prositiveClickListener.onConfirmClick();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public interface OnPrositiveClickListener {
        void onConfirmClick();
    }

    /**
     * Must be called after onCreate, because progressBar is null before then. The dialog closes
     * only at exactly 100: 99 leaves it open and 100 dismisses it.
     */
    public void upDateProfress(int profress) {
        progressBar.setProgress(profress);
        if (profress == 100) {
            this.dismiss();
        }
    }

}
