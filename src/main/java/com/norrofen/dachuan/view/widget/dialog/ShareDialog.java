/*
 * Shows a dialog of share targets. Tapping a target sends its fixed code, 1 to 5 as listed on
 * OnItemClickListener, to the listener and then closes the dialog. The cancel view only closes it.
 * The handlers call the listener without a null check, so setOnItemClickListener has to be called
 * before any target is tapped.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norrofen.dachuan.R;

/**
 * 分享功能
 */
public class ShareDialog extends Dialog {

    /**
     * Receives the target code. The click handlers use it directly, so it must be set before the
     * first tap on a target.
     */
    private OnItemClickListener mListener;

    public ShareDialog(Context context) {
        super(context, R.style.Attestation_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog_layout);
        // Runs after setContentView because every handler is attached to a view found in the
        // inflated layout.
        initEvent();
    }

    private void initEvent() {
        // 微信好友
        findViewById(R.id.weixin_haoyou_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                mListener.onItemClick(1);
                dismiss();
            }
        });
        // 朋友圈
        findViewById(R.id.pengyouquan_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(2);
                dismiss();
            }
        });
        // QQ好友
        findViewById(R.id.qq_haoyou_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(3);
                dismiss();
            }
        });
        // QQ空间
        findViewById(R.id.qq_zome_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(4);
                dismiss();
            }
        });
        // 新浪微博
        findViewById(R.id.sina_weibo_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(5);
                dismiss();
            }
        });
        // 取消
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Can be called before or after the dialog is shown, as long as it comes before the first
     * target tap.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * @param type {1:微信好友,2:微信朋友圈,3:QQ好友,4:QQ空间,5:新浪微博}
         */
        void onItemClick(int type);
    }
}
