/*
 * Shows a two-button confirm dialog whose texts come from the constructor. The title defaults to
 * empty, and the buttons default to OK ("确定") and Cancel ("取消"). showDialog builds the dialog,
 * dims the host window, and wires each button to dismiss and then call the overridable onClickOK
 * or onClickCancel. Cancelability is left at the Dialog defaults. If the back key closes it,
 * neither hook runs, but the dismiss listener still restores the window.
 */
package com.norrofen.library.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrofen.library.R;
import com.norrofen.library.util.XString;

public abstract class XConfirm {

    /**
     * Typed as Context, but showDialog casts it to Activity, so passing any other Context throws
     * ClassCastException.
     */
    private Context activity;
    private TextView titleTv;
    private TextView descTv;
    private TextView confirmTv;
    private TextView cancelTv;
    private View centerLine;

    /**
     * The empty default hides the title view unless a constructor supplies one.
     */
    private String title="" ;
    private String msg;
    private String oktext="确定";
    private String canceltext="取消";

    /**
     * Keeps the default empty title and the OK and Cancel texts.
     */
    public XConfirm(Context _activity,String _msg){
        this.activity = _activity;
        this.msg = _msg;
    }
    public XConfirm(Context _activity, String _title, String _msg){
        this.activity = _activity;
        this.msg = _msg;
        this.title = _title;
    }
    /**
     * Sets custom button texts and leaves the title empty. A cancel text that XString.isEmpty
     * reports empty hides the cancel button.
     */
    public XConfirm(Context _activity, String _msg,String ok, String cancel ){
        this.activity = _activity;
        this.msg = _msg;
        this.oktext = ok;
        this.canceltext = cancel;
    }
    public XConfirm(Context _activity, String _title, String _msg,String ok, String cancel ){
        this.activity = _activity;
        this.msg = _msg;
        this.title = _title;
        this.oktext = ok;
        this.canceltext = cancel;
    }

    /**
     * Both hooks are empty; subclasses override the ones they need.
     */
    public void onClickOK( ){}
    public void onClickCancel( ){}

    public  void showDialog(){
        final Dialog dialog  = new Dialog(activity,R.style.XConfirm_Dialog );
        dialog.setContentView(R.layout.xconfirm_dialog_layout);
        titleTv = dialog.findViewById(R.id.title_tv );
        descTv = dialog.findViewById(R.id.desc_tv);
        confirmTv = dialog.findViewById(R.id.confirm_tv );
        cancelTv = dialog.findViewById(R.id.cancel_tv);
        centerLine = dialog.findViewById(R.id.center_line);

        // An empty title removes its view from layout rather than leaving a blank line.
        if(XString.isEmpty(title)){
            titleTv.setVisibility(View.GONE);
        }else{
            titleTv.setText(title);
        }
        descTv.setText(msg);
        confirmTv.setText(oktext);
        // Without cancel text, the divider goes too, leaving only the confirm button.
        if( XString.isEmpty(canceltext) ){
            cancelTv.setVisibility(View.GONE);
            centerLine.setVisibility(View.GONE);
        }else{
            cancelTv.setText(canceltext);
        }
        // Restores full alpha and clears the dim flag when the dialog closes, whether by a button
        // or by a cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = ((Activity)activity).getWindow().getAttributes();
                params.alpha=1f;
                ((Activity)activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ((Activity)activity).getWindow().setAttributes(params);
            }
        });
        // Dims the host activity while the dialog is up.
        WindowManager.LayoutParams params = ((Activity)activity).getWindow().getAttributes();
        params.alpha=0.6f;
        ((Activity)activity).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)activity).getWindow().setAttributes(params);

        // The dialog spans the full width, and its height follows the content.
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
