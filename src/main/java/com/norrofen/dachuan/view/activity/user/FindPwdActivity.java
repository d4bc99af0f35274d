/*
 * Resets a forgotten password by SMS code: the user requests a code for a phone number, then
 * submits that code with a new password typed twice. Watchers on the code field and both password
 * fields recompute whether confirm is enabled whenever one of them changes. The password fields
 * also toggle their check icons. Requests run as anonymous XTaskHelper tasks whose doThread stores
 * a Model that onSuccess checks for HTTP success and then business success. A successful reset
 * opens LoginActivity in a fresh task after 1500 ms.
 */
package com.norrofen.dachuan.view.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.TimeCountUtil;

public class FindPwdActivity extends MXBaseActivity {


    private Button backBtn;
    private TextView getCodeBtn;
    private Button confirmBtn;

    private EditText phoneEdit;
    private EditText vcodeEdit;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;

    private ImageView pwdStateIcon;
    private ImageView confirmPwdIcon;
    /**
     * The initial "" is replaced in initObject by the "phone" Intent extra, which is null when the
     * extra is missing.
     */
    private String phone = "";
    private UserDao userDao;

    /**
     * resetModel and getCodeModel are each written in a task's doThread and read only in that
     * task's onSuccess.
     */
    private Model resetModel;
    private Model getCodeModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_find_pwd_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.find_pwd_back);
        getCodeBtn = (TextView) findViewById(R.id.find_pwd_get_code_btn);
        confirmBtn = (Button) findViewById(R.id.find_pwd_btn);

        phoneEdit = (EditText) findViewById(R.id.find_pwd_phone_edit);
        vcodeEdit = (EditText) findViewById(R.id.find_pwd_code_edit);
        pwdEdit = (EditText) findViewById(R.id.find_pwd_new_edit);
        confirmPwdEdit = (EditText) findViewById(R.id.find_pwd_new_again_edit);

        pwdStateIcon = (ImageView) findViewById(R.id.find_pwd_new_icon);
        confirmPwdIcon = (ImageView) findViewById(R.id.find_pwd_new_again_icon);
    }

    @Override
    protected void initObject() {
        // initObject writes into phoneEdit, so it depends on initElements having already run.
        phone = getIntent().getStringExtra("phone");
        phoneEdit.setText(phone);
        userDao = new UserDao(this, this);
    }

    @Override
    protected void initInterFace() {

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

        vcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm needs a code of 4 or more characters, a non-blank phone and password,
                // and equal trimmed passwords. The password must also have at least 6 characters.
                if (s.length() >= 4) {
                    // Example: code "1234", phone "13800000000" and "abc123" in both password
                    // fields enable confirm, while "abc12" fails the length test. The phone field
                    // has no watcher, so editing only the phone never changes the button.
                    if (!(XString.isEmpty(phoneEdit.getText().toString().trim())
                            ||XString.isEmpty(pwdEdit.getText().toString().trim()))
                            && pwdEdit.getText().toString().length() >= 6
                            && pwdEdit.getText().toString().trim().equals(confirmPwdEdit.getText().toString().trim())) {
                        setResetBtnState(true);
                    } else {
                        setResetBtnState(false);
                    }
                }else{
                    setResetBtnState(false);
                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Here the password must have at least 6 characters and is compared untrimmed
                // against the trimmed confirmation. Example: "abc123" against "abc123" shows the
                // icon and, with a code of 4 or more characters and a phone, enables confirm;
                // against "abc124" the icon is hidden.
                if (s.toString().length() >= 6) {
                    if (!XString.isEmpty(confirmPwdEdit.getText().toString())) {
                        if (s.toString().equals(confirmPwdEdit.getText().toString().trim())) {
                            pwdStateIcon.setVisibility(View.VISIBLE);
                            if (vcodeEdit.getText().toString().trim().length() >= 4
                                    && !XString.isEmpty(phoneEdit.getText().toString().trim())) {
                                setResetBtnState(true);
                            } else {
                                setResetBtnState(false);
                            }
                        } else {
                            pwdStateIcon.setVisibility(View.INVISIBLE);
                            setResetBtnState(false);
                        }
                    } else {
                        // While the confirmation is still empty, the password icon appears as soon
                        // as 6 characters are typed, but confirm stays disabled.
                        pwdStateIcon.setVisibility(View.VISIBLE);
                        setResetBtnState(false);
                    }
                } else {
                    pwdStateIcon.setVisibility(View.INVISIBLE);
                    setResetBtnState(false);
                }
            }
        });

        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the password watcher but drives confirmPwdIcon, and it keeps that icon
                // hidden while the password field is blank.
                if (s.toString().length() >= 6) {
                    if (!XString.isEmpty(pwdEdit.getText().toString().trim())) {
                        if (s.toString().equals(pwdEdit.getText().toString().trim())) {
                            confirmPwdIcon.setVisibility(View.VISIBLE);
                            if (vcodeEdit.getText().toString().trim().length() >= 4
                                    && !XString.isEmpty(phoneEdit.getText().toString().trim())) {
                                setResetBtnState(true);
                            } else {
                                setResetBtnState(false);
                            }
                        } else {
                            setResetBtnState(false);
                            confirmPwdIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        setResetBtnState(false);
                        confirmPwdIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    confirmPwdIcon.setVisibility(View.INVISIBLE);
                    setResetBtnState(false);
                }
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a blank phone is rejected, and no length check applies before getVcode is
                // called.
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
                findPwd();
            }
        });


    }

    /**
     * Background and enabled state always change together, so the button's look matches whether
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

    private void setCodeBtnState(boolean state) {
        if (state) {
            getCodeBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            getCodeBtn.setClickable(true);
        } else {
            getCodeBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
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
                // An HTTP failure shows the HTTP message, and a business failure shows the
                // server's message; only full success starts the countdown.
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
                // The phone is trimmed before sending, as it is in findPwd.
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

    private void findPwd() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // Same two-level check as getVcode; only full success calls resetPwdSuccess.
                if (resetModel.getHttpSuccess()) {
                    if (resetModel.getSuccess()) {
                        resetPwdSuccess();
                    } else {
                        showError(resetModel.getMsg());
                    }
                } else {
                    showError(resetModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Phone and code are trimmed, but both password fields are sent as typed, so
                // surrounding spaces reach the server even though the watchers compared trimmed
                // text.
                resetModel = userDao.findPwdReset(phoneEdit.getText().toString().trim(),pwdEdit.getText().toString(),confirmPwdEdit.getText().toString(), vcodeEdit.getText().toString().trim());
            }
        };
    }

    public void resetPwdSuccess() {
        showSuccess("密码修改成功,请使用新密码重新登陆");
        // The 1500 ms delay separates the success message from leaving the screen.
        new XDelay(1500) {
            @Override
            public void doThread() {
                super.doThread();
                Intent intent = new Intent(FindPwdActivity.this, LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK clears the
                // existing task before LoginActivity starts, so Back cannot return to this screen
                // or anything beneath it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        };
    }
}
