/*
 * Runs a chat screen with one fixed counterpart, whose id is the constant MUri.ZHU_LI_ID. On start
 * it loads the counterpart's detail, builds the list adapter from it and then pages the chat
 * history into one shared list; every row listener reads that list with the given position minus
 * one. Text, image and voice messages go out as JSON through NettyClient. Images and voice are
 * first uploaded on a worker thread, and the handler turns the upload result into a message.
 * Incoming messages arrive as broadcasts while the screen is resumed; each one either marks a row
 * as recalled or fetches the new row and appends it.
 */
package com.norrofen.dachuan.view.activity.inquiry;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXCBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.msg.PatientChatMsgEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.utils.netty.NettyClient;
import com.norrofen.dachuan.view.activity.system.GalleryActivity;
import com.norrofen.dachuan.view.adapter.PatientChatAdapter;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientText;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientVoice;
import com.norrofen.dachuan.view.controls.patient.MCToPatientExtract;
import com.norrofen.dachuan.view.controls.patient.MCToPatientText;
import com.norrofen.dachuan.view.controls.patient.MCToPatientVoice;
import com.norrofen.dachuan.view.listener.IChatPictureClickListener;
import com.norrofen.dachuan.view.widget.PopupWindowList;
import com.norrofen.dachuan.view.widget.recoder.AudioRecorderButton;
import com.norrofen.dachuan.view.widget.recoder.CheckAudioPermission;
import com.norrofen.dachuan.view.widget.recoder.MediaManager;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.ImageUtils;
import com.norrofen.library.util.UploadUtil;
import com.norrofen.library.util.XApp;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.actionsheet.OptionButton;
import com.norrofen.library.widget.actionsheet.SheetOnClickListener;
import com.norrofen.library.widget.actionsheet.SheetPopWindow;
import com.norrofen.library.widget.gallery.PicModel;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.woodys.tools.keyboard.KeyboardWatcher;
import com.woodys.tools.keyboard.callback.OnKeyboardStateChangeListener;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能描述：助理聊天管理
 */
