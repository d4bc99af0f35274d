/*
 * Binds a phone number to the openId passed in the starting Intent under "openId", through
 * userDao.bindWeChat, and then brings up the signed-in session. Text watchers on the phone and
 * code fields decide whether the code and confirm buttons respond. The code button leads to
 * getVcode and the confirm button to bindPhone. Each server call is an anonymous XTaskHelper whose
 * doThread stores a Model in a field, and its onSuccess then checks that Model first for HTTP
 * success and then for business success. A successful bind prepares the per-user database and
 * starts several follow-up tasks, and only initLongConnection can close the screen.
 */
package com.norrofen.dachuan.view.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.dachuan.view.service.NettyService;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.TimeCountUtil;

public class BindPhoneActivity extends MXBaseActivity {

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button backBtn;
    private TextView getCodeBtn;
    private Button confirmBtn;

    private UserDao userDao;
    /**
     * Each Model field is written by one task's doThread and read by the same task's onSuccess, so
     * onSuccess relies on doThread having stored it first.
     */
    private Model getCodeModel;
    private Model bindModel;

    private InquiryDao inquiryDao;

    /**
     * Comes from the Intent extra and is sent unchanged with the bind request; getStringExtra
     * gives null when the extra is absent.
     */
    private String openId;

    private Model connectModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_phone_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.find_pwd_back);
        getCodeBtn = (TextView) findViewById(R.id.get_code_btn);
        confirmBtn = (Button) findViewById(R.id.login_btn);

        phoneEdit = (EditText) findViewById(R.id.login_username_edit);
        codeEdit = (EditText) findViewById(R.id.login_password_edit);
    }

    @Override
    protected void initObject() {
        // The daos are created here, so no click or watcher may reach them before initObject has
        // run.
        openId = getIntent().getStringExtra("openId");
        userDao = new UserDao(this, this);
        inquiryDao = new InquiryDao(this, this);
    }

    @Override
    protected void initInterFace() {

        // The code button starts greyed and unclickable, and only the phone watcher below makes it
        // clickable again.
        setCodeBtnState(false);

    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing the 11th digit of "13800000000" makes the code button clickable,
                // and confirm is then enabled if the code field holds any non-blank text. Deleting
                // back to 10 characters turns both off again.
                if (s.length() >= 11) {
                    setCodeBtnState(true);
                    if (!XString.isEmpty(codeEdit.getText().toString().trim())) {
                        setResetBtnState(true);
                    } else {
                        setResetBtnState(false);
                    }
                } else {
                    setCodeBtnState(false);
                    setResetBtnState(false);
                }

            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm needs at least 4 code characters and a non-blank phone, so a code of
                // "123" keeps it disabled whatever the phone field holds.
                if (s.length() >= 4) {
                    if (!XString.isEmpty(phoneEdit.getText().toString().trim())) {
                        setResetBtnState(true);
                    } else {
                        setResetBtnState(false);
                    }
                } else {
                    setResetBtnState(false);
                }
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only blankness is checked here, because the button is already unclickable below
                // 11 phone characters through setCodeBtnState.
                if (XString.isEmpty(phoneEdit.getText().toString().trim())) {
                    showError("请输入手机号");
                } else {
                    getVcode();
                }

            }
        });


        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });


    }



    /**
     * Background and enabled state are always set together, so the button's look matches whether
     * taps go through.
     */
    private void setResetBtnState(boolean state) {
        if (state) {
            confirmBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            confirmBtn.setEnabled(true);
        } else {
            confirmBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            confirmBtn.setEnabled(false);
        }
    }

    /**
     * Uses setClickable rather than setEnabled, and the text colour is the only visible sign of
     * the state.
     */
    private void setCodeBtnState(boolean state) {
        if (state) {
            getCodeBtn.setTextColor(ContextCompat.getColor(this, R.color.main_color));
            getCodeBtn.setClickable(true);
        } else {
            getCodeBtn.setTextColor(ContextCompat.getColor(this, R.color.m_discover_text_color));
            getCodeBtn.setClickable(false);
        }
    }

    private void getVcode() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (getCodeModel.getHttpSuccess()) {
                    if (getCodeModel.getSuccess()) {
                        getCodeSuccess(phoneEdit.getText().toString().trim());
                    } else {
                        showError(getCodeModel.getMsg());
                    }
                } else {
                    showError(getCodeModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                getCodeModel = userDao.getVcode(phoneEdit.getText().toString().trim());
            }
        };
    }


    public void getCodeSuccess(String phone) {
        showSuccess("验证码已发送到\n手机号" + phone);
        // The countdown gets the code button itself, with 60000 ms and 1000 ms as its two
        // durations.
        TimeCountUtil timeCountUtil = new TimeCountUtil(60000L, 1000L, getCodeBtn, this);
        timeCountUtil.start();
    }


    private void bindPhone() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (bindModel.getHttpSuccess()) {
                    if (bindModel.getSuccess()) {
                        //绑定成功

                        DBHelper.get(BindPhoneActivity.this).init(UserData.getInstance(BindPhoneActivity.this).getUid() + "");

                        // The uid database was initialised just above. The first-login time is
                        // stamped only while it is still 0, so a later bind keeps the earlier
                        // value.
                        if (UserData.getInstance(BindPhoneActivity.this).getFirstLoginTime() == 0) {
                            UserData.getInstance(BindPhoneActivity.this).setFirstLoginTime();
                        }
                        // These six tasks are started one after another without waiting for each
                        // other. Only initLongConnection reports to the user or ends the activity.
                        getDoctorInfo();
                        initLongConnection();
                        initZhuLi();
                        initQuickReply();
                        getOfflineMsg();
                        getOfflineCallMsg();
                    } else {
                        showError(bindModel.getMsg());
                    }
                } else {
                    showError(bindModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Phone and code are sent as typed, untrimmed, whereas getVcode trims the phone.
                bindModel = userDao.bindWeChat(openId, phoneEdit.getText().toString(), codeEdit.getText().toString());

            }
        };
    }

    /**
     * Success is shown and the screen finished only when the connect call succeeds and returns a
     * non-null bean. With a null bean the loading closes and the activity stays open with no
     * message.
     */
    public void initLongConnection() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (connectModel.getHttpSuccess()) {
                    if (connectModel.getSuccess()) {
                        if (connectModel.getBean() != null) {

                            showSuccess("绑定手机成功");
                            // After 500 ms the loading is closed again, NettyService is started
                            // and the activity finishes, so the service starts only after a
                            // connection bean was returned.
                            new XDelay(500) {
                                @Override
                                public void doThread() {
                                    super.doThread();
                                    closeLoading();
                                    startService(new Intent(BindPhoneActivity.this, NettyService.class));
                                    finish();
                                }
                            };
                        }

                    } else {
                        showError(connectModel.getMsg());
                    }
                } else {
                    showError(connectModel.getHttpMsg());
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
     * This and the task methods below run a single dao call and ignore its result. None overrides
     * onSuccess, so their failures show nothing to the user.
     */
    public void getDoctorInfo() {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                userDao.getDoctorInfo();
            }
        };
    }

    public void initZhuLi() {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.initZhiLi();
            }
        };
    }

    public void getOfflineMsg() {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.getMsgInfoList();
            }
        };
    }

    public void getOfflineCallMsg(){
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.getCallMsgInfoList();
            }
        };
    }

    public void initQuickReply() {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.initQuickReply();
            }
        };
    }
}
