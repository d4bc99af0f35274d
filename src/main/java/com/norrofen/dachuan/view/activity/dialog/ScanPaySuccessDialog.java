/*
 * Confirms a completed scan payment. On confirm, it sends a call request over the Netty connection
 * and opens CallWaitingActivity once the send succeeds. The click parses the msg extra and hands
 * it to sendCallMessage, which builds a fastjson payload from that object and the UserData
 * profile. The send listener then posts a message with what 291 and the parsed object to handler,
 * which reads callId and msgContent again to fill the intent and closes the dialog. An empty msg
 * closes the dialog right away.
 */
package com.norrofen.dachuan.view.activity.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.utils.netty.NettyClient;
import com.norrofen.dachuan.view.activity.car.call.CallWaitingActivity;
import com.norrofen.library.util.XString;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import org.json.JSONObject;

public class ScanPaySuccessDialog extends MXBaseActivity {

    public static final int REQUEST_CALL_CODE = 200 + 400;

    private TextView confirmTv;
    /**
     * Raw JSON text from the launching intent; sendCallMessage and the handler both read callId as
     * a string and msgContent as an int from it.
     */
    private String msg;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.scan_pay_success_dialog_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        confirmTv = findViewById(R.id.confirm_tv);
    }

    @Override
    protected void initObject() {
        msg = getIntent().getStringExtra("msg");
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

                if(!XString.isEmpty(msg)){
                    try{
                        JSONObject msgObject = new JSONObject(msg);
                        // If parsing fails, the error is only printed and the dialog stays open.
                        sendCallMessage(msgObject);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    finish();
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the activity. This lets the Netty listener hand the activity launch and finish back
     * to that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Here msg is the Message parameter, which hides the msg string field inside this
            // method.
            int what = msg.what;
            try {
                // call message was sent, go to the waiting screen
                if (what == 291) {
                    JSONObject msgObject = (JSONObject) msg.obj;
                    Intent intent = new Intent(ScanPaySuccessDialog.this, CallWaitingActivity.class);
                    intent.putExtra("call_id",msgObject.getString("callId"));
                    // msgContent equal to 1 marks a revisit: msgContent 1 with callId "c1" gives
                    // old_callId "c1" and isRevisit 1; any other value gives an empty old_callId.
                    intent.putExtra("old_callId", msgObject.getInt("msgContent") == 1 ? msgObject.getString("callId") : "");
                    intent.putExtra("isRevisit",msgObject.getInt("msgContent"));
                    startActivity(intent);

                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private void sendCallMessage(final JSONObject msgObject){
        try{
            com.alibaba.fastjson.JSONObject sendMessageJson = new com.alibaba.fastjson.JSONObject();
            sendMessageJson.put("t", 9);
            sendMessageJson.put("userId", "");
            // The uid is concatenated onto an empty string, so sendUserId is sent as text.
            sendMessageJson.put("sendUserId", "" + UserData.getInstance(this).getUid());
            sendMessageJson.put("code", UserData.getInstance(this).getVerifyCode());
            sendMessageJson.put("receiveUserId", "");
            sendMessageJson.put("msgType", 9);

            com.alibaba.fastjson.JSONObject msgContent = new com.alibaba.fastjson.JSONObject();
            msgContent.put("callId",msgObject.getString("callId"));
            msgContent.put("doctorName", UserData.getInstance(this).getUserName());
            msgContent.put("doctorPhone",UserData.getInstance(this).getUserPhone());
            // Uses the same msgContent == 1 test as the handler, so the sent oldCallId matches the
            // old_callId given to the waiting screen.
            msgContent.put("oldCallId",msgObject.getInt("msgContent") == 1 ? msgObject.getString("callId") : "");
            sendMessageJson.put("msgContent",msgContent);
            NettyClient.getInstance(this).sendMsgToServer(sendMessageJson.toString(), new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    // On a failed send nothing is posted, so the dialog stays open and confirm can
                    // be tapped again.
                    if (future.isSuccess()) {
                        //发送成功处理
                        android.os.Message message = new android.os.Message();

                        // This what value must match the 291 the handler checks, or the waiting
                        // screen never opens.
                        message.what = 291;
                        message.obj = msgObject;
                        handler.sendMessage(message);
                    }
                }
            });
        }catch (Exception e){
            // A missing callId or msgContent key throws before anything is sent, leaving the
            // dialog open.
            e.printStackTrace();
        }
    }
}
