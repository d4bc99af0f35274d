/*
 * Backs the password screen with two requests, one sending a verification code and one resetting
 * the password. Each runs through an anonymous XTaskHelper that stores the UserDao result in its
 * own field during doThread and reads it back in onSuccess. Both report to the IFindView by the
 * same rule: an HTTP failure shows getHttpMsg, a server-side refusal shows getMsg, and only a full
 * success calls getCodeSuccess or resetPwdSuccess.
 */
package com.norrofen.dachuan.view.presenter.user;

import android.app.Activity;

import com.norrofen.dachuan.configure.MBasePresenter;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.view.api.user.IFindView;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;

public class ModifyPwdPresenter extends MBasePresenter<IFindView> {

    private Model getCodeModel;//验证码model
    private UserDao userDao;
    /**
     * Kept separate from getCodeModel, so a code request still in progress cannot overwrite the
     * reset result that onSuccess checks.
     */
    private Model resetModel;



    public ModifyPwdPresenter(Activity activity) {
        super(activity);
        userDao = new UserDao(activity, this);
    }

    /**
     * 获取验证码
     */
    public void getVcode(final String phone) {
        mView.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.closeLoading();
                if (getCodeModel.getHttpSuccess()) {
                    if (getCodeModel.getSuccess()) {
                        mView.getCodeSuccess(phone);
                    } else {
                        mView.showError(getCodeModel.getMsg());
                    }
                } else {
                    mView.showError(getCodeModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                getCodeModel = userDao.getVcode(phone);
            }
        };
    }


    /**
     * All four arguments go unchanged to userDao.modifyPwd. The view learns only success or an
     * error message, never the values used.
     */
    public void resetPwd(final String phone, final String oldPass, final String newPass, final String code) {
        mView.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.closeLoading();
                if (resetModel.getHttpSuccess()) {
                    if (resetModel.getSuccess()) {
                        mView.resetPwdSuccess();
                    } else {
                        mView.showError(resetModel.getMsg());
                    }
                } else {
                    mView.showError(resetModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                resetModel = userDao.modifyPwd(phone, oldPass, newPass, code);
            }
        };
    }

}
