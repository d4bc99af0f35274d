package com.norrofen.dachuan.view.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MBaseFragment;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.ShareInviteEntity;
import com.norrofen.dachuan.entity.car.DoctorCallStatusEntity;
import com.norrofen.dachuan.entity.doctor.DoctorEntity;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
import com.norrofen.dachuan.view.activity.car.call.CallMainActivity;
import com.norrofen.dachuan.view.activity.car.call.CallWaitingActivity;
import com.norrofen.dachuan.view.activity.car.receive.ReceiveHistoryActivity;
import com.norrofen.dachuan.view.activity.clinic.ClinicMainSetActivity;
import com.norrofen.dachuan.view.activity.extract.CommonPresciptionActivity;
import com.norrofen.dachuan.view.activity.mine.AttestationStateActivity;
import com.norrofen.dachuan.view.activity.mine.DoctorInComeActivity;
import com.norrofen.dachuan.view.activity.mine.DoctorQrCodeActivity;
import com.norrofen.dachuan.view.activity.system.MessageCenterActivity;
import com.norrofen.dachuan.view.activity.system.SettingActivity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.UploadUtil;
import com.norrofen.library.util.XFile;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.log.XLogger;
import com.norrofen.library.widget.actionsheet.OptionButton;
import com.norrofen.library.widget.actionsheet.SheetOnClickListener;
import com.norrofen.library.widget.actionsheet.SheetPopWindow;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.ImageCameraWrapper;
import com.yanzhenjie.album.api.ImageMultipleWrapper;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.durban.Controller;
import com.yanzhenjie.durban.Durban;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * The type Mine fragment.
 *
 * @describe 我的
 */

