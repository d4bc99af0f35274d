/*
 * Lets the user withdraw their balance to a WeChat account. On start it loads the WeChat binding
 * state and the withdrawable balance through UserDao. Each request runs in an XTaskHelper whose
 * doThread stores a Model field that its onSuccess then reads to update the views. The confirm
 * button is enabled only when the amount is from 50 up to the loaded balance, a code of at least
 * four characters is entered and an account is bound; both text watchers and a successful bind
 * re-check this. Binding goes through the UMeng WeChat login, whose listener passes openid and
 * name to bindWeChat. A successful withdrawal closes the screen after a short delay.
 */
package com.norrofen.dachuan.view.activity.mine;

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
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.doctor.BindWeChatEntity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.TimeCountUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public class GetCashActivity extends MXBaseActivity {
    private UserDao userDao;
    private Button backBtn,confirmBtn;
    private EditText cashEdit,codeEdit;
    private TextView bindTv,bindDescTv,canCashTv,getCodeTv,shouXuTv,recordTv;
    private Model<BindWeChatEntity> bindInfoModel;
    /**
     * canCashModel also supplies the upper limit for amounts; until its request returns it is
     * null, and no amount is allowed.
     */
    private Model<String> bindModel,canCashModel;
    private Model getCashModel,getCodeModel;
    /**
     * Set true only by a found or newly made WeChat binding; while false the confirm button stays
     * disabled whatever is typed.
     */
    private boolean isBind=false;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tixian_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        confirmBtn= (Button) findViewById(R.id.get_cash_btn);
        recordTv = (TextView) findViewById(R.id.record_tv);
        bindDescTv= (TextView) findViewById(R.id.bind_desc_tv);
        bindTv= (TextView) findViewById(R.id.bind_WeChat_tv);
        canCashTv= (TextView) findViewById(R.id.can_cash_tv);
        getCodeTv= (TextView) findViewById(R.id.cash_get_code_tv);
        shouXuTv= (TextView) findViewById(R.id.get_cash_shouxu_tv);
        cashEdit= (EditText) findViewById(R.id.get_cash_num_edit);
        codeEdit= (EditText) findViewById(R.id.cash_get_code_edit);

    }

    @Override
    protected void initObject() {
        userDao=new UserDao(this,this);
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {
        // Both requests start together, but only getBindInfo shows and closes the loading
        // indicator.
        getBindInfo();
        getCanCash();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetCashActivity.this.finish();
            }
        });
        recordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetCashActivity.this.startActivity(new Intent(GetCashActivity.this,GetCashRecordActivity.class));
            }
        });
        bindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               loginWeChat();
            }
        });
        cashEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit of the amount recomputes the shown figure and the button state; text that
            // doesn't parse becomes NaN, shows "0" and fails the range check.
            if (!XString.isEmpty(s.toString())){
                double m=parseAmount(s.toString());
                DecimalFormat df=new DecimalFormat("######0.00");
                // Shows the amount times 0.994 to two decimals, e.g. typing 100 gives 99.4,
                // formatted as 99.40.
                shouXuTv.setText(Double.isNaN(m)?"0":df.format(m*0.994));
                if (isCashAmountAllowed(m)
                        &&!XString.isEmpty(codeEdit.getText().toString())&&codeEdit.getText().toString().trim().length()>=4){
                    if (isBind)setResetBtnState(true);
                    else setResetBtnState(false);
                }else {
                    setResetBtnState(false);
                }

            }else{
                // Clearing the amount resets the figure and disables confirm.
                shouXuTv.setText("0");
                setResetBtnState(false);
            }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Applies the same rule as the amount watcher from the code side, but here the
                // length of the new code text is taken untrimmed.
                if (!XString.isEmpty(cashEdit.getText().toString())){
                    if (isCashAmountAllowed(parseAmount(cashEdit.getText().toString()))
                            &&!XString.isEmpty(s.toString())&&s.length()>=4){
                        if (isBind)setResetBtnState(true);
                        else setResetBtnState(false);
                    }else {
                        setResetBtnState(false);
                    }
                }else {
                    setResetBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVCode();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCashAction();
            }
        });
    }
    /**
     * Returns NaN instead of throwing, so every comparison against the result is false and
     * unreadable text is simply rejected.
     */
    private double parseAmount(String text){
        try {
            return Double.parseDouble(text);
        }catch (NumberFormatException e){
            return Double.NaN;
        }
    }
    /**
     * Parses the balance text from the getCanCash result; gives NaN before that result arrives or
     * if its text is not a number.
     */
    private double canCashLimit(){
        if (canCashModel==null||canCashModel.getBean()==null) return Double.NaN;
        return parseAmount(canCashModel.getBean());
    }
    /**
     * An amount may be withdrawn from 50 up to the balance; an unreadable amount or balance never.
     */
    private boolean isCashAmountAllowed(double m){
        // With a balance of "120.5": 60 passes, 49.99 fails the lower bound and 130 exceeds the
        // balance.
        return m>=50&&m<=canCashLimit();
    }
    /**
     * Changes both the background and the enabled flag, so the button's look matches whether it
     * can be pressed.
     */
    private void setResetBtnState(boolean isOK){
        if (isOK){
            confirmBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            confirmBtn.setEnabled(true);
        }else {
            confirmBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            confirmBtn.setEnabled(false);
        }

    }
    private void getBindInfo(){

        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // Failure is checked at two levels, first the HTTP call and then the server's
                // success flag, and each shows its own message.
                if(bindInfoModel.getHttpSuccess()){
                    if (bindInfoModel.getSuccess()){
                       // A non-null bean means an account is already bound: its WeChat name
                       // replaces the link text and the link stops responding. A null bean leaves
                       // the link clickable so the user can start binding.
                       if (bindInfoModel.getBean()!=null){
                           isBind=true;
                           bindDescTv.setText(getString(R.string.mine_has_bind_weixin_text));
                           bindTv.setClickable(false);
                           bindTv.setText(bindInfoModel.getBean().getWeChatName());
                           bindTv.setTextColor(ContextCompat.getColor(GetCashActivity.this,R.color.m_content_text_color));
                       }else {
                           isBind=false;
                           bindDescTv.setText(getString(R.string.mine_no_bind_weixin_text));
                           bindTv.setClickable(true);
                           bindTv.setText(getString(R.string.mine_bind_weixin_text));
                           bindTv.setTextColor(ContextCompat.getColor(GetCashActivity.this,R.color.login_btn_select_color));
                       }
                    }else {
                        showError(bindInfoModel.getMsg());
                    }
                }else {
                    showError(bindInfoModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                bindInfoModel=userDao.getBindWeiXinInfo();
            }
        };

    }
    private void getCanCash(){

        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if(canCashModel.getHttpSuccess()){
                    if (canCashModel.getSuccess()){
                        // The balance is shown exactly as returned; canCashLimit later parses this
                        // same string.
                        canCashTv.setText(canCashModel.getBean());
                    }else {
                        showError(canCashModel.getMsg());
                    }
                }else {
                    showError(canCashModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                canCashModel=userDao.getCanCash();
            }
        };

    }
    /**
     * 微信登录
     */
    private void loginWeChat() {
        // Starts the WeChat authorization; its result reaches umAuthListener only if
        // onActivityResult forwards it.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to UMShareAPI so the authorization started in loginWeChat can
        // complete and call umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    private void bindWeChat(String openID,String name){

        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if(bindModel.getHttpSuccess()){
                    if (bindModel.getSuccess()){
                        if (bindModel.getBean()!=null){
                            // Only a bean of "1" counts as a new binding; any other value shows an
                            // error and leaves isBind unchanged, and a null bean shows nothing at
                            // all.
                            if (bindModel.getBean().equals("1")) {
                                showSuccess("绑定微信成功");
                                isBind = true;
                                bindDescTv.setText(getString(R.string.mine_has_bind_weixin_text));
                                bindTv.setClickable(false);
                                bindTv.setTextColor(ContextCompat.getColor(GetCashActivity.this, R.color.m_content_text_color));
                                bindTv.setText(name);
                                // Re-runs the watchers' check because a valid amount and code may
                                // already be typed, and isBind has only now become true.
                                if (!XString.isEmpty(cashEdit.getText().toString())) {
                                    if (isCashAmountAllowed(parseAmount(cashEdit.getText().toString()))
                                            && !XString.isEmpty(codeEdit.getText().toString()) && codeEdit.getText().toString().trim().length() >= 4) {
                                        if (isBind) setResetBtnState(true);
                                        else setResetBtnState(false);
                                    } else {
                                        setResetBtnState(false);
                                    }
                                } else {
                                    setResetBtnState(false);
                                }
                            }else {
                                showError("该微信已有绑定账号，请使用其他微信账号重新绑定。");
                            }
                        }
                    }else {
                        showError(bindModel.getMsg());
                    }
                }else {
                    showError(bindModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                bindModel=userDao.bindWeiXin(openID,name);
            }
        };

    }

    private void getCashAction(){

        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if(getCashModel.getHttpSuccess()){
                    if (getCashModel.getSuccess()){
                        showSuccess("提现成功");
                        // Finishes the activity after 500 ms so the success message is visible
                        // first.
                        new XDelay(500) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                GetCashActivity.this.finish();
                            }
                        };
                    }else {
                        showError(getCashModel.getMsg());
                    }
                }else {
                    showError(getCashModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Locale.US keeps a dot as the decimal separator on any device locale, so an
                // amount of 50.5 is sent as "50.50".
                DecimalFormat df=new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
                double m=Double.parseDouble(cashEdit.getText().toString());
                getCashModel=userDao.getCashAction(codeEdit.getText().toString(),df.format(m));
            }
        };

    }
    /**
     * Built as a field initializer, so the listener already exists when loginWeChat passes it to
     * UMShareAPI.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The "openid" and "name" entries of the returned platform info become the arguments
            // of the binding request.
            bindWeChat(map.get("openid"), map.get("name"));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            showError("绑定微信失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            showError("您取消了绑定微信");
        }
    };
    private void getVCode() {

        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (getCodeModel.getHttpSuccess()) {
                    if (getCodeModel.getSuccess()) {
                        showSuccess("验证码已发送到\n手机号" + UserData.getInstance(GetCashActivity.this).getUserPhone());
                        // Passes getCodeTv to a TimeCountUtil with a 60000 ms total and a 1000 ms
                        // interval; it is started only after the code was sent successfully.
                        TimeCountUtil timeCountUtil = new TimeCountUtil(60000, 1000, getCodeTv, GetCashActivity.this);
                        timeCountUtil.start();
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
                // Requests a code for the phone number stored in UserData; the success message
                // shows this same number.
                getCodeModel = userDao.getVcode(UserData.getInstance(GetCashActivity.this).getUserPhone());
            }
        };
    }

}
