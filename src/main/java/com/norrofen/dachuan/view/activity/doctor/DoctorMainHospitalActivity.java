/*
 * Lets the doctor edit the medical institution address and submit it through
 * DoctorDao.modifyDoctorAddress. The starting value comes trimmed from the launching intent's
 * "hospital" extra and fills the edit box and the character counter, which a TextWatcher updates
 * on every change. Confirm rejects an empty box with an info prompt, otherwise commitInfo sends
 * the text in an XTaskHelper and reports the outcome. The activity closes only after a save the
 * server reports as successful.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;

/**
 * 编辑-医疗机构地址
 */
public class DoctorMainHospitalActivity extends MXBaseActivity {

    private Button backBtn;
    private EditText editText;
    private TextView freeInputCount;
    private TextView confirmTv;
    /**
     * Holds the trimmed "hospital" extra and is used only to seed the edit box and counter in
     * initElements.
     */
    private String hospital = "";

    private DoctorDao doctorDao;
    /**
     * Written by commitInfo's background step and read in its onSuccess callback. It is an untyped
     * Model because only the status flags and messages are read.
     */
    private Model commitModel;
    private Context mContext;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doctor_hospital_edit);
    }

    @Override
    protected void initElements() {
        backBtn = findViewById(R.id.back_btn);
        confirmTv = findViewById(R.id.confirm_tv);
        freeInputCount = findViewById(R.id.edit_free_count);
        editText = findViewById(R.id.edit_text);
        hospital = getIntent().getStringExtra("hospital").trim();
        // The counter shows the plain character count, e.g. "20" for a 20-character address, and
        // no length limit is applied.
        freeInputCount.setText(hospital.length()+"");
        editText.setText(hospital);
    }

    @Override
    protected void initObject() {
        mContext = this;
        doctorDao = new DoctorDao(mContext, this);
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

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                freeInputCount.setText(s.length()+"");
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is checked as typed, and a non-empty value is sent without trimming.
                if (XString.isEmpty(editText.getText().toString())) {
                    showInfo("请填写您所在的医疗机构地址");
                } else {
                    commitInfo();
                }
            }
        });
    }

    /**
     * 提交时修改
     */
    private void commitInfo() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                commitModel = doctorDao.modifyDoctorAddress(editText.getText().toString());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // A transport failure shows getHttpMsg, a request the server refuses shows getMsg,
                // and only when both flags are true is the save treated as done.
                if (commitModel.getHttpSuccess()) {
                    if (commitModel.getSuccess()) {
                        showSuccess("修改成功");
                        // Finishing is deferred through XDelay(1200) instead of called at once, so
                        // the success notice appears before the screen closes.
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                finish();
                            }
                        };
                    } else {
                        showError(commitModel.getMsg());
                    }
                } else {
                    showError(commitModel.getHttpMsg());
                }
            }

        };
    }

}
