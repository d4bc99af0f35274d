/*
 * Shows and edits a clinic's basic profile: avatar, clinic name, the list of diseases treated and
 * a rich-text introduction. initData starts three background loads whose results fill the widgets
 * and stay in model fields for later clicks; each model is assigned in doThread and read in
 * onSuccess. Name, disease list and introduction are edited in child screens started for result,
 * and onActivityResult writes their replies back into the views. An avatar change runs from the
 * sheet, to album or camera, to crop, to an upload thread, to handler, to modifyDoctorIcon, with
 * lastFileName carrying the cropped path between steps.
 */
package com.norrofen.dachuan.view.activity.clinic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.doctor.DiseaseEntity;
import com.norrofen.dachuan.entity.doctor.DoctorInfoEntity;
import com.norrofen.dachuan.entity.inquiry.ThanksNumEntity;
import com.norrofen.dachuan.view.activity.doctor.DoctorGoodAtActivity;
import com.norrofen.dachuan.view.widget.RichEditor;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.UploadUtil;
import com.norrofen.library.util.XFile;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.actionsheet.OptionButton;
import com.norrofen.library.widget.actionsheet.SheetOnClickListener;
import com.norrofen.library.widget.actionsheet.SheetPopWindow;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.durban.Controller;
import com.yanzhenjie.durban.Durban;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 门诊基础信息设置
 *
 */
public class ClinicMainSetActivity extends MXBaseActivity {

    /**
     * Top bar: backBtn closes the screen and previewTv opens the preview once the info and count
     * models are loaded.
     */
    private Button backBtn;
    private TextView previewTv;

    private CircleImageView userIcon;
    /**
     * Each profile field has a clickable edit label (the Edit fields) and a display view (the Tv
     * fields); the labels open child screens, and the display views hold the current values passed
     * to those screens and to the preview.
     */
    private TextView clinicNameEdit;
    private TextView clinicNameTv;
    private TextView beGoodEdit;
    private TextView beGoodTv;
    private TextView doctorDescEdit;
    /**
     * The introduction is shown read-only as HTML; its getHtml output is what the edit and preview
     * screens receive.
     */
    private RichEditor doctorDescTv;

    private TextView showIconTv;
    private TextView showNameTv;
    private TextView showGoodTv;
    private TextView showDoctorTv;

    /**
     * Main doctor info from the server; its notice, profession, province and city are read later
     * by the preview and introduction clicks, which return early while it or its bean is null.
     */
    private Model<DoctorInfoEntity> infoModel;
    private DoctorDao doctorDao;

    /**
     * goodList mirrors the currently chosen diseases; it is replaced from the server load or from
     * the disease screen's reply, and it is sent back to that screen as JSON so the screen can
     * pre-check them.
     */
    private Model<DiseaseEntity> goodAtModel;
    private List<DiseaseEntity> goodList;

    private UserDao userDao;
    /**
     * Output folder for cropped images, built in initObject.
     */
    private String photoPath = "";

    /**
     * Result of the avatar update request, assigned in the worker part of modifyDoctorIcon's task.
     */
    private Model iconModel;
    /**
     * Local path of the latest cropped image; set in onActivityResult before uploadPicToService
     * reads it on its worker thread.
     */
    private String lastFileName = "";

    /**
     * Consultation counts; used only to fill the preview's disNum, followNum and serviceNum
     * extras.
     */
    private Model<ThanksNumEntity> countModel;

    /**
     * Request codes for the three editing screens; they must differ from each other and from the
     * crop code 200, because all of them share one switch in onActivityResult.
     */
    private static final int REQUEST_CLINIC_NAME_CODE = 1000;
    private static final int REQUEST_CLINIC_GOOD_CODE = 2000;
    private static final int REQUEST_CLINIC_DESC_CODE = 3000;

