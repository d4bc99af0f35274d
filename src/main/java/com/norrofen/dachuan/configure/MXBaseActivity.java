/*
 * Base activity that reacts to a re-login signal. onNeedReLogin posts a message to a Handler
 * created with the activity, on its thread. The handler logs the user out, stops NettyService and
 * the PushManager service, and then offers a dialog to go back to the main screen or log in again.
 * The logout and service stops run before the dialog, so they happen whichever button is chosen.
 */
package com.norrofen.dachuan.configure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.service.NettyService;
import com.norrofen.library.base.mvp.model.ILoginListener;
import com.norrofen.library.base.mvp.view.XBaseActivity;
import com.norrofen.library.widget.MNoCancleDialog;
import com.igexin.sdk.PushManager;

public abstract class MXBaseActivity extends XBaseActivity implements ILoginListener {
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserData.getInstance(MXBaseActivity.this).logOut();

            /**
             * 停止推送服务
             */
            stopService(new Intent(MXBaseActivity.this, NettyService.class));
            PushManager.getInstance().stopService(MXBaseActivity.this);
            // Only the dialog is inside the try. If building or showing it throws, the stack trace
            // is printed and the logout and service stops above have already run.
            try {
                MNoCancleDialog dialog = new MNoCancleDialog(
                        MXBaseActivity.this,
                        getString(R.string.prompt_text),
                        getString(R.string.need_re_login_msg_text),
                        getString(R.string.re_login_text)) {
                    @Override
                    public void onClickCancel() {
                        super.onClickCancel();
                        UserData.onReMain(MXBaseActivity.this);
                    }

                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        UserData.onReLogin(MXBaseActivity.this);
                    }
                };
                dialog.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onNeedReLogin() {
        // handleMessage never reads msg.what, so 291 only marks the message; any value would
        // trigger the same logout.
        handler.sendEmptyMessage(291);
    }
}
