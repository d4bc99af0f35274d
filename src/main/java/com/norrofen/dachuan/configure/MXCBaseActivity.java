/*
 * Mirrors the re-login handling of MXBaseActivity but builds on XCBaseActivity. onNeedReLogin
 * posts to a Handler made with the activity, which clears UserData, stops NettyService and the
 * PushManager service, then shows a dialog whose cancel calls UserData.onReMain and whose OK calls
 * UserData.onReLogin.
 */
package com.norrofen.dachuan.configure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.service.NettyService;
import com.norrofen.library.base.mvp.model.ILoginListener;
import com.norrofen.library.base.mvp.view.XCBaseActivity;
import com.norrofen.library.widget.MNoCancleDialog;
import com.igexin.sdk.PushManager;

public abstract class MXCBaseActivity extends XCBaseActivity implements ILoginListener {
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserData.getInstance(MXCBaseActivity.this).logOut();

            stopService(new Intent(MXCBaseActivity.this, NettyService.class));
            PushManager.getInstance().stopService(MXCBaseActivity.this);

            // If creating or showing the dialog throws, only the stack trace is printed. The user
            // is already logged out and the services are already stopped.
            try {
                MNoCancleDialog dialog = new MNoCancleDialog(
                        MXCBaseActivity.this,
                        getString(R.string.prompt_text),
                        getString(R.string.need_re_login_msg_text),
                        getString(R.string.re_login_text)) {
                    @Override
                    public void onClickCancel() {
                        super.onClickCancel();
                        UserData.onReMain(MXCBaseActivity.this);
                    }

                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        UserData.onReLogin(MXCBaseActivity.this);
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
        // The handler ignores the message code, so 291 has no effect beyond queueing the logout.
        handler.sendEmptyMessage(291);
    }
}