public class MineFragment extends MBaseFragment<MainActivity> {
    private ImageView userIcon;
    private TextView userNameTv, userProfessionTv, userCityTv, userPatientNumTv;
    private LinearLayout mineTopLayout, userMoneyLayout, doctorMainLayout, shareCodeLayout, commonLayout,
            messageCenterLayout, shareLayout, settingLayout, fourInquiryLayout, newUserLayout;
    private RelativeLayout carLayout;
    private View commonLine, carBadgeView, foutLine;
    private Model<DoctorEntity> model;
    private Model iconModel;
    private Model<DoctorCallStatusEntity> normalStatusModel;
    private Model<String> carMsgModel;
    private Model<ShareInviteEntity> shareModel;
    private InquiryDao inquiryDao;
    private UserDao userDao;
    private CallDao callDao;
    private IntentFilter carFilter;
    private CarReceiver carReceiver;
    private String photoPath = "", lastFileName = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String path = (String) msg.obj;
                modifyDoctorIcon(path);
            } else if (msg.what == 0) {
                parent.showError("图片上传失败");
            }
        }
    };

    @Override
    protected void initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentName = "MineFragment";
        fragmentView = inflater.inflate(R.layout.fragment_mine_layout, container, false);
    }

    @Override
    protected void initElements() {
        userIcon = (ImageView) fragmentView.findViewById(R.id.mine_user_icon);
        userNameTv = (TextView) fragmentView.findViewById(R.id.mine_user_name);
        userProfessionTv = (TextView) fragmentView.findViewById(R.id.mine_user_profession);
        userCityTv = (TextView) fragmentView.findViewById(R.id.mine_user_city);
        userPatientNumTv = (TextView) fragmentView.findViewById(R.id.mine_user_patient_num);
        mineTopLayout = (LinearLayout) fragmentView.findViewById(R.id.mine_top_layout);
        userMoneyLayout = (LinearLayout) fragmentView.findViewById(R.id.mine_shouru_layout);
        doctorMainLayout = (LinearLayout) fragmentView.findViewById(R.id.mine_doctor_main_layout);
        shareCodeLayout = (LinearLayout) fragmentView.findViewById(R.id.mine_share_code_layout);
        commonLayout = (LinearLayout) fragmentView.findViewById(R.id.mine_changyong_layout);
        carLayout = (RelativeLayout) fragmentView.findViewById(R.id.mine_car_layout);
        messageCenterLayout = (LinearLayout) fragmentView.findViewById(R.id.mine_message_center_layout);
        commonLine = fragmentView.findViewById(R.id.mine_changyong_line);
        shareLayout = (LinearLayout) fragmentView.findViewById(R.id.mine_share_layout);
        settingLayout = (LinearLayout) fragmentView.findViewById(R.id.mine_setting_layout);
        foutLine = fragmentView.findViewById(R.id.mine_four_inquiry_line);
        fourInquiryLayout = (LinearLayout) fragmentView.findViewById(R.id.mine_four_inquiry_layout);
        newUserLayout = (LinearLayout) fragmentView.findViewById(R.id.new_user_layout);
        carBadgeView = fragmentView.findViewById(R.id.tabs_c_badge);
    }

    @Override
    protected void initObject() {
        userDao = new UserDao(parent, this);
        callDao = new CallDao(parent, this);
        inquiryDao = new InquiryDao(parent, this);
        photoPath = XFile.getSdDir("bzc/pics/" + new SimpleDateFormat("yyyy/MMdd", Locale.getDefault()).format(new Date()) + "/");

        carReceiver = new CarReceiver();
        carFilter = new IntentFilter();
        carFilter.addAction("FAMOUS_CAR_CHAT_MSG_ACTION");
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {
        parent.registerReceiver(carReceiver, carFilter);
    }

    @Override
    protected void initEvent() {
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        mineTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        userMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    startActivity(new Intent(parent, DoctorInComeActivity.class));
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        doctorMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    startActivity(new Intent(parent, ClinicMainSetActivity.class));
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        shareCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    Intent intent = new Intent(parent, DoctorQrCodeActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        commonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    Intent intent = new Intent(parent, CommonPresciptionActivity.class);
                    intent.putExtra("comeType", 0);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        carLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    if (UserData.getInstance(parent).getCarStatus()) {
                        if (UserData.getInstance(parent).isFamous()) {
                            startActivity(new Intent(parent, ReceiveHistoryActivity.class));
                        } else {
                            checkNormalStatus();
                        }
                    } else {
                        parent.showInfo("该功能暂未开放");
                    }
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        messageCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(parent, MessageCenterActivity.class));
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        newUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent, WebSiteActivity.class);
                intent.putExtra("url", UserData.getInstance(parent).isFamous() ? MUri.NEW_SHOU_USER_FAMOUS_URL : MUri.NEW_SHOU_USER_URL);
                intent.putExtra("title", "新手入门");
                startActivity(intent);
            }
        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(parent, SettingActivity.class));
            }
        });

        fourInquiryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent, WebSiteActivity.class);
                intent.putExtra("url", MUri.FOUR_INQUIRY_URL);
                intent.putExtra("title", "病史采集(四诊)指导手册");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserData.getInstance(parent).getLogined()) {
            getDoctorInfo();
            getCarUnRedMsg();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        parent.unregisterReceiver(carReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                if (resultCode == parent.RESULT_OK) {
                    ArrayList<String> mImageList = Durban.parseResult(data);
                    if (mImageList != null && mImageList.size() > 0) {
                        lastFileName = mImageList.get(0);
                        uploadPicToService();
                    }
                }
                break;
            default:
                break;
        }
    }

    //出诊前检查患者是否接诊
    private void checkNormalStatus() {
        parent.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                parent.closeLoading();
                if (normalStatusModel.getHttpSuccess()) {
                    if (normalStatusModel.getSuccess()) {
                        if (normalStatusModel.getBean() != null) {
                            if (normalStatusModel.getBean().getStatus() == 0) {
                                Intent intent = new Intent(parent, CallWaitingActivity.class);
                                intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                intent.putExtra("old_callId", normalStatusModel.getBean().getIsRevisit() == 0 ? "" : normalStatusModel.getBean().getCallId());
                                intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                intent.putExtra("isSelect", normalStatusModel.getBean().getCallDocSelect());
                                startActivity(intent);
                            } else if (normalStatusModel.getBean().getStatus() == 1) {
                                Intent intent = new Intent(parent, CallChatActivity.class);
                                intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                intent.putExtra("lineDoctorId", normalStatusModel.getBean().getReceiveDoctorId());
                                intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                startActivity(intent);
                            }
                        } else {
                            startActivity(new Intent(parent, CallMainActivity.class));
                        }
                    } else {
                        parent.showError(normalStatusModel.getMsg());
                    }
                } else {
                    parent.showError(normalStatusModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                normalStatusModel = inquiryDao.getCallBeforStatus();
            }
        };
    }

    //上传图片到服务器
    private void uploadPicToService() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                UploadUtil uploadUtil = new UploadUtil() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        handler.sendEmptyMessage(0);
                    }
                };
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL, UserData.getInstance(parent).getUid(), lastFileName, 1);
            }
        }.start();
    }

    //显示popwindow
    private void showPopupWindow() {
        SheetPopWindow popWindow = new SheetPopWindow(parent);
        OptionButton photo = new OptionButton(parent);
        photo.initView("相册");
        OptionButton camera = new OptionButton(parent);
        camera.initView("拍照");
        popWindow.addChildren(photo);
        popWindow.addChildren(camera);
        popWindow.setOnSheetClickListener(new SheetOnClickListener() {
            @Override
            public void onClick(View v, int index) {
                switch (index) {
                    case 0:
                        albumImage();
                        break;
                    case 1:
                        albumCamera();
                        break;
                    default:
                        break;
                }
            }
        });
        popWindow.showSheet();
    }

    private void albumCamera() {
        Album.camera(this)
                .image()
                .requestCode(2)
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        ArrayList<String> pictures = new ArrayList<String>();
                        pictures.add(result);
                        cropImage(pictures);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                })
                .start();
    }

    //相册
    private void albumImage() {
        Album.image(parent)
                .multipleChoice()
                .widget(
                        Widget.newDarkBuilder(parent)
                                .title("图片选择")
                                .statusBarColor(ContextCompat.getColor(parent, R.color.colorPrimaryDark))
                                .toolBarColor(ContextCompat.getColor(parent, R.color.colorPrimaryDark))
                                .mediaItemCheckSelector(Color.WHITE, ContextCompat.getColor(parent, R.color.album_ColorPrimary))
                                .build()
                )
                .requestCode(1100)
                .camera(false)
                .columnCount(2)
                .selectCount(1)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        ArrayList<String> pictures = new ArrayList<String>();
                        for (AlbumFile albumFile : result) {
                            pictures.add(albumFile.getPath());
                        }
                        cropImage(pictures);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                })
                .start();
    }

    //图片裁剪
    private void cropImage(ArrayList<String> paths) {
        Durban.with(this)
                .title("裁剪图片")
                .statusBarColor(ContextCompat.getColor(parent, R.color.colorPrimaryDark))
                .toolBarColor(ContextCompat.getColor(parent, R.color.colorPrimary))
                .inputImagePaths(paths)
                .outputDirectory(photoPath)
                .maxWidthHeight(500, 500)
                .aspectRatio(1, 1)
                .compressFormat(0)
                .compressQuality(90)
                .gesture(3)
                .controller(Controller.newBuilder().enable(false)
                        .rotation(true)
                        .rotationTitle(true)
                        .scale(true)
                        .scaleTitle(true)
                        .build())
                .requestCode(200)
                .start();
    }

    //修改医生头像
    private void modifyDoctorIcon(final String url) {
        parent.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                parent.closeLoading();
                if (iconModel.getHttpSuccess()) {
                    if (iconModel.getSuccess()) {
                        parent.showSuccess("头像修改成功");
                        Glide.with(parent).load(url)
                                .apply(new RequestOptions().placeholder(R.mipmap.doctor_default))
                                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(parent, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                                .into(userIcon);
                    } else {
                        parent.showError(iconModel.getMsg());
                    }
                } else {
                    parent.showError(iconModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                iconModel = userDao.modifyIcon(url);
            }
        };
    }

    //获取医生信息
    private void getDoctorInfo() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        userNameTv.setText(model.getBean().getRealName());
                        userProfessionTv.setText(model.getBean().getProfession());
                        userCityTv.setText(model.getBean().getCity());
                        userPatientNumTv.setText("患者数: " + model.getBean().getPatientNum());
                        Glide.with(parent).load(model.getBean().getImages())
                                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(parent, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                                .into(userIcon);

                        if (!UserData.getInstance(parent).isFamous()) {
                            commonLine.setVisibility(View.GONE);
                            commonLayout.setVisibility(View.GONE);
                            foutLine.setVisibility(View.VISIBLE);
                            fourInquiryLayout.setVisibility(View.VISIBLE);
                        } else {
                            commonLine.setVisibility(View.VISIBLE);
                            commonLayout.setVisibility(View.VISIBLE);
                            foutLine.setVisibility(View.GONE);
                            fourInquiryLayout.setVisibility(View.GONE);
                        }
                    } else {
                        parent.showError(model.getMsg());
                    }
                } else {
                    parent.showError(model.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                model = userDao.getDoctorInfo();
            }
        };
    }

    //分享结果回调
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            parent.showInfo(getPlatform(platform) + "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            parent.showInfo(getPlatform(platform) + "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            parent.showInfo(getPlatform(platform) + "分享取消了");
        }
    };

    //显示分享弹窗
    private void showShareDialog() {
        final Dialog dialog = new Dialog(parent, R.style.x_dialogTransparent);
        dialog.setContentView(R.layout.share_app_dialog_layout);
        AutoRelativeLayout rootLayout = (AutoRelativeLayout) dialog.findViewById(R.id.root_layout);
        AutoLinearLayout weChatLayout = (AutoLinearLayout) dialog.findViewById(R.id.weixin_haoyou_layout);
        AutoLinearLayout pengYouQuanLayout = (AutoLinearLayout) dialog.findViewById(R.id.pengyouquan_layout);
        AutoLinearLayout qqHaoYouLayout = (AutoLinearLayout) dialog.findViewById(R.id.qq_haoyou_layout);
        AutoLinearLayout sinaWeiBoLayout = (AutoLinearLayout) dialog.findViewById(R.id.sina_weibo_layout);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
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
                getShareInfo(2);
            }
        });
        pengYouQuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareInfo(4);
            }
        });
        qqHaoYouLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareInfo(6);
            }
        });
        sinaWeiBoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareInfo(7);
            }
        });
    }

    //获取分享的相关信息
    private void getShareInfo(final int type) {
        parent.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                parent.closeLoading();
                if (shareModel.getHttpSuccess()) {
                    if (shareModel.getSuccess()) {
                        if (shareModel.getBean() != null) {
                            switch (type) {
                                case 2:
                                    shareToMedia(SHARE_MEDIA.WEIXIN);
                                    break;
                                case 4:
                                    shareToMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                                    break;
                                case 6:
                                    shareToMedia(SHARE_MEDIA.QQ);
                                    break;
                                case 7:
                                    shareToMedia(SHARE_MEDIA.SINA);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        parent.showError(shareModel.getMsg());
                    }
                } else {
                    parent.showError(shareModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                shareModel = userDao.getInviteShareInfo(type);
            }
        };
    }

    //分享到不同平台
    private void shareToMedia(SHARE_MEDIA share_MEDIA) {
        UMWeb web = new UMWeb(shareModel.getBean().getUrl());
        UMImage thumb = new UMImage(parent, shareModel.getBean().getPic());
        web.setTitle(shareModel.getBean().getTitle());//标题
        web.setDescription(shareModel.getBean().getSubTitle());//描述
        web.setThumb(thumb);  //缩略图
        new ShareAction(parent).setPlatform(share_MEDIA).withMedia(web).setCallback(shareListener).share();
    }

    private String getPlatform(SHARE_MEDIA platform) {
        String str = "";
        switch (platform) {
            case WEIXIN:
                str = "微信好友";
                break;
            case WEIXIN_CIRCLE:
                str = "朋友圈";
                break;
            case QQ:
                str = "QQ好友";
                break;
            case QZONE:
                str = "QQ空间";
                break;
            case SINA:
                str = "新浪微博";
                break;
            default:
                break;
        }
        return str;
    }

    //广播，当接收到有关网播的消息则刷新数据
    private class CarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getCarUnRedMsg();
        }
    }

    //获取网播未读消息
    private void getCarUnRedMsg() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (carMsgModel.getHttpSuccess()) {
                    if (carMsgModel.getSuccess()) {
                        if (carMsgModel.getBean() != null) {
                            XLogger.i("carMsgModel", carMsgModel.getBean());
                            if (Integer.parseInt(carMsgModel.getBean()) > 0) {
                                carBadgeView.setVisibility(View.VISIBLE);
                            } else {
                                carBadgeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                carMsgModel = callDao.getDoctorCarMsgCount();
            }
        };
    }
}
