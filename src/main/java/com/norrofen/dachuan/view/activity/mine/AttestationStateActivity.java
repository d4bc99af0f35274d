/*
 * Shows the doctor's current attestation record and which action is open to them. On startup a
 * loading view is shown, and getAuditInfo fetches the record through UserDao in an XTaskHelper,
 * keeping it in the shared model field. When the result arrives, the state number selects the
 * icon, status text and commit button label, and the personal, title and hospital fields are
 * filled. The commit button later reuses that same model, passing its bean to AttestationActivity
 * for editing.
 */
package com.norrofen.dachuan.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.doctor.AuditResultEntity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;

import java.io.Serializable;

/**
 * 认证状态
 *
 */
public class AttestationStateActivity extends MXBaseActivity {

    private View waitView;
    private Button backBtn;
    private Button commitBtn;
    private ImageView statusIcon;
    private TextView finishTv;
    private TextView statusTv;
    private TextView statusWaitTv;
    private TextView typeTv;
    private TextView nameTv;
    private TextView genderTv;
    private TextView birthTv;
    private TextView cityTv;
    private TextView addressTv;
    private TextView titleTagTv;
    private TextView hospitalTv;
    private TextView hospitalAddressTv;
    private LinearLayout failureLayout;
    private TextView changeDescTv;
    private TextView reasonTv;

