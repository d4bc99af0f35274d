/*
 * Settings screen with links to the about page, the doctor agreement web page and the password
 * change screen, plus logout. The agreement row and its divider are made visible only for users
 * that UserData marks as famous. Logout, after confirmation, clears user data, stops NettyService
 * and the push service, then calls UserData.onReMain after a 500 ms delay.
 */
package com.norrofen.dachuan.view.activity.system;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.user.ModifyPwdActivity;
import com.norrofen.dachuan.view.service.NettyService;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.widget.XConfirm;
import com.igexin.sdk.PushManager;

/**
 * 设置
 */

public class SettingActivity extends MXBaseActivity {

    private Button backBtn;
    private LinearLayout aboutUsLayout,agreementLayout,modifyPwdLayout;
    private TextView loginOutTv;
    private View agreeLine;

    private Context mContext;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_layout);
    }

    @Override
    protected void initElements() {

        backBtn = findViewById(R.id.back_btn);
        aboutUsLayout = findViewById(R.id.about_layout);
        agreementLayout = findViewById(R.id.doctor_agreement_layout);
        agreeLine = findViewById(R.id.doctor_agreement_line);
        modifyPwdLayout = findViewById(R.id.modify_pwd_layout);
        loginOutTv = findViewById(R.id.login_out_btn);

    }

    @Override
    protected void initObject() {

        mContext = this;
    }

    @Override
    protected void initInterFace() {

        //isFamous 的用户才显示医生协议
        if (UserData.getInstance(mContext).isFamous()){
            // These views are only ever made visible here, so for other users they keep whatever
            // visibility the layout gives them.
            agreementLayout.setVisibility(View.VISIBLE);
            agreeLine.setVisibility(View.VISIBLE);
        }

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

        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        agreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, WebSiteActivity.class);
                // The agreement page opens in the shared WebSiteActivity, which receives the page
                // address and the screen title as extras.
                intent.putExtra("url", MUri.DOCTOR_DEPARTMENT_URL);
                intent.putExtra("title", "医生协议");
                startActivity(intent);

            }
        });

        modifyPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SettingActivity.this, ModifyPwdActivity.class);
                // The phone number is read from the stored user data at click time, so it reflects
                // the current login rather than a value cached in this activity.
                intent.putExtra("phone", UserData.getInstance(SettingActivity.this).getUserPhone());
                startActivity(intent);

            }
        });

        loginOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All teardown happens only in the OK callback; dismissing the dialog any other
                // way leaves the session, the service and push untouched.
                XConfirm xConfirm = new XConfirm(SettingActivity.this,"提示","确定要退出登录吗？"){
                    @Override
                    public void onClickOK() {
                        super.onClickOK();

                        // 清除用户数据
                        UserData.getInstance(SettingActivity.this).logOut();
                        // 停止 NettyService
                        stopService(new Intent(SettingActivity.this, NettyService.class));
                        //停止推送
                        PushManager.getInstance().stopService(SettingActivity.this);

                        // 延迟 500 毫秒后调用 onReMain
                        new XDelay(500) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                UserData.getInstance(SettingActivity.this);
                                // onReMain gets this activity as its context and runs only after
                                // user data, NettyService and the push service have been told to
                                // stop.
                                UserData.onReMain(SettingActivity.this);

                            }
                        };

                    }

                };

                xConfirm.showDialog();

            }
        });

    }
}
