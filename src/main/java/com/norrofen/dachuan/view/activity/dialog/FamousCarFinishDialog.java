/*
 * Shows a confirmation screen as a window dialog: initInterFace stretches the window to full width
 * with content height and centers it, and tapping confirm_tv closes the activity. It keeps no data
 * or state beyond the one view reference.
 */
package com.norrofen.dachuan.view.activity.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;

public class FamousCarFinishDialog extends MXBaseActivity {

    private TextView confirmTv;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.finish_toast_dialog_layout);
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
        // confirmTv must already be assigned by initElements when this runs, or this call throws a
        // NullPointerException.
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
