/*
 * Shows the signed-in doctor's QR business card, and lets the doctor save it to the gallery or
 * share it as a web link. getDoctorCard loads the card in an XTaskHelper task into the model
 * field; its onSuccess fills the clinic name, a round-cropped avatar and a QR image built from the
 * card's URL. Saving copies the card layout's drawing cache and writes the copy to the gallery on
 * a worker thread; the handler then shows a success message. Sharing opens a full-screen platform
 * dialog, and each choice calls shareToMedia, which does nothing until the model holds a bean. On
 * API 23 and above, saving and one share choice first ask for storage permission through
 * EasyPermissions, and the request code tells onPermissionsGranted which action to resume.
 */
package com.norrofen.dachuan.view.activity.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.doctor.DoctorQrCodeEntity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XBitmap;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitmapUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 我的名片界面
 *
 **/
public class DoctorQrCodeActivity extends MXBaseActivity implements EasyPermissions.PermissionCallbacks {
    //请求码
    private static final int SAVE_SD_CARD_REQUEST_CODE = 0x6f;
    /**
     * The two request codes let onPermissionsGranted tell a pending save apart from a pending
     * share, so each grant resumes the action that asked for it.
     */
    private static final int SHARE_SD_CARD_REQUEST_CODE = 0x70;
    private Context mContext;
    //图片生成的二维码bitmap流
    private Bitmap bitmap = null;
    //返回列表
    private Button backBtn;
    //保存到相册
    private TextView saveTv;
    //二维码名片
    private LinearLayout cardLayout;
    //医生头像
    private ImageView doctorIcon;
    //医生名称
    private TextView doctorNameTv;
    //医生二维码
    private ImageView qrCodeIcon;
    //名片分享
    private LinearLayout shareLayout;

    private UserDao userDao;
    /**
     * Stays null until getDoctorCard's task assigns it; shareToMedia checks it before reading the
     * bean.
     */
    private Model<DoctorQrCodeEntity> model;

    /**
     * The single write-storage permission, checked before saving and before the SHARE_MEDIA.QQ
     * share.
     */
    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The layout must contain every id that initElements looks up, or the casts and later
        // listener calls fail.
        setContentView(R.layout.activity_doctor_vcode_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        saveTv = (TextView) findViewById(R.id.doctor_code_save);
        doctorNameTv = (TextView) findViewById(R.id.doctor_name);
        doctorIcon = (ImageView) findViewById(R.id.doctor_icon);
        qrCodeIcon = (ImageView) findViewById(R.id.doctor_qrcode_icon);
        shareLayout = (LinearLayout) findViewById(R.id.doctor_share_layout);
        cardLayout = (LinearLayout) findViewById(R.id.doctor_card_layout);
    }

