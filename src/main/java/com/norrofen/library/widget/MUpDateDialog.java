/*
 * Shows an app-update prompt whose confirm button starts an update without closing the dialog. The
 * confirm button switches to an "updating" label, disables both buttons and calls onClickOK; the
 * caller then reports progress through upDateProfress, which closes the dialog at 100. When isMust
 * is set, the cancel button is hidden and the back key cannot close it. showDialog must run before
 * upDateProfress, because the dialog and progressBar fields are only assigned there. The host
 * activity is dimmed while the dialog is shown and restored on dismissal.
 */
package com.norrofen.library.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrofen.library.R;

public class MUpDateDialog {

    private Activity activity;
    private TextView titleTv;
    private TextView descTv;
    private TextView confirmTv;
    private TextView cancelTv;
    private ProgressBar progressBar;
    private View centerLine;
    /**
     * Stays null until showDialog, which dialogShowStatus and dismissDialog check for.
     */
    private Dialog dialog = null;

    private String title = "版本更新";
    private String msg;
    private String oktext;
    private String canceltext;
    /**
     * Marks the update as mandatory: no cancel button and no back-key cancel.
     */
    private boolean isMust = false;

    public  void onClickOK( ){}
    public  void onClickCancel( ){}

    public MUpDateDialog(Activity _activity, String _title, String _msg, String ok, String cancel,boolean isMust){
        this.activity = _activity;
        this.msg = _msg;
        this.title = _title;
        this.oktext = ok;
        this.canceltext = cancel;
        this.isMust = isMust;
    }
    /**
     * Needs showDialog first. For example, 99 only moves the bar, while exactly 100 also closes
     * the dialog.
     */
    public void upDateProfress(int progress){
        progressBar.setProgress(progress);
        if(progress==100){
            dialog.dismiss();
        }
    }
    /**
     * False before the first showDialog and after dismissal.
     */
    public boolean dialogShowStatus(){
        return dialog!=null && dialog.isShowing();
    }
    /**
     * Only dismisses when a shown dialog exists, so it can be called at any time.
     */
    public  void dismissDialog(){
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
    public  void showDialog(){
        // Each call builds a fresh Dialog and view set, and the fields then refer to the new one.
        dialog  = new Dialog(activity, R.style.XConfirm_Dialog );
        dialog.setContentView(R.layout.xupdate_dialog_layout);
        // The back key cancels only optional updates, and touching outside never closes the
        // dialog.
        dialog.setCancelable(!isMust);
        dialog.setCanceledOnTouchOutside(false);
        titleTv = dialog.findViewById(R.id.title_tv );
        descTv = dialog.findViewById(R.id.desc_tv);
        confirmTv = dialog.findViewById(R.id.confirm_tv );
        cancelTv = dialog.findViewById(R.id.cancel_tv);
        centerLine = dialog.findViewById(R.id.center_line);
        progressBar = dialog.findViewById(R.id.progress);

        descTv.setText(msg);
        confirmTv.setText(oktext);
        titleTv.setText(title);
        cancelTv.setText(canceltext);
        // Hides the divider with the cancel button so confirm fills the row alone.
        if(isMust){
            cancelTv.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
        }
        // Restores the activity window's alpha and dim flag however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha=1f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha=0.6f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the dialog open and shows "updating" in a muted color. Both buttons stop
                // responding, so onClickOK cannot fire twice and the update cannot be cancelled
                // mid-way.
                confirmTv.setText("更新中");
                confirmTv.setTextColor(ContextCompat.getColor(activity, R.color.m_description_text_color));
                confirmTv.setClickable(false);
                cancelTv.setClickable(false);
                onClickOK();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before running the subclass's cancel hook.
                dialog.dismiss();
                onClickCancel();
            }
        });
        dialog.show();
    }
}
