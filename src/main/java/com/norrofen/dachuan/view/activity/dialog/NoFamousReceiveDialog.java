/*
 * Displays a notice screen as a centered, full-width, content-height window whose single
 * confirm_tv button closes the activity. The layout is no_receive_dialog_layout, and no data is
 * loaded or kept.
 */
package com.norrofen.dachuan.view.activity.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;

public class NoFamousReceiveDialog extends MXBaseActivity {

    private TextView confirmTv;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.no_receive_dialog_layout);
    }

    @Override
    protected boolean enableSliding() {
        // Returns false so sliding stays off for this dialog-styled screen.
        return false;
    }

    @Override
    protected void initElements() {
        confirmTv = findViewById(R.id.confirm_tv);
    }

    @Override
    protected void initObject() {

    }

    @Override
    protected void initInterFace() {
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // Relies on initElements having assigned confirmTv first; otherwise this throws a
        // NullPointerException.
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
