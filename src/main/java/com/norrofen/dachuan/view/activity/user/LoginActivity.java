/*
 * Runs the login screen, which offers three ways in: a phone number with an SMS code, a phone
 * number with a password, or WeChat. The two text watchers enable the login button only when the
 * inputs are long enough for the current mode. Button taps hand off to the presenter, which
 * answers through the ILoginView callbacks. A successful login sets up local storage and asks the
 * presenter for doctor data, the long connection and offline messages. initConnectionSuccess then
 * starts NettyService and MainActivity, and the saved-account list, WeChat auth and the hotline
 * call each go through their own callback chain.
 */
package com.norrofen.dachuan.view.activity.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.dachuan.entity.InitConnectEntity;
import com.norrofen.dachuan.entity.doctor.InitEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.dachuan.view.adapter.SelectAccountAdapter;
import com.norrofen.dachuan.view.api.user.ILoginView;
import com.norrofen.dachuan.view.listener.IRemoveAccountListener;
import com.norrofen.dachuan.view.presenter.user.LoginPresenter;
import com.norrofen.dachuan.view.service.NettyService;
import com.norrofen.library.base.mvp.view.BaseActivity;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.TimeCountUtil;
import com.norrofen.library.widget.XConfirm;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends BaseActivity<ILoginView, LoginPresenter> implements ILoginView, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "LoginActivity";

    /**
     * Request code passed to EasyPermissions when asking to place a call; onPermissionsGranted
     * matches on it to know the call should go ahead.
     */
    private static final int CALL_PHONE_PERMISSION_CODE = 0x6F;
    private String[] call_perms = {Manifest.permission.CALL_PHONE};

    private EditText userNameEdit;//用户名
    private EditText passWordEdit;//密码输入框

    private ImageView selectUserIcon;//选择图标
    private ImageView showPwdIcon;//显示密码
    private LinearLayout accountLayout;
    private ListView accountListView;
    private TextView forgotText;//忘记密码
    private Button loginBtn;//登录按钮

    private TextView loginPhoneTv;//拨打客服电话
    private TextView closeTv;//关闭按钮
    private LinearLayout loginTypeLayout;//登录方式切换
    private TextView loginTypeTv;//登录方式切换文字
    private TextView getCodeTv;//获取验证码文字

    private TextView regsterTv;
    private LinearLayout weChatLoginLayout;//微信登录

    private SelectAccountAdapter adapter;
    private List<String> list;

    /**
     * True while the second field takes an SMS code, false while it takes a password. It sets the
     * minimum length (4 for a code, 6 for a password), which presenter login method runs, and
     * whether getCodeTv reacts to the phone field.
     */
    private boolean isVercode = true;

    /**
     * Tracks whether the saved-account dropdown is open; rotateIcon reads it to choose the arrow
     * angle, so set it before calling rotateIcon.
     */
    private boolean selectAccountShow = false;//账号列表是否显示
    private boolean passWordShow = false;//密码是否显示


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    public LoginPresenter initPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void initElements() {
        userNameEdit = (EditText) findViewById(R.id.login_username_edit);
        passWordEdit = (EditText) findViewById(R.id.login_password_edit);
        selectUserIcon = (ImageView) findViewById(R.id.login_username_select);
        showPwdIcon = (ImageView) findViewById(R.id.login_password_show);
        accountLayout = (LinearLayout) findViewById(R.id.account_content_layout);
        accountListView = (ListView) findViewById(R.id.select_popupWin_listView);

        forgotText = (TextView) findViewById(R.id.login_forget_tv);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginPhoneTv = (TextView) findViewById(R.id.login_phone_tv);
        closeTv = (TextView) findViewById(R.id.login_close_tv);

        loginTypeLayout = (LinearLayout) findViewById(R.id.login_type_layout);
        loginTypeTv = (TextView) findViewById(R.id.login_type_tv);
        getCodeTv = (TextView) findViewById(R.id.get_code_btn);

        regsterTv = (TextView) findViewById(R.id.dachuan_xieyi_tv);
        weChatLoginLayout = (LinearLayout) findViewById(R.id.wechat_login_layout);

        // Starts the second field masked; the eye icon later swaps this transformation to show or
        // hide the text.
        passWordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

    }

    @Override
    protected void initObject() {
        // The adapter gets this same list instance, so onAccounts and deleteSuccess change it in
        // place and then call notifyDataSetChanged rather than replacing it.
        list = new ArrayList<>();
        adapter = new SelectAccountAdapter(this, list, R.layout.select_popupwindow_item, new IRemoveAccountListener() {
            @Override
            public void onRemoveItem(int position) {
                // Deletion goes through a confirm dialog that shows the account; only on OK does
                // the presenter delete it, and deleteSuccess then removes the row at the same
                // position.
                XConfirm confirm = new XConfirm(LoginActivity.this, getString(R.string.confirm_delete_account) + "\n" + list.get(position)) {
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        presenter.deleteAccount(list.get(position), position);
                    }
                };
                confirm.showDialog();
            }
        });
        accountListView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching mode clears the field, so the password watcher fires on the empty text
                // and disables the login button until enough new input is typed. It also swaps the
                // hint, the keyboard type and which side control is visible: the get-code button
                // in code mode, the eye icon in password mode.
                if (isVercode) {
                    isVercode = false;
                    loginTypeTv.setText("切换至验证码登录");
                    passWordEdit.setHint("输入密码");
                    passWordEdit.setText("");
                    passWordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    getCodeTv.setVisibility(View.GONE);
                    showPwdIcon.setVisibility(View.VISIBLE);
                }else{
                    isVercode = true;
                    loginTypeTv.setText("切换至密码登录");
                    passWordEdit.setHint("输入验证码");
                    passWordEdit.setText("");
                    passWordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    getCodeTv.setVisibility(View.VISIBLE);
                    showPwdIcon.setVisibility(View.GONE);
                }
            }
        });

        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The get-code button is only recoloured and made clickable in code mode, and only
                // for an exactly 11-character phone field; 10 or 12 characters leave it greyed and
                // unclickable.
                if (s.length() == 11 && !XString.isEmpty(s.toString())) {
                    if(isVercode) {//验证码登录，并且手机号正确，验证码按钮可点
                        getCodeTv.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.main_tab_text_select_color));
                        getCodeTv.setClickable(true);
                    }
                } else {
                    if(isVercode) {
                        getCodeTv.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.m_placeholder_color));
                        getCodeTv.setClickable(false);
                    }
                }
                // Rechecks the login button from the phone field's side using the same rule as the
                // password watcher, so the button stays right whichever field changes last. For
                // example, an 11-character phone and a 4-character entry enable it in code mode,
                // but in password mode it stays disabled until the entry reaches 6.
                if (s.length() == 11 && !XString.isEmpty(s.toString()) &&
                        !XString.isEmpty(passWordEdit.getText().toString()) && passWordEdit.getText().length() >= (isVercode ? 4 : 6)) {
                    loginBtn.setEnabled(true);
                    loginBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
                } else {
                    loginBtn.setEnabled(false);
                    loginBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
                }
            }
        });
        passWordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the phone field's check, run from onTextChanged with the new text: the
                // entry needs at least 4 characters (code mode) or 6 (password mode), and the
                // phone field exactly 11.
                if (s.length()>=(isVercode ? 4 : 6) && !XString.isEmpty(s.toString()) &&
                        !XString.isEmpty(userNameEdit.getText().toString()) && userNameEdit.getText().length() == 11) {
                    loginBtn.setEnabled(true);
                    loginBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
                } else {
                    loginBtn.setEnabled(false);
                    loginBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        selectUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening does not show the list directly: the presenter loads the saved accounts,
                // and onAccounts shows the layout and rotates the icon. Closing hides it here at
                // once.
                if (selectAccountShow) {
                    selectAccountShow = false;
                    accountLayout.setVisibility(View.GONE);
                    rotateIcon();
                } else {
                    presenter.getAccount();
                }
            }
        });
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a saved account fills the phone field, which runs its watcher, and moves
                // the keyboard to the second field before closing the dropdown.
                userNameEdit.setText(list.get(position));
                KeyBoardUtils.showKeyBoard(LoginActivity.this, passWordEdit);
                selectAccountShow = false;
                accountLayout.setVisibility(View.GONE);
                rotateIcon();
            }
        });

        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is trimmed before sending; on success the presenter calls
                // getCodeSuccess, which starts the countdown on this same view.
                presenter.getVcode(userNameEdit.getText().toString().trim());
            }
        });

        showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passWordShow) {
                    passWordShow = false;
                    showPwdIcon.setImageResource(R.mipmap.login_pwd_hide);
                    passWordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passWordShow = true;
                    showPwdIcon.setImageResource(R.mipmap.login_pwd_show);
                    passWordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so while the field has
                // focus the cursor is put back at the end of the text.
                if (passWordEdit.hasFocus()) {
                    passWordEdit.setSelection(passWordEdit.getText().length());
                }
            }
        });

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
                // The typed phone number is passed along under "phone" so the reset screen can
                // start with it; it may be empty.
                intent.putExtra("phone",userNameEdit.getText().toString().trim());
                startActivity(intent);
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode flag decides which presenter call runs; both get the untrimmed text of
                // the two fields.
                if(isVercode){
                    presenter.doLoginActionByCode(userNameEdit.getText().toString(), passWordEdit.getText().toString());
                }else {
                    presenter.doLoginAction(userNameEdit.getText().toString(), passWordEdit.getText().toString());
                }

            }
        });
        regsterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebSiteActivity.class);
                intent.putExtra("url", MUri.DOCTOR_DEPARTMENT_URL);
                intent.putExtra("title", "医生协议");
                startActivity(intent);
            }
        });
        loginPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XConfirm confirm = new XConfirm(LoginActivity.this,"拨打客服电话\n4000000000","立即拨号","取消"){
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        // Only after the user confirms the dialog does the code check or request
                        // the call permission.
                        requestPermissions();
                    }
                };
                confirm.showDialog();
            }
        });
        weChatLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks UMShareAPI for the WeChat user's info. The result arrives through
                // onActivityResult, which forwards it back to UMShareAPI so these callbacks fire.
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        // The presenter is called only when both access_token and openid are
                        // non-empty; otherwise nothing happens and no message is shown.
                        if(!XString.isEmpty(map.get("access_token")) && !XString.isEmpty(map.get("openid"))){
                            presenter.weChatLogin(map.get("access_token"),map.get("openid"));
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        showInfo("微信登录失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        showInfo("取消微信登录");
                    }
                });
            }
        });

    }
    // permission start

    /**
     * 函数功能：权限
     */
    private void requestPermissions() {
        // With the permission already held, the call starts at once. Otherwise EasyPermissions
        // asks the user, and the answer comes back through onRequestPermissionsResult to
        // onPermissionsGranted.
        if (!EasyPermissions.hasPermissions(this, call_perms)) {
            EasyPermissions.requestPermissions(this, "需要获取拨打电话权限", CALL_PHONE_PERMISSION_CODE, call_perms);

        } else {
            callPhone();
        }
    }


    //permission end
    @Override
    public void getCodeSuccess(String tel) {
        showSuccess("验证码已发送到\n手机号"+tel);
        // The countdown is given 60000 ms in total with a 1000 ms step and is tied to getCodeTv,
        // the same view the user tapped to request the code.
        TimeCountUtil timeCountUtil = new TimeCountUtil(60000, 1000, getCodeTv,this);
        timeCountUtil.start();
    }

    @Override
    public void onLoginSuccess(String name) {
        showSuccess("登录成功");
        // The WeChat path passes an empty name, so only phone logins are added to the
        // saved-account list.
        if (!XString.isEmpty(name)) {
            presenter.saveAccount(name);
        }
        // Sets up the local database under the logged-in user's uid, turned into a string, before
        // any follow-up presenter work that may need it.
        DBHelper.get(this).init(UserData.getInstance(this).getUid()+"");

        // A first-login time of 0 means none has been recorded yet, so the time is set only on the
        // first successful login and later logins keep it.
        if(UserData.getInstance(this).getFirstLoginTime() == 0) {
            UserData.getInstance(this).setFirstLoginTime();
        }
        // After login the presenter fetches doctor info, starts the long connection and loads
        // helper data, quick replies, offline messages and offline call messages; the screen
        // changes only when initConnectionSuccess arrives.
        presenter.getDoctorInfo();
        presenter.initLongConnection();
        presenter.initZhuLi();
        presenter.initQuickReply();
        presenter.getOfflineMsg();
        presenter.getOfflineCallMsg();
    }

    @Override
    public void onWeChatLoginResult(boolean login,String openid) {
        // When login is true the openid is already bound and the normal success steps run.
        // Otherwise the openid goes to the phone-binding screen and this activity finishes.
        if(login){//已绑定
            onLoginSuccess("");
        }else{//未绑定
            Intent intent = new Intent(this,BindPhoneActivity.class);
            intent.putExtra("openId",openid);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void initDoctorSuccess(InitEntity initEntity) {

    }

    @Override
    public void initConnectionSuccess(InitConnectEntity initData) {
        // The loading indicator stays up through the 500 ms XDelay, after which the NettyService
        // starts, MainActivity opens and this login screen finishes.
        showLoading();
        new XDelay(500) {
            @Override
            public void doThread() {
                super.doThread();
                closeLoading();
                startService(new Intent(LoginActivity.this, NettyService.class));
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    @Override
    public void onAccounts(List<String> lists) {
        // The list is cleared and refilled rather than replaced, because the adapter holds this
        // same instance. The flag is set before rotateIcon so the icon ends turned for the open
        // state.
        list.clear();
        list.addAll(lists);
        adapter.notifyDataSetChanged();
        selectAccountShow = true;
        accountLayout.setVisibility(View.VISIBLE);
        rotateIcon();
    }

    @Override
    public void deleteSuccess(int position) {
        // The position is the one the confirm dialog captured. The row is removed only after the
        // presenter reports success, so the list and the stored accounts stay in step.
        list.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * 旋转图标动画
     */
    private void rotateIcon() {
        // Both angles come from the same flag, so the animation starts and ends at 180 degrees
        // when the list is open and at 0 when it is closed. setFillAfter keeps that angle after
        // the 50 ms run.
        Animation animation = new RotateAnimation(selectAccountShow ? 180 : 0, !selectAccountShow ? 0 : 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(50);
        animation.setRepeatCount(0);
        animation.setInterpolator(new LinearInterpolator());
        selectUserIcon.startAnimation(animation);
    }

    /**
     * 函数功能：拨号
     */
    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:4000000000");
        intent.setData(data);
        // ACTION_CALL needs CALL_PHONE, so the permission is checked again right before starting.
        // Without it the method returns and no call is placed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the WeChat authorization screen to UMShareAPI; without this the
        // UMAuthListener set up in initEvent would not be called back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's permission result to EasyPermissions, which calls
        // onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only the call-phone request code leads to an action; any other code is ignored.
        switch (requestCode) {
            case CALL_PHONE_PERMISSION_CODE:
                callPhone();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
