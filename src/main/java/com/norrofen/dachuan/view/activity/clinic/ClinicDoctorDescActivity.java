/*
 * Lets a doctor edit their introduction as HTML in a RichEditor and submit it. The editor is
 * seeded from intent extras, and notice, province and city are passed through unchanged.
 * commitInfo reads the editor on a background task, calls clinicDao.modifyDoctorMainInfo, and
 * shares the result through the commitModel field. On success it returns the HTML to the caller
 * with result code 200. A second chain picks an image from the album or camera, crops it with
 * Durban, uploads it on a plain thread, and hands the returned string to the main-thread handler,
 * which inserts it into the editor.
 */
package com.norrofen.dachuan.view.activity.clinic;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.ClinicDao;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.doctor.DoctorInfoEntity;
import com.norrofen.dachuan.view.widget.RichEditor;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.UploadUtil;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.widget.actionsheet.OptionButton;
import com.norrofen.library.widget.actionsheet.SheetOnClickListener;
import com.norrofen.library.widget.actionsheet.SheetPopWindow;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.durban.Controller;
import com.yanzhenjie.durban.Durban;

import java.util.ArrayList;

public class ClinicDoctorDescActivity extends MXBaseActivity {

    /**
     * Set to this in initObject; the DAOs, pickers and upload call use it, so initObject must run
     * before any of them.
     */
    private Context mContext;

    private Button backBtn;
    private TextView confirmTv;

    /**
     * 在线医院 - 修改个人信息Model
     */
    private Model commitModel;
    private ClinicDao clinicDao;

    private RichEditor mEditor;

    private DoctorDao doctorDao;
    private Model<DoctorInfoEntity> infoModel;

    /**
     * The empty default only lasts until initInterFace replaces it with getStringExtra, which
     * yields null when the caller omitted the extra.
     */
    private String introduction = ""; // 擅长简介

    /**
     * Not editable on this screen; commitInfo sends it back to the server exactly as received.
     */
    private String notice = ""; // 公告

