/*
 * Shows a fixed attestation demo layout whose only behaviour is closing itself when its close text
 * is tapped. No data is loaded, and the initObject, initInterFace and initData hooks are left
 * empty.
 */
package com.norrofen.dachuan.view.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;

/**
 * 认证demo
 *
 */
public class AssestationDemoActivity extends MXBaseActivity {

    private TextView closeTv;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_assestation_demo_layout);
    }

    @Override
    protected void initElements() {
        closeTv = (TextView) findViewById(R.id.close_tv);
    }

    @Override
    protected void initObject() {

    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // Tapping the close text only finishes the activity, returning to the screen that opened
        // it.
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
