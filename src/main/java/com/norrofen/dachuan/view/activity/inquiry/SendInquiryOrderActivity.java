/*
 * Sends an inquiry form either straight to a patient or, in share mode, through a choice dialog.
 * The "share" extra decides which path the confirm button takes; without it, sendOrder uses the
 * userId and patientId passed in the intent. In the dialog, one option fetches a share URL from
 * InquiryDao and shares it to WeChat through the UMeng ShareAction, with shareListener reporting
 * the outcome by platform name. The other option opens ChoicePatientActivity, and the chosen
 * patient's ids, returned in onActivityResult, replace the intent values before sendOrder posts
 * the form. After a successful send, the screen sets result 200 and closes following an XDelay.
 */
package com.norrofen.dachuan.view.activity.inquiry;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.dachuan.view.activity.patient.ChoicePatientActivity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XSize;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * 问诊单的发送，可以选择微信好友的分享，也可以选择患者
 */
public class SendInquiryOrderActivity extends MXBaseActivity {

    /**
     * 0X2BC is 700 in decimal; it ties the patient picker launched from the choice dialog to
     * onActivityResult.
     */
    public static final int REQUEST_PATIENT_CODE = 0X2BC;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_inquiry_order);
    }

    private Context mContext;

    //用于向服务器请求数据
    private InquiryDao inquiryDao;

    //-------ui控件------
    private Button backBtn,confirmBtn;

    //-------variable----
    private String userId;
    private String patientId;

    /**
     * Taken from the "share" extra, which defaults to false, so a caller that omits it sends
     * directly to the ids it passed.
     */
    private boolean isShare = false; //是否需要分享 ，
    // 由于一个页面两种功能一种是分享，一种是发送给选中的患者

    @Override
    protected void initElements() {
        backBtn = (Button)findViewById(R.id.back_btn);
        confirmBtn = (Button)findViewById(R.id.confirm_btn);
    }

    @Override
    protected void initObject() {
        mContext = this;

        inquiryDao = new InquiryDao(mContext,this);

        userId = getIntent().getStringExtra("userId");
        // These intent values are used as they are on the direct-send path and are overwritten
        // when a patient is picked.
        patientId = getIntent().getStringExtra("patientId");

        isShare = getIntent().getBooleanExtra("share",false);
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
                SendInquiryOrderActivity.this.finish();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShare){
                    showChoiceDialog();
                }else {
                    sendOrder();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == REQUEST_PATIENT_CODE){
            // The picked patient's ids are turned into strings by concatenation, replacing the
            // intent values, and the form is sent at once without another confirmation.
            PatientListEntity entity = (PatientListEntity)data.getSerializableExtra("patient");
            patientId = entity.getPatientId()+"";
            userId = entity.getUserId() + "";
            sendOrder();
        }
    }

    /**
     * 选择发送方式的对话框
     */
    private void showChoiceDialog(){
        // The transparent dialog is widened to the full screen width after its content is set, and
        // it slides in with the popup animation.
        final Dialog dialog = new Dialog(mContext, R.style.x_dialogTransparent);
        dialog.setContentView(R.layout.send_inquiry_choice_dialog_layout);
        final AutoRelativeLayout rootLayout = (AutoRelativeLayout) dialog.findViewById(R.id.root_layout);
        AutoLinearLayout weChatLayout = (AutoLinearLayout)dialog.findViewById(R.id.weixin_haoyou_layout);
        AutoLinearLayout pengYouQuanLayout = (AutoLinearLayout)dialog.findViewById(R.id.pengyouquan_layout);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置宽度为屏幕宽度
        lp.width = XSize.screenWidth(mContext);
        dialogWindow.setAttributes(lp);
        //设置动画
        dialogWindow.setWindowAnimations(R.style.x_PopupAnimation);
        dialog.show();

        // Any touch that reaches the root layout closes the dialog; returning true consumes it.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });

        // This option leaves the dialog open while the share URL is fetched and shared to WeChat
        // friends.
        weChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSendInuiryUrl();
            }
        });

        // This option closes the dialog and opens the patient picker with a prompt; the choice
        // comes back through REQUEST_PATIENT_CODE.
        pengYouQuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(mContext,ChoicePatientActivity.class);
                intent.putExtra("desc","请选择给谁发问诊单");
                startActivityForResult(intent,REQUEST_PATIENT_CODE);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void doShare(final String url){
        final Dialog dialog = new Dialog(mContext, R.style.x_dialogTransparent);
        dialog.setContentView(R.layout.inquiry_share_dialog_layout);
        final AutoRelativeLayout rootLayout = (AutoRelativeLayout) dialog.findViewById(R.id.root_layout);
        AutoLinearLayout weChatLayout = (AutoLinearLayout)dialog.findViewById(R.id.weixin_haoyou_layout);
        AutoLinearLayout pengYouQuanLayout = (AutoLinearLayout)dialog.findViewById(R.id.pengyouquan_layout);

        AutoLinearLayout qqHaoYouLayout = (AutoLinearLayout)dialog.findViewById(R.id.qq_haoyou_layout);
        AutoLinearLayout qqZomeLayout = (AutoLinearLayout)dialog.findViewById(R.id.qq_zome_layout);
        AutoLinearLayout sinaWeiBoLayout = (AutoLinearLayout)dialog.findViewById(R.id.sina_weibo_layout);

        TextView cancelTv = (TextView)dialog.findViewById(R.id.cancel_tv);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置宽度为屏幕宽度
        lp.width = XSize.screenWidth(mContext);
        dialogWindow.setAttributes(lp);
        //设置动画
        dialogWindow.setWindowAnimations(R.style.x_PopupAnimation);
        dialog.show();

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        weChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToMedia(SHARE_MEDIA.WEIXIN,url);
            }
        });

        pengYouQuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToMedia(SHARE_MEDIA.WEIXIN_CIRCLE,url);
            }
        });

        qqHaoYouLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToMedia(SHARE_MEDIA.QQ,url);
            }
        });

        qqZomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToMedia(SHARE_MEDIA.QZONE,url);
            }
        });

        sinaWeiBoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToMedia(SHARE_MEDIA.SINA,url);
            }
        });
    }

    private Model<String> shareModel;
    /**
     * 获取分享的url
     */
    private void getSendInuiryUrl(){
        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (shareModel.getHttpSuccess()){
                    if (shareModel.getSuccess()){
                        shareToMedia(SHARE_MEDIA.WEIXIN,shareModel.getBean());
                    }else {
                        showError(shareModel.getMsg());
                    }
                }else {
                    showError(shareModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                shareModel = inquiryDao.getShareInquiryUrl();
            }
        };
    }

    /**
     * 分享到指定平台
     */
    private void shareToMedia(SHARE_MEDIA media,String url){
        // The thumbnail is a fixed logo path under MUri.ROOT_URL, so it points at the same server
        // the app talks to.
        UMImage shareLogo = new UMImage(mContext, MUri.ROOT_URL+"/upload/headPic/logo200.jpg");
        UMWeb web = new UMWeb(url);
        // The title and description both join the current user's name and profession from
        // UserData, so a missing value there shows up directly in the shared text.
        web.setTitle("来自"+UserData.getInstance(mContext).getUserName()+
                UserData.getInstance(mContext).getUserProfession()+"的问诊单");
        web.setThumb(shareLogo);
        web.setDescription(UserData.getInstance(mContext).getUserName()+
                UserData.getInstance(mContext).getUserProfession()+"给你发了一份问诊单，请尽快填写。");

        // The outcome is reported asynchronously through shareListener rather than by this call.
        new ShareAction(this).setPlatform(media)
                .withMedia(web).setCallback(shareListener).share();
    }

    //分享的回调
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showInfo(getPlatform(share_media)+"分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // String.valueOf turns a null message into the text "null" for the log line.
            Log.i("share_log",String.valueOf(throwable.getMessage()));
            showInfo(getPlatform(share_media)+"分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showInfo(getPlatform(share_media)+"分享取消了");
        }
    };

    /**
     * Maps a platform to the label used in the share result messages; any platform outside these
     * five gives an empty string, so the message shows only its suffix.
     */
    private String getPlatform(SHARE_MEDIA share_media){
        String platform = "";
        switch (share_media){
            case WEIXIN:
                platform = "微信好友";
                break;
            case WEIXIN_CIRCLE:
                platform = "朋友圈";
                break;
            case QQ:
                platform = "QQ好友";
                break;
            case QZONE:
                platform = "QQ空间";
                break;
            case SINA:
                platform = "新浪微博";
                break;
        }
        return platform;
    }

    //-----------------------------[发送给患者]-----------------------------------
    private Model sendOrderModel;
    /**
     * Unlike the other requests, this one shows no loading indicator; the server call uses
     * whatever userId and patientId are current when doThread runs.
     */
    private void sendOrder(){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (sendOrderModel.getHttpSuccess()){
                    if (sendOrderModel.getSuccess()){
                        showSuccess("问诊单已发送");
                        // The success message stays visible until XDelay, built with 1200, runs
                        // its doThread; only then does the screen set result 200 with no data
                        // intent and finish.
                        new XDelay(1200){
                            @Override
                            public void doThread() {
                                super.doThread();
                                setResult(200);
                                finish();
                            }
                        };
                    }else {
                        // The server refused the send, so its own message is shown and the screen
                        // stays open for another try.
                        showError(sendOrderModel.getMsg());
                    }
                }else {
                    showError(sendOrderModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                sendOrderModel = inquiryDao.sendClinicSheetMsg(userId,patientId);
            }
        };
    }
}
