/*
 * Shows one order's patient name and amount, loads a QR code image for that order, and lets the
 * user send an SMS or share a WeChat link for the same order. The order number, amount and name
 * come from the launching Intent, and the order number then keys every patientDao request. All
 * three requests follow one pattern: show loading, fill a Model field in doThread, then in
 * onSuccess close loading and branch first on HTTP success and then on business success. Every
 * exit path, whether the back button, the confirm button or the hardware back key, sets result
 * code 200 before finishing.
 */
package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class QuicyPayActivity extends MXBaseActivity {

    /**
     * Passed unchanged to getQuickPayCode, sendMessage and getShareUrl, so all three requests
     * refer to the same order.
     */
    private String squareId = "";       // 订单编号
    private String money = "";          // 金额
    private String name = "";           // 姓名

    private PatientDao patientDao;
    private Context mContext;
    /**
     * These three models are written inside doThread and read in the matching onSuccess, so each
     * onSuccess relies on its doThread having assigned the field first.
     */
    private Model sendMessageModel;     // 短信
    private Model<String> codeModel;    // 二维码
    private Model<String> getShareUrl;  // 分享链接

    // 控件
    private Button backBtn;
    private Button finishBtn;
    private TextView nameTv;
    private TextView payMoneyTv;

    private ImageView payCodeIcon;  // 二维码

    private LinearLayout sendMessageLayout;     // 短信缴费
    private LinearLayout sendWeChatLayout;      // 微信分享


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_quick_pay_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        finishBtn = (Button) findViewById(R.id.confirm_btn);
        nameTv = (TextView) findViewById(R.id.patient_name_tv);
        payMoneyTv = (TextView) findViewById(R.id.pay_money_tv);
        payCodeIcon = (ImageView) findViewById(R.id.pay_qrcode_icon);
        sendMessageLayout = (LinearLayout) findViewById(R.id.pay_send_message);
        sendWeChatLayout = (LinearLayout) findViewById(R.id.pay_send_wechat);
    }

    @Override
    protected void initObject() {
        mContext = this;
        patientDao = new PatientDao(mContext, this);
    }

    @Override
    protected void initInterFace() {
        // All three extras are read once here; name is also reused later in the share description.
        squareId = getIntent().getStringExtra("squareId");
        money = getIntent().getStringExtra("money");
        name = getIntent().getStringExtra("name");
        nameTv.setText(name);
        // Uses nameTv and payMoneyTv, so initElements must have run before this method.
        payMoneyTv.setText("" + money.trim());
    }

    @Override
    protected void initData() {
        // The QR code request starts as soon as data loading begins; SMS and sharing wait for a
        // user tap.
        getPayCodeUrl();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets result code 200 no matter which exit is used, so it cannot tell
                // the back button from the confirm button.
                setResult(200);
                finish();
            }
        });

        sendMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        sendWeChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareUrl();
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(200);
                finish();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here keeps the default back handling from finishing without the
        // 200 result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(200);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取二维码链接
     */
    private void getPayCodeUrl() {
        // The loading indicator shown here is closed only in onSuccess.
        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // A failed transport shows getHttpMsg; a response that arrived but reports failure
                // shows getMsg; only a full success reaches Glide.
                if (codeModel.getHttpSuccess()) {
                    if (codeModel.getSuccess()) {
                        // The bean string is passed to Glide as the image source, so the server
                        // returns the QR code's location rather than its pixels.
                        Glide.with(mContext).load(codeModel.getBean()).into(payCodeIcon);
                    } else {
                        showError(codeModel.getMsg());
                    }
                } else {
                    showError(codeModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The order number is the only input to the request.
                codeModel = patientDao.getQuickPayCode(squareId);
            }
        };
    }

    /**
     * 发送短信
     */
    private void sendMessage() {
        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (sendMessageModel.getHttpSuccess()) {
                    if (sendMessageModel.getSuccess()) {
                        // Success shows a fixed confirmation text, and nothing from the response
                        // body is used.
                        showSuccess("短信已发送成功");
                    } else {
                        showError(sendMessageModel.getMsg());
                    }
                } else {
                    showError(sendMessageModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                sendMessageModel = patientDao.sendMessage(squareId);
            }
        };
    }

    /**
     * 获取分享url
     */
    private void getShareUrl() {
        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (getShareUrl.getHttpSuccess()) {
                    if (getShareUrl.getSuccess()) {
                        // A successful response with a null bean closes the loading indicator and
                        // shows nothing, so the share sheet silently never opens.
                        if (getShareUrl.getBean() != null) {
                            shareToMedia(SHARE_MEDIA.WEIXIN, getShareUrl.getBean());
                        }
                    } else {
                        showError(getShareUrl.getMsg());
                    }
                } else {
                    showError(getShareUrl.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                getShareUrl = patientDao.getShareUrl(squareId);
            }
        };
    }

    /**
     * 友盟分享
     *
     * @param share_MEDIA 哪个平台
     * @param url         分享url
     */
    private void shareToMedia(SHARE_MEDIA share_MEDIA, String url) {
        // The thumbnail is a fixed logo path appended to MUri.ROOT_URL, the same for every order.
        UMImage image = new UMImage(mContext, MUri.ROOT_URL + "/upload/headPic/logo200.jpg");//网络图片
        //分享消息对象设置分享内容的网页
        UMWeb web = new UMWeb(url);
        // The title and description pull the clinic name and doctor name from UserData at share
        // time, and the patient name from the Intent extra.
        web.setTitle(UserData.getInstance(mContext).getClinicName() + "的诊断开方订单");//标题
        web.setThumb(image);  //网络缩略图
        // For a doctor named A and a patient named B, the description reads
        // "A医生给B患者制定了一份诊断开方订单，点击查看详情>>".
        web.setDescription(UserData.getInstance(mContext).getUserName() + "医生给" + name + "患者制定了一份诊断开方订单，点击查看详情>>"); //描述
        new ShareAction(this)
                .setPlatform(share_MEDIA)//传入平台
                .withMedia(web)
                .setCallback(shareListener)//回调监听器
                .share();
    }

    /**
     * Each callback turns the platform into a readable name through getPlatform and appends a
     * status word; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showInfo(getPlatform(platform) + "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // String.valueOf keeps the log call working when the throwable has no message.
            Log.i("share_log", String.valueOf(t.getMessage()));
            showInfo(getPlatform(platform) + "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showInfo(getPlatform(platform) + "分享取消了");
        }
    };

    /**
     * Maps the five listed platforms to display names, so WEIXIN with a success result gives
     * "微信好友分享成功".
     */
    private String getPlatform(SHARE_MEDIA platform) {
        String title = "";
        switch (platform) {
            case WEIXIN:
                title = "微信好友";

                break;
            case WEIXIN_CIRCLE:
                title = "朋友圈";

                break;
            case SINA:
                title = "新浪微博";
                break;
            case QQ:
                title = "QQ好友";
                break;
            case QZONE:
                title = "QQ空间";
                break;
        }
        // Any platform outside the five cases returns the empty string, so the message is just the
        // status suffix.
        return title;
    }

}
