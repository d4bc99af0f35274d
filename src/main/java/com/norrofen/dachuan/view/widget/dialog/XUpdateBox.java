/*
 * Builds and shows a new SweetAlertDialog on each showDialog call, using the title, message and
 * button texts stored at construction. In forced mode the dialog has no cancel button and ignores
 * back and outside touches, so only confirm closes it. Confirm dismisses the dialog and then calls
 * onClickOK.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class XUpdateBox {
    private String title = "";
    private String msg;
    private Activity activity;
    private String btnText = "";
    private String cancelText = "";

    /**
     * When true, the dialog shows no cancel button and cannot be cancelled by back or an outside
     * touch.
     */
    private Boolean isForce = true;

    public XUpdateBox(Activity _activity, String _title, String _msg,Boolean _isforce,String buttonText,String _cancelText) {
        activity = _activity;
        msg = _msg;
        title = _title;
        cancelText = _cancelText;
        isForce = _isforce;
        btnText = buttonText;
    }

    /**
     * Empty hook that runs after the confirm button dismisses the dialog. Subclasses can override
     * it to act on confirm.
     */
    public void onClickOK() {

    }

    public void showDialog() {
        // A new dialog is created on each call, so no earlier instance is reused.
        final SweetAlertDialog sd = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
        sd.setTitleText(title);
        sd.setCancelable(!isForce);
        sd.setCanceledOnTouchOutside(!isForce);

        if (!isForce)
        {
            sd.showCancelButton(true);
            sd.setCancelText(cancelText);
        }
        else
        {
            sd.showCancelButton(false);
        }

        sd.setContentText(msg);
        sd.setConfirmText(btnText);
        sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sd.dismiss();
                onClickOK();
            }
        });

        sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Closes the dialog without calling onClickOK.
                sd.dismiss();
            }
        });

        sd.show();
    }

}
