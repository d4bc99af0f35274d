/*
 * Runs the chat screen for one consultation call between the signed-in user and a line doctor,
 * both identified by intent extras read in initObject. initData starts the patient symptom load,
 * which chains the exclusive-status lookup, and the send/receive marks. After a 500 ms delay it
 * loads the doctor detail, whose success builds the list adapters and fetches the first page; a
 * non-zero status also fetches a number that can lock input. Outgoing text, image, voice, retract
 * and end messages are JSON objects sent through NettyClient, while incoming ones arrive as
 * broadcasts whose receivers exist only between onResume and onPause and lead to a
 * fetch-and-append of the new message. Image and voice uploads run on plain threads and report
 * back through the main-thread handler by what code, and the prescription tile picks a type and
 * flag, loads factories, stores a suggestion order through UserData and opens
 * DiagnosisExtractActivity.
 */
package com.norrofen.dachuan.view.activity.car.receive;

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
import android.view.Gravity;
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
import com.norrofen.dachuan.configure.MApplication;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXCBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.car.CallPatientInfoEntity;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.utils.netty.NettyClient;
import com.norrofen.dachuan.view.activity.car.ExtractConfirmActivity;
import com.norrofen.dachuan.view.activity.car.RealTimeCallActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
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
import com.norrofen.dachuan.view.widget.dialog.CallPhoneDialog;
import com.norrofen.dachuan.view.widget.dialog.FinishActionDialog;
import com.norrofen.dachuan.view.widget.dialog.FinishToastDialog;
import com.norrofen.dachuan.view.widget.dialog.HasNoFinishExtractDialog;
import com.norrofen.dachuan.view.widget.dialog.MedicineFactoryChoiceDialog;
import com.norrofen.dachuan.view.widget.dialog.NoConectDialog;
import com.norrofen.dachuan.view.widget.popupwindow.ExtractPopupWindow;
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
import com.yanzhenjie.album.api.widget.Widget;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can hand
 * results back to onPermissionsGranted and onPermissionsDenied, where each request code below
 * selects the action that was waiting on the permission.
 */
public class ReceiveChatActivity extends MXCBaseActivity implements EasyPermissions.PermissionCallbacks {

    private TextView titleTv;//标题
    private Button backBtn;//返回按钮
    private Button sendBtn;//发送按钮
    private TextView doctorInfoTv;//医生信息

    private TextView showDescTv;//展开描述
    private TextView showTv;//展开
    private RelativeLayout zhengLayout;//整体症状部分
    private TextView zhengTv;//症状信息
    private TextView picTv;//图片描述
    private MGridView gridView;//图片网络图
    private TextView patientName;//病患信息

    private LRecyclerView mRecyclerView;//聊天列表
    private EditText inputEdit;//输入框
    private LinearLayout finishLayout;//完成按钮
    private LinearLayout quickLayout;

    /**
     * Holds the latest page from getChatMessages; it is written on the worker thread in doThread
     * and read only in onSuccess of the same task.
     */
    private Model<ComponentDoctorModel> listModel;//模型
    /**
     * A non-null bean here means setChatList has already built chatAdapter, which is why onResume
     * checks it before reloading messages.
     */
    private Model<CarDoctorInfoEntity> doctorDetail;//医生信息
    private Model<String> phoneModel;//电话
    private Model<String> timeModel;//完结时间
    /**
     * Filled by getPatientZheng; saveNewOrder, retractMessage, sendCancelMessage,
     * getPatientExclusive and OnSquareDetailListener all dereference its bean, so they depend on
     * that load having succeeded first.
     */
    private Model<CallPatientInfoEntity> patientInfoEntityModel;//通话患者类型
    private Model<PatientDetailEntity> exclusiveModel;//是否独占

    /**
     * Written by getFactoryInfo and read again when a factory is confirmed in the choice dialog,
     * so the confirmed position indexes whatever list this field holds at click time.
     */
    private Model<MedicineFactoryEntity> medicinesModel;//厂家列表

    /**
     * Both receivers are registered in onResume and unregistered in onPause, so broadcasts reach
     * this screen only while it is in the foreground; messages that arrive meanwhile are picked up
     * by the page 1 reload in onResume.
     */
    private ReceiveChatReceiver receiveChatReceiver;//接收信息广播接收者
    private ReceiveFinishReceiver finishReceiver;//接受结束广播接收者
    private IntentFilter chatFilter;
    private IntentFilter finishFilter;//完结广播过滤器

    private CallDao callDao;
    private InquiryDao inquiryDao;//咨询数据层
    private MedicineDao medicineDao;//药厂数据层

    /**
     * chatAdapter wraps doctorChatMsgAdapter and stays null until setChatList runs, so every
     * notify call on it depends on the doctor detail having loaded.
     */
    private LRecyclerViewAdapter chatAdapter;
    private DoctorChatMsgAdapter doctorChatMsgAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backs the chat adapter. Click and long-click callbacks pass adapter positions, which run one
     * ahead of these indices, so they read mList.get(position-1); likewise mList.size() is used as
     * the adapter position of the last message.
     */
    private List<ComponentDoctorModel> mList;

    /**
     * Symptom picture paths appended by showPicture and shown in gridView; its size decides
     * whether picTv is visible when the panel is opened.
     */
    private List<String> picList;//图片列表
    private CallInfoImageAdapter imageAdapter;//图片适配器

    private Context mContext;
    private KeyboardWatcher keyboardWatcher;//键盘监听
    private ClipboardManager myClipboard;//剪切板
    private ClipData myClip;

    private RelativeLayout sendPicLayout;//发送图片
    private RelativeLayout shiPinLayout;//发送视频
    private RelativeLayout yuYinLayout;//发送语音
    private RelativeLayout boHaoLayout;//发送电话
    private RelativeLayout carAdviceLayout;//开方
    private ImageView selectVoice;//切换语音和文本
    private AudioRecorderButton mVoiceBtn;//录音按钮

    /**
     * Also parsed with Integer.parseInt in ReceiveChatReceiver to match incoming broadcasts, so it
     * has to be a numeric string.
     */
    private String callId;//电话唯一id
    /**
     * Initialised from the intent and then replaced by the value in the patient record once
     * getPatientZheng succeeds; sendCancelMessage sends whichever value is current.
     */
    private String oldCallId;//同一电话唯一ID
    /**
     * Values 0 to 3 select the title in initInterFace; only 0 shows the finish control and only a
     * non-zero value triggers getFinishTime.
     */
    private int status = 0;//状态
    private String lineDoctorId = "";//当前电话医生ID
    /**
     * Cleared by getFinishTime when the returned number exceeds 24; every input click handler
     * checks it and shows NoConectDialog instead of acting once it is false.
     */
    private boolean canConect = true;//当超过24小时不能聊天
    /**
     * Stays true unless getPatientExclusive receives a bean whose isExclusive is not 1;
     * saveNewOrder copies it into the order through setStartPatient.
     */
    private boolean isExclusive = true;//是独占还是轮发

    /**
     * Recreated each time the prescription window opens, then filled with the chosen factory's
     * fields and by saveNewOrder before being serialised.
     */
    private SaveOrderEntity saveOrderEntity;//保存数据
    /**
     * Only changes the title while status is 0; 0 selects the first-visit title and any other
     * value the revisit title.
     */
    private int isRevisit = 0;

    private UploadUtil uploadUtil;//上传
    /**
     * Path of the picked or captured image, shared by compressPicture and uploadPicToService; each
     * new pick overwrites it.
     */
    private String lastFileName = "";
    /**
     * voiceShow tracks whether the record button replaces the text field; keyBoardShow is kept by
     * the keyboard watcher and read by dispatchTouchEvent and the mode switches to decide whether
     * the keyboard must be hidden.
     */
    private boolean voiceShow = false;
    private boolean keyBoardShow = false;
    /**
     * Overlay made visible when the chat is locked; tapping it shows NoConectDialog.
     */
    private View actionView;

    /**
     * The animationRes fields hold the playing animation and the res fields the idle icon restored
     * when playback completes or another clip on the same side starts; left and right bubbles are
     * tracked separately.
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
     * Request codes routed in onPermissionsGranted; every code except RONGLIAN_PERMISSION_CODE has
     * a branch there.
     */
    private static final int CALL_PHONE_PERMISSION_CODE = 111;
    private static final int CALL_KEFU_PHONE_PERMISSION_CODE = 11111;
    private static final int RECORD_AND_SD_PERMISSION_CODE = 112;
    private static final int RECORD_PERMISSION_CODE = 113;
    private static final int CAMERA_PERMISSION_CODE = 114;
    private static final int RONGLIAN_PERMISSION_CODE = 115;

