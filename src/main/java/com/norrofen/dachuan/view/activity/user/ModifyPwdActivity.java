/*
 * Password-reset screen that fills the phone field from the "phone" intent extra and hands the
 * code request and the reset to ModifyPwdPresenter. Three TextWatchers on the code, password and
 * confirm fields recompute one rule after each keystroke: phone is 11 characters, code is at least
 * 4, both passwords are at least 6 and are equal. Only when all of these hold is the confirm
 * button enabled. getCodeSuccess and resetPwdSuccess are the presenter's callbacks; the first
 * starts a countdown on the code button and the second returns to LoginActivity after a delay.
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
import com.norrofen.dachuan.view.api.user.IFindView;
import com.norrofen.dachuan.view.presenter.user.ModifyPwdPresenter;
import com.norrofen.library.base.mvp.view.BaseActivity;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.TimeCountUtil;

/**
 * 修改密码界面
 */

public class ModifyPwdActivity extends BaseActivity<IFindView, ModifyPwdPresenter> implements IFindView {

    /**
     * Copied from the launching intent in initObject; it is only used to prefill phoneEdit, and
     * later reads go back to the EditText.
     */
    private String phone = "";

    private Button backBtn;
    private Button confirmBtn;
    private TextView getCodeBtn;
    private EditText phoneEdit;
    private EditText vcodeEdit;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private ImageView pwdStateIcon;
    private ImageView confirmPwdIcon;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_pwd_layout);
    }

    @Override
    public ModifyPwdPresenter initPresenter() {
        return new ModifyPwdPresenter(this);
    }

    /**
     * Every later init step and listener dereferences these views, so they rely on this lookup
     * having run first.
     */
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
        phone = getIntent().getStringExtra("phone");
        phoneEdit.setText(phone);
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // No watcher is attached to phoneEdit, so the button state changes only when the code or
        // password fields are edited.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        vcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This watcher checks trimmed lengths. For example, code "1234", phone
                // "13800000000" and both passwords "abcdef" enable the button. A code of "123"
                // disables it whatever the other fields hold.
                if (charSequence.length() >= 4) {
                    if (phoneEdit.getText().toString().trim().length() == 11 && pwdEdit.getText().toString().trim().length() >= 6
                            && confirmPwdEdit.getText().toString().trim().length() >= 6 && pwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
                        setResetBtnState(true);
                    } else {
                        setResetBtnState(false);
                    }

                } else {
                    setResetBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The password icon marks a password of at least 6 characters. The confirm icon
                // marks a matching pair. A mismatch hides both icons, and an empty confirm field
                // shows only the password icon.
                if (charSequence.length() >= 6) {
                    if (!XString.isEmpty(confirmPwdEdit.getText().toString())) {
                        if (charSequence.toString().equals(confirmPwdEdit.getText().toString())) {
                            pwdStateIcon.setVisibility(View.VISIBLE);
                            confirmPwdIcon.setVisibility(View.VISIBLE);
                            // Unlike the code watcher, this check uses the untrimmed lengths of
                            // the phone and code fields.
                            if (phoneEdit.getText().length() == 11 && vcodeEdit.getText().length() >= 4) {
                                setResetBtnState(true);
                            } else {
                                setResetBtnState(false);
                            }
                        } else {
                            pwdStateIcon.setVisibility(View.GONE);
                            confirmPwdIcon.setVisibility(View.GONE);
                            setResetBtnState(false);
                        }

                    } else {
                        pwdStateIcon.setVisibility(View.VISIBLE);
                        setResetBtnState(false);
                    }

                } else {
                    pwdStateIcon.setVisibility(View.GONE);
                    // The confirm icon stays visible only when the password is cleared completely
                    // while the confirm field still holds 6 or more characters. Otherwise a short
                    // password hides it.
                    confirmPwdIcon.setVisibility(charSequence.length() == 0 && confirmPwdEdit.getText().length() >= 6 ? View.VISIBLE : View.GONE);
                    setResetBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This mirrors the password watcher but drives only confirmPwdIcon and never
                // changes pwdStateIcon.
                if (charSequence.length() >= 6) {
                    if (!XString.isEmpty(pwdEdit.getText().toString())) {
                        if (charSequence.toString().equals(pwdEdit.getText().toString())) {
                            confirmPwdIcon.setVisibility(View.VISIBLE);
                            if (phoneEdit.getText().length() == 11 && vcodeEdit.getText().length() >= 4) {
                                setResetBtnState(true);
                            } else {
                                setResetBtnState(false);
                            }
                        } else {
                            confirmPwdIcon.setVisibility(View.GONE);
                            setResetBtnState(false);
                        }

                    } else {
                        confirmPwdIcon.setVisibility(View.VISIBLE);
                        setResetBtnState(false);
                    }

                } else {
                    confirmPwdIcon.setVisibility(View.GONE);
                    setResetBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These two checks repeat the watchers' 11-character phone rule locally, so an
                // empty or wrong-length number never reaches the presenter.
                if (XString.isEmpty(phoneEdit.getText().toString().trim())) {
                    showError("请输入手机号");
                    return;
                }

                if (phoneEdit.getText().toString().trim().length() != 11) {
                    //判断手机号
                    showError("手机号格式不正确");
                    return;
                }

                presenter.getVcode(phoneEdit.getText().toString().trim());
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No local validation happens here, because the button can only be pressed once
                // the watchers have enabled it. The phone and code are trimmed, but both passwords
                // are sent exactly as typed.
                presenter.resetPwd(phoneEdit.getText().toString().trim(), pwdEdit.getText().toString(), confirmPwdEdit.getText().toString(), vcodeEdit.getText().toString().trim());
            }
        });

    }

    /**
     * The background drawable is always switched together with the enabled flag, so the look and
     * the clickability of the button never disagree.
     */
    private void setResetBtnState(boolean isVisible) {
        if (isVisible) {
            confirmBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            confirmBtn.setEnabled(true);
        } else {
            confirmBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            confirmBtn.setEnabled(false);
        }
    }

    @Override
    public void getCodeSuccess(String phone) {
        showSuccess("验证码已发送到\n手机号" + phone);

        // The countdown is given a 60000 ms span and a 1000 ms step bound to getCodeBtn, that is
        // sixty one-second steps. A new instance is created on each success.
        TimeCountUtil timeCountUtil = new TimeCountUtil(60000L, 1000L, getCodeBtn, this);
        timeCountUtil.start();
    }

    @Override
    public void resetPwdSuccess() {
        showSuccess("密码修改成功,请使用新密码重新登陆");
        // doThread opens the login screen. NEW_TASK together with CLEAR_TASK drops the existing
        // back stack, and finish also closes this screen, so Back cannot return to the reset form.
        XDelay delay = new XDelay(1500) {
            @Override
            public void doThread() {
                super.doThread();
                Intent intent = new Intent(ModifyPwdActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        };
    }
}
