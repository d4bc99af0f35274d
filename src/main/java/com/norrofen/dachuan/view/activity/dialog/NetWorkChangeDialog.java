/*
 * Asks the user to confirm after a network change. On confirm, it ends any voice call held by the
 * VoiceMeetingService singleton and then closes; cancel closes without touching the call. The
 * window is a centered, full-width dialog, and both buttons need initElements to have run before
 * initEvent wires them.
 */
package com.norrofen.dachuan.view.activity.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.view.ronglian.VoIPCallHelper;
import com.norrofen.dachuan.view.ronglian.small.VoiceMeetingService;
import com.norrofen.library.util.XString;

public class NetWorkChangeDialog extends MXBaseActivity {

    private TextView cancelTv;
    private TextView confirmTv;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.network_change_dialog_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        cancelTv = findViewById(R.id.cancel_tv);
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
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call id is read from the shared service instance when the user clicks, so it
                // is whatever call is current at the moment of confirming.
                String mCurrentCallId = VoiceMeetingService.getInstance().callId;
                // With no current call id there is nothing to reject, so the dialog only closes.
                if (!XString.isEmpty(mCurrentCallId)) {
                    VoIPCallHelper.rejectCall(mCurrentCallId);
                    VoiceMeetingService.getInstance().markVoiceDel();
                }

                // Runs whether or not a call was rejected.
                finish();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