    /**
     * Filled by the background step of getAuditInfo; read both when the result is shown and when
     * the commit button is tapped.
     */
    private Model<AuditResultEntity> model;
    private UserDao userDao;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_attestation_state_layout);
    }

    @Override
    protected void initElements() {
        waitView = findViewById(R.id.loading_view);
        backBtn = (Button) findViewById(R.id.back_btn);
        commitBtn = (Button) findViewById(R.id.attestation_btn);
        statusIcon = (ImageView) findViewById(R.id.state_icon);
        finishTv = (TextView) findViewById(R.id.top_finish_tv);
        statusTv = (TextView) findViewById(R.id.state_text);
        statusWaitTv = (TextView) findViewById(R.id.status_wait_text);
        typeTv = (TextView) findViewById(R.id.attestation_type);
        nameTv = (TextView) findViewById(R.id.attestation_name);
        genderTv = (TextView) findViewById(R.id.attestation_gender);
        birthTv = (TextView) findViewById(R.id.attestation_birth);
        cityTv = (TextView) findViewById(R.id.attestation_city);
        addressTv = (TextView) findViewById(R.id.attestation_address);
        titleTagTv = (TextView) findViewById(R.id.attestation_title_tag);
        hospitalTv = (TextView) findViewById(R.id.attestation_hospital);
        hospitalAddressTv = (TextView) findViewById(R.id.attestation_hospital_address);
        changeDescTv = (TextView) findViewById(R.id.state_change_tv);
        reasonTv = (TextView) findViewById(R.id.reason_tv);
        failureLayout = (LinearLayout) findViewById(R.id.failure_reason_layout);
    }

    @Override
    protected void initObject() {
        userDao = new UserDao(this, this);
    }

    @Override
    protected void initInterFace() {
        // Stays visible until the audit request completes; onSuccess hides it whatever the
        // outcome.
        waitView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        getAuditInfo();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing while no record has loaded. With one, the record goes to
                // AttestationActivity as "modify_bean" and this screen finishes, so going back
                // from the form does not return here.
                if (model.getBean() != null) {
                    Intent intent = new Intent(AttestationStateActivity.this, AttestationActivity.class);
                    intent.putExtra("modify_bean", (Serializable) model.getBean());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 获取认证信息
     */
    private void getAuditInfo() {
        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                waitView.setVisibility(View.GONE);

                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        if (model.getBean() != null) {
                            AuditResultEntity result = model.getBean();
                            // State 1, under review: the top finish text and wait text show, and
                            // the button reads 审核中 and is disabled.
                            if (result.getState() == 1) {
                                statusIcon.setImageResource(R.mipmap.renzheng_waiting);
                                finishTv.setVisibility(View.VISIBLE);
                                statusTv.setText(getString(R.string.attestation_ing_text));
                                statusWaitTv.setVisibility(View.VISIBLE);
                                changeDescTv.setVisibility(View.GONE);
                                failureLayout.setVisibility(View.GONE);
                                commitBtn.setText("审核中");
                                setCommitBtnState(false);
                            }

                            // State 2, rejected: the record's reason fills the failure block, the
                            // wait text is hidden but keeps its space, and the button is enabled
                            // for resubmission.
                            if (result.getState() == 2) {
                                statusIcon.setImageResource(R.mipmap.renzheng_failed);
                                finishTv.setVisibility(View.GONE);
                                statusTv.setText(getString(R.string.attestation_failure_text));
                                reasonTv.setText(result.getReason());
                                statusWaitTv.setVisibility(View.INVISIBLE);
                                changeDescTv.setVisibility(View.GONE);
                                failureLayout.setVisibility(View.VISIBLE);
                                commitBtn.setText("重新提交");
                                setCommitBtnState(true);
                            }

                            // State 3, passed: the change note shows and the button is enabled as
                            // 信息变更.
                            if (result.getState() == 3) {
                                statusIcon.setImageResource(R.mipmap.renzheng_pass);
                                finishTv.setVisibility(View.GONE);
                                statusTv.setText(getString(R.string.attestation_pass_text));
                                statusWaitTv.setVisibility(View.INVISIBLE);
                                changeDescTv.setVisibility(View.VISIBLE);
                                failureLayout.setVisibility(View.GONE);
                                commitBtn.setText("信息变更");
                                setCommitBtnState(true);
                            }

                            // These fields are filled for any state, including values other than
                            // 1, 2 or 3, where the status views keep their layout defaults.
                            nameTv.setText(result.getDoctorName());
                            // Sex 0 shows 男; every other value, including unexpected ones, shows
                            // 女.
                            genderTv.setText(0 == result.getSex() ? "男" : "女");
                            if (!XString.isEmpty(result.getBirthday())) {
                                parseBirtday(result.getBirthday());
                            } else {
                                birthTv.setText("未填写");
                            }

                            // Province and city are joined with a single space into one line.
                            cityTv.setText(result.getProvince() + " " + result.getCity());
                            // An address that XString.isEmpty rejects shows 未填写, the same
                            // placeholder used for a missing birthday.
                            if (!XString.isEmpty(result.getAddress())) {
                                addressTv.setText(result.getAddress());
                            } else {
                                addressTv.setText("未填写");
                            }
                            titleTagTv.setText(result.getProfession());
                            hospitalTv.setText(result.getDepartment());
                            hospitalAddressTv.setText(result.getMedicalAdress());
                        }
                    } else {
                        showError(model.getMsg());
                    }
                } else {
                    showError(model.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                model = userDao.queryAuditInfo();
            }
        };
    }

    /**
     * 设置按钮状态
     */
    private void setCommitBtnState(boolean b) {
        // true gives the selected background and enables the button; false gives the normal
        // background and disables it, so taps on a pending record do nothing.
        if (b) {
            commitBtn.setBackgroundResource(R.drawable.audit_select_corner);
            commitBtn.setEnabled(true);
        } else {
            commitBtn.setBackgroundResource(R.drawable.audit_normal_corner);
            commitBtn.setEnabled(false);
        }
    }

    /**
     * 解析生日
     */
    private void parseBirtday(String data) {
        String birth = "";

        // Keeps only the first 10 characters, the date part of a longer timestamp. Example:
        // "1990-05-12 08:00:00" becomes "1990-05-12", then "1990年05月12" after the replacements,
        // and finally "1990年05月12日".
        if (data.length() > 10) {
            birth = data.substring(0, 10);
        } else {
            birth = data;
        }

        // Only the first two dashes are replaced, in order; a string with no dashes is shown
        // unchanged with 日 appended.
        birth = birth.replaceFirst("-", "年").replaceFirst("-", "月");
        birthTv.setText(birth + "日");
    }
}
