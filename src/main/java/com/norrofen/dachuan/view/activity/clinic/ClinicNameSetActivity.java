/*
 * Lets the user edit a clinic name: it fills an edit box from the "name" intent extra, shows a
 * live character count, and on save sends the text to the server through ClinicDao. XTaskHelper
 * first runs doThread to make the request and store the reply in the shared mode field, then
 * onSuccess reads that field. If both the HTTP call and the server succeed, the new name is
 * returned to the caller with result code 200 and the screen closes after a short delay; otherwise
 * an error message is shown and the screen stays open.
 */
package com.norrofen.dachuan.view.activity.clinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.ClinicDao;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;

/**
 * 修改诊所名称
 */
public class ClinicNameSetActivity extends MXBaseActivity {

    private Context mContext;
    private Button backBtn;
    private TextView saveTv;
    private EditText nameEdit;
    private TextView countTv;

    /**
     * Holds the name received from the caller, then is overwritten with the saved text just before
     * it is returned.
     */
    private String name = "";

    private ClinicDao clinicDao;
    /**
     * Written by doThread and read afterwards by onSuccess; it carries the server reply between
     * the two.
     */
    private Model mode;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clinic_name_set);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        saveTv = (TextView) findViewById(R.id.confirm_tv);
        nameEdit = (EditText) findViewById(R.id.edit_text);
        countTv = (TextView) findViewById(R.id.edit_free_count);
    }

    @Override
    protected void initObject() {
        mContext = this;
        clinicDao = new ClinicDao(mContext, this);
    }

    @Override
    protected void initInterFace() {
        name = getIntent().getStringExtra("name");
        nameEdit.setText(name);

        // The counter starts at the preset name's length, so a six-character name shows "6".
        countTv.setText("" + name.length());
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

        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local variable hides the field, so the check uses the box's current text
                // and leaves the stored name unchanged.
                String name =nameEdit.getText().toString();
                boolean isEmpty = XString.isEmpty(name);
                if(!isEmpty) {
                    commitClinicName();
                } else {
                    showInfo("请输入诊所名称");
                }
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Counts the whole content after each edit, not just the change, so deleting one
                // character from "abcdef" shows "5".
                countTv.setText(""+s.length());
            }
        });
    }

    private void commitClinicName() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // 处理数据
                if (mode.getHttpSuccess()) {
                    if (mode.getSuccess()) {
                        showSuccess("诊所名称设置成功");
                        // The text is read from the box again, so the value returned is what is on
                        // screen after the save succeeded.
                        name = nameEdit.getText().toString();
                        // Waits 500 ms before returning the result, so the success message can be
                        // seen before the screen closes.
                        new XDelay(500) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                Intent intent = new Intent();
                                intent.putExtra("name", name);
                                // The caller gets result code 200 and reads the new name from the
                                // "name" extra.
                                setResult(200, intent);
                                finish();
                            }
                        };
                    } else {
                        showError(mode.getMsg());
                    }
                } else {
                    showError(mode.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // 异步请求数据
                mode = clinicDao.modifyClinicName(nameEdit.getText().toString());
            }
        };
    }
}
