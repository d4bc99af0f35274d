/*
 * Dialog with the shared Attestation_Dialog style that sets no content view and wires no buttons.
 * It also declares an OnPrositiveClickListener callback type.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.norrofen.dachuan.R;

/**
 * 膏方说明弹窗。目前只有它的确认回调接口被使用（UpdateDialog 的确认按钮）
 */
public class CreamInfoDialog extends Dialog {

    public CreamInfoDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
    }

    //接口回调返回值
    public interface OnPrositiveClickListener {
        /**
         * Single-method callback. Nothing in this class invokes it.
         */
        void onConfirmClick();
    }
}
