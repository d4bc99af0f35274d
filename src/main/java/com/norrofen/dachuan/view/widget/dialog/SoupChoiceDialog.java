/*
 * Offers two choices in a dialog. Picking one reports 1 or 2 to an optional listener and closes
 * the dialog, while the cancel view closes it without a report. onCreate sets the layout first,
 * then initView finds the views and bolds the title, then initEvent attaches the click handlers.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;

public class SoupChoiceDialog extends Dialog {
    private TextView closeIcon;
    private TextView titleTv;
    private LinearLayout zuoLiLayout;
    private LinearLayout huaDongLayout;

    /**
     * Optional. Both choice handlers check it for null, so with no listener a choice simply closes
     * the dialog.
     */
    private OnPrositiveClickListener prositiveClickListener;

    public void setOnPrositiveClickListener(SoupChoiceDialog.OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public SoupChoiceDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soup_choice_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        // Fake bold makes the Paint draw the current font thicker instead of switching to a bold
        // typeface.
        titleTv.getPaint().setFakeBoldText(true);
        zuoLiLayout = (LinearLayout) findViewById(R.id.choice_soup_zuoli);
        huaDongLayout = (LinearLayout) findViewById(R.id.choice_soup_huadong);
    }

    private void initEvent() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        zuoLiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prositiveClickListener != null){
                    // The first layout reports 1 and the second reports 2.
                    prositiveClickListener.onConfirmClick(1);
                }
                // Dismiss runs whether or not a listener is set.
                dismiss();
            }
        });

        huaDongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prositiveClickListener != null){
                    prositiveClickListener.onConfirmClick(2);
                }
                dismiss();
            }
        });

    }


    public interface OnPrositiveClickListener {
        void onConfirmClick(int type);
    }
}
