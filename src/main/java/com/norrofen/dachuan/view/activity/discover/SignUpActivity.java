/*
 * Collects a name, phone, hospital, department and profession for one lecture, whose id comes from
 * the launching Intent, and submits them through DiscoverDao. The commit button checks that name
 * and phone are filled before commitInfo sends all five fields with lectureId. The result lands in
 * the model field. onSuccess reads it to show a success message and then finish after a delay, or
 * to show the server or HTTP error message.
 */
package com.norrofen.dachuan.view.activity.discover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DiscoverDao;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;

public class SignUpActivity extends MXBaseActivity {
    private Button backBtn, commitBtn;
    private EditText nameEdit, phoneEdit, hospitalEdit, departmentEdit, professionEdit;

    private Context mContext;
    private DiscoverDao discoverDao;

    private Model model;

    /**
     * Stays 0 when the Intent has no "lectureId" extra, because 0 is the default given to
     * getLongExtra, and the sign-up is then sent with 0.
     */
    private long lectureId = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_signup_layout);
    }

    @Override
    protected void initElements() {
        backBtn = findViewById(R.id.back_btn);
        commitBtn = findViewById(R.id.commit_btn);
        nameEdit = findViewById(R.id.name_edit);
        phoneEdit = findViewById(R.id.phone_edit);
        hospitalEdit = findViewById(R.id.hospital_edit);
        departmentEdit = findViewById(R.id.department_edit);
        professionEdit = findViewById(R.id.profession_edit);
    }

    @Override
    protected void initObject() {
        mContext = this;
        discoverDao = new DiscoverDao(mContext, this);

        lectureId = getIntent().getLongExtra("lectureId", 0);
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
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only name and phone are required, so hospital, department and profession may be
                // sent as empty strings. Name is checked first, so with both empty only the name
                // prompt appears.
                if (XString.isEmpty(nameEdit.getText().toString())){
                    showError("请填写您的姓名");
                }else if (XString.isEmpty(phoneEdit.getText().toString())){
                    showError("请填写您的手机号");
                }else {
                    commitInfo();
                }
            }
        });
    }

    private void commitInfo(){
        showLoading();
        new XTaskHelper(){
            @Override
            public void doThread() {
                super.doThread();

                // The fields are read inside the task body, so the request carries whatever text
                // they hold when doThread runs.
                model = discoverDao.signUpLecture(lectureId,
                        nameEdit.getText().toString(), phoneEdit.getText().toString(),
                        hospitalEdit.getText().toString(), departmentEdit.getText().toString(),
                        professionEdit.getText().toString());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                // There are two levels of failure: a false getHttpSuccess shows the HTTP message,
                // and otherwise a false getSuccess shows the server's own message.
                if (model.getHttpSuccess()){
                    if (model.getSuccess()){
                        showSuccess("报名成功");
                        // The activity closes only after the XDelay of 1200 set here, so the
                        // success message stays visible first.
                        new XDelay(1200){
                            @Override
                            public void doThread() {
                                super.doThread();
                                finish();
                            }
                        };
                    }else {
                        showError(model.getMsg());
                    }
                }else {
                    showError(model.getHttpMsg());
                }
            }
        };
    }
}
