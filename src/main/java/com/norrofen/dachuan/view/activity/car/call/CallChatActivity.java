/*
 * Runs the chat screen for one consultation call between the current user and a line doctor,
 * identified by the call_id and lineDoctorId intent extras. Startup loads the patient details and
 * the doctor details. Once the doctor details arrive, they create the chat adapter and load the
 * paged chat history into mList. New messages arrive through a broadcast and are then fetched one
 * at a time by id. Text, image and voice messages go out as JSON through NettyClient; images and
 * voice files are first uploaded on a worker thread, and the result returns through the handler.
 * Long-press menus copy, retract or delete entries, and sending is locked once the value from
 * getCallPaseTime exceeds 24.
 */
package com.norrofen.dachuan.view.activity.car.call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.car.CallPatientInfoEntity;
import com.norrofen.dachuan.entity.car.CallTimeStatusEntity;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.utils.netty.NettyClient;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.car.ExtractConfirmActivity;
import com.norrofen.dachuan.view.activity.car.RealTimeCallActivity;
import com.norrofen.dachuan.view.activity.system.GalleryActivity;
import com.norrofen.dachuan.view.adapter.CallInfoImageAdapter;
import com.norrofen.dachuan.view.adapter.DoctorChatMsgAdapter;
import com.norrofen.dachuan.view.controls.doctor.MCLeftDoctorExtract;
import com.norrofen.dachuan.view.controls.doctor.MCLeftDoctorText;
import com.norrofen.dachuan.view.controls.doctor.MCLeftDoctorVoice;
import com.norrofen.dachuan.view.controls.doctor.MCRightDoctorText;
import com.norrofen.dachuan.view.controls.doctor.MCRightDoctorVoice;
import com.norrofen.dachuan.view.listener.IChatPictureClickListener;
import com.norrofen.dachuan.view.ronglian.small.VoiceMeetingService;
import com.norrofen.dachuan.view.widget.MGridView;
import com.norrofen.dachuan.view.widget.PopupWindowList;
import com.norrofen.dachuan.view.widget.dialog.CallDoctorIntrduceDialog;
import com.norrofen.dachuan.view.widget.dialog.CallPhoneDialog;
import com.norrofen.dachuan.view.widget.dialog.FinishActionDialog;
import com.norrofen.dachuan.view.widget.dialog.FinishToastDialog;
import com.norrofen.dachuan.view.widget.dialog.NoConectDialog;
import com.norrofen.dachuan.view.widget.recoder.AudioRecorderButton;
import com.norrofen.dachuan.view.widget.recoder.CheckAudioPermission;
import com.norrofen.dachuan.view.widget.recoder.MediaManager;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.ImageUtils;
import com.norrofen.library.util.UploadUtil;
import com.norrofen.library.util.XApp;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XNetWork;
import com.norrofen.library.util.XSize;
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
import com.yanzhenjie.album.api.ImageCameraWrapper;
import com.yanzhenjie.album.api.ImageMultipleWrapper;
import com.yanzhenjie.album.api.widget.Widget;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class CallChatActivity extends MXCBaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "CallChatActivity";
    // 拨打电话权限
    private static final int CALL_DOCTOR_PHONE_PERMISSION_CODE = 111;
    /**
     * Requests the same CALL_PHONE permission as the doctor code but under its own request code,
     * so that a grant leads onPermissionsGranted to callKeFuPhone instead of getDoctorPhone.
     */
    private static final int CALL_KEFU_PHONE_PERMISSION_CODE = 11111;
    // 录音权限
    private static final int RECORD_AND_SD_PERMISSION_CODE = 112;
    /**
     * Microphone-only code used by requestVoiceChatPermissions, where a grant starts voiceCall;
     * code 112 (microphone plus storage) instead switches the bottom bar into voice-recording
     * mode.
     */
    private static final int RECORD_PERMISSION_CODE = 113;
    // 照相机权限
    private static final int CAMERA_PERMISSION_CODE = 114;
    // 容联权限
    private static final int RONGLIAN_PERMISSION_CODE = 115;

    /**
     * Permission sets handed to EasyPermissions. The camera set also asks for RECORD_AUDIO, and
     * perms is the bundle requested once at startup on API 23 and above.
     */
    private String[] call_perms = {Manifest.permission.CALL_PHONE};
    private String[] record_sd = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private String[] record = {Manifest.permission.RECORD_AUDIO};
    private String[] camera = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    //--xml file
    private Button backBtn, sendBtn;
    private TextView titleTv, receiveTv, doctorInfoTv, patientName, zhengTv, showTv, showDescTv, picTv;
    private LinearLayout finishLayout;

    private RelativeLayout zhengLayout;
    private MGridView gridView;
    private LRecyclerView mRecyclerView;
    private LinearLayout quickLayout;
    private RelativeLayout sendPicLayout, shiPinLayout, yuYinLayout, boHaoLayout;
    private ImageView selectVoice;
    private AudioRecorderButton mVoiceBtn;
    private EditText inputEdit;
    private View actionView;
    //--other object
    private int pageIndex = 1;
    /**
     * Path of the most recently picked or photographed image. compressPicture and
     * uploadPicToService both read this field rather than taking a parameter, so it must still
     * hold that path when uploadFile is finally called.
     */
    private String lastFileName = "";
    /**
     * True while the bottom bar shows the hold-to-record button instead of the text field. Each
     * switch between the two modes flips it.
     */
    private boolean voiceShow = false;

    /**
     * Left and right voice bubbles keep separate playback state: the animation drawable, the image
     * view currently animating and the static icon to put back. Starting playback on one side
     * therefore resets only that side's previous bubble.
     */
    private int animationResLeft = 0;
    private int resLeft = 0;
    private ImageView animViewLeft;
    private AnimationDrawable animationDrawableLeft = null;

    private int animationResRight = 0;
    private int resRight = 0;
    private ImageView animViewRight;
    private AnimationDrawable animationDrawableRight = null;

    /**
     * isOpen tracks whether the symptom panel is expanded. keyBardShow holds the last state
     * reported by KeyboardWatcher, which dispatchTouchEvent and several click handlers consult
     * before hiding the keyboard.
     */
    private boolean isOpen = false;
    private boolean keyBardShow = false;

    /**
     * Collapsed symptom text is fixed at 24 dp tall; expanded, it wraps its content and is capped
     * by the setMaxHeight call in changeZhengInfo.
     */
    private LinearLayout.LayoutParams closeParams;
    private LinearLayout.LayoutParams openParams;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1)
                showError("图片发送失败，请重新发送");
            else if (msg.what == 0)
                showError("语音发送失败，请重新发送");
            else if (msg.what == 1) {
                sendImageMessage((String) msg.obj);
            } else if (msg.what == 2) {
                Bundle bundle = msg.getData();
                // Packs the voice message content as url?localPath?wholeSeconds, with the seconds
                // truncated by the int cast. For example, url "u", path "/a.amr" and 3.7 s give
                // "u?/a.amr?3". The voice click listeners later split this string on "?".
                String mesUrl = bundle.getString("url") + "?" + bundle.getString("path") + "?" + (int) bundle.getFloat("second");
                sendVoiceMessage(mesUrl);

            }
        }
    };


    /**
     * Replaced with a fresh anonymous UploadUtil on every image or voice upload.
     */
    private UploadUtil uploadUtil;
    /**
     * Result holders written in the XTaskHelper doThread bodies and read in the matching
     * onSuccess. Each one stays null until its first request has completed, which is why
     * patientInfoLoaded and the doctorDetail checks test for null before using a bean.
     */
    private Model<ComponentDoctorModel> listModel;
    private Model<String> timeModel, phoneModel;
    private Model<CarDoctorInfoEntity> doctorDetail;
    private Model<CallPatientInfoEntity> patientInfoEntityModel;
    private Model<CallTimeStatusEntity> canCallModel;
    /**
     * mList holds chat entries in display order, oldest first. Recycler positions run one ahead of
     * its indexes, so the listeners use position - 1 and scrollToPosition(mList.size()) lands on
     * the newest entry.
     */
    private List<ComponentDoctorModel> mList;
    /**
     * Image paths from the patient record shown in gridView, filled by showPicture.
     */
    private List<String> picList;
    private DoctorChatMsgAdapter doctorChatMsgAdapter;
    private LRecyclerViewAdapter chatAdapter;
    private CallInfoImageAdapter imageAdapter;
    private LinearLayoutManager layoutManager;
    private KeyboardWatcher keyboardWatcher;
    private CallDao callDao;
    private InquiryDao inquiryDao;
    private CallChatReceiver callChatReceiver;
    private IntentFilter intentFilter;
    private CallFinishReceiver callFinishReceiver;
    private IntentFilter finishFilter;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    private Context mContext;
    /**
     * callId must parse as an int, because CallChatReceiver compares it through Integer.parseInt.
     * oldCallId comes from the intent, and getPatientZheng overwrites it and department once
     * patient info loads.
     */
    private String callId = "";
    private String oldCallId = "";
    private String department = "";
    private String lineDoctorId = "";
    private String doctorPhone = "";
    /**
     * status selects the title, the visibility of the finish button and the back behaviour. In
     * status 0, back opens MainActivity instead of finishing, and the lock check in initData is
     * skipped.
     */
    private int status = 0;
    private int isRevisit = 0;
    /**
     * getFinishTime sets this to false to lock the chat; from then on the send, voice, picture and
     * dial actions open NoConectDialog instead.
     */
    private boolean canConnect = true;
    /**
     * Last visible adapter position, saved when a touch outside the input closes the keyboard and
     * restored when the keyboard is reported hidden. A value of 0 means there is nothing to
     * restore.
     */
    private int lastVisibleTiem = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_chat_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        backBtn = findViewById(R.id.back_btn);
        sendBtn = findViewById(R.id.send_btn);
        titleTv = findViewById(R.id.title_tv);
        receiveTv = findViewById(R.id.receive_tv);
        doctorInfoTv = findViewById(R.id.doctor_info_tv);
        finishLayout = findViewById(R.id.control_layout);
        patientName = findViewById(R.id.patient_info);
        zhengTv = findViewById(R.id.zhengzhuang_desc);
        // Lets the symptom text scroll inside its fixed 24 dp collapsed height or its capped
        // expanded height.
        zhengTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        showTv = findViewById(R.id.show_tv);
        showDescTv = findViewById(R.id.show_desc);
        zhengLayout = findViewById(R.id.zhengzhuang_layout);
        picTv = findViewById(R.id.picture_tv);
        gridView = findViewById(R.id.grid_view);
        mRecyclerView = findViewById(R.id.recycler_view);
        quickLayout = findViewById(R.id.select_one_layout);
        sendPicLayout = findViewById(R.id.car_pcture_layout);
        shiPinLayout = findViewById(R.id.car_shipin_layout);
        yuYinLayout = findViewById(R.id.car_yuyin_layout);
        boHaoLayout = findViewById(R.id.car_bohao_layut);
        selectVoice = findViewById(R.id.select_yuyin_wenben);
        inputEdit = findViewById(R.id.input_edit);
        mVoiceBtn = findViewById(R.id.voice_text);
        actionView = findViewById(R.id.no_action_view);
    }

    @Override
    protected void initObject() {
        // Reads the call identity and state from the launching intent; isRevisit and status
        // default to 0 when absent. gridView must already be bound here, since its adapter is set
        // below.
        lineDoctorId = getIntent().getStringExtra("lineDoctorId");
        callId = getIntent().getStringExtra("call_id");
        oldCallId = getIntent().getStringExtra("old_callId");
        isRevisit = getIntent().getIntExtra("isRevisit", 0);
        status = getIntent().getIntExtra("status", 0);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mContext = this;
        callDao = new CallDao(mContext, this);
        inquiryDao = new InquiryDao(mContext, this);
        // Prebuilt params for zhengTv, swapped in by changeZhengInfo. The layout params for
        // zhengLayout itself are rebuilt on each toggle.
        closeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext, 24));
        openParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutManager = new LinearLayoutManager(mContext);
        picList = new ArrayList<>();
        imageAdapter = new CallInfoImageAdapter(mContext, picList, R.layout.adapter_call_picture_item);
        gridView.setAdapter(imageAdapter);
        mList = new ArrayList<>();
        // Receivers and filters are created here, but they are registered only from onResume to
        // onPause.
        callChatReceiver = new CallChatReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("FAMOUS_CAR_CHAT_MSG_ACTION");
        callFinishReceiver = new CallFinishReceiver();
        finishFilter = new IntentFilter();
        finishFilter.addAction("DOCTOR_HUJIAO_FAMOUS_FINISH_MSG_ACTION");
    }

    @Override
    protected void initInterFace() {
        // Maps status to the title and finish button: -1 and 0 keep the finish button visible,
        // while 1, 2 and 3 hide it. Any other value leaves the layout's default title and
        // visibility.
        if (status == -1) {
            titleTv.setText("名医直通车-复诊中");
            finishLayout.setVisibility(View.VISIBLE);
        }
        if (status == 0) {
            if (isRevisit == 0)
                titleTv.setText("名医直通车-接诊中");
            else
                titleTv.setText("名医直通车-复诊中");
            finishLayout.setVisibility(View.VISIBLE);
        }
        if (status == 1) {
            titleTv.setText("名医直通车-未开方");
            finishLayout.setVisibility(View.INVISIBLE);
        }
        if (status == 2) {
            titleTv.setText("名医直通车-未支付");
            finishLayout.setVisibility(View.INVISIBLE);
        }
        if (status == 3) {
            titleTv.setText("名医直通车-已完成");
            finishLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Asks up front for microphone, camera and phone-state permissions on API 23 and above. A
        // denial is ignored, because onPermissionsDenied is empty.
        if (Build.VERSION.SDK_INT >= 23) {
            requestRongLianPermissions();
        }

        // Patient info and the line-doctor update start right away. Doctor detail is started from
        // the XDelay callback, and its result is what creates the chat adapter and loads the first
        // message page.
        getPatientZheng();
        updateLineDoctorInfo();
        // 等待
        new XDelay(500) {
            @Override
            public void doThread() {
                super.doThread();
                getDoctorDetail();
            }
        };
        // With status 0 the lock check never runs, so a chat in that state always stays sendable.
        if (status != 0)
            getFinishTime();
    }

    private void setChatList(CarDoctorInfoEntity doctorInfoEntity) {
        // Builds the message adapter around mList with the loaded doctor and one listener for each
        // interaction. It is wrapped in LRecyclerViewAdapter, and that wrapper is what notify
        // calls elsewhere target, apart from doAction.
        doctorChatMsgAdapter = new DoctorChatMsgAdapter(mContext, mList, doctorInfoEntity, new PictureClickListener(), new OnLeftVoiceClickListener(),
                new OnRightVoiceClickListener(), new OnSquareDetailListener(), new OnLeftLongClickListener(), new OnRightLongClickListener());
        chatAdapter = new LRecyclerViewAdapter(doctorChatMsgAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(chatAdapter);
        mRecyclerView.setRefreshProgressStyle(22);
        // Pull-to-refresh starts disabled; getChatMessages turns it on when a page reports that
        // older messages remain.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(false);
        // Pulling down loads the next older page and prepends it to mList.
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChatMessages(true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//捕捉返回事件按钮

        // Returning true consumes the back key, so the default back handling never runs for it.
        boolean r = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In status 0 this screen is left on the back stack beneath MainActivity instead of
            // being finished.
            if (status == 0) {
                startActivity(new Intent(mContext, MainActivity.class));
            } else {
                finish();
            }
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 0) {
                    startActivity(new Intent(mContext, MainActivity.class));
                } else
                    finish();
            }
        });
        receiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the server check that decides whether a new consultation may be opened
                // now.
                checkCanCallStatus();
            }
        });
        doctorInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until getDoctorDetail has stored a bean.
                if (doctorDetail != null && doctorDetail.getBean() != null) {
                    CallDoctorIntrduceDialog dialog = new CallDoctorIntrduceDialog(mContext, doctorDetail.getBean());
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            params.alpha = 1f;
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            getWindow().setAttributes(params);
                        }
                    });

                    // Dims the activity window to 0.6 alpha while the dialog is up. The dismiss
                    // listener above restores alpha 1 and clears the flag; the other dialogs in
                    // this class follow the same pattern.
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.6f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(params);

                    // Widens the dialog window to full width; the dialog is already shown here, so
                    // its window attributes are in place.
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(lp);
                }
            }
        });
        showTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When open, this collapses the panel and restores the short description. When
                // closed, it hides the keyboard first and then expands. isOpen is flipped before
                // changeZhengInfo, so that method receives the new state.
                if (isOpen) {
                    showDescTv.setVisibility(View.VISIBLE);
                    showTv.setText("展开");
                } else {
                    if (keyBardShow) {
                        resetView();
                    }
                    showDescTv.setVisibility(View.GONE);
                    showTv.setText("收起");
                }
                isOpen = !isOpen;
                changeZhengInfo(isOpen);
            }
        });
        selectVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching back to text needs no permission. Switching to voice on API 23 and
                // above goes through requestRecordPermissions, which flips the mode immediately
                // only when the permissions are already granted; otherwise onPermissionsGranted
                // flips it for request code 112.
                if (canConnect) {
                    if (voiceShow) {
                        selectVoice.setImageResource(R.mipmap.inquiry_yuyin_icon);
                        inputEdit.setVisibility(View.VISIBLE);
                        mVoiceBtn.setVisibility(View.GONE);
                        voiceShow = !voiceShow;
                    } else {
                        if (Build.VERSION.SDK_INT >= 23)
                            requestRecordPermissions();
                        else {
                            selectVoice.setImageResource(R.mipmap.inquiry_text_icon);
                            inputEdit.setVisibility(View.GONE);
                            mVoiceBtn.setVisibility(View.VISIBLE);
                            voiceShow = !voiceShow;
                            if (keyBardShow) {
                                resetView();
                            }
                        }
                    }
                } else {
                    showNoConectView();
                }

            }
        });
        // Overlay shown once the chat is locked; any tap on it offers the no-connection dialog.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoConectView();
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the field holds non-empty text. The
                // setText("") in sendTextMessage passes through here and disables it again.
                if (!XString.isEmpty(s.toString())) {
                    setSaveBtnState(true);
                } else {
                    setSaveBtnState(false);
                }
            }
        });
        mVoiceBtn.setOnAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String filePath) {
                // Recordings reported with zero or negative length are dropped without uploading.
                if (seconds > 0) {
                    uploadVoiceToService(seconds, filePath);
                }
            }
        });
        sendPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canConnect) {
                    showNoConectView();
                } else {
                    showPopupWindow();
                }
            }
        });
        shiPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video and voice-call entries only show a notice; videoCall and voiceCall are
                // reached through the permission helpers instead.
                showError("系统升级,敬请期待");
            }
        });
        yuYinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showError("系统升级,敬请期待");
            }
        });
        boHaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canConnect) {
                    showNoConectView();
                } else {
                    // Refuses to dial while a VoIP meeting is active, naming whether that call is
                    // video or voice.
                    if (VoiceMeetingService.inMeeting()) {
                        showInfo(VoiceMeetingService.getInstance().callType == ECVoIPCallManager.CallType.VIDEO ?
                                "正在视频通话，请稍后再试" : "正在语音通话，请稍后再试");
                    } else {
                        CallPhoneDialog dialog = new CallPhoneDialog(mContext);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                params.alpha = 1f;
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                getWindow().setAttributes(params);
                            }
                        });

                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 0.6f;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(params);
                        dialog.show();
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setAttributes(lp);

                        // Confirming the dialog leads to a permission check, then getDoctorPhone,
                        // which fetches the number and dials it.
                        dialog.setOnPrositiveClickListener(new CallPhoneDialog.OnPrositiveClickListener() {
                            @Override
                            public void onConfirmClick() {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    requestDoctorPermissions();
                                } else {
                                    getDoctorPhone();
                                }


                            }
                        });

                    }
                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canConnect) {
                    showNoConectView();
                } else {
                    // Sends whatever text is in the field. The button is disabled for empty text
                    // by the watcher above.
                    sendTextMessage(inputEdit.getText().toString());

                }
            }
        });
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishActionDialog dialog = new FinishActionDialog(mContext);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(params);
                    }
                });

                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.6f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                dialog.show();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);

                // Confirming sends the end-of-call message; MainActivity opens only after the
                // channel reports success.
                dialog.setOnPrositiveClickListener(new FinishActionDialog.OnPrositiveClickListener() {
                    @Override
                    public void onConfirmClick() {
                        sendCancelMessage();
                    }
                });
            }
        });
        // When the keyboard opens, the symptom panel is collapsed if it was expanded, the
        // quick-action row is hidden and the list jumps to the newest message. When it closes, the
        // quick-action row comes back and any position saved by dispatchTouchEvent is restored.
        keyboardWatcher = KeyboardWatcher.get().init(this, getWindow().getDecorView(), new OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardStateChange(boolean isShow, int heightDifference) {
                if (isShow) {
                    keyBardShow = true;
                    if (isOpen) {
                        isOpen = !isOpen;
                        showDescTv.setVisibility(View.VISIBLE);
                        showTv.setText("展开");
                        changeZhengInfo(isOpen);
                    }
                    quickLayout.setVisibility(View.GONE);
                    mRecyclerView.setNestedScrollingEnabled(true);
                    mRecyclerView.scrollToPosition(mList.size());
                } else {
                    keyBardShow = false;
                    quickLayout.setVisibility(View.VISIBLE);
                    if (lastVisibleTiem != 0) {
                        mRecyclerView.scrollToPosition(lastVisibleTiem);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every call to MediaManager.resume here pairs with a pause in onPause; release happens
        // only in onDestroy.
        MediaManager.resume();
        // Reloads the first page whenever the screen returns, but only after doctor detail exists,
        // because chatAdapter is created only in that response's handler.
        if (doctorDetail != null && doctorDetail.getBean() != null) {
            getChatMessages(false);
        }
        // Registering here and unregistering in onPause keeps each receiver registered exactly
        // once while the screen is in front; unregisterReceiver throws for a receiver that is not
        // registered.
        registerReceiver(callChatReceiver, intentFilter);
        registerReceiver(callFinishReceiver, finishFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
        // Stops the recorder button before the screen leaves the foreground.
        mVoiceBtn.destory();
        unregisterReceiver(callChatReceiver);
        unregisterReceiver(callFinishReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        // Releases what KeyboardWatcher.init attached to the decor view in initEvent.
        keyboardWatcher.release();
    }

    /**
     * Starts RealTimeCallActivity as an outgoing video call, passing callId and the line doctor id
     * as the number to call. voiceCall below differs only in its call type.
     */
    private void videoCall() {
        Intent intent = new Intent(mContext, RealTimeCallActivity.class);
        intent.putExtra("com.norrofen.dachuan.Car_NUMBER", callId);
        intent.putExtra("com.norrofen.dachuan.VoIP_CALL_NUMBER", lineDoctorId);
        intent.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VIDEO);
        intent.putExtra("com.norrofen.dachuan.VoIP_OUTGOING_CALL", true);
        startActivity(intent);
    }

    private void voiceCall() {
        Intent intent = new Intent(mContext, RealTimeCallActivity.class);
        intent.putExtra("com.norrofen.dachuan.Car_NUMBER", callId);
        intent.putExtra("com.norrofen.dachuan.VoIP_CALL_NUMBER", lineDoctorId);
        intent.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VOICE);
        intent.putExtra("com.norrofen.dachuan.VoIP_OUTGOING_CALL", true);
        startActivity(intent);
    }

    private void resetView() {
        // Hides the soft keyboard for inputEdit; several handlers call this before changing the
        // layout under it.
        KeyBoardUtils.hideKeyBoard(mContext, inputEdit);
    }

    /**
     * Shown whenever an action needs a live chat after the lock. Confirming the dialog dials the
     * support line, going through the CALL_PHONE request on API 23 and above.
     */
    private void showNoConectView() {
        NoConectDialog dialog = new NoConectDialog(mContext);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        dialog.setOnPrositiveClickListener(new NoConectDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestKeFuPermissions();
                } else {
                    callKeFuPhone();
                }
            }
        });
    }

    /**
     * Asks the server whether a consultation may start now. Only a successful HTTP call, a
     * successful business result and a non-null bean lead anywhere; the other branches show the
     * server or HTTP message.
     */
    public void checkCanCallStatus() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (canCallModel.getHttpSuccess()) {
                    if (canCallModel.getSuccess()) {
                        if (canCallModel.getBean() != null) {
                            if (canCallModel.getBean().isCallTime()) {
                                // Stops with an error if patient info has not loaded, since its
                                // bean is needed next.
                                if (!patientInfoLoaded()) return;
                                Intent intent = new Intent(mContext, CallPatientInfoActivity.class);
                                CallPatientInfoEntity infoEntity = patientInfoEntityModel.getBean();
                                // Mutates the shared loaded bean before passing it on: it becomes
                                // read-only, and the current callId goes in as the old call id, so
                                // later reads of patientInfoEntityModel see these values.
                                infoEntity.setCanModifyInfo(false);
                                infoEntity.setOldCallId(callId);
                                infoEntity.setDepartment(department);
                                intent.putExtra("patient", infoEntity);
                                startActivity(intent);
                            } else {
                                // Outside the allowed window, the server's start and end times are
                                // shown in a plain notice whose OK button only closes it.
                                XConfirm xConfirm = new XConfirm(mContext, "提示", "目前为非名医直通车会诊时间，请在会诊期早上" + canCallModel.getBean().getStartTime() + "至晚上" + canCallModel.getBean().getEndTime() + "内发起会诊呼叫。", "知道了", "") {
                                    @Override
                                    public void onClickOK() {
                                        super.onClickOK();
                                    }
                                };
                                xConfirm.showDialog();
                            }
                        }

                    } else {
                        showError(canCallModel.getMsg());
                    }
                } else {
                    showError(canCallModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                canCallModel = inquiryDao.getCanCallStatus();
            }
        };
    }

    /**
     * Locks the chat once the server value parses to more than 24; for example, "25" locks it and
     * "24" does not. A null bean leaves the chat open. In status 3 the lock also reveals
     * receiveTv, which starts a new consultation.
     */
    private void getFinishTime() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (timeModel.getHttpSuccess()) {
                    if (timeModel.getSuccess()) {
                        // Integer.parseInt expects the bean to be a decimal integer string.
                        if (timeModel.getBean() != null && Integer.parseInt(timeModel.getBean()) > 24) {
                            canConnect = false;
                            actionView.setVisibility(View.VISIBLE);
                            inputEdit.setVisibility(View.GONE);
                            mVoiceBtn.setVisibility(View.GONE);
                            if (status == 3) {
                                receiveTv.setVisibility(View.VISIBLE);
                            }

                        }
                    } else {
                        showError(timeModel.getMsg());
                    }
                } else
                    showError(timeModel.getHttpMsg());
            }

            @Override
            public void doThread() {
                super.doThread();
                timeModel = callDao.getCallPaseTime(callId);
            }
        };
    }

    private void getDoctorPhone() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (phoneModel.getHttpSuccess()) {
                    if (phoneModel.getSuccess()) {
                        if (phoneModel.getBean() != null) {
                            // Stores the fetched number and dials at once. callLineDoctorPhone
                            // still skips an empty number or a missing CALL_PHONE grant without
                            // any message.
                            doctorPhone = phoneModel.getBean();
                            callLineDoctorPhone();
                        }
                    } else {
                        showError(phoneModel.getMsg());
                    }
                } else {
                    showError(phoneModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                phoneModel = callDao.getCallDoctorPhone(callId, lineDoctorId);
            }
        };
    }

    /**
     * Loads the patient record for this call, fills the header and image grid, and takes oldCallId
     * and department from the record, which checkCanCallStatus and sendCancelMessage use later.
     */
    private void getPatientZheng() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (patientInfoEntityModel.getHttpSuccess()) {
                    if (patientInfoEntityModel.getSuccess()) {
                        if (patientInfoEntityModel.getBean() != null) {
                            CallPatientInfoEntity bean = patientInfoEntityModel.getBean();
                            // Sex 0 is shown as male; any other value is shown as female.
                            patientName.setText("     患者:    " + bean.getPatientName() + "   " +
                                    (bean.getPatientSex() == 0 ? "男" : "女") + "   " + bean.getPatientAge() + "岁");
                            zhengTv.setText("     病症:    " + bean.getPatientDescribe());
                            oldCallId = bean.getOldCallId();
                            department = bean.getDepartment();
                            showPicture(bean.getPatientFurPic(), bean.getPatientOtherPic());
                        }
                    } else {
                        showError(patientInfoEntityModel.getMsg());
                    }
                } else {
                    showError(patientInfoEntityModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                patientInfoEntityModel = callDao.getPatientZhengInfo(callId);
            }
        };
    }

    /**
     * Fetches the line doctor. Only on success does it create the chat adapter and request the
     * first message page, so no chat list exists before this response.
     */
    private void getDoctorDetail() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (doctorDetail.getHttpSuccess()) {
                    if (doctorDetail.getSuccess()) {
                        if (doctorDetail.getBean() != null) {
                            CarDoctorInfoEntity bean = doctorDetail.getBean();
                            doctorInfoTv.setText(bean.getDoctorName() + "  " + bean.getProfession());
                            setChatList(bean);
                            getChatMessages(false);
                        }
                    } else {
                        showError(doctorDetail.getMsg());
                    }
                } else {
                    showError(doctorDetail.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                doctorDetail = callDao.getDoctorDetail(lineDoctorId);
            }
        };
    }

    /**
     * Marks both the send and receive side of this call for the line doctor, with no UI follow-up.
     * CallChatReceiver calls this again for each incoming non-retraction message.
     */
    private void updateLineDoctorInfo() {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                callDao.updateSendInfo(callId, lineDoctorId);
                callDao.updateReceiveInfo(callId, lineDoctorId);
            }
        };
    }

    // 加载聊天记录，下拉刷新时加载更早的消息
    private void getChatMessages(final boolean isRefresh) {
        // Refresh prepends the older page; a normal load replaces mList with page 1. An empty or
        // missing page leaves mList unchanged, though for a refresh pageIndex has already advanced
        // in doThread.
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                            if (isRefresh) {
                                mList.addAll(0, listModel.getListDatas());
                            } else {
                                mList.clear();
                                mList.addAll(listModel.getListDatas());
                            }
                            // getEnd decides whether pulling down may request another older page.
                            if (listModel.getEnd()) {
                                mRecyclerView.setPullRefreshEnabled(false);
                            } else {
                                mRecyclerView.setPullRefreshEnabled(true);
                            }
                        }
                        // refreshComplete receives 12, matching the page size requested in
                        // doThread.
                        if (isRefresh)
                            mRecyclerView.refreshComplete(12);
                        chatAdapter.notifyDataSetChanged();
                        // After a full reload the list jumps to the newest entry; after prepending
                        // an older page the position is left alone.
                        if (!isRefresh)
                            mRecyclerView.scrollToPosition(mList.size());
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                long lastTime = 0;
                // Refresh asks for the next page, passing the newest non-zero create time from
                // lastShowTime. A full load resets to page 1 with time 0, and each page holds 12
                // messages.
                if (isRefresh) {
                    pageIndex = pageIndex + 1;
                    lastTime = lastShowTime();
                } else
                    pageIndex = 1;
                listModel = callDao.getDoctorChats(callId, pageIndex, 12, lastTime);
            }
        };
    }

    /**
     * Fetches one message by its server id and appends it to mList.
     */
    private void getNewComponentModel(final String sid, final boolean isMine) {
        new XTaskHelper() {
            private ComponentDoctorModel newModel;

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (newModel != null) {
                    mList.add(mList.size(), newModel);
                    // The new entry sits at index size - 1; with the one-position offset its
                    // adapter position is size.
                    chatAdapter.notifyItemInserted(mList.size());
                    // The list follows the new message when the current user sent it, or when the
                    // list was already at the bottom, where canScrollVertically(1) is false.
                    // Otherwise the reader's scroll position is left alone.
                    if (isMine || !mRecyclerView.canScrollVertically(1)) {
                        mRecyclerView.scrollToPosition((mList.size()));
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                long lastTime = 0;
                // With an empty list the request goes out with time 0 and skips the scan.
                if (mList.size() > 0) {
                    lastTime = lastShowTime();
                }
                newModel = null;
                newModel = callDao.getNewDoctorMsg(sid, lastTime);
            }
        };
    }

    /**
     * Scans from the newest entry back to the first one whose create time is non-zero, and returns
     * 0 when none qualifies. Example: create times [100, 250, 0] give 250, and [0, 0] give 0.
     */
    private long lastShowTime() {
        long lastShowTime = -1;
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (mList.get(i).getControl().getCreateTime() != 0) {
                lastShowTime = mList.get(i).getControl().getCreateTime();
                break;
            }
        }
        if (lastShowTime == -1)
            lastShowTime = 0;
        return lastShowTime;
    }

    private void changeZhengInfo(boolean isOpen) {
        if (isOpen) {
            // Expanded, the panel takes the screen height minus 154 dp, and the image grid and its
            // label appear only when picList has entries.
            zhengLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XSize.screenHeight(mContext) - XSize.dp2Px(mContext, 154)));
            gridView.setVisibility(View.VISIBLE);
            zhengTv.setLayoutParams(openParams);
            if (picList.size() > 0)
                picTv.setVisibility(View.VISIBLE);
            else
                picTv.setVisibility(View.GONE);
            // Caps the text so it fits above the image row. Worked example: with a 1920 x 1080 px
            // screen and 3 px per dp, 1920 - 492 - (1080 - 495) / 4 - 72 = 1920 - 492 - 146 - 72 =
            // 1210 px. The integer division drops the .25, and the final 72 px applies only when
            // the picture label is visible.
            zhengTv.setMaxHeight(XSize.screenHeight(mContext) - XSize.dp2Px(mContext, 164) - (XSize.screenWidth(mContext) - XSize.dp2Px(mContext, 165)) / 4 - (picTv.getVisibility() == View.VISIBLE ? XSize.dp2Px(mContext, 24) : 0));
        } else {
            // Collapsed, the panel shrinks back to a 24 dp strip with the grid and its label
            // hidden.
            zhengLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext, 24)));
            picTv.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            zhengTv.setLayoutParams(closeParams);
        }
    }

    /**
     * Appends the non-empty entries of both comma-separated strings to picList, with the first
     * string's images first. Example: "a.jpg,,b.jpg" and "c.jpg" add a.jpg, b.jpg, c.jpg. Because
     * it appends rather than replaces, each call adds its images again.
     */
    private void showPicture(String sheTai, String other) {

        if (!XString.isEmpty(sheTai)) {
            String[] images = sheTai.split(",");
            for (String path : images) {
                if (!XString.isEmpty(path))
                    picList.add(path);
            }
        }

        if (!XString.isEmpty(other)) {
            for (String path : other.split(",")) {
                if (!XString.isEmpty(path))
                    picList.add(path);
            }
        }

        // The grid is notified only when at least one image was collected.
        if (picList.size() > 0) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void showPopupWindow() {
        // Builds a two-item action sheet; the indexes in the click switch follow the addChildren
        // order, so 0 opens the album and 1 opens the camera.
        SheetPopWindow popWindow = new SheetPopWindow(this);
        OptionButton photo = new OptionButton(mContext);
        photo.initView("相册");
        OptionButton camera = new OptionButton(mContext);
        camera.initView("拍照");
        popWindow.addChildren(photo);
        popWindow.addChildren(camera);
        popWindow.setOnSheetClickListener(new SheetOnClickListener() {

            @Override
            public void onClick(final View view, final int i) {
                switch (i) {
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

    private void albumCamera() {
        // A captured photo path becomes lastFileName and goes through compression, then upload.
        // Cancelling does nothing.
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

    private void albumImage() {
        // Single-choice album picker with its camera entry disabled and two columns;
        // selectCount(1) lets result.get(0) take the only selection.
        Album.image(mContext).multipleChoice().widget(Widget.newDarkBuilder(mContext)
                .title("图片选择")
                .statusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                .toolBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                .mediaItemCheckSelector(Color.WHITE, ContextCompat.getColor(mContext, R.color.album_ColorPrimary))
                .build()).requestCode(1100).camera(false).columnCount(2).selectCount(1).onResult(new Action<ArrayList<AlbumFile>>() {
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

    private void compressPicture() {
        // Processes lastFileName with ImageUtils and uploads only when compressSuccess reports
        // true. A failure shows a toast asking for a new photo.
        new ImageUtils() {
            @Override
            public void compressSuccess(Boolean isSuccess) {
                super.compressSuccess(isSuccess);
                closeLoading();
                if (isSuccess) {
                    uploadPicToService();
                } else {
                    showToast("图片处理失败，请重新拍摄");
                }
            }
        }.handleImage(lastFileName);
    }

    private void uploadPicToService() {
        // Uploads on a new worker thread. Success sends what 1 with the returned URL, and failure
        // sends what -1, so the JSON message itself is built on the UI thread by the handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                uploadUtil = new UploadUtil() {
                    @Override
                    public void onSuccess(String urlPath) {
                        super.onSuccess(urlPath);
                        Message msg = new Message();
                        msg.obj = urlPath;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFail(String error) {
                        super.onFail(error);
                        handler.sendEmptyMessage(-1);
                    }
                };
                // Uploads as the current user; the final argument is 1 for images here and 2 for
                // voice below, and both use the same endpoint.
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL, UserData.getInstance(mContext).getUid(), lastFileName, 1);
            }
        }.start();
    }

    private void uploadVoiceToService(final float second, final String path) {
        // Same flow as the image upload, but the bundle carries duration, URL and local path so
        // that the handler can build the three-part voice content.
        new Thread() {
            @Override
            public void run() {
                super.run();
                uploadUtil = new UploadUtil() {
                    @Override
                    public void onSuccess(String urlPath) {
                        super.onSuccess(urlPath);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putFloat("second", second);
                        bundle.putString("url", urlPath);
                        bundle.putString("path", path);
                        msg.setData(bundle);
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFail(String error) {
                        super.onFail(error);
                        handler.sendEmptyMessage(0);
                    }
                };
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL, UserData.getInstance(mContext).getUid(), path, 2);

            }
        }.start();
    }

    /**
     * Menu for the doctor's messages: text gets Copy and Delete, other types only Delete. The
     * switch maps menu rows to toPatientAction codes: 0 copies, 2 deletes.
     */
    private void showLeftDoctorPopWindows(View view, final int index, final ComponentDoctorModel model, final boolean isText) {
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                mPopupWindowList.hide();
                if (isText) {
                    switch (position) {
                        case 0:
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

    /**
     * Menu for the user's own messages. Copy appears for text, Retract only within 120000 ms (2 *
     * 60 * 1000) of the send time, and Delete always last. Because rows shift, the click handler
     * uses dataList.size() to tell which action a row holds.
     */
    private void showRightDoctorPopWindows(View view, final int index, final ComponentDoctorModel model, final boolean isText) {
        final List<String> dataList = new ArrayList<>();
        if (isText)
            dataList.add("复制");
        XLogger.i("time", System.currentTimeMillis() + "-" + model.getControl().getRealTime());
        if (System.currentTimeMillis() - model.getControl().getRealTime() <= 2 * 60 * 1000)
            dataList.add("撤回");
        dataList.add("删除");


        final PopupWindowList mPopupWindowList = new PopupWindowList(view.getContext());
        mPopupWindowList.setAnchorView(view);
        mPopupWindowList.setItemData(dataList);
        mPopupWindowList.setModal(true);
        mPopupWindowList.show();
        mPopupWindowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                mPopupWindowList.hide();
                // Text rows: with three entries, position 1 is Retract; with two, Retract was left
                // out and position 1 is Delete. Example: a text sent 3 minutes ago gives [Copy,
                // Delete], so position 1 deletes it.
                if (isText) {
                    switch (position) {
                        case 0:
                            toPatientAction(0, index, model);
                            break;
                        case 1:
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
                    // Non-text rows: one entry means only Delete; two entries mean [Retract,
                    // Delete], so position 0 retracts.
                    switch (position) {
                        case 0:
                            if (dataList.size() == 1) {
                                toPatientAction(2, index, model);
                            } else if (dataList.size() == 2) {
                                toPatientAction(1, index, model);
                            }
                            break;
                        case 1:
                            toPatientAction(2, index, model);
                            break;
                    }

                }
            }
        });
    }

    /**
     * Action codes: 0 copies the text content to the clipboard, 1 retracts and 2 deletes through
     * doAction with status 0, which removes the entry from the list after the server update.
     */
    private void toPatientAction(int type, int index, ComponentDoctorModel model) {
        switch (type) {
            case 0://复制
                myClip = ClipData.newPlainText("text", model.getControl().getMsgContent());
                myClipboard.setPrimaryClip(myClip);
                break;
            case 1:
                // The 2-minute window is checked again, because the menu may have stayed open past
                // the limit; the late case only shows a notice.
                if (System.currentTimeMillis() - model.getControl().getRealTime() <= 2 * 60 * 1000) {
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
            case 2:
                doAction(index, model.getControl().getId(), 0);
                break;
        }
    }

    /**
     * Sends a msgType 23 message whose content is the server id of the message being retracted.
     * CallChatReceiver applies msgType 23 by setting that entry's status to 2.
     */
    private void retractMessage(long sid, int index) {
        if (!patientInfoLoaded()) return;
        JSONObject object = new JSONObject();
        object.put("t", 11);
        object.put("userId", "" + patientInfoEntityModel.getBean().getUserId());
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", lineDoctorId);
        object.put("receiveUserName", UserData.getInstance(mContext).getUserName());
        object.put("msgType", 23);
        object.put("msgContent", sid);
        object.put("callId", callId);
        // With status 2, sendMessageAction does nothing after a successful send, so the entry here
        // changes only when a matching msgType 23 broadcast reaches CallChatReceiver.
        sendMessageAction(object, false, sid, 2, index);
    }

    /**
     * True once the patient info has loaded; otherwise it says so and the caller stops.
     */
    private boolean patientInfoLoaded() {
        if (patientInfoEntityModel == null || patientInfoEntityModel.getBean() == null) {
            showError("患者信息加载失败，请稍后重试");
            return false;
        }
        return true;
    }

    /**
     * Builds the end-of-call message (t 13, msgType 13) with callId and oldCallId nested as JSON
     * content. It needs patient info for the userId field and aborts without it.
     */
    private void sendCancelMessage() {
        if (!patientInfoLoaded()) return;
        JSONObject object = new JSONObject();
        object.put("t", 13);
        object.put("userId", "" + patientInfoEntityModel.getBean().getUserId());
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", lineDoctorId);
        object.put("msgType", 13);

        JSONObject content = new JSONObject();
        content.put("callId", callId);
        content.put("oldCallId", oldCallId);
        object.put("msgContent", content);
        // Passing true makes a successful send open MainActivity.
        sendMessageAction(object, true, -1, -1, -1);
    }

    /**
     * Text, image and voice messages share one envelope: t 11, callId as userId, the sender's uid
     * and verify code, and the line doctor as receiver. Only msgType (1, 2 or 3) and the content
     * differ.
     */
    private void sendTextMessage(String text) {
        JSONObject object = new JSONObject();
        object.put("t", 11);
        object.put("userId", callId);
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", lineDoctorId);
        object.put("msgType", 1);
        object.put("msgContent", text);
        sendMessageAction(object, false, -1, -1, -1);
        // The field is cleared straight after handing the message to the channel, without waiting
        // for the send to finish.
        inputEdit.setText("");
    }

    /**
     * Called from the handler with the uploaded image URL as content.
     */
    private void sendImageMessage(String path) {
        JSONObject object = new JSONObject();
        object.put("t", 11);
        object.put("userId", callId);
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", lineDoctorId);
        object.put("msgType", 2);
        object.put("msgContent", path);
        sendMessageAction(object, false, -1, -1, -1);
    }

    /**
     * Called from the handler with the url?path?seconds string built there.
     */
    private void sendVoiceMessage(String path) {
        JSONObject object = new JSONObject();
        object.put("t", 11);
        object.put("userId", callId);
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", lineDoctorId);
        object.put("msgType", 3);
        object.put("msgContent", path);
        sendMessageAction(object, false, -1, -1, -1);
    }

    /**
     * Writes the JSON string through NettyClient and reacts only to a successful send; a failed
     * send gives no feedback here. The status parameter shadows the field of the same name.
     */
    private void sendMessageAction(JSONObject object, final boolean isFinishMsg, final long sid, final int status, final int index) {
        NettyClient.getInstance(mContext).sendMsgToServer(object.toString(), new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture channelFuture) {
                if (channelFuture.isSuccess()) {
                    if (isFinishMsg) {
                        startActivity(new Intent(mContext, MainActivity.class));
                    } else {
                        // Only a follow-up with a real sid and status 0 reaches doAction; every
                        // caller in this class passes a status of -1 or 2, so this branch never
                        // runs for them.
                        if (sid != -1 && status == 0)
                            doAction(index, sid, status);
                    }

                }
            }
        });
    }

    /**
     * Updates the stored message status on the server; with status 0 the entry is then removed
     * locally. index is an adapter position, one ahead of the mList index.
     */
    private void doAction(final int index, final long sid, final int status) {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (status == 0) {
                    mList.remove(index - 1);
                    doctorChatMsgAdapter.notifyItemRemoved(index - 1);
                    // Positions after the removed row are rebound. Example: 5 items, long-press at
                    // position 2: index 1 is removed, 4 items remain, and positions 1 to 4 are
                    // refreshed (4 - 2 + 1 = 3 items starting at 1). Removing the last row skips
                    // the range update.
                    if (index != mList.size() + 1) {
                        doctorChatMsgAdapter.notifyItemRangeChanged(index - 1, mList.size() - index + 1);
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.updateCarChat(sid, status);
            }
        };
    }

    private void setSaveBtnState(boolean state) {
        // Enabled and disabled states use separate backgrounds; only the enabled state accepts
        // clicks.
        if (state) {
            sendBtn.setBackgroundResource(R.drawable.chat_send_btn_select_corner);
            sendBtn.setEnabled(true);
        } else {
            sendBtn.setBackgroundResource(R.drawable.chat_send_btn_normal_corner);
            sendBtn.setEnabled(false);
        }
    }

    // 拨打电话
    private void callLineDoctorPhone() {
        // Dials directly with ACTION_CALL. If the number is empty or CALL_PHONE is not granted,
        // nothing happens and no message is shown.
        if (!XString.isEmpty(doctorPhone)) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + doctorPhone);
            intent.setData(data);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            }
        }
    }

    // 拨打客服电话
    private void callKeFuPhone() {
        // Dials the fixed support number under the same CALL_PHONE check.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:4000000000");
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    // 容联权限申请
    private void requestRongLianPermissions() {
        // Requests only when at least one permission in perms is missing; the result arrives under
        // RONGLIAN_PERMISSION_CODE, which onPermissionsGranted ignores.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.get_permissions), RONGLIAN_PERMISSION_CODE, perms);
        }
    }

    // 视频通话权限申请-摄像头
    private void requestCameraPermissions() {
        // If permissions are already granted, this goes straight to the network check: Wi-Fi
        // starts the video call, mobile data first asks for confirmation, and no connection shows
        // an error. onPermissionsGranted repeats this for code 114.
        if (!EasyPermissions.hasPermissions(this, camera)) {
            EasyPermissions.requestPermissions(this, "需要获取摄像头权限", CAMERA_PERMISSION_CODE, camera);
        } else {
            if (XNetWork.IsConnected(mContext)) {
                if (XNetWork.IsWiFi(mContext)) {
                    videoCall();
                } else {
                    XConfirm confirm = new XConfirm(mContext, "提示", "在移动网络环境下会影响视频通话质量，并产生手机流量，确定继续？", "继续", "取消") {
                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                            videoCall();
                        }
                    };
                    confirm.showDialog();
                }
            } else {
                showError("当前无网络连接，请检查网络设置");
            }
        }
    }

    // 语音权限
    private void requestVoiceChatPermissions() {
        // Same network flow as the camera helper, for voice calls; a later grant is handled under
        // code 113.
        if (!EasyPermissions.hasPermissions(this, record)) {
            EasyPermissions.requestPermissions(this, "需要获取麦克风权限", RECORD_PERMISSION_CODE, record);
        } else {
            if (XNetWork.IsConnected(mContext)) {
                if (XNetWork.IsWiFi(mContext)) {
                    voiceCall();
                } else {
                    XConfirm confirm = new XConfirm(mContext, "提示", "在移动网络环境下会影响语音通话质量，并产生手机流量，确定继续？", "继续", "取消") {
                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                            voiceCall();
                        }
                    };
                    confirm.showDialog();
                }
            } else {
                showError("当前无网络连接，请检查网络设置");
            }
        }
    }

    // 拨打电话权限
    private void requestDoctorPermissions() {
        if (!EasyPermissions.hasPermissions(this, call_perms)) {
            EasyPermissions.requestPermissions(this, "需要获取拨打电话权限", CALL_DOCTOR_PHONE_PERMISSION_CODE, call_perms);
        } else {
            getDoctorPhone();
        }
    }

    private void requestKeFuPermissions() {
        if (!EasyPermissions.hasPermissions(this, call_perms)) {
            EasyPermissions.requestPermissions(this, "需要获取拨打电话权限", CALL_KEFU_PHONE_PERMISSION_CODE, call_perms);
        } else {
            callKeFuPhone();
        }
    }

    // 录音权限申请
    private void requestRecordPermissions() {
        // If permissions are missing, the mode switch waits for onPermissionsGranted with code
        // 112. If they are held, the switch also needs CheckAudioPermission to pass; when it
        // fails, nothing changes and no message is shown.
        if (!EasyPermissions.hasPermissions(this, record_sd)) {
            EasyPermissions.requestPermissions(this, "发送语音需要麦克风和sd卡读写权限", RECORD_AND_SD_PERMISSION_CODE, record_sd);
        } else {
            if (CheckAudioPermission.isHasPermission(mContext)) {
                selectVoice.setImageResource(R.mipmap.inquiry_text_icon);
                inputEdit.setVisibility(View.GONE);
                mVoiceBtn.setVisibility(View.VISIBLE);
                voiceShow = !voiceShow;
                if (keyBardShow) {
                    resetView();
                }
            }
        }
    }

    // 权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Each request code resumes the action that asked for it. The ifs are independent, but only
     * one code arrives per callback.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // permission success
        if (requestCode == CALL_DOCTOR_PHONE_PERMISSION_CODE) {
            getDoctorPhone();
        }
        if (requestCode == CALL_KEFU_PHONE_PERMISSION_CODE) {
            callKeFuPhone();
        }
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (XNetWork.IsConnected(mContext)) {
                if (XNetWork.IsWiFi(mContext)) {
                    videoCall();
                } else {
                    XConfirm confirm = new XConfirm(mContext, "提示", "在移动网络环境下会影响视频通话质量，并产生手机流量，确定继续？", "继续", "取消") {
                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                            videoCall();
                        }
                    };
                    confirm.showDialog();
                }
            } else {
                showError("当前无网络连接，请检查网络设置");
            }
        }
        if (requestCode == RECORD_PERMISSION_CODE) {
            if (XNetWork.IsConnected(mContext)) {
                if (XNetWork.IsWiFi(mContext)) {
                    voiceCall();
                } else {
                    XConfirm confirm = new XConfirm(mContext, "提示", "在移动网络环境下会影响语音通话质量，并产生手机流量，确定继续？", "继续", "取消") {
                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                            voiceCall();
                        }
                    };
                    confirm.showDialog();
                }
            } else {
                showError("当前无网络连接，请检查网络设置");
            }
        }
        // Repeats the switch into voice mode from requestRecordPermissions, without the
        // CheckAudioPermission test.
        if (requestCode == RECORD_AND_SD_PERMISSION_CODE) {
            selectVoice.setImageResource(R.mipmap.inquiry_text_icon);
            inputEdit.setVisibility(View.GONE);
            mVoiceBtn.setVisibility(View.VISIBLE);
            voiceShow = !voiceShow;
            if (keyBardShow) {
                resetView();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Long-press on the user's own bubbles; adapter position minus one gives the mList index, and
     * data type 110 is treated as text.
     */
    private class OnRightLongClickListener implements MCRightDoctorText.RightLongClickListener {

        @Override
        public void onLongClick(int position, int type, View view) {
            ComponentDoctorModel model = mList.get(position - 1);
            showRightDoctorPopWindows(view, position, model, model.getDataType() == 110);
        }
    }

    /**
     * Long-press on the doctor's bubbles; here data type 100 is treated as text.
     */
    private class OnLeftLongClickListener implements MCLeftDoctorText.LeftLongClickListener {

        @Override
        public void onLongClick(int position, int type, View view) {
            ComponentDoctorModel model = mList.get(position - 1);
            showLeftDoctorPopWindows(view, position, model, model.getDataType() == 100);
        }
    }

    private class OnRightVoiceClickListener implements MCRightDoctorVoice.OnVoiceClickListener {

        @Override
        public void voiceClick(ImageView imageView, final int position) {

            // Puts the previous right-side bubble back to its static icon before another one
            // starts, so only one right-side animation runs at a time. Playback uses the second
            // "?" field of the content, which for messages built by this class is the local
            // recording path.
            if (animViewRight != null) {
                animViewRight.setImageResource(resRight);
                animViewRight = null;
            }

            // 播放语音逻辑
            animationResRight = R.drawable.voice_right;
            resRight = R.mipmap.inquiry_bofang_right;
            animViewRight = imageView;
            animViewRight.setImageResource(animationResRight);
            // Casting the drawable assumes voice_right is an animation-list resource.
            animationDrawableRight = (AnimationDrawable) imageView.getDrawable();
            animationDrawableRight.start();

            // 播放声音
            MediaManager.playSound(mList.get(position - 1).getControl().getMsgContent().split("\\?")[1], new MediaPlayer.OnCompletionListener() {
                // On completion the bubble shows its static icon again; the reference in
                // animViewRight is kept until the next click.
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    animViewRight.setImageResource(resRight);
                }
            });
        }
    }

    private class OnLeftVoiceClickListener implements MCLeftDoctorVoice.OnVoiceClickListener {

        @Override
        public void voiceClick(ImageView imageView, final int position) {
            // Same flow for incoming voice bubbles, except that playback uses the first "?" field,
            // the uploaded URL.
            if (animViewLeft != null) {
                animViewLeft.setImageResource(resLeft);
                animViewLeft = null;
            }
            // 播放语音逻辑
            animationResLeft = R.drawable.voice_left;
            resLeft = R.mipmap.icon_voice_left3;
            animViewLeft = imageView;
            animViewLeft.setImageResource(animationResLeft);
            animationDrawableLeft = (AnimationDrawable) imageView.getDrawable();
            animationDrawableLeft.start();

            // 播放声音
            MediaManager.playSound(mList.get(position - 1).getControl().getMsgContent().split("\\?")[0], new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    animViewLeft.setImageResource(resLeft);

                }
            });
        }
    }

    /**
     * Opening an extract card needs the patient id, so it aborts while patient info is missing.
     */
    private class OnSquareDetailListener implements MCLeftDoctorExtract.OnExtractDetailListener {

        @Override
        public void onExtractClick(boolean isCall, int position) {
            if (!patientInfoLoaded()) return;
            DoctorChatMsgEntity entity = mList.get(position - 1).getControl();
            // The message content is a JSON object; only its squareId is passed on, together with
            // the patient id.
            JSONObject object = JSON.parseObject(entity.getMsgContent());
            Intent intent = new Intent(mContext, ExtractConfirmActivity.class);
            intent.putExtra("squareId", object.getString("squareId"));
            intent.putExtra("patientId", "" + patientInfoEntityModel.getBean().getPatientId());
            startActivity(intent);
        }
    }

    private class PictureClickListener implements IChatPictureClickListener {

        @Override
        public void onClick(String path) {
            // Collects every image message (data types 200 and 210) in chat order so the gallery
            // can page through all of them. This local picList shadows the field.
            List<PicModel> picList = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < mList.size(); i++) {
                ComponentDoctorModel model = mList.get(i);
                if (model.getDataType() == 200 || model.getDataType() == 210) {
                    PicModel picOne = new PicModel();
                    picOne.setUrl(model.getControl().getMsgContent());
                    picList.add(picOne);
                }
            }
            // Takes the index of the last entry whose URL equals the clicked path, or 0 if none
            // matches. Example: URLs [a, b, a] with path a give index 2.
            for (int i = 0; i < picList.size(); i++) {
                if (path.equals(picList.get(i).getUrl()))
                    index = i;
            }
            Intent intent = new Intent(mContext, GalleryActivity.class);
            intent.putExtra("curindex", index);
            intent.putExtra("gallery", (Serializable) picList);
            mContext.startActivity(intent);
        }
    }

    /**
     * Handles chat pushes for this screen; messages for other calls are ignored by comparing the
     * pushed callId with callId parsed as an int.
     */
    private class CallChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject object = JSON.parseObject(intent.getStringExtra("msg"));
            if (object.getInteger("callId") == Integer.parseInt(callId)) {
                boolean isMine = object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(mContext).getUid()));
                // msgType 23 marks the referenced message as retracted (status 2) in place, and
                // only if it is in the loaded list. Any other type is fetched by id and appended.
                if (object.getInteger("msgType") == 23) {
                    int index = -1;
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getControl().getId() == object.getLong("msgContent")) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        ComponentDoctorModel componentDoctorModel = mList.get(index);
                        DoctorChatMsgEntity control = componentDoctorModel.getControl();
                        control.setStatus(2);
                        componentDoctorModel.setControl(control);
                        mList.set(index, componentDoctorModel);
                        // Converts the mList index into the wrapper's adapter position and passes
                        // a non-null payload, asking the adapter for a partial rebind of that row.
                        chatAdapter.notifyItemChanged(chatAdapter.getAdapterPosition(false, index), "cool");
                    }
                } else {
                    // isMine decides whether the list scrolls to the appended message even when
                    // the reader has scrolled up.
                    getNewComponentModel(object.getString("id"), isMine);
                    updateLineDoctorInfo();
                }
            }
        }
    }

    /**
     * On a touch-down while the keyboard is up, outside both the send button and the input field,
     * the current last visible row is saved before XApp.controlKeybord is called. The
     * keyboard-hidden callback scrolls back to that row.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        if (ev.getAction() == MotionEvent.ACTION_DOWN && keyBardShow) {
            if (!isTouchPointInView(sendBtn, x, y) && !isTouchPointInView(inputEdit, x, y)) {
                lastVisibleTiem = layoutManager.findLastVisibleItemPosition();
                XApp.controlKeybord(this, true);
            }
        }
        // The event is always passed on, so the touched view still receives it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reacts to the end-of-call broadcast only when someone other than the current user sent it;
     * the user's own cancel already opens MainActivity in sendMessageAction.
     */
    private class CallFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject object = JSON.parseObject(intent.getStringExtra("msg"));
            if (!object.get("sendUserId").equals(String.valueOf(UserData.getInstance(mContext).getUid()))) {
                showFinishDialog();
            }


        }
    }

    /**
     * Blocking notice: back presses and outside taps cannot close it, and dismissing it restores
     * the window dimming and opens MainActivity.
     */
    private void showFinishDialog() {
        FinishToastDialog dialog = new FinishToastDialog(mContext);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                startActivity(new Intent(mContext, MainActivity.class));
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }
}