    @Override
    protected void initObject() {
        mContext = this;

        userDao = new UserDao(mContext, this);
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {
        // The card request starts as soon as the data phase runs, with no user action.
        getDoctorCard();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission checks apply only from API 23; on older systems the
                // permission is granted at install, so saving goes ahead at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (EasyPermissions.hasPermissions(mContext, perms)) {
                        savePicture();
                    } else {
                        //申请权限
                        EasyPermissions.requestPermissions(DoctorQrCodeActivity.this, "需要SD卡写入权限", SAVE_SD_CARD_REQUEST_CODE, perms);
                    }
                } else {
                    savePicture();
                }

            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doShare();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from screens the share SDK started back to it, so it can finish the share
        // and call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 分享操作
     */
    @SuppressLint("ClickableViewAccessibility")
    private void doShare() {
        // A new dialog is built on every tap, so its listeners always point at this dialog
        // instance.
        final Dialog dialog = new Dialog(mContext, R.style.x_dialogTransparent);
        dialog.setContentView(R.layout.inquiry_share_dialog_layout);
        final AutoRelativeLayout rootLayout = (AutoRelativeLayout) dialog.findViewById(R.id.root_layout);
        AutoLinearLayout weiXinHaoyouLayout = (AutoLinearLayout) dialog.findViewById(R.id.weixin_haoyou_layout);
        AutoLinearLayout pengYouQuanLayout = (AutoLinearLayout) dialog.findViewById(R.id.pengyouquan_layout);
        AutoLinearLayout qqHaoYouLayout = (AutoLinearLayout) dialog.findViewById(R.id.qq_haoyou_layout);
        AutoLinearLayout qqZomeLayout = (AutoLinearLayout) dialog.findViewById(R.id.qq_zome_layout);
        AutoLinearLayout sinaWeiBoLayout = (AutoLinearLayout) dialog.findViewById(R.id.sina_weibo_layout);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Filling the screen lets rootLayout catch touches outside the option views, which the
        // touch listener below uses to dismiss.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        //添加动画
        window.setWindowAnimations(R.style.x_PopupAnimation);
        dialog.show();
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dialog.dismiss();
                // Returning true consumes the touch so the dismissing gesture goes no further.
                return true;
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        weiXinHaoyouLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToMedia(SHARE_MEDIA.WEIXIN);
            }
        });
        pengYouQuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        qqHaoYouLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this option checks storage permission; the other platforms share at once.
                // Choosing a platform leaves the dialog open.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (EasyPermissions.hasPermissions(mContext, perms)) {
                        shareToMedia(SHARE_MEDIA.QQ);
                    } else {
                        //申请权限
                        EasyPermissions.requestPermissions(DoctorQrCodeActivity.this, "需要SD卡写入权限", SHARE_SD_CARD_REQUEST_CODE, perms);
                    }
                } else {
                    shareToMedia(SHARE_MEDIA.QQ);
                }

            }
        });
        qqZomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToMedia(SHARE_MEDIA.QZONE);
            }
        });
        sinaWeiBoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToMedia(SHARE_MEDIA.SINA);
            }
        });
    }

    /**
     * 分享到指定媒体
     */
    private void shareToMedia(SHARE_MEDIA share_media) {
        // Before the card has loaded, or when the response had no bean, a tap shares nothing and
        // shows no message.
        if (model == null || model.getBean() == null) {
            return;
        }
        UMImage umImage = new UMImage(mContext, model.getBean().getUserPic() + "S");
        // The shared link carries the signed-in user's uid from UserData as the doctorId query
        // value.
        UMWeb web = new UMWeb(MUri.ROOT_URL + "/hmpm/html/consult/shareDoctorAclinic.html?doctorId=" + UserData.getInstance(mContext).getUid());
        web.setTitle("来自" + model.getBean().getClinicName() + "的邀请");//标题
        web.setThumb(umImage);  //缩略图
        web.setDescription("这是我线上中医诊所二维码名片，扫描关注后即可在家随时找我复诊开方");//描述
        // The outcome arrives later through shareListener, not as a return value.
        new ShareAction(this)
                .setPlatform(share_media)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }

    /**
     * 分享回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Each message is the platform's display name from getPlatform followed by the
            // outcome, so a SHARE_MEDIA.WEIXIN success shows that name plus the success text.
            showInfo(getPlatform(share_media) + "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // String.valueOf keeps the log call working when the throwable has no message; it logs
            // "null".
            Log.i("share_log", String.valueOf(throwable.getMessage()));
            showInfo(getPlatform(share_media) + "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showInfo(getPlatform(share_media) + "分享取消了");
        }
    };

    /**
     * 分享媒体名称
     */
    private String getPlatform(SHARE_MEDIA share_media) {
        // Stays empty for any platform not listed, so the message then shows only the outcome
        // text.
        String typeName = "";
        switch (share_media) {
            case WEIXIN:
                typeName = "微信好友";
                break;
            case WEIXIN_CIRCLE:
                typeName = "朋友圈";
                break;
            case QQ:
                typeName = "QQ好友";
                break;
            case QZONE:
                typeName = "QQ空间";
                break;
            case SINA:
                typeName = "新浪微博";
                break;
            default:
                break;
        }
        return typeName;
    }

    /**
     * The drawing cache is enabled, built, copied and released here on the calling thread. The
     * worker thread writes the copy to the gallery and then signals the handler.
     */
    private void savePicture() {
        // 开启绘图缓存
        cardLayout.setDrawingCacheEnabled(true);
        // 必须调用buildDrawingCache方法
        cardLayout.buildDrawingCache();
        // The drawing cache belongs to the view and is released two lines down, so it is copied
        // before that.
        final Bitmap cache = cardLayout.getDrawingCache();
        // The copy is immutable ARGB_8888 and outlives the cache; it is null when the view built
        // no cache.
        final Bitmap bitmap = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
        // 释放绘图缓存
        cardLayout.destroyDrawingCache();
        // The gallery write runs off the calling thread; the result comes back through the
        // handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 保存图片到相册
                XBitmap.saveImageToGallery(mContext, bitmap);
                // The handler ignores the message code, so any message sent here shows the success
                // text.
                handler.sendEmptyMessage(291);
            }
        }.start();
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message shows the same text; it does not check what saveImageToGallery did.
            showSuccess("图片已保存到系统相册");
        }
    };

    /**
     * 获取医生名片信息
     */
    public void getDoctorCard() {
        // The loading indicator stays up until onSuccess closes it.
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                // onSuccess reads the model assigned here, so it depends on this step having
                // finished first.
                model = userDao.getDoctorCard();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // Failures are checked in two levels: a transport failure shows getHttpMsg, and a
                // failed request shows getMsg. A success with no bean leaves the views as they
                // are.
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        if (model.getBean() != null) {
                            //诊所名称
                            doctorNameTv.setText(model.getBean().getClinicName());
                            //医生头像
                            Glide.with(mContext).load(model.getBean().getUserPic())
                                    .apply(new RequestOptions().placeholder(R.mipmap.doctor_default))
                                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                    .into(doctorIcon);
                            //二维码图像
                            try {
                                // The QR bitmap is built from the card's URL and kept in the
                                // field. A WriterException is only printed, which leaves the QR
                                // image empty.
                                bitmap = BitmapUtils.create2DCode(model.getBean().getQrcodeUrl());
                                qrCodeIcon.setImageBitmap(bitmap);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        showError(model.getMsg());
                    }
                } else {
                    showError(model.getHttpMsg());
                }
            }
        };
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Two separate ifs; each request code resumes only its own action, and an unknown code
        // does nothing.
        if (requestCode == SAVE_SD_CARD_REQUEST_CODE) {
            savePicture();
        }
        if (requestCode == SHARE_SD_CARD_REQUEST_CODE) {
            // After the grant the QQ share starts directly, without another tap in the dialog.
            shareToMedia(SHARE_MEDIA.QQ);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A permanent denial opens the app-settings dialog. A one-time denial only drops the
        // pending action, so the user must tap again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
