/*
 * Collects a name and hands it to a listener. The layout is inflated by hand so that
 * AutoUtils.autoSize can scale it before it becomes the content view. Confirm rejects blank input
 * with a toast. Otherwise it hides the keyboard and passes the text on, but it leaves the dialog
 * open, so the caller must dismiss it. Cancel hides the keyboard and dismisses.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.library.util.XString;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 设置常用方名称的弹窗
 */
public class SetCommonNameDialog extends Dialog {
    private OnPrositiveClickListener prositiveClickListener;
    private Context                    mContext;

    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public SetCommonNameDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
    }

    private EditText   nameEdit;
    private TextView   closeIcon;
    private TextView confirmTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent and scaling the view first is why setContentView receives a
        // View here rather than a layout id.
        View view = LayoutInflater.from(mContext).inflate(R.layout.set_common_dialog_layout, null, false);
        AutoUtils.autoSize(view);
        setContentView(view);
        initView();
        initEvent();
    }

    private void initView() {
        nameEdit = (EditText) findViewById(R.id.name_edit);
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
    }

    private void initEvent() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeyBoard(mContext, nameEdit);
                dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim is used only for the check: "  " is rejected, but " A " is passed on
                // with its spaces.
                if (XString.isEmpty(nameEdit.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入常用方名称", Toast.LENGTH_LONG).show();
                } else {
                    KeyBoardUtils.hideKeyBoard(mContext, nameEdit);
                    // Expects a listener to be set; unlike the cancel path, no dismiss follows
                    // this call.
                    prositiveClickListener.onConfirmClick(nameEdit.getText().toString());
                }
            }
        });
    }

    /**
     * Returns null until onCreate has run.
     */
    public EditText getNameEdit() {
        return nameEdit;
    }

    public interface OnPrositiveClickListener {
        void onConfirmClick(String name);
    }
}
