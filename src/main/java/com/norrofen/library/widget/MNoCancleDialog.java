/*
 * Shows a confirm dialog that the back key and outside taps cannot close, so only its buttons end
 * it. The constructor stores the texts. showDialog builds the dialog, fills its views, dims the
 * host activity's window, and wires each button to dismiss and then call onClickOK or
 * onClickCancel, which subclasses override. Dismissal restores the activity window.
 */
package com.norrofen.library.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrofen.library.R;
import com.norrofen.library.util.XString;

public class MNoCancleDialog {

    private Activity activity;
    private TextView titleTv;
    private TextView descTv;
    private TextView confirmTv;
    private TextView cancelTv;
    private View centerLine;

    private String title;
    private String msg;
    private String oktext;
    /**
     * Starts empty and no constructor sets it, so the cancel button and divider stay hidden.
     */
    private String canceltext="";
    /**
     * Empty hook for subclasses; it runs after the dialog is dismissed by the confirm button.
     */
    public void onClickOK( ){}
    public void onClickCancel( ){}

    /**
     * Only stores the values; nothing is built until showDialog runs.
     */
    public MNoCancleDialog(Activity _activity, String _title, String _msg, String ok){
        this.activity = _activity;
        this.msg = _msg;
        this.title = _title;
        this.oktext = ok;
    }
    public  void showDialog(){
        final Dialog dialog  = new Dialog(activity, R.style.XConfirm_Dialog );
        dialog.setContentView(R.layout.xconfirm_dialog_layout);
        // Together with the next line, this leaves the buttons as the only way to close the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        titleTv = dialog.findViewById(R.id.title_tv );
        descTv = dialog.findViewById(R.id.desc_tv);
        confirmTv = dialog.findViewById(R.id.confirm_tv );
        cancelTv = dialog.findViewById(R.id.cancel_tv);
        centerLine = dialog.findViewById(R.id.center_line);
        // When the title is empty its view is removed from layout rather than shown blank.
        if(XString.isEmpty(title)){
            titleTv.setVisibility(View.GONE);
        }else{
            titleTv.setText(title);
        }
        descTv.setText(msg);
        confirmTv.setText(oktext);
        // With no cancel text, the divider is hidden along with the button, so confirm stands
        // alone.
        if( XString.isEmpty(canceltext) ){
            cancelTv.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
        }else{
            cancelTv.setText(canceltext);
        }
        // Undoes the dimming below whenever the dialog closes, so the activity is not left at 0.6
        // alpha.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha=1f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(params);
            }
        });
        // Dims the host activity's window while the dialog is open.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha=0.6f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);

        // Makes the dialog span the screen width, with its height following its content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs.
                dialog.dismiss();
                onClickOK();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClickCancel();
            }
        });
        dialog.show();
    }
}
