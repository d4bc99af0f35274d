/*
 * Shows a read-only patient profile from the PatientDetailEntity passed in the "patient" extra.
 * initObject fills each field once, adding units and fallback texts. Tapping the allergy row opens
 * AnaphylaxisActivity with the entity's remark.
 */
package com.norrofen.dachuan.view.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.library.util.XString;

/**
 * 患者详情
 */
public class PatientDetailActivity extends MXBaseActivity {

    private Button backBtn;
    private TextView userName, userPhone, userCity, userGender, userAge, userHeight, userWeight;
    private TextView userHistory, userGuoMin;
    private RelativeLayout guoMinLayout;
    /**
     * initObject sets this, and the click handler on the allergy row reads it again.
     */
    private PatientDetailEntity entity = null;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_patient_detail_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        userName = (TextView) findViewById(R.id.user_name);
        userPhone = (TextView) findViewById(R.id.user_phone);
        userCity = (TextView) findViewById(R.id.user_city);
        userGender = (TextView) findViewById(R.id.user_gender);
        userAge = (TextView) findViewById(R.id.user_age);
        userHeight = (TextView) findViewById(R.id.user_height);
        userWeight = (TextView) findViewById(R.id.user_weight);
        userHistory = (TextView) findViewById(R.id.user_history);
        userGuoMin = (TextView) findViewById(R.id.user_guomin);
        guoMinLayout = (RelativeLayout) findViewById(R.id.guomin_layout);
    }

    @Override
    protected void initObject() {

        // Every field below reads from entity with no null check, so the extra must be present.
        entity = (PatientDetailEntity) getIntent().getSerializableExtra("patient");

        userName.setText(entity.getName());
        userPhone.setText(entity.getTel());
        userCity.setText(entity.getAddress());
        // A sex value of 0 shows "男", and any other value shows "女".
        userGender.setText((entity.getSex() == 0 ? "男" : "女"));
        // Each number gets a unit suffix, so an age of 35 becomes "35 岁" and a height of 170
        // becomes "170 cm".
        userAge.setText(entity.getAge() + " 岁");
        userHeight.setText(entity.getHeight() + " cm");
        userWeight.setText(entity.getWeight() + " kg");
        userHistory.setText((!XString.isEmpty(entity.getDiseaseRecord()) ? entity.getDiseaseRecord() : "无既往病史"));
        // The allergy text comes from the remark field, and an empty remark shows "无过敏史", the same
        // default AnaphylaxisActivity uses.
        userGuoMin.setText((!XString.isEmpty(entity.getRemark()) ? entity.getRemark() : "无过敏史"));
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

        guoMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientDetailActivity.this, AnaphylaxisActivity.class);
                // The remark is passed as it is, possibly empty, and AnaphylaxisActivity supplies
                // the fallback text.
                intent.putExtra("content", entity.getRemark());
                startActivity(intent);
            }
        });

    }
}
