/*
 * Shows a read-only allergy history that the caller passes in the "content" extra. When that extra
 * is empty it shows the fixed text "无过敏史" instead, and the back button closes the screen.
 */
package com.norrofen.dachuan.view.activity.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.library.util.XString;

/**
 * 过敏史
 */
public class AnaphylaxisActivity extends MXBaseActivity {

    private Button backBtn;
    private TextView content;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_patient_allergic);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        // initObject writes into this view, so initElements must run first.
        content = (TextView) findViewById(R.id.edit_text);
    }

    @Override
    protected void initObject() {

        // XString.isEmpty decides the branch, so a missing or empty extra falls through to the
        // default text.
        if (!XString.isEmpty(getIntent().getStringExtra("content"))) {
            content.setText(getIntent().getStringExtra("content"));
        } else {
            content.setText("无过敏史");
        }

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
    }
}
