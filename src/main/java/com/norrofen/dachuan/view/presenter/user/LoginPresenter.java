/*
 * Drives the login screen. Each public method hands one UserDao or InquiryDao call to an anonymous
 * XTaskHelper: its doThread override stores the DAO result in a field, and its onSuccess override
 * reads that field and reports to the ILoginView. Methods that show a spinner call showLoading
 * first and close it in onSuccess, then branch the same way. A failed HTTP exchange shows
 * getHttpMsg, a server that answers but refuses shows getMsg, and only both flags true reaches the
 * success callback. Password login and code login share the model field. The methods in the
 * data-loading section only trigger DAO work and report nothing back to the view.
 */
package com.norrofen.dachuan.view.presenter.user;

import android.app.Activity;

import com.norrofen.dachuan.configure.MBasePresenter;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.InitConnectEntity;
import com.norrofen.dachuan.entity.doctor.InitEntity;
import com.norrofen.dachuan.view.api.user.ILoginView;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;

import java.util.List;

public class LoginPresenter extends MBasePresenter<ILoginView> {
    /**
     * Written by both doLoginAction and doLoginActionByCode, so onSuccess reads whichever result
     * the most recent doThread stored.
     */
    private Model model;//登录model
    private Model getCodeModel;//获取验证码 model
    private UserDao userDao;//userDao
    private Model<InitEntity> initModel;//初始化model
    private Model<InitConnectEntity> connectModel;//初始化model
    /**
     * Filled by getAccount's doThread and passed to onAccounts. It stays null until the first
     * getAccount stores a value.
     */
    private List<String> accounts;
    private InquiryDao inquiryDao;
    private Model<Boolean> weChatLoginModel;

    public LoginPresenter(Activity activity) {
        super(activity);
        userDao = new UserDao(activity, this);
        inquiryDao = new InquiryDao(activity, this);
    }

    /**
     * 登录
     *
     * @param userName 用户名
     * @param passWord 密码
     */
    public void doLoginAction(final String userName, final String passWord) {
        // The spinner opened here is closed only inside onSuccess, so the view keeps loading until
        // that override runs.
        mView.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.closeLoading();
                // Example: if HTTP succeeds but getSuccess is false, the server's getMsg text is
                // shown. If HTTP fails, getSuccess is never checked and getHttpMsg is shown
                // instead.
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        mView.onLoginSuccess(userName);
                    } else {
                        mView.showError(model.getMsg());
                    }
                } else {
                    mView.showError(model.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The result is kept in the field rather than returned, because onSuccess takes no
                // arguments and reads it from there.
                model = userDao.doLoginByPass(userName, passWord);
            }
        };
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
     * 登录
     *
     * @param userName 用户名
     * @param passWord 验证码
     */
    public void doLoginActionByCode(final String userName, final String passWord) {
        // Follows the same flow and uses the same model field as doLoginAction, but calls
        // doLoginByCode. Here passWord carries the verification code.
        mView.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.closeLoading();
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        mView.onLoginSuccess(userName);
                    } else {
                        mView.showError(model.getMsg());
                    }
                } else {
                    mView.showError(model.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                model = userDao.doLoginByCode(userName, passWord);
            }
        };
    }

    /**
     * 初始化医生信息
     */
    public void initDoctor() {
        mView.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.closeLoading();
                if (initModel.getHttpSuccess()) {
                    if (initModel.getSuccess()) {
                        // A successful reply with a null bean closes the spinner but neither calls
                        // initDoctorSuccess nor shows an error.
                        if (initModel.getBean() != null) {
                            mView.initDoctorSuccess(initModel.getBean());
                        }
                    } else {
                        mView.showError(initModel.getMsg());
                    }
                } else {
                    mView.showError(initModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                initModel = userDao.initDoctor();
            }
        };
    }

    /**
     * 初始化长连接
     */
    public void initLongConnection() {
        mView.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.closeLoading();
                if (connectModel.getHttpSuccess()) {
                    if (connectModel.getSuccess()) {
                        // Uses the same null-bean rule as initDoctor: a successful reply with no
                        // bean produces no callback and no error.
                        if (connectModel.getBean() != null) {
                            mView.initConnectionSuccess(connectModel.getBean());
                        }
                    } else {
                        mView.showError(connectModel.getMsg());
                    }
                } else {
                    mView.showError(connectModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                connectModel = userDao.initConnection();
            }
        };
    }

    /**
     * 获取医生信息
     */
    public void getDoctorInfo() {
        // Runs the DAO call with no showLoading and no onSuccess override, so the view gets
        // neither a result nor an error from here.
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                userDao.getDoctorInfo();
            }
        };
    }

    public void getAccount() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Passes along whatever doThread stored, including null.
                mView.onAccounts(accounts);
            }

            @Override
            public void doThread() {
                super.doThread();
                accounts = userDao.getAccount();
            }
        };
    }

    public void saveAccount(final String tel) {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                // Nothing is reported to the view after the account is saved.
                super.onSuccess();
            }

            @Override
            public void doThread() {
                super.doThread();
                userDao.saveAccount(tel);
            }
        };
    }

    public void deleteAccount(final String tel, final int position) {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // The position never reaches the DAO. It is handed back unchanged so the view can
                // remove the matching row.
                mView.deleteSuccess(position);
            }

            @Override
            public void doThread() {
                super.doThread();
                userDao.deleteAccount(tel);
            }
        };
    }


    /*=================== 初始化数据 ===============*/

    public void initZhuLi() {
        // Runs without a loading state or view callback, like the other methods in this section.
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.initZhiLi();
            }
        };
    }

    /**
     * 获取所有离线的消息
     */
    public void getOfflineMsg() {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.getMsgInfoList();
            }
        };
    }

    public void getOfflineCallMsg() {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.getCallMsgInfoList();
            }
        };
    }

    /**
     * 初始化快捷回复
     */
    public void initQuickReply() {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.initQuickReply();
            }
        };
    }


    /**
     * 微信登录
     */
    public void weChatLogin(final String access_token, final String openId) {
        // openId is forwarded together with the Boolean bean so the view has it when the reply
        // arrives. A null bean again produces no callback.
        mView.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.closeLoading();
                if (weChatLoginModel.getHttpSuccess()) {
                    if (weChatLoginModel.getSuccess()) {
                        if (weChatLoginModel.getBean() != null) {
                            mView.onWeChatLoginResult(weChatLoginModel.getBean(), openId);
                        }
                    } else {
                        mView.showError(weChatLoginModel.getMsg());
                    }
                } else {
                    mView.showError(weChatLoginModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                weChatLoginModel = userDao.weChatLogin(access_token, openId);
            }
        };
    }

}