public class ZhuLiChatActivity extends MXCBaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "ZhuLiChatActivity";


    private Button backBtn;  //返回
    private TextView titleTv; //标题

    private EditText inputEdit; //输入框
    private AudioRecorderButton mVoiceBtn; //语音输入框
    private Button sendBtn; //发送按钮

    private LRecyclerView mRecyclerView = null;
    private PatientChatAdapter chatAdapter = null;
    /**
     * Wraps chatAdapter. Full reloads and recall updates notify through this wrapper, while single
     * inserts and removals notify chatAdapter directly.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

    //电话权限，录音和存储权限
    private String[] call_perms = {Manifest.permission.CALL_PHONE};
    /**
     * EasyPermissions returns this code to onPermissionsGranted, which then opens the dial dialog.
     */
    private final static int CALL_PHONE_PERMISSION_CODE = 111;
    /**
     * Storage and microphone are requested together, and the voice input is shown only once both
     * are granted.
     */
    private String[] record_sd = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private final static int RECORD_AND_SD_PERMISSION_CODE = 112;

    /**
     * Path of the picture last picked or taken. compressPicture and the upload thread read it from
     * here rather than taking it as an argument, so each new pick replaces it.
     */
    private String lastFileName = "";

    /**
     * Flipped by every branch that switches between the text box and the record button, so it must
     * stay in step with which of the two is visible.
     */
    private boolean voiceShow = false; //是否显示语音输入
    /**
     * Set by the keyboard watcher and read by dispatchTouchEvent, which closes the keyboard only
     * while this is true.
     */
    private boolean keyBoardShow = false; //键盘是否开启

    private KeyboardWatcher keyboardWatcher; //键盘监听类

    private LinearLayout quickLayout;
    private RelativeLayout phoneLayout, sendPicLayout;
    private ImageView moreIcon, selectVoice;


    private UploadUtil uploadUtil; //上传文件到服务器

    private LinearLayoutManager layoutManager;

    /**
     * The chat rows, oldest first. It is passed to PatientChatAdapter and changed in place here,
     * with a notify call after each change.
     */
    private List<ComponentPatientModel> list;
    private Context mContext;
    private Model<PatientDetailEntity> detailModel; //患者详情
    private Model<ComponentPatientModel> listModel; //患者消息列表
    private String patientId;  //患者ID

    /**
     * 1 for a fresh load. It goes up by one for each older page pulled.
     */
    private int pageIndex = 1;

    /**
     * Its getUserId fills the userId field of every outgoing message, so sending needs the detail
     * load to have finished first.
     */
    private PatientDetailEntity patientDetail; //患者详情

    private InquiryDao inquiryDao;  //dao层
    private PatientChatReceiver chatReceiver;
    private IntentFilter chatFilter;


    private ClipData myClip;
    private ClipboardManager myClipboard;

    /**
     * resLeft and resRight hold the still icons that are put back when playback ends or another
     * voice row is tapped.
     */
    int animationLeftRes = 0;
    int resLeft = 0;
    AnimationDrawable animationLeftDrawable = null;

    int animationRightRes = 0;
    int resRight = 0;
    AnimationDrawable animationRightDrawable = null;

    private ImageView animRightView; //播放图片
    private ImageView animLeftView; //播放图片

    /**
     * Saved just before the keyboard is closed by a touch outside the input, and scrolled back to
     * when the keyboard hides. A value of 0 means nothing was saved, so no scroll happens.
     */
    private int lastVisibleTiem = 0; //键盘收起前最后可见的位置

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zhuli_chat_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        sendBtn = (Button) findViewById(R.id.send_btn);
        mRecyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        quickLayout = (LinearLayout) findViewById(R.id.select_two_layout);

        phoneLayout = (RelativeLayout) findViewById(R.id.phone_zixun_layut);
        sendPicLayout = (RelativeLayout) findViewById(R.id.send_pic_layout);

        moreIcon = (ImageView) findViewById(R.id.more_shouqi_icon);
        selectVoice = (ImageView) findViewById(R.id.select_yuyin_wenben);
        inputEdit = (EditText) findViewById(R.id.input_edit); //输入框
        mVoiceBtn = (AudioRecorderButton) findViewById(R.id.voice_text); //语音输入
    }

    @Override
    protected void initObject() {
        // The id is a constant, so every history load, send and broadcast match on this screen
        // uses the same counterpart.
        patientId = MUri.ZHU_LI_ID;
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  //设定ClipboardManager
        mContext = ZhuLiChatActivity.this;
        inquiryDao = new InquiryDao(mContext, this);
        layoutManager = new LinearLayoutManager(mContext); //设置布局框架
        list = new ArrayList<>(); //消息列表

        chatReceiver = new PatientChatReceiver();
        chatFilter = new IntentFilter();
        // Only broadcasts with this action reach PatientChatReceiver. The receiver then filters
        // them by sender and receiver id.
        chatFilter.addAction("DOCTOR_PATIENT_SEND_MSG_ACTION");
    }

    @Override
    protected void initInterFace() {
    }

    @Override
    protected void initData() {
        // Both calls start background tasks. The history load follows from the detail result,
        // while clearing the unread counts does not wait for it.
        getPatientInfo(); //获取患者详情
        clearPatientNewMsg();
    }

    //设置聊天信息
    private void setChatList(PatientDetailEntity detailEntity) {
        // The adapter needs the counterpart detail, so it is built only after that detail loads;
        // until then chatAdapter and mLRecyclerViewAdapter are null.
        chatAdapter = new PatientChatAdapter(mContext, list, detailEntity,
                new PictureClickListener(),  //图片点击事件
                new OnSquareDetailListener(), //点击详情
                new OnLeftVoiceClickListener(), //点击播放
                new OnVoiceClickListener(), //点击播放
                new OnPatientLongClickListener(), //病患长按事件
                new OnLongClickListener()); //助理长按事件

        mRecyclerView.setLayoutManager(layoutManager);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(chatAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setRefreshProgressStyle(22);
        // Pull-to-refresh starts off. getChatMessages turns it on when the server says older pages
        // remain, and each pull then fetches one older page and prepends it.
        mRecyclerView.setPullRefreshEnabled(false); //下拉刷新
        mRecyclerView.setLoadMoreEnabled(false); //上拉加载
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChatMessages(true);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to text needs no permission. Going to voice on Android 6 or later
                // waits for a permission grant, which performs the switch in
                // requestRecordPermissions or onPermissionsGranted.
                if (voiceShow) { //切换为文本输入
                    selectVoice.setBackgroundResource(R.mipmap.inquiry_yuyin_icon);
                    inputEdit.setVisibility(View.VISIBLE);
                    mVoiceBtn.setVisibility(View.GONE);
                    voiceShow = !voiceShow;
                } else {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestRecordPermissions(); //申请录音权限
                    } else {
                        selectVoice.setBackgroundResource(R.mipmap.inquiry_text_icon);
                        inputEdit.setVisibility(View.GONE);
                        mVoiceBtn.setVisibility(View.VISIBLE);
                        voiceShow = !voiceShow;
                    }
                }
            }
        });

        //设置输入监听
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the box holds text by XString.isEmpty, so
                // an empty message cannot be sent from the button.
                if (!XString.isEmpty(s.toString())) {
                    setSaveBtnState(true);
                } else {
                    setSaveBtnState(false);
                }
            }
        });

        //录音完成后上传
        mVoiceBtn.setOnAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String filePath) {
                // Recordings reported with zero or negative length are dropped without an upload.
                if(seconds > 0) {
                    uploadVoiceToService(seconds, filePath);
                }
            }
        });

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions();
                } else {
                    callPhone();
                }
            }
        });

        sendPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage(inputEdit.getText().toString());
            }
        });

        keyboardWatcher = KeyboardWatcher.get().init(this, getWindow().getDecorView(),new OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardStateChange(boolean isShow, int heightDifference) {
                // While the keyboard is open the quick-action row is hidden and the list jumps to
                // index list.size(), its last position, so the newest message stays above the
                // keyboard.
                if(isShow) {
                    keyBoardShow = true;
                    quickLayout.setVisibility(View.GONE);
                    mRecyclerView.scrollToPosition(list.size());
                } else {
                    keyBoardShow = false;
                    quickLayout.setVisibility(View.VISIBLE);
                    XLogger.i(TAG, "lastVisibleTiem" + lastVisibleTiem);
                    // On close, the view returns to the row that was last visible when the outside
                    // touch hid the keyboard.
                    if(lastVisibleTiem != 0) {
                        mRecyclerView.scrollToPosition(lastVisibleTiem);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.resume();
        if(detailModel != null && detailModel.getBean() != null) {
            getChatMessages(false); //获取聊天记录
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chatReceiver, chatFilter, Context.RECEIVER_NOT_EXPORTED);  //注册监听
        } else {
            registerReceiver(chatReceiver, chatFilter);  //注册监听
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
        unregisterReceiver(chatReceiver); //取消广播注册
        mVoiceBtn.destory();
    }

    @Override
    protected void onDestroy() {
        // The media player and the keyboard watcher are released only here, once for the whole
        // life of the screen.
        super.onDestroy();
        MediaManager.release();
        keyboardWatcher.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, such as a cancelled picker, is ignored.
        if(data == null) {
            return;
        }
        // The quick reply is only placed in the input box, not sent. The text watcher then enables
        // the send button.
        if(requestCode == REQUEST_QUICK_REPLY_CODE) { //快速回复
            String msg = data.getStringExtra("content");
            inputEdit.setText(msg);
        }
    }

    private void resetView() {
        KeyBoardUtils.hideKeyBoard(mContext, inputEdit);
    }

    //弹出相机选项
    private void showPopupWindow() {
        // Sheet indices follow insertion order: 0 is the album and 1 is the camera.
        SheetPopWindow popWindow = new SheetPopWindow(this);
        OptionButton photo = new OptionButton(mContext);
        photo.initView("相册");
        OptionButton camera = new OptionButton(mContext);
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
                }

            }
        });
        popWindow.showSheet();
    }

    /**
     * 拍照
     */
    private void albumCamera() {
        // The captured file path is stored and compressed. Cancelling does nothing.
        Album.camera(mContext).image().requestCode(2).onResult(new Action<String>() {
            @Override
            public void onAction(int requestCode, @NonNull String result) {
                lastFileName = result;
                compressPicture();
            }
        }).onCancel(new Action<String>() {
            @Override
            public void onAction(int requestCode, @NonNull String result) {

            }
        }).start();
    }

    /**
     * 图库选取
     */
    private void albumImage() {
        // selectCount(1) and camera(false) limit the picker to one existing image, so
        // result.get(0) below is the only item.
        Album.image(mContext).multipleChoice().widget( //功能 / 属性配置 / 动画...
                Widget.newDarkBuilder(mContext)
                        .title("图片选择")
                        .statusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark)) // Status bar color.
                        .toolBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark)) // Toolbar color.
                        .mediaItemCheckSelector(Color.WHITE, ContextCompat.getColor(mContext, R.color.album_ColorPrimary)) // Color of checkbox.
                        .build()
        ).requestCode(1100).camera(false)
                .columnCount(2) // 图片列表的列数
                .selectCount(1) // 配置用户想要选择的图片的数量。
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        lastFileName = result.get(0).getPath();
                        compressPicture();
                    }
                }).onCancel(new Action<String>() {
            @Override
            public void onAction(int requestCode, @NonNull String result) {

            }
        }).start();
    }

    /**
     * 压缩图片
     */
    private void compressPicture() {

        // handleImage works on lastFileName. On success the same path is uploaded; on failure the
        // user is asked to retake.
        new ImageUtils() {
            @Override
            public void compressSuccess(Boolean success) {
                super.compressSuccess(success);
                closeLoading();
                if (success) {
                    uploadPicToService();
                } else {
                    showToast("图片处理失败，请重新拍摄");
                }
            }
        }.handleImage(lastFileName);
    }

    //上传图片服务
    private void uploadPicToService() {
        // The upload runs off the main thread. Its callbacks post to the handler, with what 1 and
        // the server result in obj on success and what -1 on failure, and the handler then does
        // the UI work on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                uploadUtil = new UploadUtil() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        Message msg = new Message();
                        msg.obj = data;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        handler.sendEmptyMessage(-1);
                    }
                };
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL, UserData.getInstance(mContext).getUid(), lastFileName, 1);
            }
        }.start();
    }

    //上传语音服务
    private void uploadVoiceToService(final float second, final String path) {
        // On success the duration, server url and local path go to the handler in a Bundle under
        // what 2. A failure posts what 0.
        new Thread() {
            @Override
            public void run() {
                super.run();
                uploadUtil = new UploadUtil() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putFloat("second", second);
                        bundle.putString("url", data);
                        bundle.putString("path", path);
                        msg.setData(bundle);
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        handler.sendEmptyMessage(0);
                    }
                };
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL, UserData.getInstance(mContext).getUid(), path, 2);
            }
        }.start();
    }


    //获取患者详情
    private void getPatientInfo() {
        // The loading indicator shown here is closed in onSuccess whatever the result. onSuccess
        // reads the detailModel that doThread stored.
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // An HTTP failure shows the HTTP message and a business failure shows the server
                // message. A success with no bean does nothing, so the list stays unbuilt.
                if (detailModel.getHttpSuccess()) {
                    if (detailModel.getSuccess()) {
                        if (detailModel.getBean() != null) {
                            patientDetail = detailModel.getBean();
                            titleTv.setText(patientDetail.getName());
                            setChatList(detailModel.getBean());
                            getChatMessages(false);
                        }
                    } else {
                        showError(detailModel.getMsg());
                    }
                } else {
                    showError(detailModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                detailModel = inquiryDao.getPatientDetail("" + patientId);
            }
        };
    }

    /**
     * 获取聊天记录
     */
    private void getChatMessages(final boolean isRefresh) {
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (listModel.getHttpSuccess() && listModel.getSuccess()) { //请求成功
                    // An empty page leaves the list and the pull setting unchanged, but the
                    // refresh spinner is still stopped and the list redrawn.
                    if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                        if (isRefresh) { //是否是获取更多
                            // A pulled page holds older messages, so it goes in front of the rows
                            // already shown.
                            list.addAll(0, listModel.getListDatas()); //添加到顶部
                        } else {
                            list.clear();
                            list.addAll(listModel.getListDatas());       //全新赋值
                        }
                        if (listModel.getEnd()) { //服务器没有更多数据
                            mRecyclerView.setPullRefreshEnabled(false);
                        } else {
                            mRecyclerView.setPullRefreshEnabled(true);
                        }
                    }

                    // 12 matches the page size requested in doThread.
                    mRecyclerView.refreshComplete(12); //获取后复原前端
                    mLRecyclerViewAdapter.notifyDataSetChanged(); //刷新
                    // Only a full load jumps to the bottom. After a pull the view stays where the
                    // user was reading.
                    if (!isRefresh) {
                        mRecyclerView.scrollToPosition(list.size());
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // A pull moves to the next page and sends the create time of the newest row that
                // has one. For example, two pulls after opening request pages 2 and 3. A fresh
                // load resets to page 1 with time 0.
                long lastMsgTime = 0;
                if (isRefresh) { //是否是获取更多
                    pageIndex++;
                    lastMsgTime = lastShowTime();
                } else {
                    pageIndex = 1;
                    lastMsgTime = 0;
                }
                listModel = inquiryDao.getPatientChats(""+patientId, pageIndex, 12, lastMsgTime);
            }
        };

    }

    /**
     * Fetches one message by its id and appends it. The view follows it only when it is the user's
     * own message, or when the list already sits at the bottom (canScrollVertically(1) is false).
     */
    private void getNewComponeentModel( final String sid, final boolean isMine) {
        new XTaskHelper() {
            private ComponentPatientModel newModel;
            @Override
            public void onSuccess() {
                super.onSuccess();
                if(newModel != null) {
                    list.add(list.size(), newModel);
                    chatAdapter.notifyItemInserted(list.size() -1);
                    if(isMine || !mRecyclerView.canScrollVertically(1)) {
                        mRecyclerView.scrollToPosition(list.size());
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                long lastTime = 0;
                // With no rows the time stays 0, the same value lastShowTime returns when no row
                // has a time.
                if(list.size() > 0) {
                    lastTime = lastShowTime();
                }
                newModel = null;
                newModel = inquiryDao.getNewPatientMsg(sid ,lastTime);
            }
        };
    }

    //获取最后显示时间
    private long lastShowTime() {
        // Scans from the newest row back for the first non-zero create time. For example, times
        // [0, 500, 0] give 500. If no row qualifies, -1 stays and becomes 0; a time of -100 also
        // becomes 0.
        long lastShowTime = -1;
        for (int i = list.size() - 1; i >= 0; i--) {//寻找一条不为空的时间的显示
            if (list.get(i).getControl().getCreateTime() != 0L) {
                lastShowTime = list.get(i).getControl().getCreateTime();
                break;
            }
        }
        if (lastShowTime == -1 || lastShowTime == -100) {
            lastShowTime = 0;
        }
        return lastShowTime;
    }

    //发送消息弹出框
    private void showToPatientPopWindows(View view, final int index, final ComponentPatientModel model, final boolean isText) {
        // The items are added conditionally, so the same tap position maps to different actions.
        // Text within two minutes gives [copy, recall, delete] and older text [copy, delete]. A
        // non-text message within two minutes gives [recall, delete], and otherwise just [delete].
        final List<String> dataList = new ArrayList<>();
        if (isText)
            dataList.add("复制");
        XLogger.i("time", System.currentTimeMillis() + "-" + model.getControl().getRealTime());
        // 120000 ms is two minutes, measured from the message's real time to now.
        if (System.currentTimeMillis() - model.getControl().getRealTime() <= 120000L) //两分钟内可以撤回
            dataList.add("撤回");
        dataList.add("删除");
        final PopupWindowList mPopupWindowList = new PopupWindowList(view.getContext());
        mPopupWindowList.setAnchorView(view);
        mPopupWindowList.setItemData(dataList);
        mPopupWindowList.setModal(true);
        mPopupWindowList.show();
        mPopupWindowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindowList.hide();
                if (isText) {
                    switch (position) {
                        case 0: //复制
                            toPatientAction(0, index, model);
                            break;
                        case 1: //根据不同按钮进行设置
                            // Size 2 means recall was left out, so position 1 is delete. Size 3
                            // means position 1 is recall.
                            if (dataList.size() == 2) {
                                toPatientAction(2, index, model);
                            } else if (dataList.size() == 3) {
                                toPatientAction(1, index, model);
                            }
                            break;
                        case 2:
                            toPatientAction(2, index, model);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0: //根据不同按钮进行设置
                            // Size 1 is [delete] alone, and size 2 starts with recall.
                            if (dataList.size() == 1) {
                                toPatientAction(2, index, model);
                            } else if (dataList.size() == 2) {
                                toPatientAction(1, index, model);
                            }
                            break;
                        case 1: //删除
                            toPatientAction(2, index, model);
                            break;
                    }
                }

            }
        });
    }

    //type：0复制，1撤回，2删除
    private void toPatientAction(int type, final int index, final ComponentPatientModel model) {
        switch (type) {
            case 0: //复制
                myClip = ClipData.newPlainText("text", model.getControl().getMsgContent());
                myClipboard.setPrimaryClip(myClip);
                break;
            case 1: //是否可以撤回
                if (System.currentTimeMillis() - model.getControl().getRealTime() <= 120000L) { //小于等于两分钟
                    retractMessage(model.getControl().getId(), index);
                } else {
                    XConfirm xConfirm = new XConfirm(mContext, "", "发送时间超过2分钟的消息，不能被撤回", "确定", "") {
                        @Override
                        public void onClickOK() {
                            super.onClickOK();

                        }
                    };
                    xConfirm.showDialog();
                }
                break;
            case 2: //删除
                // Delete passes status 0, the only status for which doAction removes the row from
                // the list.
                doAction(index, model.getControl().getId(), 0);
                break;
        }
    }

    /**
     * Messages from the other side offer copy only for text and always offer delete; they have no
     * recall item.
     */
    private void showFromPatientPopWindows(View view, final int index, final ComponentPatientModel model, final boolean isText) {
        final List<String> dataList = new ArrayList<>();
        if (isText)
            dataList.add("复制");
        dataList.add("删除");
        final PopupWindowList mPopupWindowList = new PopupWindowList(view.getContext());
        mPopupWindowList.setAnchorView(view);
        mPopupWindowList.setItemData(dataList);
        mPopupWindowList.setModal(true);
        mPopupWindowList.show();
        mPopupWindowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindowList.hide();
                //根据不同按钮进行设置
                if (isText) {
                    switch (position) {
                        case 0: //复制
                            toPatientAction(0, index, model);
                            break;
                        case 1:
                            toPatientAction(2, index, model);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            toPatientAction(2, index, model);
                            break;
                    }
                }
            }
        });
    }

    //患者长按弹框
    private class OnPatientLongClickListener implements MCFromPatientText.FromPatientLongClickListener {

        @Override
        public void onLongClick(int position, int dataType, View view) {
            // For rows from the other side, dataType 100 counts as text. index stays one-based, as
            // doAction expects.
            final ComponentPatientModel model = list.get(position - 1);
            showFromPatientPopWindows(view, position, model, model.getDataType() == 100);
        }
    }

    //助理长按弹框
    private class OnLongClickListener implements MCToPatientText.ToPatientLongClickListener {
        @Override
        public void onLongClick(int position, int dataType, View view) {
            final ComponentPatientModel model = list.get(position - 1);
            // For the user's own rows, dataType 110 counts as text.
            showToPatientPopWindows(view, position, model, model.getDataType() == 110);
        }
    }

    /**
     * Sends a msgType 14 message whose content is the id of the message to recall. Status 2 keeps
     * sendMessageAction from calling doAction. The row is marked recalled only when the matching
     * msgType 14 broadcast reaches PatientChatReceiver.
     */
    private void retractMessage(long sid, int index) {
        JSONObject object = new JSONObject();
        object.put("t", 1);
        object.put("userId", "" + patientDetail.getUserId()); //收消息ID
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", "" + patientId);
        object.put("receiveUserName", UserData.getInstance(mContext).getUserName());
        object.put("msgType", 14);
        object.put("msgContent", sid);

        sendMessageAction(object, sid, 2, index);
    }

    //发送文本消息
    private void sendTextMessage(String text) {
        // msgType 1 carries plain text. The box is cleared as soon as the send is queued. The list
        // is not changed here; rows are added when a broadcast for this conversation arrives.
        JSONObject object = new JSONObject();
        object.put("t", 1);
        object.put("userId", "" + patientDetail.getUserId()); //收消息ID
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", "" + patientId);
        object.put("msgType", 1);
        object.put("msgContent", text);
        sendMessageAction(object, -1, -1, -1);
        inputEdit.setText("");
    }

    //发送图片消息
    private void sendImageMessage(String path) {
        JSONObject object = new JSONObject();
        object.put("t", 1);
        object.put("userId", "" + patientDetail.getUserId()); //收消息ID
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", "" + patientId);
        // msgType 2 carries the uploaded image's server result as content.
        object.put("msgType", 2);
        object.put("msgContent", path);
        sendMessageAction(object, -1, -1, -1);
    }

    //发送语音消息
    private void sendVoiceMessage(String path) {
        JSONObject object = new JSONObject();
        object.put("t", 1);
        object.put("userId", "" + patientDetail.getUserId()); //收消息ID
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", "" + patientId);
        // msgType 3 carries the combined url, path and seconds string built in the handler.
        object.put("msgType", 3);
        object.put("msgContent", path);
        sendMessageAction(object, -1, -1, -1);
    }

    /**
     * Only a successful send with a real sid and status 0 leads to doAction. Any other outcome of
     * the send is ignored.
     */
    private void sendMessageAction(JSONObject object, final long sid, final int status, final int index) {
        NettyClient.getInstance(mContext).sendMsgToServer(object.toString(), new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if(future.isSuccess()) {
                    if(sid != -1 && status == 0) {
                        doAction(index, sid, status);
                    }
                }
            }
        });
    }

    /**
     * Updates the stored chat on a background task, then for status 0 removes row index - 1.
     * Example: 5 rows and index 3 remove row 2; rows 2 and 3 of the remaining 4 are then rebound
     * (4 - 3 + 1 = 2) so their positions update. For the last row, index 5, the new size plus one
     * equals index, so no range update is made.
     */
    private void doAction(final int index, final long sid, final int status) {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if(status == 0) {
                    list.remove(index -1);
                    chatAdapter.notifyItemRemoved(index -1);
                    if (index != list.size() +1) {
                        chatAdapter.notifyItemRangeChanged(index - 1, list.size() - index +1);
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The last argument is true when the row is the last one, checked before the
                // removal in onSuccess. Example: index 5 with 5 rows gives true.
                inquiryDao.updatePatientChat("" + UserData.getInstance(mContext).getUid(), ""+patientId, sid, status, index == list.size());
            }
        };
    }

    //设置保存按钮状态
    private void setSaveBtnState(boolean state) {
        // Enabled state and background always change together.
        if (state) {
            sendBtn.setEnabled(true);
            sendBtn.setBackgroundResource(R.drawable.chat_send_btn_select_corner);
        } else {
            sendBtn.setEnabled(false);
            sendBtn.setBackgroundResource(R.drawable.chat_send_btn_normal_corner);
        }
    }

    private class OnSquareDetailListener implements MCToPatientExtract.OnExtractDetailListener {

        @Override
        public void onExtractClick(int position) {
            // The content of an extract row is itself JSON; its squareId opens the detail screen
            // for this counterpart.
            PatientChatMsgEntity entity = list.get(position -1).getControl();
            JSONObject object = JSON.parseObject(entity.getMsgContent());
            Intent intent = new Intent(mContext, ExtractDetailActivity.class);
            intent.putExtra("squareId", object.getString("squareId"));
            intent.putExtra("patientId", patientId);
            startActivity(intent);
        }
    }

    private class PictureClickListener implements IChatPictureClickListener {

        @Override
        public void onClick(String path) {
            // Image rows are those with dataType 200 or 210, gathered in list order. The index is
            // the last entry whose url equals the tapped path, so for images A, B, A a tap on A
            // opens at index 2; with no match it stays 0.
            List<PicModel> picList = new ArrayList<>();
            int index = 0;
            for(int i = 0; i < list.size(); i++) {
                ComponentPatientModel model = list.get(i);
                if(model.getDataType() == 200 || model.getDataType() == 210) {
                    PicModel picOne = new PicModel();
                    picOne.setUrl(model.getControl().getMsgContent());
                    picList.add(picOne);
                }
            }
            for(int i = 0;i < picList.size(); i++) {
                if(path.equals(picList.get(i).getUrl())) {
                    index = i;
                }
            }
            Intent intent = new Intent(mContext, GalleryActivity.class);
            intent.putExtra("curindex", index);
            intent.putExtra("gallery", (Serializable) picList);
            mContext.startActivity(intent);
        }
    }

    /**
     * 助理聊天-左-播放
     */
    private class OnLeftVoiceClickListener implements MCFromPatientVoice.OnVoiceClickListener {
        @Override
        public void voiceClick(final ImageView imageView, int position) {
            // Before the new animation starts, the previously animating row is reset to its still
            // icon, so only one left-side row animates at a time.
            if (animLeftView != null) {
                animLeftView.setImageResource(resLeft);
                animLeftView = null;
            }
            animationLeftRes = R.drawable.voice_left;
            resLeft = R.mipmap.inquiry_bofang_left;
            animLeftView = imageView;
            animLeftView.setImageResource(animationLeftRes);
            animationLeftDrawable = (AnimationDrawable) imageView.getDrawable();
            animationLeftDrawable.start();
            // Reads the uploaded url from the "url?path?seconds" body built in the handler, so the
            // body must keep that order.
            MediaManager.playSound(list.get(position - 1).getControl().getMsgContent().split("\\?")[0],
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            animLeftView.setImageResource(resLeft);
                        }
                    });
        }
    }

    /**
     * 助理聊天-右-播放
     */
    private class OnVoiceClickListener implements MCToPatientVoice.OnVoiceClickListener {
        @Override
        public void voiceClick(final ImageView imageView, int position) {
            // The right side keeps its own view and icon state, apart from the left side's.
            if (animRightView != null) {
                animRightView.setImageResource(resRight);
                animRightView = null;
            }
            animationRightRes = R.drawable.voice_right;
            resRight = R.mipmap.inquiry_bofang_right;
            animRightView = imageView;
            animRightView.setImageResource(animationRightRes);
            animationRightDrawable = (AnimationDrawable) imageView.getDrawable();
            animationRightDrawable.start();
            // Same body format as the left side, but here the segment after the first "?" is the
            // local file played.
            MediaManager.playSound(list.get(position - 1).getControl().getMsgContent().split("\\?")[1],
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            animRightView.setImageResource(resRight);
                        }
                    });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down while the keyboard is open, outside both the send button and the input,
        // the last visible row is saved and XApp.controlKeybord is called. The event is still
        // passed on, so the touched view gets it as usual.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN&& keyBoardShow&&!isTouchPointInView(sendBtn,x,y)&&!isTouchPointInView(inputEdit,x,y)) {
            lastVisibleTiem = layoutManager.findLastVisibleItemPosition();
            XApp.controlKeybord(this , true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * onActivityResult compares against this code to pick up quick-reply text.
     */
    public static final int REQUEST_QUICK_REPLY_CODE = 1000; //请求是快速回复

    /**
     * 处理图片和语音上传结果
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what codes: -1 is a failed image upload, 0 a failed voice upload, 1 a finished image
            // and 2 a finished voice.
            if(msg.what == -1) {
                showError("图片发送失败，请重新发送");
            } else if (msg.what == 0) {
                showError("语音发送失败，请重新发送");
            } else if (msg.what == 1) { //图片
                sendImageMessage((String) msg.obj);
            } else if (msg.what == 2) { //语音
                final Bundle bundle = msg.getData();
                // The voice message body is "url?path?seconds", with the seconds cut to a whole
                // number, so 3.7 s becomes "...?3". The play listeners split on "?"; the right one
                // plays the second segment as the local file, the left one the uploaded url.
                String path = bundle.getString("url") + "?" +bundle.getString("path") + "?" + (int)bundle.getFloat("second");
                sendVoiceMessage(path);
            }
        }
    };

    //拨打电话
    private void callPhone(){
        // Dialing starts only if CALL_PHONE is granted when OK is tapped; otherwise the tap does
        // nothing.
        final XConfirm xConfirm = new XConfirm(ZhuLiChatActivity.this, "提示", "电话联系示例诊所助理:\n400-000-0000", "立即拨号", "取消"){
            @Override
            public void onClickOK() {
                super.onClickOK();
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:4000000000");
                intent.setData(data);
                if (ActivityCompat.checkSelfPermission(ZhuLiChatActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        };
        xConfirm.showDialog();
    }


    //获取权限操作
    private void requestPermissions(){
        // A missing permission is requested. The answer comes back through
        // onRequestPermissionsResult to onPermissionsGranted, which opens this same dialog.
        if(!EasyPermissions.hasPermissions(this,call_perms)){
            EasyPermissions.requestPermissions(this,"需要获取拨打电话权限", CALL_PHONE_PERMISSION_CODE, call_perms);
        } else {
            callPhone();
        }
    }

    //申请录音权限
    private void requestRecordPermissions() {
        // Even with both permissions granted, CheckAudioPermission must also pass before the
        // record button is shown; otherwise nothing changes.
        if (!EasyPermissions.hasPermissions(this, record_sd)) {
            EasyPermissions.requestPermissions(this, "发送语音需要麦克风和sd卡读写权限", RECORD_AND_SD_PERMISSION_CODE, record_sd);
        } else {
            if (CheckAudioPermission.isHasPermission(mContext)) {
                selectVoice.setBackgroundResource(R.mipmap.inquiry_text_icon);
                inputEdit.setVisibility(View.GONE);
                mVoiceBtn.setVisibility(View.VISIBLE);
                voiceShow = !voiceShow;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //把结果交给Easypermission
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms){
        if(requestCode == CALL_PHONE_PERMISSION_CODE){
            callPhone();
        }
        if (requestCode == RECORD_AND_SD_PERMISSION_CODE) {
            selectVoice.setBackgroundResource(R.mipmap.inquiry_text_icon);
            inputEdit.setVisibility(View.GONE);
            mVoiceBtn.setVisibility(View.VISIBLE);
            voiceShow = !voiceShow;
        }
    }
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms){

    }

    //聊天接收
    private class PatientChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isMine compares the sender with the logged-in uid as a string. A message belongs to
            // this chat when either its sender or its receiver is the counterpart id.
            JSONObject object = JSON.parseObject(intent.getStringExtra("msg"));
            boolean isMine = object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(mContext).getUid()));
            if (object.getString("sendUserId").equals(patientId) || object.getString("receiveUserId").equals(patientId)) { //是同一个人
                // For msgType 14 the content holds the recalled message's id. The matching row
                // gets status 2 and is redrawn at its wrapper position; if no row matches, nothing
                // happens.
                if (object.getInteger("msgType") == 14) {//是否撤销回调
                    int index = -1;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getControl().getId() == object.getLong("msgContent").longValue()) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        ComponentPatientModel componentDoctorModel = list.get(index);
                        PatientChatMsgEntity control = componentDoctorModel.getControl();
                        control.setStatus(2);
                        componentDoctorModel.setControl(control);
                        list.set(index, componentDoctorModel);
                        mLRecyclerViewAdapter.notifyItemChanged( mLRecyclerViewAdapter.getAdapterPosition(false, index),"cool" );
                    }
                } else {
                    // Any other type fetches the new row by its id and clears the unread counts,
                    // since the screen is open.
                    getNewComponeentModel(object.getString("id"), isMine);
                    clearPatientNewMsg();
                }
            }
        }
    }

    private void clearPatientNewMsg() {
        // Runs both clear calls in doThread with no onSuccess, so nothing on screen changes.
        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.clearZhuLiUnRedMsg(patientId); //清理未读消息
                inquiryDao.clearZhuLiChatListUnRedMsg(patientId); //清理未读消息
            }
        };
    }
}