    /**
     * Like notice, these two are forwarded untouched to modifyDoctorMainInfo alongside the edited
     * introduction.
     */
    private String province = ""; // 省份
    private String city = ""; // 城市

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_clinic_doctor_desc);
    }

    @Override
    protected void initElements() {

        backBtn = findViewById(R.id.back_btn);
        confirmTv = findViewById(R.id.confirm_tv);

        mEditor = findViewById(R.id.re_main_editor);
    }

    @Override
    protected void initObject() {

        mContext = this;

        clinicDao = new ClinicDao(mContext, this);

        doctorDao = new DoctorDao(mContext, this);
    }

    @Override
    protected void initInterFace() {

        introduction = getIntent().getStringExtra("introduction");
        notice = getIntent().getStringExtra("notice");

        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");

        // Loads the current introduction HTML so the doctor edits existing text rather than
        // starting blank.
        mEditor.setHtml(introduction);
    }

    @Override
    protected void initData() {



    }

    @Override
    protected void initEvent() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                commitInfo();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        super.onResume();
        // RichEditor exposes WebView lifecycle and settings, so the activity forwards onResume to
        // it and turns JavaScript on each time the screen returns.
        mEditor.onResume();
        mEditor.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the editor's WebView together with the activity.
        mEditor.onPause();
        mEditor.getSettings().setLightTouchEnabled(false);
    }

    @Override
    public void onDestroy() {
        // Releases the editor's WebView before the activity itself is torn down.
        if (mEditor != null) {
            mEditor.destroy();
        }
        super.onDestroy();
    }

    private void commitInfo() {

        // The loading indicator opened here is closed first thing in onSuccess, whatever the
        // outcome.
        showLoading();

        /**
         * 调用后台接口
         */
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();

                // Two levels of outcome: a transport failure reports getHttpMsg, while a request
                // that arrived but was rejected reports getMsg.
                if(commitModel.getHttpSuccess()) {

                    if(commitModel.getSuccess()) {

                        showSuccess("修改成功");
                        // Keeps the screen open 1200 ms after the success message, then runs
                        // doThread to hand back the result.
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();

                                Intent intent = new Intent();
                                // The caller receives the editor's HTML under "introduction" with
                                // result code 200, not RESULT_OK, so it must test for 200.
                                intent.putExtra("introduction", mEditor.getHtml());

                                setResult(200, intent);
                                finish();
                            }
                        };
                    }
                    else {

                        showError(commitModel.getMsg());
                    }
                }
                else {

                    showError(commitModel.getHttpMsg());
                }


            }
            @Override
            public void doThread() {
                // Runs off the UI path before onSuccess; commitModel is written here and read
                // there, so onSuccess depends on this assignment having happened.
                super.doThread();

                String content = mEditor.getHtml();

                commitModel = clinicDao.modifyDoctorMainInfo(content, notice, province, city);
            }
        };

    }

    // 选择图片来源：相册或拍照
    private void showPopupWindow() {

        // Offers two options whose click index follows the order they are added: album first (0),
        // camera second (1).
        final SheetPopWindow popWindow = new SheetPopWindow(this);

        OptionButton photo = new OptionButton(mContext);
        photo.initView("相册");
        OptionButton camera = new OptionButton(mContext);
        camera.initView("拍照");

        popWindow.addChildren(photo);
        popWindow.addChildren(camera);

        popWindow.setOnSheetClickListener(new SheetOnClickListener() {
            @Override
            public void onClick(View view, int which) {

                switch (which) {
                    case 0: {
                        // 执行相册获取方法
                        albumImage();
                    }
                    break;
                    case 1: {
                        // 执行拍照方法
                        albumCamera();
                    }
                    break;
                    default: {

                    }
                }
            }
        });
        popWindow.showSheet();
    }

    private String photoPath = ""; // 图片文件存储在本地的地址

    /**
     * 相机拍照
     */
    private void albumCamera() {
        // The camera yields one path, wrapped in a list so it goes through the same cropImage step
        // as album picks.
        Album.camera(this) // 照相功能。
                .image() // 拍照图片功能。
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

    private void albumImage() {

        // selectCount(1) limits the pick to one image and camera(false) hides the camera tile;
        // every chosen path is collected and sent to cropImage.
        Album.image(mContext) // 选择图片。
                .multipleChoice()
                .widget(
                        Widget.newDarkBuilder(mContext)
                                .title("图片选择")
                                .statusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                                .toolBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                                .mediaItemCheckSelector(Color.WHITE, ContextCompat.getColor(mContext, R.color.album_ColorPrimary))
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

    private void cropImage(ArrayList<String> paths) {

        // Crops to a 1:1 square no larger than 500×500, saved as JPEG at quality 90 into
        // photoPath; request code 200 is what onActivityResult waits for.
        Durban.with(this)
                .title("裁剪图片")
                .statusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                .toolBarColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                .inputImagePaths(paths)
                .outputDirectory(photoPath) // 裁剪完图片输出的目录

                // 宽高的比例
                .maxWidthHeight(500, 500)
                .aspectRatio(1, 1)

                .compressFormat(Durban.COMPRESS_JPEG)
                .compressQuality(90)
                .gesture(Durban.GESTURE_ALL)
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the crop result (200) comes back through here; album and camera results arrive
        // through their own onResult callbacks.
        switch (requestCode) {
            case 200: {

                if (resultCode == RESULT_OK) {
                    ArrayList<String> mImageList = Durban.parseResult(data);

                    if (mImageList != null && mImageList.size() > 0) {
                        // Only the first cropped path is uploaded; it is stored in a field because
                        // the upload thread reads it from there.
                        lastFileName = mImageList.get(0);

                        uploadPicToService();
                    }
                }
            }
            break;
            default: {

            }
        }
    }

    /**
     * Written in onActivityResult just before uploadPicToService starts, and read inside the
     * upload thread.
     */
    private String lastFileName = "";

    private void uploadPicToService() {

        // The upload runs on its own thread; its callbacks do not touch views and instead post
        // messages to handler.
        new Thread() {
            @Override
            public void run() {
                super.run();

                UploadUtil uploadUtil = new UploadUtil() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);

                        Message msg = new Message();
                        // what = 1 carries the server's returned string in obj; what = 0 signals
                        // failure with no payload.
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
                // Sends the cropped file with the current user's uid to MUri.IMAGE_UPLOAD_URL.
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL, UserData.getInstance(mContext).getUid(), lastFileName, 1);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                String path = (String) msg.obj;
                // Inserts the string returned by the upload into the editor as an image.
                mEditor.insertImage(path, "dachshund");
            }
            else if (msg.what == 0) {
                // Any failure reported by the upload ends here with a single generic error
                // message.
                showError("图片上传失败");
            }
        }
    };
}