    /**
     * Receives upload results from the worker thread in uploadPicToService. Built as a field with
     * the no-argument constructor, it binds to the looper of the thread that creates the activity,
     * so handleMessage runs there and can touch views and start the next task.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries the server path of the uploaded file in obj; what 0 means the upload
            // failed and carries nothing.
            if (msg.what == 1) { //图片上传成功
                String path = (String) msg.obj;
                //请求服务器，修改用户的头像
                modifyDoctorIcon(path);
            } else if (msg.what == 0) {
                showError("图片上传失败");
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clinic_main_layout);
    }

    @Override
    protected void initElements() {
        backBtn = findViewById(R.id.back_btn);
        previewTv = findViewById(R.id.save_tv);

        userIcon = findViewById(R.id.user_icon);
        clinicNameEdit = findViewById(R.id.clinic_name_edit_tv);
        clinicNameTv = findViewById(R.id.clinic_name_edit);
        beGoodEdit = findViewById(R.id.be_good_at_edit_tv);
        beGoodTv = findViewById(R.id.be_good_at_tv);
        doctorDescEdit = findViewById(R.id.doctor_desc_edit_tv);
        doctorDescTv = findViewById(R.id.re_main_editor);
        doctorDescTv.setTextColor(ContextCompat.getColor(this, R.color.m_content_text_color));
        doctorDescTv.setInputEnabled(false);

        showIconTv = findViewById(R.id.show_icon_title);
        showIconTv.getPaint().setFakeBoldText(true);
        showNameTv = findViewById(R.id.show_name_title);
        showNameTv.getPaint().setFakeBoldText(true);
        showGoodTv = findViewById(R.id.show_good_title);
        showGoodTv.getPaint().setFakeBoldText(true);
        showDoctorTv = findViewById(R.id.show_doctor_title);
        showDoctorTv.getPaint().setFakeBoldText(true);
    }

    @Override
    protected void initObject() {
        goodList = new ArrayList<>();
        doctorDao = new DoctorDao(this, this);
        userDao = new UserDao(this, this);
        // Builds a per-day folder under the storage directory: the yyyy/MMdd pattern gives a year
        // folder that holds a month-day folder, so crops made on different days land in different
        // folders. The path is computed once here, so a screen left open past midnight keeps the
        // earlier day's folder.
        photoPath = XFile.getSdDir("bzc/pics/" + new SimpleDateFormat("yyyy/MMdd", Locale.getDefault()).format(new Date()) + "/");
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {
        // The three loads are independent of each other; only the info load shows the loading
        // indicator.
        getDoctorInfo();
        getDoctorGoodAt();

        getThanksCount();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        previewTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview needs the notice, the profession and all three counts, so the click
                // does nothing until both the info and count loads have delivered a bean. Counts
                // become strings by appending an empty string.
                if (infoModel == null || infoModel.getBean() == null || countModel == null || countModel.getBean() == null) {
                    return;
                }
                Intent intent = new Intent(ClinicMainSetActivity.this, ClinicMainPreviewActivity.class);
                intent.putExtra("clinicName", clinicNameTv.getText().toString());
                intent.putExtra("goodAt", beGoodTv.getText().toString());
                intent.putExtra("introduction", doctorDescTv.getHtml());
                intent.putExtra("notice", infoModel.getBean().getNotice());
                intent.putExtra("profession", infoModel.getBean().getProfession());
                intent.putExtra("disNum", countModel.getBean().getDisNum()+"");
                intent.putExtra("followNum", countModel.getBean().getFollowNum()+"");
                intent.putExtra("serviceNum", countModel.getBean().getServerNum()+"");

                startActivity(intent);
            }
        });
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        clinicNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClinicMainSetActivity.this, ClinicNameSetActivity.class);
                // The current name is passed in so the name screen starts from it; the reply
                // arrives in onActivityResult under REQUEST_CLINIC_NAME_CODE.
                intent.putExtra("name", clinicNameTv.getText().toString());
                startActivityForResult(intent, REQUEST_CLINIC_NAME_CODE);
            }
        });
        beGoodEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClinicMainSetActivity.this, DoctorGoodAtActivity.class);
                // The current selection is sent as a JSON array of DiseaseEntity; the reply comes
                // back under REQUEST_CLINIC_GOOD_CODE in the same JSON shape, as the beGoodAt
                // extra.
                intent.putExtra("checked", JSON.toJSONString(goodList));
                startActivityForResult(intent, REQUEST_CLINIC_GOOD_CODE);
            }
        });
        doctorDescEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notice, province and city come from the loaded info, so the click is ignored
                // until that load has a bean.
                if (infoModel == null || infoModel.getBean() == null) {
                    return;
                }
                Intent intent = new Intent(ClinicMainSetActivity.this, ClinicDoctorDescActivity.class);
                intent.putExtra("introduction", doctorDescTv.getHtml());
                intent.putExtra("notice", infoModel.getBean().getNotice());
                intent.putExtra("province", infoModel.getBean().getProvince());
                intent.putExtra("city", infoModel.getBean().getCity());
                startActivityForResult(intent, REQUEST_CLINIC_DESC_CODE);
            }
        });
    }

    /**
     * 获取门诊的基本信息
     */
    private void getDoctorInfo() {
        // The loading indicator opened here is closed at the start of onSuccess, before any result
        // checks, so every outcome that reaches onSuccess closes it.
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                closeLoading();
                // Two failure levels: getHttpSuccess false means the request itself failed, with
                // the reason in getHttpMsg; getSuccess false means the server answered with an
                // error, given in getMsg. A successful reply without a bean changes nothing.
                if (infoModel.getHttpSuccess()) {
                    if (infoModel.getSuccess()) {
                        if (infoModel.getBean() != null) {
                            // The avatar is drawn with a placeholder and 5 dp rounded corners;
                            // modifyDoctorIcon uses the same options so both paths look alike.
                            Glide.with(ClinicMainSetActivity.this)
                                    .load(infoModel.getBean().getHeadPic())
                                    .apply(new RequestOptions().placeholder(R.mipmap.doctor_default))
                                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(ClinicMainSetActivity.this, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                                    .into(userIcon);
                            clinicNameTv.setText(infoModel.getBean().getClinicName());
                            doctorDescTv.setHtml(infoModel.getBean().getIntroduction());
                        }
                    } else {
                        showError(infoModel.getMsg());
                    }
                } else {
                    showError(infoModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The network result replaces infoModel here, and onSuccess then reads it.
                infoModel = doctorDao.getDoctorMainInfo();
            }
        };
    }

    /**
     * 获取擅长疾病
     */
    private void getDoctorGoodAt() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                // Same two-level check as getDoctorInfo, without a loading indicator.
                if (goodAtModel.getHttpSuccess()) {
                    if (goodAtModel.getSuccess()) {
                        // An empty or missing list leaves goodList and the displayed text as they
                        // were.
                        if (goodAtModel.getListDatas() != null && goodAtModel.getListDatas().size() > 0) {
                            goodList.clear();
                            goodList.addAll(goodAtModel.getListDatas());

                            // Joins the names with slashes by prefixing each with one and then
                            // dropping the first character: names A and B give /A/B, which is
                            // shown as A/B.
                            String good = "";
                            for (DiseaseEntity entity : goodAtModel.getListDatas()) {
                                good += "/" + entity.getName();
                            }

                            if (!XString.isEmpty(good)) {
                                beGoodTv.setText(good.substring(1, good.length()));
                            }
                        }
                    } else {
                        showError(goodAtModel.getMsg());
                    }
                } else {
                    showError(goodAtModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                goodAtModel = doctorDao.getDoctorBeGoodAt();
            }
        };
    }

