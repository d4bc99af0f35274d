/*
 * Shows an about screen with the app version, a prompt that opens a fixed website in a browser,
 * and a prompt that places a call to the service hotline. Both prompts use an XConfirm dialog, and
 * only its OK callback acts. The call path goes through requestPermissions. It calls callPhone
 * directly when CALL_PHONE is already held. Otherwise it asks through EasyPermissions, whose
 * answer returns via onRequestPermissionsResult to onPermissionsGranted and then to callPhone.
 */
package com.norrofen.dachuan.view.activity.system;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.library.app.XInit;
import com.norrofen.library.util.XApp;
import com.norrofen.library.widget.XConfirm;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 关于我们
 */

public class AboutUsActivity extends MXBaseActivity implements EasyPermissions.PermissionCallbacks{

    private Button backBtn;
    private TextView versionTv,interTv,phoneTv;
    /**
     * Request code that ties the EasyPermissions request to its result; onPermissionsGranted
     * places the call only when the returned code equals this one.
     */
    private static final int CALL_PHONE_PERMISSION_CODE = 111;//拨打电话权限码
    private String[] call_perms = {Manifest.permission.CALL_PHONE};//打电话需要的权限

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_layout);
    }

    @Override
    protected void initElements() {
        backBtn = findViewById(R.id.back_btn);
        versionTv = findViewById(R.id.about_us_version);
        interTv = findViewById(R.id.inter_detail_tv);
        phoneTv = findViewById(R.id.phone_num_tv);

    }

    @Override
    protected void initObject() {

        //设置版本号
        versionTv.setText("版本 " + (XInit.isDEBUG ? ":测试环境 " : "") + XApp.versionName(this));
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

        interTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                XConfirm xConfirm = new XConfirm(AboutUsActivity.this,"提示","是否打开示例诊所官方网站？"){
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        // An implicit ACTION_VIEW intent with an https URI hands the page to
                        // whichever browser the system resolves for it.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url=Uri.parse("https://www.clinic.example");
                        intent.setData(content_url);
                        startActivity(intent);

                    }
                };

                xConfirm.showDialog();

            }
        });


        phoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                XConfirm xConfirm = new XConfirm(AboutUsActivity.this,"提示","拨打客服热线\n400-000-0000"){
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        // The permission is checked only after the user confirms, so the system
                        // permission prompt appears only for someone who chose to call.
                        requestPermissions();

                    }
                };

                xConfirm.showDialog();

            }
        });

    }

    private void callPhone(){

        // ACTION_CALL dials at once instead of opening the dialer with the number filled in, which
        // is why CALL_PHONE must be granted first.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:"+"4000000000");
        intent.setData(data);

        // callPhone is reached both directly and from onPermissionsGranted, and this check runs on
        // both paths; without the permission the method returns without starting anything.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
            startActivity(intent);
        }

    }

    /**
     * 动态申请权限
     */
    private void requestPermissions() {

        // When the permission is missing, no call happens here; it waits for the asynchronous
        // grant result.
        if (!EasyPermissions.hasPermissions(AboutUsActivity.this, call_perms)) {
            EasyPermissions.requestPermissions(AboutUsActivity.this, "需要获取拨打电话权限", CALL_PHONE_PERMISSION_CODE, call_perms);
        } else {
            callPhone();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw system result so EasyPermissions can dispatch it to
        // onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        if (requestCode == CALL_PHONE_PERMISSION_CODE) {
            //申请成功
            callPhone();
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
