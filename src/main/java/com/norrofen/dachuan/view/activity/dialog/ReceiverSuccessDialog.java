/*
 * Confirms a received call. On confirm, it parses the JSON string passed as the msg extra, fetches
 * the call's details through CallDao and opens CallChatActivity with them. Control runs from the
 * confirm click to goToCallChatActivity, which pulls out callId and sendUserId, and then to
 * getCalllInfo, whose task stores the CallDao result in callInfoModel for its onSuccess callback.
 * initObject must run before the click handlers so that msg and callDao are set. Cancel, or
 * confirm with an empty msg, just closes the screen.
 */
package com.norrofen.dachuan.view.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.entity.car.CallInfoEntity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;

import org.json.JSONObject;

public class ReceiverSuccessDialog extends MXBaseActivity {

    private TextView confirmTv;
    private TextView cancelTv;
    /**
     * Raw JSON text from the launching intent; it is expected to hold callId and sendUserId keys.
     */
    private String msg;

    private CallDao callDao;
    /**
     * Written in doThread and read in onSuccess; this field is the only channel between the two
     * callbacks.
     */
    private Model<CallInfoEntity> callInfoModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.receiver_success_dialog_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        confirmTv = findViewById(R.id.confirm_tv);
        cancelTv = findViewById(R.id.cancel_tv);
    }

    @Override
    protected void initObject() {
        msg = getIntent().getStringExtra("msg");
        callDao = new CallDao(this,this);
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
                // A parse failure is only printed and the dialog stays open; only an empty msg
                // closes it directly.
                if(!XString.isEmpty(msg)){
                    try{
                        JSONObject msgObject = new JSONObject(msg);
                        goToCallChatActivity(msgObject);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    finish();
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void goToCallChatActivity(JSONObject msgObject){
        try{
            String callId = msgObject.getString("callId");
            String sendUserId = msgObject.getString("sendUserId");
            // sendUserId becomes the lineDoctorId parameter and later the lineDoctorId extra.
            getCalllInfo(callId,sendUserId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getCalllInfo(final String callId, final String lineDoctorId) {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                callInfoModel = callDao.getCallInfo(callId);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // The chat screen opens only when the HTTP result, the business result and the
                // bean all check out; otherwise nothing happens and the dialog remains.
                if (callInfoModel.getHttpSuccess() && callInfoModel.getSuccess() && callInfoModel.getBean() != null) {
                    Intent intent = new Intent(ReceiverSuccessDialog.this, CallChatActivity.class);
                    intent.putExtra("call_id",callId);
                    // Any non-zero isRevisit marks a revisit: isRevisit 2 with callId "c1" gives
                    // old_callId "c1", while isRevisit 0 gives an empty string.
                    intent.putExtra("old_callId",callInfoModel.getBean().getIsRevisit() != 0 ? callId : "");
                    intent.putExtra("isRevisit",callInfoModel.getBean().getIsRevisit());
                    intent.putExtra("lineDoctorId",lineDoctorId);
                    intent.putExtra("status",0);
                    startActivity(intent);

                    finish();
                }

            }
        };
    }
}