    private void getThanksCount() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                // The count load only reports errors here; its bean stays in countModel for the
                // preview click.
                if (countModel.getHttpSuccess()) {
                    if (countModel.getSuccess()) {
                        if (countModel.getBean() != null) {

                        }
                    } else {
                        showError(countModel.getMsg());
                    }
                } else {
                    showError(countModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                countModel = doctorDao.getThanksCount();
            }
        };
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        super.onResume();
        // The introduction view exposes WebView-style onResume, onPause and getSettings; resume
        // and pause are forwarded so it follows the activity lifecycle, and JavaScript is enabled
        // on every resume.
        doctorDescTv.onResume();
        doctorDescTv.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        doctorDescTv.onPause();
        doctorDescTv.getSettings().setLightTouchEnabled(false);
    }

    @Override
    public void onDestroy() {
        // The editor is destroyed before super.onDestroy; the null check covers a view that was
        // never assigned.
        if (doctorDescTv != null)
            doctorDescTv.destroy();
        super.onDestroy();
    }

    /**
     * 底部展示pop窗口
     */
    private void showPopupWindow() {
        //菜单按钮
        SheetPopWindow popWindow = new SheetPopWindow(this);
        // 添加列表
        OptionButton photo = new OptionButton(this);
        photo.initView("相册");
        OptionButton camera = new OptionButton(this);
        camera.initView("拍照");

        // Buttons are added in this order, so sheet index 0 is the album and index 1 is the
        // camera; the switch below depends on that order.
        popWindow.addChildren(photo);
        popWindow.addChildren(camera);
        // 设置菜单栏按钮的点击事件,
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
                }
            }
        });
        popWindow.showSheet();
    }

    /**
     * 单图拍照
     */
    private void albumCamera() {
        // The camera returns a single file path, which is wrapped in a list because cropImage
        // takes a list; cancelling does nothing.
        Album.camera(this) // 相机功能。
                .image() // 拍照图片功能。
                .requestCode(2)
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        ArrayList<String> pictures = new ArrayList<>();
                        pictures.add(result);
                        cropImage(pictures);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                }).start();
    }

    /**
     * 选取单图
     */
    private void albumImage() {

        // multipleChoice with selectCount(1) lets the user pick at most one image, with the
        // in-gallery camera turned off; every returned path is still copied so the list matches
        // cropImage's parameter.
        Album.image(this) // 选择图片。
                .multipleChoice()
                .widget(Widget.newDarkBuilder(this)
                        .title("图片选择")
                        .statusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                        .toolBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                        .mediaItemCheckSelector(Color.WHITE, ContextCompat.getColor(this, R.color.album_ColorPrimary))
                        .build())
                .requestCode(1100)
                .camera(false)
                .columnCount(2)
                .selectCount(1)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        ArrayList<String> pictures = new ArrayList<>();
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
                }).start();
    }

    /**
     * 裁剪图片
     *
     * @param paths
     */
    private void cropImage(ArrayList<String> paths) {

        // Crops to a square of at most 500 by 500 pixels at quality 90 into photoPath. Results
        // come back to onActivityResult under request code 200, where only the first output path
        // is used.
        Durban.with(this)
                .title("裁剪图片")
                .statusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .toolBarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .inputImagePaths(paths)
                .outputDirectory(photoPath)
                .maxWidthHeight(500, 500)
                .aspectRatio(1, 1)
                .compressFormat(0)
                .compressQuality(90)
                .gesture(3)
                .controller(
                        Controller.newBuilder()
                                .enable(false)
                                .rotation(true)
                                .rotationTitle(true)
                                .scale(true)
                                .scaleTitle(true)
                                .build()
                )
                .requestCode(200)
                .start();
    }

    /**
     * 修改门诊的头像
     *
     * @param url 服务器创建的地址
     */
    private void modifyDoctorIcon(final String url) {
        // url is final so the anonymous task can send it in doThread and reload it in onSuccess.
        // The new avatar is drawn only after the server accepts the change.
        showLoading();

        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                closeLoading();
                if (iconModel.getHttpSuccess()) {
                    if (iconModel.getSuccess()) {
                        showSuccess("头像修改成功");
                        Glide.with(ClinicMainSetActivity.this)
                                .load(url)
                                .apply(new RequestOptions().placeholder(R.mipmap.doctor_default))
                                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(ClinicMainSetActivity.this, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                                .into(userIcon);
                    } else {
                        showError(iconModel.getMsg());
                    }
                } else {
                    showError(iconModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The update result replaces iconModel here, and onSuccess then reads it.
                iconModel = userDao.modifyIcon(url);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent skips every case, so a child screen that returns no data leaves the views
        // unchanged. Only the crop case checks resultCode; the three edit cases act on any
        // non-null data.
        if (data != null) {
            switch (requestCode) {
                case 200://修改头像
                    if (resultCode == RESULT_OK) {
                        // Durban returns the list of cropped files; one image was sent in, so only
                        // index 0 is taken and handed on through lastFileName.
                        ArrayList<String> mImageList = Durban.parseResult(data);
                        if (mImageList != null && mImageList.size() > 0) {
                            //共有一张
                            lastFileName = mImageList.get(0);
                            //上传图片，保存到服务器
                            uploadPicToService();
                        }
                    }
                    break;
                case REQUEST_CLINIC_NAME_CODE://门店名称
                    String name = data.getStringExtra("name");
                    clinicNameTv.setText(name);
                    break;
                case REQUEST_CLINIC_GOOD_CODE://擅长的疾病
                    // A missing or empty beGoodAt keeps the old selection; otherwise the list is
                    // replaced and the text is rebuilt with the same slash joining as
                    // getDoctorGoodAt.
                    String beGoodAt = data.getStringExtra("beGoodAt");
                    if (!XString.isEmpty(beGoodAt)) {
                        goodList.clear();
                        goodList.addAll(JSON.parseArray(beGoodAt, DiseaseEntity.class));

                        String good = "";
                        for (DiseaseEntity entity : goodList) {
                            good += "/" + entity.getName();
                        }

                        if (!XString.isEmpty(good)) {
                            beGoodTv.setText(good.substring(1, good.length()));
                        }
                    }
                    break;
                case REQUEST_CLINIC_DESC_CODE://门诊描述
                    // The reply HTML replaces the shown introduction directly in the view.
                    String introduction = data.getStringExtra("introduction");
                    doctorDescTv.setHtml(introduction);
                    break;
            }
        }
    }

    /**
     * 上传图片到服务器
     */
    private void uploadPicToService() {
        // Runs the upload off the UI thread; the UploadUtil callbacks only post messages, and
        // handler carries the work back to the thread that owns the views.
        new Thread() {
            @Override
            public void run() {
                super.run();
                //上传图片，结果通过handler回调处理
                UploadUtil uploadUtil = new UploadUtil() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        // Success posts what 1 with the server path in obj, which handleMessage
                        // passes to modifyDoctorIcon.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        // Failure posts an empty what 0, which handleMessage turns into an error
                        // message; the failure text itself is not forwarded.
                        handler.sendEmptyMessage(0);
                    }
                };
                // Sends the file at lastFileName together with the current user's uid to the image
                // upload address.
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL, UserData.getInstance(ClinicMainSetActivity.this).getUid(), lastFileName, 1);
            }
        }.start();
    }
}