    /**
     * True while the symptom panel is expanded; the showTv click and the keyboard watcher flip it
     * and pass the new value to changeZhengInfo.
     */
    private boolean isOpen = false;
    /**
     * Filled by getDoctorPhone; callLineDoctorPhone returns without dialling while it is empty.
     */
    private String doctorPhone = "";
    /**
     * closeParams gives zhengTv the same 24dp height used for the collapsed zhengLayout;
     * openParams lets zhengTv wrap its content when expanded.
     */
    private LinearLayout.LayoutParams closeParams;
    private LinearLayout.LayoutParams openParams;

    /**
     * Permission groups checked by the matching request methods; record_sd pairs storage access
     * with the microphone for voice mode, while camera and perms both combine microphone and
     * phone-state access with the camera.
     */
    private String[] call_perms = {Manifest.permission.CALL_PHONE};
    private String[] record_sd = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};
    private String[] record = {Manifest.permission.RECORD_AUDIO};
    private String[] camera = {Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_PHONE_STATE};
    private String[] perms = {Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE};

    /**
     * Page counter for getChatMessages: reset to 1 on a normal load and incremented before each
     * pull-to-refresh request for older messages.
     */
    private int pageIndex = 1;

    /**
     * Last visible adapter position recorded just before dispatchTouchEvent hides the keyboard;
     * the keyboard watcher scrolls back to it when the keyboard closes, and 0 means no position is
     * restored.
     */
    private int lastVisibleTiem = 0;


    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread and the upload threads can hand their results to it: -1 and 0 report image and voice
     * upload failures, 1 carries the image data string in obj and 2 carries a Bundle with url,
     * path and second.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1) {
                showError("图片发送失败，请重新发送");
            } else if (msg.what == 0) {
                showError("语音发送失败，请重新发送");
            } else if (msg.what == 1) {
                // The string UploadUtil returned for the image becomes the image message content
                // unchanged.
                sendImageMessage((String) msg.obj);
            }
            else if (msg.what == 2) {
                Bundle bundle = msg.getData();
                // Voice content joins the uploaded URL, the local path and the whole seconds with
                // "?". The int cast truncates, so 3.7 seconds becomes 3, giving "u?/p/a.amr?3".
                // The right voice click listener reads segment 1, the local path; the left one
                // reads segment 0, the uploaded URL.
                String path = bundle.getString("url")+"?"+bundle.getString("path")+"?"+(int)bundle.getFloat("second");
                sendVoiceMessage(path);
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_receive_chat_layout);
    }

    @Override
    protected void initElements() {
        // Only binds views; initObject later attaches the picture adapter to gridView, and
        // initEvent attaches listeners to these references.
        backBtn = (Button)findViewById(R.id.back_btn);
        sendBtn = (Button)findViewById(R.id.send_btn);
        titleTv = (TextView)findViewById(R.id.title_tv);
        doctorInfoTv = (TextView)findViewById(R.id.doctor_info_tv);
        finishLayout = (LinearLayout)findViewById(R.id.control_layout);

        patientName = (TextView) findViewById(R.id.patient_info);
        zhengTv = (TextView) findViewById(R.id.zhengzhuang_desc);
        // Lets the symptom text scroll inside the maximum height that changeZhengInfo sets when
        // the panel opens.
        zhengTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        showTv = (TextView) findViewById(R.id.show_tv);
        showDescTv = (TextView)findViewById(R.id.show_desc);
        zhengLayout = (RelativeLayout) findViewById(R.id.zhengzhuang_layout);
        picTv = (TextView) findViewById(R.id.picture_tv);
        gridView = (MGridView) findViewById(R.id.grid_view);
        mRecyclerView = (LRecyclerView) findViewById(R.id.recycler_view);

        quickLayout = (LinearLayout) findViewById(R.id.select_one_layout);
        sendPicLayout = (RelativeLayout) findViewById(R.id.car_pcture_layout);
        shiPinLayout = (RelativeLayout)findViewById(R.id.car_shipin_layout);
        yuYinLayout = (RelativeLayout)findViewById(R.id.car_yuyin_layout);
        boHaoLayout = (RelativeLayout)findViewById(R.id.car_bohao_layut);
        carAdviceLayout = (RelativeLayout)findViewById(R.id.car_advice_layout);
        selectVoice = (ImageView)findViewById(R.id.select_yuyin_wenben);
        inputEdit = (EditText)findViewById(R.id.input_edit);
        mVoiceBtn = (AudioRecorderButton)findViewById(R.id.voice_text);
        actionView = findViewById(R.id.no_action_view);
    }

    @Override
    protected void initObject() {
        // callId and lineDoctorId identify the conversation for every request and message; status
        // and isRevisit default to 0 when their extras are absent.
        callId = getIntent().getStringExtra("call_id");
        oldCallId = getIntent().getStringExtra("oldCallId");
        status = getIntent().getIntExtra("status",0);
        lineDoctorId = getIntent().getStringExtra("lineDoctorId");
        isRevisit = getIntent().getIntExtra("isRevisit",0);
        // The clipboard service is kept for the copy action in toPatientAction.
        myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        mContext = this;

        callDao = new CallDao(mContext,this);
        inquiryDao = new InquiryDao(mContext,this);
        medicineDao = new MedicineDao(mContext,this);
        // The collapsed and expanded parameters are built once here because neither size changes
        // while the screen is open.
        closeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext,24));
        openParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutManager = new LinearLayoutManager(mContext);
        picList = new ArrayList<>();
        imageAdapter = new CallInfoImageAdapter(mContext,picList,R.layout.adapter_call_picture_item);
        gridView.setAdapter(imageAdapter);

        mList = new ArrayList<>();
        // Filters are built here but take effect only when onResume registers them;
        // FAMOUS_CAR_CHAT_MSG_ACTION carries chat messages and
        // DOCTOR_HUJIAO_FAMOUS_FINISH_MSG_ACTION the end-of-call notice.
        receiveChatReceiver = new ReceiveChatReceiver();
        chatFilter = new IntentFilter();
        chatFilter.addAction("FAMOUS_CAR_CHAT_MSG_ACTION");//聊天消息

        finishReceiver = new ReceiveFinishReceiver();
        finishFilter = new IntentFilter();
        finishFilter.addAction("DOCTOR_HUJIAO_FAMOUS_FINISH_MSG_ACTION");//结束过程

    }

    @Override
    protected void initInterFace() {
        // Status 0 is the open consultation and keeps the finish control visible; 1, 2 and 3 set
        // other titles and hide it with INVISIBLE, which keeps its space in the layout. A status
        // outside 0 to 3 leaves the layout's title and visibility untouched.
        if (status == 0){
            if (isRevisit == 0){//初诊
                titleTv.setText("名医直通车-接诊中");
            }else {//复诊
                titleTv.setText("名医直通车-复诊中");
            }
            finishLayout.setVisibility(View.VISIBLE);
        }
        if (status == 1){
            titleTv.setText("名医直通车-未开方");
            finishLayout.setVisibility(View.INVISIBLE);
        }
        if (status == 2){
            titleTv.setText("名医直通车-未支付");
            finishLayout.setVisibility(View.INVISIBLE);
        }
        if (status == 3){
            titleTv.setText("名医直通车-已完成");
            finishLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Runtime permissions exist only from API 23, so the startup request for microphone,
        // camera and phone state is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 进行检测
            requestRongLianPermissions();
        }
        // getPatientZheng and updateLineDoctorInfo start at once on their own tasks, while
        // getDoctorDetail waits 500 ms in XDelay. The chat list is built only in getDoctorDetail's
        // success path, so nothing is listed before then.
        getPatientZheng();
        updateLineDoctorInfo();
        new XDelay(500) {
            @Override
            public void doThread() {
                super.doThread();
                getDoctorDetail();
            }
        };
        // Only non-zero statuses query the number that can lock the chat, so an open consultation
        // is never locked here.
        if (status != 0){
            getFinishTime();
        }
    }

    /**
     * Builds the adapters once the doctor entity is known, passing one listener of each kind so
     * item clicks come back to this activity with adapter positions.
     */
    private void setChatList(CarDoctorInfoEntity doctorInfoEntity){
        doctorChatMsgAdapter = new DoctorChatMsgAdapter(mContext, mList, doctorInfoEntity, new PictureClickListener(),
                new OnLeftVoiceClickListener(), new OnRightVoiceClickListener(), new OnSquareDetailListener(), new OnLeftLongClickListener(),
                new OnRightLongClickListener());
        chatAdapter = new LRecyclerViewAdapter(doctorChatMsgAdapter);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(chatAdapter);
        mRecyclerView.setRefreshProgressStyle(22);
        // Pull-to-refresh starts disabled; getChatMessages turns it on when the server reports
        // more pages, and load-more stays off because older pages come only from pulling down.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(false);

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull loads the next older page and prepends it rather than replacing the list.
                getChatMessages(true);
            }
        });
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //展开或收起症状信息
        showTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the panel is open this branch collapses it: the description line shows and
                // the label returns to 展开. Otherwise the keyboard is hidden first, the description
                // line is removed and the label becomes 收起 before the panel expands.
                if (isOpen) {//需要展开
                    showDescTv.setVisibility(View.VISIBLE);
                    showTv.setText("展开");
                }else {//需要收起
                    if (keyBoardShow){
                        resetView();
                    }
                    showDescTv.setVisibility(View.GONE);
                    showTv.setText("收起");
                }
                // The flip happens after the views change, so changeZhengInfo receives the new
                // state: true expands, false collapses.
                isOpen = !isOpen ? true : false;
                changeZhengInfo(isOpen);
            }
        });
        //选择语音输入
        selectVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All input tiles follow the same gate: while canConect is true the action runs,
                // otherwise NoConectDialog offers a phone call instead.
                if (canConect){
                    // Going back to text mode needs no permission; switching to voice mode on API
                    // 23 and later goes through requestRecordPermissions, which switches only when
                    // both permissions are held and CheckAudioPermission agrees, or later through
                    // onPermissionsGranted.
                    if (voiceShow){//隐藏语音
                        selectVoice.setImageResource(R.mipmap.inquiry_yuyin_icon);
                        inputEdit.setVisibility(View.VISIBLE);
                        mVoiceBtn.setVisibility(View.GONE);
                        voiceShow = voiceShow ? false : true;
                    }else {//展示语音
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 进行检测
                            requestRecordPermissions();
                        } else{
                            selectVoice.setImageResource(R.mipmap.inquiry_text_icon);
                            inputEdit.setVisibility(View.GONE);
                            mVoiceBtn.setVisibility(View.VISIBLE);
                            voiceShow = voiceShow ? false : true;
                            if (keyBoardShow){
                                resetView();
                            }
                        }
                    }
                }else {
                    showNoConectView();
                }
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoConectView();
            }
        });
        //输入框文字改变事件
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while XString.isEmpty reports text present, so
                // an empty field cannot be sent from it.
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
                // Recordings reported with zero or negative seconds are dropped; others are
                // uploaded and become a voice message through handler code 2.
                if (seconds > 0){
                    uploadVoiceToService(seconds,filePath);
                }
            }
        });
        //发送图片
        sendPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canConect){
                    showPopupWindow();
                }else {
                    showNoConectView();
                }
            }
        });
        //系统升级中
        shiPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two tiles only show an upgrade notice; they start no call.
                showError("系统升级,敬请期待");
            }
        });
        yuYinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showError("系统升级,敬请期待");
            }
        });
        //电话呼叫主诊医生
        boHaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canConect){
                    // While a VoIP meeting is active, dialling is refused and the message names
                    // whether the ongoing call is video or voice.
                    if (VoiceMeetingService.inMeeting()){
                        String msg = "";
                        if (VoiceMeetingService.getInstance().callType == ECVoIPCallManager.CallType.VIDEO){
                            msg = "正在视频通话，请稍后再试";
                        }else {
                            msg = "正在语音通话，请稍后再试";
                        }
                        showInfo(msg);
                    }else {
                        // Same dialog pattern as the other dialogs here: the activity window is
                        // dimmed to alpha 0.6 with FLAG_DIM_BEHIND before show(), the dialog width
                        // is set to MATCH_PARENT after show(), and the dismiss listener restores
                        // alpha 1 and clears the flag, so every way of closing undoes the dimming.
                        CallPhoneDialog dialog = new CallPhoneDialog(mContext);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                params.alpha = 1.0f;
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
                        dialog.setOnPrositiveClickListener(new CallPhoneDialog.OnPrositiveClickListener() {
                            @Override
                            public void onConfirmClick() {
                                // On API 23 and later the CALL_PHONE check comes first; if it has
                                // to be requested, getDoctorPhone runs later from
                                // onPermissionsGranted under CALL_PHONE_PERMISSION_CODE.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 进行检测
                                    requestPermissions();
                                } else{
                                    getDoctorPhone();
                                }
                            }
                        });
                    }
                }else {
                    showNoConectView();
                }

            }
        });
        //转诊开方
        carAdviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canConect){
                    showKaiFangWindow();
                }else {
                    showNoConectView();
                }
            }
        });
        //发送
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canConect){
                    // The text is read at click time; sendTextMessage clears the field right after
                    // handing it to the socket.
                    sendTextMessage(inputEdit.getText().toString());
                }else {
                    showNoConectView();
                }

            }
        });
        //结束
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ending does not check canConect, so a locked chat can still be closed from here.
                FinishActionDialog dialog = new FinishActionDialog(mContext);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1.0f;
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
                dialog.setOnPrositiveClickListener(new FinishActionDialog.OnPrositiveClickListener() {
                    @Override
                    public void onConfirmClick() {
                        // The end message is handed to the socket and the screen finishes
                        // immediately, without waiting for the write to complete.
                        sendCancelMessage();
                        finish();
                    }
                });
            }
        });

        // On keyboard show an open symptom panel is collapsed, the quick action bar is hidden and
        // the list jumps to the last message; on hide the bar returns and the list goes back to
        // the position saved by dispatchTouchEvent.
        keyboardWatcher = KeyboardWatcher.get().init(this, getWindow().getDecorView(),
                new OnKeyboardStateChangeListener() {
                    @Override
                    public void onKeyboardStateChange(boolean isShow, int heightDifference) {
                        if (isShow) {//键盘弹起
                            keyBoardShow = true;
                            if (isOpen){
                                // Inside this branch isOpen is true, so this sets it to false
                                // before changeZhengInfo collapses the panel.
                                isOpen = isOpen ? false : true;
                                showDescTv.setVisibility(View.VISIBLE);
                                showTv.setText("展开");
                                changeZhengInfo(isOpen);
                            }
                            quickLayout.setVisibility(View.GONE);
                            mRecyclerView.scrollToPosition(mList.size());
                        } else {//键盘隐藏
                            keyBoardShow = false;
                            quickLayout.setVisibility(View.VISIBLE);
                            if (lastVisibleTiem != 0){
                                mRecyclerView.scrollToPosition(lastVisibleTiem);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load comes from getDoctorDetail; later resumes reload page 1 only once the
        // doctor bean exists, because before that chatAdapter has not been built.
        if (doctorDetail != null && doctorDetail.getBean() != null){
            getChatMessages(false);
        }
        MediaManager.resume();
        // Registering here and unregistering in onPause keeps each registration paired with
        // exactly one unregistration.
        MApplication.registerAppReceiver(this,receiveChatReceiver,chatFilter);
        MApplication.registerAppReceiver(this,finishReceiver,finishFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses with the screen, and the record button's destory is called on every
        // pause.
        MediaManager.pause();
        mVoiceBtn.destory();
        unregisterReceiver(receiveChatReceiver);
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MediaManager and the keyboard watcher are released only here, once the activity is gone.
        MediaManager.release();
        keyboardWatcher.release();
    }

    /**
     * 重置界面
     */
    private void resetView(){
        // Only hides the keyboard for inputEdit; callers use it before expanding the panel or
        // switching to voice mode.
        KeyBoardUtils.hideKeyBoard(mContext,inputEdit);
    }

    /**
     * videoCall and voiceCall differ only in the call type; RealTimeCallActivity receives the call
     * id, the line doctor id as the number to call and an outgoing flag of true.
     */
    private void videoCall(){
        Intent intent = new Intent(mContext, RealTimeCallActivity.class);
        intent.putExtra("com.norrofen.dachuan.Car_NUMBER", callId);//通话ID
        intent.putExtra("com.norrofen.dachuan.VoIP_CALL_NUMBER", lineDoctorId);//当前医生
        intent.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VIDEO);//视频
        intent.putExtra("com.norrofen.dachuan.VoIP_OUTGOING_CALL", true);
        startActivity(intent);
    }
    private void voiceCall(){
        Intent intent = new Intent(mContext, RealTimeCallActivity.class);
        intent.putExtra("com.norrofen.dachuan.Car_NUMBER", callId);//通话ID
        intent.putExtra("com.norrofen.dachuan.VoIP_CALL_NUMBER", lineDoctorId);//当前医生
        intent.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VOICE);//语音
        intent.putExtra("com.norrofen.dachuan.VoIP_OUTGOING_CALL", true);
        startActivity(intent);
    }

    /**
     * 选择开方药厂和处方剂类型
     */
    private void showKaiFangWindow() {
        // A fresh entity each time discards choices from any earlier opening of the window.
        saveOrderEntity = new SaveOrderEntity();
        ExtractPopupWindow popWin = new ExtractPopupWindow(this);
        popWin.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                Gravity.CENTER, 0, 0);
        popWin.setOnItemClickListener(new ExtractPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Window position maps to (type, flag): 1 to (3,1), 2 to (2,2), 3 to (1,3), 4 to
                // (5,5) and 5 to (4,4); any other position leaves both 0. type picks the factory
                // list to load and flag is stored on the order.
                int type = 0;
                int flag = 0;
                switch (position) {
                    case 1:
                        type = 3;
                        flag = 1;
                        break;
                    case 2:
                        type = 2;
                        flag = 2;
                        break;
                    case 3:
                        type = 1;
                        flag = 3;
                        break;
                    case 4:
                        type = 5;
                        flag = 5;
                        break;
                    case 5:
                        type = 4;
                        flag = 4;
                        break;
                }
                popWin.dismiss();
                getFactoryInfo(type,flag);
            }
        });
    }

    /**
     * 需要选择药厂
     */
    private void showChoiceMedicineFactoryWindow(MedicineFactoryChoiceDialog.OnPrositiveClickListener listener,
                                                 List<MedicineFactoryEntity> list) {
        // Factory choice uses a narrower 266dp dialog and a darker 0.5 dim; the caller's listener
        // receives the chosen list position.
        MedicineFactoryChoiceDialog dialog = new MedicineFactoryChoiceDialog(mContext,list);
        dialog.setOnPrositiveClickListener(listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 266);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 获取药厂列表
     */
    public void getFactoryInfo(final int type, final int flag){
        // The loading indicator closes in onSuccess before any check. An HTTP failure shows
        // getHttpMsg, a business failure getMsg, and an empty or null list ends silently. More
        // than one factory opens the choice dialog; exactly one is used directly.
        showLoading();
        new XTaskHelper(){
            @Override
            public void doThread() {
                super.doThread();
                medicinesModel = medicineDao.getFactoryList(type);
            }
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (medicinesModel.getHttpSuccess()){
                    if (medicinesModel.getSuccess()){
                        if (medicinesModel.getListDatas() != null && medicinesModel.getListDatas().size() > 0){
                            if (medicinesModel.getListDatas().size() > 1){//选择厂家
                                MedicineFactoryChoiceDialog.OnPrositiveClickListener listener = new MedicineFactoryChoiceDialog.OnPrositiveClickListener() {
                                    @Override
                                    public void onConfirmClick(int position) {
                                        // The chosen factory's granula, signature picture, url and
                                        // name are copied into the order before the draft check.
                                        MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(position);
                                        saveOrderEntity.setFlag(flag);
                                        saveOrderEntity.setGranula(factoryEntity.getGranula());
                                        saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                        saveOrderEntity.setUrl(factoryEntity.getUrl());
                                        saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());

                                        // A stored suggestion order for this same callId counts as
                                        // unfinished, so the doctor is asked whether to continue
                                        // it; any other stored order is replaced by a new one and
                                        // the editor opens with jianyi set to true.
                                        SaveOrderEntity entity = UserData.getInstance(mContext).getAdviseOrder();
                                        if (!XString.isEmpty(entity.getCallId()) && entity.getCallId().equals(callId) &&
                                                entity.isJianYiFang()){ //未完结的订单
                                            showNoFinishDiglog("你给"+entity.getName()+"患者的建议方还未完成，是否继续？",
                                                    flag,saveOrderEntity.getGranula());
                                        }else {
                                            saveNewOrder(flag,factoryEntity.getGranula());
                                            Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                            intent.putExtra("jianyi",true);
                                            startActivity(intent);
                                        }

                                    }
                                };
                                showChoiceMedicineFactoryWindow(listener,medicinesModel.getListDatas());
                            }else {
                                // Single-factory path: the same steps as the dialog's confirm
                                // handler, using element 0.
                                MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(0);
                                saveOrderEntity.setFlag(flag);
                                saveOrderEntity.setGranula(factoryEntity.getGranula());
                                saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                saveOrderEntity.setUrl(factoryEntity.getUrl());
                                saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());

                                SaveOrderEntity entity = UserData.getInstance(mContext).getAdviseOrder();
                                if (!XString.isEmpty(entity.getCallId()) && entity.getCallId().equals(callId) &&
                                        entity.isJianYiFang()){ //未完结的订单
                                    showNoFinishDiglog("你给"+entity.getName()+"患者的建议方还未完成，是否继续？",
                                            flag,saveOrderEntity.getGranula());
                                }else {
                                    saveNewOrder(flag,factoryEntity.getGranula());
                                    Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                    intent.putExtra("jianyi",true);
                                    startActivity(intent);
                                }
                            }
                        }
                    }else {
                        showError(medicinesModel.getMsg());
                    }
                }else {
                    showError(medicinesModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * Confirm opens the editor on the stored draft unchanged; cancel first overwrites the draft
     * with a new order using the passed flag and granula, then opens the editor. The dialog is the
     * screen width minus 80dp wide.
     */
    private void showNoFinishDiglog(String desc, final int flag, final int granula){
        HasNoFinishExtractDialog dialog = new HasNoFinishExtractDialog(mContext,desc);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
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
        lp.width = XSize.screenWidth(mContext) - XSize.dp2Px(mContext,80);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setOnPrositiveClickListener(new HasNoFinishExtractDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {//跳转历史
                Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                intent.putExtra("jianyi",true);
                startActivity(intent);
            }
        });
        dialog.setCancelClickListener(new HasNoFinishExtractDialog.OnCancelClickListener() {
            @Override
            public void onCancelClick() {//新建
                saveNewOrder(flag,granula);
                Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                intent.putExtra("jianyi",true);
                startActivity(intent);
            }
        });
    }


    /**
     * 新建方
     */
    private void saveNewOrder(int flag,int granula){
        // Fills the order from the loaded patient record and stores it as the current suggestion
        // draft, so patientInfoEntityModel must already hold a bean. Visit type is fixed at 0 with
        // its first-visit label, and the order is marked as not modifiable.
        saveOrderEntity.setFlag(flag);//方剂类型
        saveOrderEntity.setJianYiFang(true);//是建议方
        saveOrderEntity.setCallId(callId);//通话ID
        saveOrderEntity.setGranula(granula);//药厂编号

        CallPatientInfoEntity detailEntity = patientInfoEntityModel.getBean();//患者信息
        // Numeric patient fields are concatenated to an empty string so they are stored as
        // strings.
        saveOrderEntity.setHuanzheid(""+detailEntity.getPatientId());//患者ID
        saveOrderEntity.setUserid(""+detailEntity.getUserId());
        saveOrderEntity.setStoreTel(detailEntity.getPatientPhone());
        saveOrderEntity.setName(detailEntity.getPatientName());
        saveOrderEntity.setAge(""+detailEntity.getPatientAge());
        saveOrderEntity.setSex(""+detailEntity.getPatientSex());
        saveOrderEntity.setBackvisit(0);
        saveOrderEntity.setBackvisitzw("初诊");
        saveOrderEntity.setCanModify(false);
        saveOrderEntity.setStartPatient(isExclusive); //设置是独占还是轮发

        saveOrderEntity.setDetail(detailEntity.getPatientDescribe());//描述
        // With no tongue pictures the other pictures are stored as they are; otherwise tongue
        // pictures come first and other pictures fill the remaining places. Example: tongue
        // "t1,t2" with other "o1,o2,o3" takes case 2 and, as 3 is more than 2, keeps
        // "t1,t2,o1,o2". With 3 tongue pictures, a second other picture drops all others.
        if (XString.isEmpty(detailEntity.getPatientFurPic())){
            saveOrderEntity.setImages(detailEntity.getPatientOtherPic());
        }else {
            String paths = "";
            String[] tong = detailEntity.getPatientFurPic().split(",");
            String[] image = detailEntity.getPatientOtherPic().split(",");
            // Counts 1 to 3 cap the result at four pictures; 4 tongue pictures append only the
            // first other one, and more than 4 leave paths empty.
            switch (tong.length){
                case 1:
                    if (image.length <= 3){
                        paths = detailEntity.getPatientFurPic()+","+detailEntity.getPatientOtherPic();
                    }else {
                        paths = detailEntity.getPatientFurPic()+","+image[0]+","+image[1]+","+image[2];
                    }
                    break;
                case 2:
                    if (image.length <= 2){
                        paths = detailEntity.getPatientFurPic()+","+detailEntity.getPatientOtherPic();
                    }else {
                        paths = detailEntity.getPatientFurPic()+","+image[0]+","+image[1];
                    }
                    break;
                case 3:
                    if (image.length <= 1){
                        paths = detailEntity.getPatientFurPic()+","+detailEntity.getPatientOtherPic();
                    }else {
                        paths = detailEntity.getPatientFurPic();
                    }
                    break;
                case 4:
                    paths = detailEntity.getPatientFurPic()+","+image[0];
                    break;
            }
            saveOrderEntity.setImages(paths);
        }
        // Serialised with fastjson and saved through UserData; getFactoryInfo reads it back with
        // getAdviseOrder to decide whether a draft exists.
        UserData.getInstance(mContext).saveAdviseExtractOrder(JSON.toJSONString(saveOrderEntity));
    }

    /**
     * Shown whenever the chat is locked; confirm dials the support line, after a CALL_PHONE check
     * on API 23 and later.
     */
    private void showNoConectView(){
        NoConectDialog dialog = new NoConectDialog(mContext);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 进行检测
                    requestKeFuPermissions();
                } else{
                    callKeFuPhone();
                }
            }
        });
    }

    /**
     * 获取该患者医生的电话
     */
    private void getDoctorPhone(){
        // Looks up the line doctor's number for this call; a success with a null bean closes the
        // loading indicator and does nothing else.
        showLoading();
        new XTaskHelper(){
            @Override
            public void doThread() {
                super.doThread();
                phoneModel = callDao.getCallDoctorPhone(callId,lineDoctorId);
            }
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (phoneModel.getHttpSuccess()){
                    if (phoneModel.getSuccess()){
                        if (phoneModel.getBean() != null){
                            doctorPhone = phoneModel.getBean();
                            callLineDoctorPhone();
                        }
                    }else {
                        showError(phoneModel.getMsg());
                    }
                }else {
                    showError(phoneModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * 获取患者信息
     */
    private void getPatientZheng(){
        // Fills the patient line and symptom text, replaces oldCallId with the server's value,
        // loads the pictures and only then starts getPatientExclusive, which needs the patient id
        // from this bean. Sex 0 shows 男 and any other value 女.
        new XTaskHelper(){
            @Override
            public void doThread() {
                super.doThread();
                patientInfoEntityModel = callDao.getPatientZhengInfo(callId);
            }
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (patientInfoEntityModel.getHttpSuccess()){
                    if (patientInfoEntityModel.getSuccess()){
                        if (patientInfoEntityModel.getBean() != null){
                            CallPatientInfoEntity bean = patientInfoEntityModel.getBean();
                            patientName.setText("     患者:    "+bean.getPatientName()+"   "+(bean.getPatientSex() == 0 ? "男":"女")+"   "+bean.getPatientAge()+"岁");
                            oldCallId = bean.getOldCallId();
                            zhengTv.setText("     病症:    "+bean.getPatientDescribe());
                            showPicture(bean.getPatientFurPic(),bean.getPatientOtherPic());
                            getPatientExclusive();
                        }
                    }else {
                        showError(patientInfoEntityModel.getMsg());
                    }
                }else {
                    showError(patientInfoEntityModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * 获取患者是不是独占状态
     */
    private void getPatientExclusive() {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                exclusiveModel = inquiryDao.getCasePatientDetail(patientInfoEntityModel.getBean().getPatientId(),false);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (exclusiveModel.getHttpSuccess()){
                    if (exclusiveModel.getSuccess()){
                        if (exclusiveModel.getBean() != null){
                            // Only 1 counts as exclusive; on a failed request the default of true
                            // remains.
                            isExclusive = exclusiveModel.getBean().getIsExclusive() == 1;
                        }
                    }else {
                        showError(exclusiveModel.getMsg());
                    }
                }else {
                    showError(exclusiveModel.getHttpMsg());
                }
            }
        };
    }

    private void getFinishTime(){
        new XTaskHelper(){
            @Override
            public void doThread() {
                super.doThread();
                // The bean is parsed as an int, so a non-numeric value throws
                // NumberFormatException. A value above 24 locks the chat: "25" locks it while "24"
                // does not.
                timeModel = callDao.getCallPaseTime(callId);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (timeModel.getHttpSuccess()){
                    if (timeModel.getSuccess()){
                        if (timeModel.getBean() != null){
                            int time = Integer.parseInt(timeModel.getBean());
                            if (time > 24){//已经结束
                                canConect = false;
                                // Locking shows the overlay and hides both input modes; canConect
                                // then sends every input click to NoConectDialog.
                                actionView.setVisibility(View.VISIBLE);
                                inputEdit.setVisibility(View.GONE);
                                mVoiceBtn.setVisibility(View.GONE);
                            }
                        }
                    }else {
                        showError(timeModel.getMsg());
                    }
                }else {
                    showError(timeModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * 获取医生信息
     */
    private void getDoctorDetail(){
        new XTaskHelper(){
            @Override
            public void doThread() {
                super.doThread();
                // On success the name and profession are shown, setChatList builds the adapters
                // with this doctor and page 1 is loaded; any failure shows an error and leaves the
                // list unbuilt.
                doctorDetail = callDao.getDoctorDetail(lineDoctorId);
            }
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (doctorDetail.getHttpSuccess()){
                    if (doctorDetail.getSuccess()){
                        if (doctorDetail.getBean() != null){
                            CarDoctorInfoEntity bean = doctorDetail.getBean();
                            doctorInfoTv.setText(bean.getDoctorName()+"  "+bean.getProfession());
                            setChatList(bean);
                            getChatMessages(false);
                        }

                    }else {
                        showError(doctorDetail.getMsg());
                    }
                }else {
                    showError(doctorDetail.getHttpMsg());
                }
            }
        };
    }

    /**
     * 更新发送和接收信息
     */
    private void updateLineDoctorInfo(){
        // Runs both updates in order on a worker with no success handling; it is called at startup
        // and after each incoming chat message.
        new XTaskHelper(){
            @Override
            public void doThread() {
                super.doThread();
                callDao.updateSendInfo(callId,lineDoctorId);
                callDao.updateReceiveInfo(callId,lineDoctorId);
            }
        };
    }

    /**
     * A normal load resets to page 1 with time 0 and replaces mList. A refresh increments
     * pageIndex and passes the latest non-zero create time from lastShowTime, then prepends the
     * page. Example: after the first load a pull requests page 2 with that time and inserts the
     * result at index 0. Pages hold 12 items, matching refreshComplete(12).
     */
    private void getChatMessages(final boolean isRefresh){
        new XTaskHelper(){
            @Override
            public void doThread() {
                super.doThread();
                long time = 0;
                if (isRefresh){
                    pageIndex++;
                    time = lastShowTime();
                }else {
                    pageIndex = 1;
                }
                listModel = callDao.getDoctorChats(callId,pageIndex,12,time);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (listModel.getHttpSuccess()){
                    if (listModel.getSuccess()){
                        // An empty page leaves mList and the pull-to-refresh state unchanged;
                        // getEnd decides whether pulling stays enabled.
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0){
                            if (isRefresh){
                                mList.addAll(0,listModel.getListDatas());
                            }else {
                                mList.clear();
                                mList.addAll(listModel.getListDatas());
                            }
                            if (listModel.getEnd()){
                                mRecyclerView.setPullRefreshEnabled(false);
                            }else {
                                mRecyclerView.setPullRefreshEnabled(true);
                            }

                        }
                        if (isRefresh){
                            mRecyclerView.refreshComplete(12);
                        }
                        chatAdapter.notifyDataSetChanged();
                        if (!isRefresh){
                            // Only full loads jump to the bottom; after a refresh the view stays
                            // where the user pulled.
                            mRecyclerView.scrollToPosition(mList.size());//默认显示最底部
                        }
                    }
                }
            }
        };
    }

    /**
     * 获取刚刚发送的一个消息
     */
    private void getNewComponentModel(final String sid, final boolean isMine){
        // Fetches one message by id, passing the latest create time when the list is not empty and
        // 0 otherwise, then appends it.
        new XTaskHelper(){
            // A field on each task instance, so two broadcasts close together each keep their own
            // result.
            private ComponentDoctorModel fetchedModel;

            @Override
            public void doThread() {
                super.doThread();
                long lastTime = 0;
                if (mList.size() > 0){
                    lastTime = lastShowTime();
                }
                fetchedModel = callDao.getNewDoctorMsg(sid,lastTime);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // A null result adds nothing and leaves the scroll position alone.
                if (fetchedModel != null){
                    // notifyItemInserted uses mList.size(), which is the new item's adapter
                    // position given the one-place offset.
                    mList.add(mList.size(),fetchedModel);
                    chatAdapter.notifyItemInserted(mList.size());
                    // The list follows a new message if it is the user's own or if the list was
                    // already at the bottom (canScrollVertically(1) false), so reading older
                    // history is not interrupted by incoming messages.
                    if (isMine || !mRecyclerView.canScrollVertically(1)){
                        mRecyclerView.scrollToPosition(mList.size());
                    }
                }
            }
        };
    }

    /**
     * 最后一条信息时间
     */
    private long lastShowTime(){
        // Scans from the newest message back to the first non-zero create time. Example: times
        // [100, 0, 0] return 100; an empty list or all zeros return 0.
        long lastShowTime = -1;
        for (int i = mList.size()-1;i >= 0;i--){
            if (mList.get(i).getControl().getCreateTime() != 0){
                lastShowTime = mList.get(i).getControl().getCreateTime();
                break;
            }
        }
        if (lastShowTime == -1){
            lastShowTime = 0;
        }
        return lastShowTime;
    }

    /**
     * 展开或收起症状信息
     */
    private void changeZhengInfo(boolean isOpen){
        // Open: zhengLayout takes the screen height minus 154dp, and zhengTv's maximum is the
        // screen height minus 164dp, minus a quarter of (screen width minus 165dp), minus 24dp
        // when picTv shows. Example at 3px per dp on a 1080x2000 screen with pictures: 2000 − 492
        // − 146 − 72 = 1290px, the quarter using integer division of 585. Closed: the layout
        // returns to 24dp and the pictures hide.
        if (isOpen){
            zhengLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XSize.screenHeight(mContext) - XSize.dp2Px(mContext,154)));
            gridView.setVisibility(View.VISIBLE);
            zhengTv.setLayoutParams(openParams);

            if (picList.size() > 0){
                picTv.setVisibility(View.VISIBLE);
            }else {
                picTv.setVisibility(View.GONE);
            }
            zhengTv.setMaxHeight(XSize.screenHeight(mContext) - XSize.dp2Px(mContext,164) -
                    ((XSize.screenWidth(mContext)-XSize.dp2Px(mContext,165)) / 4) -
                    (picTv.getVisibility() == View.VISIBLE ? XSize.dp2Px(mContext,24) : 0));
        }else {
            zhengLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XSize.dp2Px(mContext,24)));
            picTv.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            zhengTv.setLayoutParams(closeParams);
        }
    }

    /**
     * 展示图片
     */
    private void showPicture(String sheTai, String other){
        // Tongue pictures are added before other pictures, each split on commas with empty
        // segments skipped, so "a,,b" adds a and b. Paths are appended without clearing picList.
        if (!XString.isEmpty(sheTai)){
            String[] images = sheTai.split(",");
            for (String path : images){
                if (!XString.isEmpty(path)){
                    picList.add(path);
                }
            }
        }
        if (!XString.isEmpty(other)){
            String[] images = other.split(",");
            for (String path : images){
                if (!XString.isEmpty(path)){
                    picList.add(path);
                }
            }
        }
        // The adapter is notified only when something was added.
        if (picList.size() > 0){
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sheet index 0 opens the album and 1 the camera; both end in compressPicture.
     */
    private void showPopupWindow(){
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
     * 拍照选取图片
     */
    private void albumCamera() {
        Album.camera(mContext)
                .image()
                .requestCode(2)
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull final String result) {
                        // The camera result is the captured file path, stored for compression and
                        // upload.
                        lastFileName = result;
                        compressPicture();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                })
                .start();
    }

    /**
     * 从相册里面取照片
     */
    private void albumImage() {
        Album.image(mContext) // Image selection.
                .multipleChoice()
                .widget(
                        Widget.newDarkBuilder(mContext)
                                .title("图片选择")
                                .statusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                                .toolBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                                .mediaItemCheckSelector(Color.WHITE,
                                        ContextCompat.getColor(mContext, R.color.album_ColorPrimary))
                                .build()
                )
                .requestCode(1100)
                .camera(false)
                .columnCount(2)
                .selectCount(1)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        // selectCount(1) allows one file, so element 0 is the only selection.
                        lastFileName = result.get(0).getPath();
                        compressPicture();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                })
                .start();
    }

    /**
     * 图片压缩处理
     */
    private void compressPicture() {
        // compressSuccess closes the loading indicator and uploads lastFileName only on success;
        // failure shows a toast and sends nothing.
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

    /**
     * 图片上传
     */
    private void uploadPicToService() {
        // The upload runs on a new plain thread; its callbacks reach the UI only through handler,
        // with what 1 carrying the returned data and -1 signalling failure. uploadUtil is replaced
        // by each upload.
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
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL,
                        UserData.getInstance(mContext).getUid(),
                        lastFileName, 1);
            }
        }.start();
    }

    /**
     * The duration and local path captured here go into the Bundle for handler code 2, with the
     * returned data as url; failure posts code 0.
     */
    private void uploadVoiceToService(final float second, final String path) {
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
                        bundle.putFloat("second",second);
                        bundle.putString("url",data);
                        bundle.putString("path",path);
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
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL,
                        UserData.getInstance(mContext).getUid(),
                        path, 2);
            }
        }.start();
    }

    /**
     * 显示具体菜单
     */
    private void showLeftDoctorPopWindows(View view, final int index, final ComponentDoctorModel model, final boolean isText) {
        // Text messages get copy and delete, other messages delete only; item positions are
        // translated back to action types, 0 copy and 2 delete.
        List<String> dataList = new ArrayList<>();
        if (isText) {
            dataList.add("复制");
        }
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
                        case 0://复制
                            toPatientAction(0,index,model);
                            break;
                        case 1://删除
                            toPatientAction(2,index,model);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0://删除
                            toPatientAction(2,index,model);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Retract appears only within 120000 ms (two minutes) of getRealTime, so the list length tells
     * which items exist. Example: a text sent 90 s ago gives [复制, 撤回, 删除] and position 1 retracts;
     * at 3 minutes it gives [复制, 删除] and position 1 deletes. A recent non-text message gives [撤回,
     * 删除].
     */
    private void showRightDoctorPopWindows(View view, final int index, final ComponentDoctorModel model, final boolean isText) {
        List<String> dataList = new ArrayList<>();
        if (isText) {
            dataList.add("复制");
        }
        // Logs the current time and the send time used by the window check below.
        XLogger.i("time", System.currentTimeMillis() + "-" + model.getControl().getRealTime());
        if (System.currentTimeMillis() - model.getControl().getRealTime() <= 120000){
            dataList.add("撤回");
        }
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
                        case 0://复制
                            toPatientAction(0,index,model);
                            break;
                        case 1:
                            if (dataList.size() == 2){//删除
                                toPatientAction(2,index,model);
                            }else if (dataList.size() == 3){//撤回
                                toPatientAction(1,index,model);
                            }
                            break;
                        case 2://删除
                            toPatientAction(2,index,model);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            if (dataList.size() == 1){
                                toPatientAction(2,index,model);
                            }else if (dataList.size() == 2){
                                toPatientAction(1,index,model);
                            }
                            break;
                        case 1://删除
                            toPatientAction(2,index,model);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Type 0 copies the message content as plain text, 1 retracts and 2 deletes. The two-minute
     * window is checked again at click time because the menu can stay open past the limit; an
     * expired message shows a notice instead.
     */
    private void toPatientAction(int type,int position,ComponentDoctorModel model){
        switch (type){
            case 0://复制
                myClip = ClipData.newPlainText("text", model.getControl().getMsgContent());
                myClipboard.setPrimaryClip(myClip);
                break;
            case 1://撤回
                if (System.currentTimeMillis() - model.getControl().getRealTime() <= 120000){
                    retractMessage(model.getControl().getId(),position);
                }else {
                    XConfirm xConfirm = new XConfirm(mContext,"","发送时间超过2分钟的消息，不能被撤回","确定",""){
                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                        }
                    };
                    xConfirm.showDialog();
                }
                break;
            case 2://删除
                // Delete goes straight to doAction with status 0, with no socket message.
                doAction(position,model.getControl().getId(),0);
                break;
        }
    }

    /**
     * 消息撤回
     */
    private void retractMessage(long sid,int index){
        // Retraction sends msgType 23 with the message id as content and the patient's user id as
        // userId. sendMessageAction acts on success only for status 0, so the bubble changes when
        // the msgType 23 broadcast comes back to ReceiveChatReceiver.
        JSONObject object = new JSONObject();
        object.put("t",11);
        object.put("userId",""+patientInfoEntityModel.getBean().getUserId());
        object.put("sendUserId",""+ UserData.getInstance(mContext).getUid());
        object.put("code",UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId",lineDoctorId);
        object.put("receiveUserName",UserData.getInstance(mContext).getUserName());
        object.put("msgType",23);
        object.put("msgContent",sid);
        object.put("callId",callId);
        sendMessageAction(object,sid,2,index);
    }

    private void sendCancelMessage(){
        JSONObject object = new JSONObject();
        // Ending uses t 13 and msgType 13, with a nested object holding callId and oldCallId as
        // its content.
        object.put("t",13);
        object.put("userId",""+patientInfoEntityModel.getBean().getUserId());
        object.put("sendUserId",""+ UserData.getInstance(mContext).getUid());
        object.put("code",UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId",lineDoctorId);
        object.put("msgType",13);
        JSONObject content = new JSONObject();
        content.put("callId",callId);
        content.put("oldCallId",oldCallId);
        object.put("msgContent",content);
        sendMessageAction(object,-1,-1,-1);
    }

    /**
     * 发送文本信息
     */
    private void sendTextMessage(String text){
        // Text, image and voice messages share t 11 and put callId in userId; msgType is 1 for
        // text, 2 for image and 3 for voice. The message is not added locally: it appears when its
        // broadcast arrives and getNewComponentModel fetches it.
        JSONObject object = new JSONObject();
        object.put("t",11);
        object.put("userId",callId);
        object.put("sendUserId",""+ UserData.getInstance(mContext).getUid());
        object.put("code",UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId",lineDoctorId);
        object.put("msgType",1);
        object.put("msgContent",text);
        sendMessageAction(object,-1,-1,-1);
        inputEdit.setText("");
    }

    /**
     * 发送图片消息
     */
    private void sendImageMessage(String path){
        JSONObject object = new JSONObject();
        object.put("t",11);
        object.put("userId",callId);
        object.put("sendUserId",""+ UserData.getInstance(mContext).getUid());
        object.put("code",UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId",lineDoctorId);
        object.put("msgType",2);
        object.put("msgContent",path);
        sendMessageAction(object,-1,-1,-1);
    }
    private void sendVoiceMessage(String path){
        JSONObject object = new JSONObject();
        object.put("t",11);
        object.put("userId",callId);
        object.put("sendUserId",""+ UserData.getInstance(mContext).getUid());
        object.put("code",UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId",lineDoctorId);
        object.put("msgType",3);
        object.put("msgContent",path);
        sendMessageAction(object,-1,-1,-1);
    }

    /**
     * Sends the JSON as a string through NettyClient; the listener runs when the write completes
     * and, on success, calls doAction only when a message id is given and status is 0.
     */
    private void sendMessageAction(JSONObject object, final long sid, final int status, final int index){
        NettyClient.getInstance(mContext).sendMsgToServer(object.toString(), new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()){
                    if (sid != -1 && status == 0){
                        doAction(index,sid,status);
                    }
                }
            }
        });
    }

    /**
     * Calls inquiryDao.updateCarChat(sid, status) on a worker; for status 0 the item at adapter
     * position index is removed. Example: index 3 with 5 items removes mList[2], leaving 4; as 3 ≠
     * 5, items from 2 onward are re-bound, a count of 4 − 3 + 1 = 2. Removing the last item, index
     * 5, skips the range update.
     */
    private void doAction(final int index, final long sid, final int status){
        new XTaskHelper(){
            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.updateCarChat(sid,status);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (status == 0){
                    mList.remove(index-1);
                    doctorChatMsgAdapter.notifyItemRemoved(index-1);
                    if (index != mList.size() + 1){//刷新几个item
                        doctorChatMsgAdapter.notifyItemRangeChanged(index-1,mList.size() - index + 1);
                    }
                }
            }
        };
    }

    /**
     * 设置发送按钮状态
     */
    private void setSaveBtnState(boolean state) {
        // Swaps background and enabled state together so the button's look matches whether a click
        // can send.
        if (state) {
            sendBtn.setBackgroundResource(R.drawable.chat_send_btn_select_corner);
            sendBtn.setEnabled(true);
        } else {
            sendBtn.setBackgroundResource(R.drawable.chat_send_btn_normal_corner);
            sendBtn.setEnabled(false);
        }
    }

    /**
     * 拨打本地电话
     */
    private void callLineDoctorPhone() {
        // Dials with ACTION_CALL only when a number is present and CALL_PHONE is granted;
        // otherwise nothing happens.
        if (XString.isEmpty(doctorPhone)) return;
        Intent intent = new Intent("android.intent.action.CALL");
        Uri data = Uri.parse("tel:" + doctorPhone);
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ){
            startActivity(intent);
        }
    }

    /**
     * Dials straight away when CALL_PHONE is already granted; otherwise onPermissionsGranted dials
     * under CALL_KEFU_PHONE_PERMISSION_CODE.
     */
    private void requestKeFuPermissions(){
        if (!EasyPermissions.hasPermissions(this, call_perms)){
            EasyPermissions.requestPermissions(this, "需要获取拨打电话权限", CALL_KEFU_PHONE_PERMISSION_CODE, call_perms);
        }else {
            callKeFuPhone();
        }
    }

    /**
     * Same permission guard as callLineDoctorPhone, with the fixed number in the URI.
     */
    private void callKeFuPhone(){
        Intent intent = new Intent("android.intent.action.CALL");
        Uri data = Uri.parse("tel:4000000000");
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ){
            startActivity(intent);
        }
    }

    /**
     * Startup request only; no follow-up action is tied to its code.
     */
    private void requestRongLianPermissions(){
        if (!EasyPermissions.hasPermissions(this, perms)){
            EasyPermissions.requestPermissions(this, getString(R.string.get_permissions), RONGLIAN_PERMISSION_CODE, perms);
        }
    }

    /**
     * With permissions held: no network shows an error, Wi-Fi starts the call at once and any
     * other connection asks first because of quality and data use. requestVoicePermissions below
     * follows the same steps for voice calls.
     */
    private void requestCameraPermissions(){
        if (!EasyPermissions.hasPermissions(this, camera)){
            EasyPermissions.requestPermissions(this, "需要获取摄像头权限", CAMERA_PERMISSION_CODE, camera);
        }else {
            if (XNetWork.IsConnected(mContext)){
                if (XNetWork.IsWiFi(mContext)){
                    videoCall();
                }else {
                    XConfirm confirm = new XConfirm(mContext,"提示","在移动网络环境下会影响视频通话质量，并产生手机流量，确定继续？","继续","取消"){
                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                            videoCall();
                        }
                    };
                    confirm.showDialog();
                }
            }else {
                showError("当前无网络连接，请检查网络设置");
            }

        }
    }

    private void requestVoicePermissions(){
        if (!EasyPermissions.hasPermissions(this, record)){
            EasyPermissions.requestPermissions(this, "需要获取麦克风权限", RECORD_PERMISSION_CODE, record);
        }else {
            if (XNetWork.IsConnected(mContext)){
                if (XNetWork.IsWiFi(mContext)){
                    voiceCall();
                }else {
                    XConfirm confirm = new XConfirm(mContext,"提示","在移动网络环境下会影响语音通话质量，并产生手机流量，确定继续？","继续","取消"){
                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                            voiceCall();
                        }
                    };
                    confirm.showDialog();
                }
            }else {
                showError("当前无网络连接，请检查网络设置");
            }

        }
    }

    /**
     * Fetches the doctor's number once CALL_PHONE is held, either immediately or through
     * onPermissionsGranted.
     */
    private void requestPermissions() {
        if (!EasyPermissions.hasPermissions(this, call_perms)) {
            EasyPermissions.requestPermissions(this, "需要获取拨打电话权限", CALL_PHONE_PERMISSION_CODE, call_perms);
        } else {
            getDoctorPhone();
        }
    }

    /**
     * With both permissions held, CheckAudioPermission must also pass before voice mode is shown;
     * if it fails the mode stays unchanged.
     */
    private void requestRecordPermissions(){
        if (!EasyPermissions.hasPermissions(this, record_sd)) {
            EasyPermissions.requestPermissions(this, "发送语音需要麦克风和sd卡读写权限", RECORD_AND_SD_PERMISSION_CODE, record_sd);
        } else{
            if (CheckAudioPermission.isHasPermission(mContext)){
                selectVoice.setImageResource(R.mipmap.inquiry_text_icon);
                inputEdit.setVisibility(View.GONE);
                mVoiceBtn.setVisibility(View.VISIBLE);
                voiceShow = voiceShow ? false : true;
                if (keyBoardShow){
                    resetView();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Replays the action each request was waiting for; the RECORD_AND_SD branch shows voice mode
     * directly. Denials do nothing.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == CALL_PHONE_PERMISSION_CODE){
            getDoctorPhone();
        }
        if (requestCode == CALL_KEFU_PHONE_PERMISSION_CODE){
            callKeFuPhone();
        }
        if (requestCode == CAMERA_PERMISSION_CODE){
            if (XNetWork.IsConnected(mContext)){
                if (XNetWork.IsWiFi(mContext)){
                    videoCall();
                }else {
                    XConfirm confirm = new XConfirm(mContext,"提示","在移动网络环境下会影响视频通话质量，并产生手机流量，确定继续？","继续","取消"){
                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                            videoCall();
                        }
                    };
                    confirm.showDialog();
                }
            }else {
                showError("当前无网络连接，请检查网络设置");
            }

        }
        if (requestCode == RECORD_PERMISSION_CODE){
            if (XNetWork.IsConnected(mContext)){
                if (XNetWork.IsWiFi(mContext)){
                    voiceCall();
                }else {
                    XConfirm confirm = new XConfirm(mContext,"提示","在移动网络环境下会影响语音通话质量，并产生手机流量，确定继续？","继续","取消"){
                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                            voiceCall();
                        }
                    };
                    confirm.showDialog();
                }
            }else {
                showError("当前无网络连接，请检查网络设置");
            }

        }
        if (requestCode == RECORD_AND_SD_PERMISSION_CODE){
            selectVoice.setImageResource(R.mipmap.inquiry_text_icon);
            inputEdit.setVisibility(View.GONE);
            mVoiceBtn.setVisibility(View.VISIBLE);
            voiceShow = voiceShow ? false : true;
            if (keyBoardShow){
                resetView();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Acts only on messages for this call: callId in the JSON is compared as an integer with the
     * parsed field, and isMine compares sendUserId with the user's id as strings.
     */
    private class ReceiveChatReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            final JSONObject object = JSON.parseObject(intent.getStringExtra("msg"));
            if (object.getInteger("callId") == Integer.parseInt(callId)){//当前通话
                final boolean isMine = object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(mContext).getUid()));
                // msgType 23 is a retraction: the message whose id equals msgContent is marked
                // status 2 and re-bound in place with a payload, using getAdapterPosition to
                // convert the mList index. An unknown id is ignored.
                if (object.getInteger("msgType") == 23){//上一条消息被撤回
                    int index = -1;
                    for (int i = 0;i < mList.size();i++){
                        if (mList.get(i).getControl().getId() == object.getLong("msgContent")){
                            index = i;
                            break;
                        }
                    }
                    if (index != -1){
                        ComponentDoctorModel componentDoctorModel = mList.get(index);
                        final DoctorChatMsgEntity control = componentDoctorModel.getControl();
                        control.setStatus(2);
                        componentDoctorModel.setControl(control);
                        mList.set(index,componentDoctorModel);
                        chatAdapter.notifyItemChanged(chatAdapter.getAdapterPosition(false,index),"cool");
                    }
                }else {
                    // Any other type fetches the new message by its id and refreshes the
                    // send/receive marks.
                    getNewComponentModel(object.getString("id"),isMine);
                    updateLineDoctorInfo();
                }
            }
        }
    }

    private class OnLeftVoiceClickListener implements MCLeftDoctorVoice.OnVoiceClickListener{
        @Override
        public void voiceClick(ImageView imageView, final int position) {
            // Restores the previously playing left bubble to its idle icon before starting
            // another, so only one left animation runs at a time.
            if (animViewLeft != null){
                animViewLeft.setImageResource(resLeft);
                animViewLeft = null;
            }
            animationResLeft = R.drawable.voice_left;
            resLeft = R.mipmap.icon_voice_left3;
            animViewLeft = imageView;
            animViewLeft.setImageResource(animationResLeft);
            // The cast requires R.drawable.voice_left to be an AnimationDrawable.
            animationDrawableLeft = (AnimationDrawable)imageView.getDrawable();
            animationDrawableLeft.start();
            // The stored voice content is "url?localPath?seconds". Segment 0 of the split on "?"
            // is the uploaded URL, so the order built in handleMessage must stay as it is.
            // The adapter position is one ahead of the mList index, hence position-1.
            MediaManager.playSound(mList.get(position-1).getControl().getMsgContent().split("\\?")[0]
                    , new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    animViewLeft.setImageResource(resLeft);
                }
            });
        }
    }

    private class OnRightVoiceClickListener implements MCRightDoctorVoice.OnVoiceClickListener{
        @Override
        public void voiceClick(ImageView imageView, final int position) {
            // The right side follows the same steps as the left, with its own fields.
            if (animViewRight != null){
                animViewRight.setImageResource(resRight);
                animViewRight = null;
            }
            animationResRight = R.drawable.voice_right;
            resRight = R.mipmap.inquiry_bofang_right;
            animViewRight = imageView;
            animViewRight.setImageResource(animationResRight);
            animationDrawableRight = (AnimationDrawable)imageView.getDrawable();
            animationDrawableRight.start();
            // Segment 1 is the local recording path, so the user's own voice messages play from
            // the device file.
            MediaManager.playSound(mList.get(position-1).getControl().getMsgContent().split("\\?")[1]
                    , new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    animViewRight.setImageResource(resRight);
                }
            });
        }
    }

    private class OnLeftLongClickListener implements MCLeftDoctorText.LeftLongClickListener {
        @Override
        public void onLongClick(int position, int itemType, View v) {
            // dataType 100 marks a left text message; the adapter position is passed on unchanged
            // for doAction's index-1.
            ComponentDoctorModel model = mList.get(position-1);
            showLeftDoctorPopWindows(v, position, model,model.getDataType() == 100);//左侧文本
        }
    }

    private class OnRightLongClickListener implements MCRightDoctorText.RightLongClickListener {
        @Override
        public void onLongClick(int position, int itemType, View v) {
            ComponentDoctorModel model = mList.get(position-1);
            // dataType 110 marks a right text message.
            showRightDoctorPopWindows(v, position, model,model.getDataType() == 110);//右侧文本
        }
    }

    private class PictureClickListener implements IChatPictureClickListener {
        @Override
        public void onClick(String path) {
            // Collects every image message (dataType 200 or 210) in list order and opens the
            // gallery at the tapped one. Example: three images, tapping the second gives curindex
            // 1. Duplicate URLs resolve to the last match; no match gives 0.
            List<PicModel> picList = new ArrayList<>();
            int index = 0;
            for (int i = 0;i < mList.size();i++){
                ComponentDoctorModel model = mList.get(i);
                if (model.getDataType() == 200 || model.getDataType() == 210){//左右两侧图片
                    PicModel picOne = new PicModel();
                    picOne.setUrl( model.getControl().getMsgContent());
                    picList.add(picOne);
                }
            }
            for(int i=0;i<picList.size();i++){
                if (path.equals(picList.get(i).getUrl())){
                    index = i;
                }
            }
            Intent intent = new Intent(mContext, GalleryActivity.class);
            intent.putExtra("curindex", index);
            intent.putExtra("gallery",(Serializable) picList);
            mContext.startActivity(intent);
        }
    }

    private class OnSquareDetailListener implements MCLeftDoctorExtract.OnExtractDetailListener{
        @Override
        public void onExtractClick(boolean isFamous, int position) {
            // Extract message content is JSON whose squareId is passed on together with the
            // patient id.
            DoctorChatMsgEntity entity = mList.get(position-1).getControl();
            JSONObject object = JSON.parseObject(entity.getMsgContent());
            Intent intent = new Intent(mContext, ExtractConfirmActivity.class);
            intent.putExtra("squareId", object.getString("squareId"));
            intent.putExtra("patientId",""+patientInfoEntityModel.getBean().getPatientId());
            startActivity(intent);
        }
    }

    private class ReceiveFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject jObject = JSON.parseObject(intent.getStringExtra("msg"));
            // Only an end notice from the other side opens the dialog; the user's own end message
            // is ignored.
            if (!jObject.get("sendUserId").equals(String.valueOf(UserData.getInstance(mContext).getUid()))){//对方结束
                showFinishDialog();
            }
        }
    }

    /**
     * 结束的弹窗
     */
    private void showFinishDialog() {
        // The dialog cannot be cancelled by back or an outside touch, and its dismissal also
        // finishes the activity.
        FinishToastDialog dialog = new FinishToastDialog(mContext);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                finish();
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

    /**
     * 监听触屏事件，点击输入区域以外时收起键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN with the keyboard up, a touch outside sendBtn and inputEdit, tested in
        // raw screen coordinates, saves the last visible position and hides the keyboard. The
        // event is always passed to super, so the touched view still receives it.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();//获取屏幕的触摸点
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (keyBoardShow) {
                if (!isTouchPointInView(sendBtn, x, y) && !isTouchPointInView(inputEdit, x, y)) {
                    lastVisibleTiem = layoutManager.findLastVisibleItemPosition();
                    XApp.controlKeybord(this,true);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
