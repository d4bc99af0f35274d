/*
 * Routes an expired session to one shared handler. onNeedReLogin hands the presenter's activity to
 * showReLogin, which posts to the main looper. There it clears the login in UserData, stops
 * NettyService and the push service, and then shows a dialog whose cancel and OK buttons call
 * UserData.onReMain and UserData.onReLogin.
 */
package com.norrofen.dachuan.configure;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.service.NettyService;
import com.norrofen.library.base.mvp.model.ILoginListener;
import com.norrofen.library.base.mvp.presenter.BasePresenter;
import com.norrofen.library.widget.MNoCancleDialog;
import com.igexin.sdk.PushManager;

/**
 * App presenter base: its DAOs report an expired session (100003) here, and the user is logged
 * out and asked to log in again, as MXBaseActivity does.
 */
public abstract class MBasePresenter<T> extends BasePresenter<T> implements ILoginListener {

    public MBasePresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onNeedReLogin() {
        showReLogin(mActivity);
    }

    /**
     * 退出登录并提示重新登录（DAO 在子线程回调，这里切回主线程）
     */
    static void showReLogin(final Activity activity) {
        // Without an activity there is no context for the logout, the service stops or the dialog,
        // so the call does nothing.
        if (activity == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The logout and service stops run before and outside the try, so the session is
                // closed whichever button is chosen, even if the dialog fails.
                UserData.getInstance(activity).logOut();
                activity.stopService(new Intent(activity, NettyService.class));
                PushManager.getInstance().stopService(activity);
                try {
                    MNoCancleDialog dialog = new MNoCancleDialog(
                            activity,
                            activity.getString(R.string.prompt_text),
                            activity.getString(R.string.need_re_login_msg_text),
                            activity.getString(R.string.re_login_text)) {
                        @Override
                        public void onClickCancel() {
                            super.onClickCancel();
                            UserData.onReMain(activity);
                        }

                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                            UserData.onReLogin(activity);
                        }
                    };
                    dialog.showDialog();
                } catch (Exception e) {
                    // An exception from building or showing the dialog is only printed, which
                    // leaves the user logged out without a prompt.
                    e.printStackTrace();
                }
            }
        });
    }
}
