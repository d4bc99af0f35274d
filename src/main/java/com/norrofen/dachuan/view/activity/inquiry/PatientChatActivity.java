/*
 * Runs the chat screen between the signed-in doctor and one patient, whose id arrives as the
 * "patientId" extra. Loading starts with getPatientInfo, whose success fills the header, builds
 * the adapter over the shared list and then pages in history through getChatMessages. Outgoing
 * text, image, voice, fee and retract messages are built as JSON and written through NettyClient.
 * Incoming pushes arrive through PatientChatReceiver, which either appends the new message fetched
 * by id or marks a message as retracted. Image and voice uploads run on plain threads and report
 * back through the handler, which turns upload results into outgoing messages.
 */
package com.norrofen.dachuan.view.activity.inquiry;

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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.car.CallPatientInfoEntity;
import com.norrofen.dachuan.entity.car.DoctorCallStatusEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.msg.PatientChatMsgEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.utils.netty.NettyClient;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
import com.norrofen.dachuan.view.activity.car.call.CallPatientInfoActivity;
import com.norrofen.dachuan.view.activity.car.call.CallWaitingActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.extract.VivsChoiceReportActivity;
import com.norrofen.dachuan.view.activity.report.PatientCaseActivity;
import com.norrofen.dachuan.view.activity.system.GalleryActivity;
import com.norrofen.dachuan.view.adapter.PatientChatAdapter;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientText;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientVoice;
import com.norrofen.dachuan.view.controls.patient.MCToPatientExtract;
import com.norrofen.dachuan.view.controls.patient.MCToPatientText;
import com.norrofen.dachuan.view.controls.patient.MCToPatientVoice;
import com.norrofen.dachuan.view.listener.IChatPictureClickListener;
import com.norrofen.dachuan.view.widget.PopupWindowList;
import com.norrofen.dachuan.view.widget.dialog.MedicineFactoryChoiceDialog;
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

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Description: 患者会话界面
 */
public class PatientChatActivity extends MXCBaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request codes for startActivityForResult: the quick-reply screen returns text for the input
     * box, and the patient-case screen can close this screen by returning result code 200.
     */
    public static final int REQUEST_QUICK_REPLY_CODE = 1000;
    public static final int REQUEST_PATIENT_CASE_CODE = 2000;
    /**
     * Request codes passed to EasyPermissions; onPermissionsGranted uses them to tell a granted
     * phone call apart from granted recording access.
     */
    private static final int CALL_PHONE_PERMISSION_CODE = 111;
    private static final int RECORD_AND_SD_PERMISSION_CODE = 112;
    /**
     * Permissions checked before placing a call. The next array holds storage and microphone
     * permissions, both needed before the voice recorder button is shown.
     */
    private String[] call_perms = {Manifest.permission.CALL_PHONE};
    private String[] record_sd = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private Context mContext;
    private Button backBtn, sendBtn;
    private ImageView startIcon;
    private TextView titleTv;
    private LRecyclerView mRecyclerView;
    private TextView genderTv, ageTv, heightTv, weightTv;
    private LinearLayout roportDetail, quickLayout;
    private LinearLayout bottomTwoLayout;
    private RelativeLayout huJiaoLayout, kaiFangLayout, quickReplyLayout, phoneLayout;
    private RelativeLayout moreLayout, sendPicLayout;
    private RelativeLayout wenzhenLayout, suifangLayout, guahaoLayout, fuzhenLayout;
    private ImageView moreIcon, selectVoice;
    private AudioRecorderButton mVoiceBtn;
    /**
     * Path of the image picked from the album or taken with the camera. Both compressPicture and
     * the upload thread read it, so a new pick replaces the file that any later upload sends.
     */
    private String lastFileName = "";
    private TextView moreTv;
    /**
     * True while the second row of actions is open; the more/collapse button flips it after
     * swapping the label and icon.
     */
    private boolean bottomTwoShow = false;
    /**
     * True while the record button replaces the text input. It is flipped only after the view
     * swap, so it always matches what is on screen.
     */
    private boolean voiceShow = false;
    private EditText inputEdit;
    /**
     * Set by the keyboard watcher. dispatchTouchEvent and the voice toggle read it to decide
     * whether the keyboard must be hidden.
     */
    private boolean keyBoardShow = false;
    private LinearLayoutManager layoutManager;
    /**
     * Messages in display order, oldest first. The adapter shows this same list, and the adapter
     * puts one row ahead of it, so click positions from item views are one higher than indexes
     * here and handlers read list.get(position - 1).
     */
    private List<ComponentPatientModel> list;
    private PatientChatAdapter chatAdapter = null;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private String patientId;
    private PatientChatReceiver chatReceiver;
    private IntentFilter chatFilter;
    /**
     * Results of the background calls, held in fields so each onSuccess can read what its doThread
     * stored.
     */
    private Model<ComponentPatientModel> listModel;
    private Model<DoctorCallStatusEntity> normalStatusModel;
    private boolean isFromCase = false;
    private Model<PatientDetailEntity> detailModel, exclusiveModel;
    private InquiryDao inquiryDao;
    private CallDao callDao;
    private MedicineDao medicineDao;
    /**
     * Stays null until getPatientInfo succeeds; the send methods and several click handlers return
     * early while it is null.
     */
    private PatientDetailEntity patientDetail;
    /**
     * History page counter. A first load or reload resets it to 1; each pull-to-refresh adds one
     * before fetching, so pages go 1, 2, 3 as the doctor scrolls back.
     */
    private int pageIndex = 1;
    /**
     * Prescription order built up in getFactoryInfo; showKaiFangWindow creates a fresh one each
     * time the menu opens.
     */
    private SaveOrderEntity saveOrderEntity;
    private Model<String> zhuanJiaZhenFeiModel;
    private Model<MedicineFactoryEntity> medicinesModel;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    /**
     * State for the patient-side voice animation: the animated drawable, the static icon to
     * restore and the view now playing. The right-side fields below do the same for the doctor's
     * own voice messages.
     */
    int animationLeftRes = 0;
    int resLeft = 0;
    AnimationDrawable animationLeftDrawable = null;
    private ImageView animLeftView;
    int animationRightRes = 0;
    int resRight = 0;
    AnimationDrawable animationRightDrawable = null;
    private ImageView animRightView;
    private UploadUtil uploadUtil;

    /**
     * Released in onDestroy; it drives keyBoardShow and the quick-action bar visibility.
     */
    private KeyboardWatcher keyboardWatcher;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes posted by the upload threads: -1 image failed, 0 voice failed, 1 image
            // uploaded with the url in msg.obj, 2 voice uploaded with a bundle holding url, path
            // and second.
            if (msg.what == -1) {
                showError("图片发送失败，请重新发送");
            } else if (msg.what == 0) {
                showError("语音发送失败，请重新发送");
            } else if (msg.what == 1) {
                String imgUrl = (String) msg.obj;
                sendImageMessage(imgUrl);
            } else if (msg.what == 2) {
                Bundle bundle = msg.getData();
                // Voice messages are sent as "url?path?seconds", with the seconds cut down to an
                // int. For example, url "v.amr", local path "/sdcard/r.amr" and 3.7 s give
                // "v.amr?/sdcard/r.amr?3". The playback listeners split on "?"; the right one plays
                // element 1, the local file, and the left one element 0, the uploaded url, so this
                // field order must not change.
                String urlPath = bundle.getString("url") + "?" + bundle.getString("path") + "?" + (int)bundle.getFloat("second");
                sendVoiceMessage(urlPath);
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_patient_chat_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) this.findViewById(R.id.back_btn);
        sendBtn = (Button) this.findViewById(R.id.send_btn);
        startIcon = (ImageView) this.findViewById(R.id.item_start_icon);
        titleTv = (TextView) this.findViewById(R.id.title_tv);
        mRecyclerView = (LRecyclerView) this.findViewById(R.id.recycler_view);
        genderTv = (TextView) this.findViewById(R.id.patient_gender);
        ageTv = (TextView) this.findViewById(R.id.patient_age);
        heightTv = (TextView) this.findViewById(R.id.patient_height);
        weightTv = (TextView) this.findViewById(R.id.patient_weight);
        roportDetail = (LinearLayout) this.findViewById(R.id.report_detail_layout);
        quickLayout = (LinearLayout) this.findViewById(R.id.bottom_quick_layout);
        bottomTwoLayout = (LinearLayout) this.findViewById(R.id.select_two_layout);
        huJiaoLayout = (RelativeLayout) this.findViewById(R.id.hujiao_mingyi_layout);
        kaiFangLayout = (RelativeLayout) this.findViewById(R.id.zhenduan_kaifang_layout);
        quickReplyLayout = (RelativeLayout) this.findViewById(R.id.kuaijie_huifu_layout);
        phoneLayout = (RelativeLayout) this.findViewById(R.id.phone_zixun_layut);
        moreLayout = (RelativeLayout) this.findViewById(R.id.more_shouqi_layout);
        sendPicLayout = (RelativeLayout) this.findViewById(R.id.send_pic_layout);
        wenzhenLayout = (RelativeLayout) this.findViewById(R.id.wenzhen_order_layout);
        suifangLayout = (RelativeLayout) this.findViewById(R.id.suifang_order_layut);
        guahaoLayout = (RelativeLayout) this.findViewById(R.id.guahao_shoufei_layout);
        fuzhenLayout = (RelativeLayout) this.findViewById(R.id.fuzhen_kaifang_layout);
        moreTv = (TextView) this.findViewById(R.id.more_or_shouqi_tv);
        moreIcon = (ImageView) this.findViewById(R.id.more_shouqi_icon);
        selectVoice = (ImageView) this.findViewById(R.id.select_yuyin_wenben);
        inputEdit = (EditText) this.findViewById(R.id.input_edit);
        mVoiceBtn = (AudioRecorderButton) this.findViewById(R.id.voice_text);
    }

    @Override
    protected void initObject() {
        // isFromCase means this screen was opened from the patient case screen, so the report
        // button closes this screen instead of opening the case screen again.
        patientId = getIntent().getStringExtra("patientId");
        isFromCase = getIntent().getBooleanExtra("isFromCase", false);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mContext = this;
        inquiryDao = new InquiryDao(mContext, this);
        callDao = new CallDao(mContext, this);
        medicineDao = new MedicineDao(mContext, this);
        // Users for whom isFamous is true get prescribing and follow-up prescribing. Other users
        // get the call-specialist entry, and the registration-fee entry is made INVISIBLE rather
        // than GONE, so it still takes up its slot in the row.
        if (UserData.getInstance(mContext).isFamous()) {
            huJiaoLayout.setVisibility(View.GONE);
            kaiFangLayout.setVisibility(View.VISIBLE);
            fuzhenLayout.setVisibility(View.VISIBLE);
            guahaoLayout.setVisibility(View.GONE);
        } else {
            huJiaoLayout.setVisibility(View.VISIBLE);
            kaiFangLayout.setVisibility(View.GONE);
            fuzhenLayout.setVisibility(View.GONE);
            guahaoLayout.setVisibility(View.INVISIBLE);
        }
        layoutManager = new LinearLayoutManager(mContext);
        list = new ArrayList<>();
        // The receiver only listens for the DOCTOR_PATIENT_SEND_MSG_ACTION broadcast; it is
        // registered in onResume and unregistered in onPause.
        chatReceiver = new PatientChatReceiver();
        chatFilter = new IntentFilter();
        chatFilter.addAction("DOCTOR_PATIENT_SEND_MSG_ACTION");
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {
        // Everything else that loads data hangs off the success of this call, because the adapter
        // needs the patient entity.
        getPatientInfo();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        roportDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isFromCase is set, finishing returns to the case screen that opened this
                // one. Otherwise the case screen is opened for a result, so that returning code
                // 200 closes this chat too.
                if (isFromCase) {
                    finish();
                } else {
                    Intent intent = new Intent(mContext, PatientCaseActivity.class);
                    intent.putExtra("patientId", patientId);
                    intent.putExtra("fromChat", true);
                    PatientChatActivity.this.startActivityForResult(intent, REQUEST_PATIENT_CASE_CODE);
                }
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses or expands the second action row. The label, icon and visibility are
                // set from the old value before the flag is flipped.
                if (bottomTwoShow) {
                    moreTv.setText("更多");
                    moreIcon.setImageResource(R.mipmap.inquiry_more);
                    bottomTwoLayout.setVisibility(View.GONE);
                } else {
                    moreTv.setText("收起");
                    moreIcon.setImageResource(R.mipmap.inquiry_shouqi);
                    bottomTwoLayout.setVisibility(View.VISIBLE);
                }
                bottomTwoShow = !bottomTwoShow;
            }
        });
        selectVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving voice mode needs no permission. Entering it on API 23 and up goes
                // through requestRecordPermissions, which only swaps the views once access is
                // confirmed; older versions swap right away and hide the keyboard if it is open.
                if (voiceShow) {
                    selectVoice.setImageResource(R.mipmap.inquiry_yuyin_icon);
                    inputEdit.setVisibility(View.VISIBLE);
                    mVoiceBtn.setVisibility(View.GONE);
                    voiceShow = !voiceShow;
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestRecordPermissions();
                    } else {
                        selectVoice.setImageResource(R.mipmap.inquiry_text_icon);
                        inputEdit.setVisibility(View.GONE);
                        mVoiceBtn.setVisibility(View.VISIBLE);
                        voiceShow = !voiceShow;
                        if (keyBoardShow) {
                            resetView();
                        }
                    }

                }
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
                // The send button is enabled only while the input holds non-empty text, so a blank
                // message cannot be sent from the button.
                if (!XString.isEmpty(s.toString())) {
                    setSaveBtnState(true);
                } else {
                    setSaveBtnState(false);
                }
            }
        });
        mVoiceBtn.setOnAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(final float seconds, final String filePath) {
                // Recordings with zero or negative length are dropped without uploading.
                if (seconds > 0) {
                    uploadVoiceToService(seconds, filePath);
                }
            }
        });
        huJiaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the server-side call status before deciding whether to open a waiting
                // call, an active call or a new call for this patient.
                checkNormalStatus();
            }
        });
        kaiFangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKaiFangWindow();
            }
        });
        quickReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quick-reply result only fills the input box; the doctor still has to press
                // send.
                Intent intent = new Intent(mContext, QuickReplyActivity.class);
                PatientChatActivity.this.startActivityForResult(intent, REQUEST_QUICK_REPLY_CODE);
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and up, the CALL_PHONE runtime permission is requested first;
                // callPhone runs once it is granted.
                if (Build.VERSION.SDK_INT >= 23) {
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
        wenzhenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // patientDetail stays null until getPatientInfo succeeds, so the tap is ignored
                // until then.
                if (patientDetail == null) {
                    return;
                }
                Intent intent = new Intent(mContext, SendInquiryOrderActivity.class);
                intent.putExtra("userId", "" + patientDetail.getUserId());
                intent.putExtra("patientId", "" + patientId);
                startActivity(intent);
            }
        });
        suifangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (patientDetail == null) {
                    return;
                }
                // A follow-up order started from chat has no prescription, first order or call, so
                // those extras are empty strings.
                Intent intent = new Intent(mContext, SendRevisitOrderActivity.class);
                intent.putExtra("userId", "" + patientDetail.getUserId());
                intent.putExtra("patientId", "" + patientId);
                intent.putExtra("prescriptId", "");
                intent.putExtra("firstOrderNo", "");
                intent.putExtra("callId", "");
                startActivity(intent);
            }
        });
        guahaoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getGuaHaoFei();
            }
        });
        fuzhenLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // patientDetail is passed as a serializable extra and is null if the tap comes
                // before getPatientInfo succeeds.
                Intent intent = new Intent(mContext, VivsChoiceReportActivity.class);
                intent.putExtra("patientId", "" + patientId);
                intent.putExtra("patient", patientDetail);
                startActivity(intent);
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the input is cleared. Clearing fires afterTextChanged,
                // which disables the button again.
                String msg = inputEdit.getText().toString();
                inputEdit.getText().clear();
                sendTextMessage(msg);
            }
        });
        // On show, the quick-action bar is hidden and the list jumps to the end. On hide, the bar
        // returns and the list scrolls back to lastVisibleTiem, which dispatchTouchEvent records
        // just before it hides the keyboard.
        keyboardWatcher = KeyboardWatcher.get()
                .init(PatientChatActivity.this, getWindow().getDecorView(), new OnKeyboardStateChangeListener() {
                    @Override
                    public void onKeyboardStateChange(boolean isShow, int keyboardHeight) {
                        if (isShow) {
                            keyBoardShow = true;
                            quickLayout.setVisibility(View.GONE);
                            mRecyclerView.scrollToPosition(list.size());
                        } else {
                            keyBoardShow = false;
                            quickLayout.setVisibility(View.VISIBLE);
                            // Zero is taken as "nothing recorded", so a list whose last visible
                            // row was position 0 is not scrolled on keyboard hide.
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
        // Playback pauses and resumes with the activity and is released in onDestroy.
        MediaManager.resume();
        // getChatMessages uses mLRecyclerViewAdapter, which only exists once getPatientInfo has
        // set patientDetail and called setChatList. The first resume therefore skips this, and
        // later resumes reload page 1 to pick up messages that arrived while paused.
        if (patientDetail != null) {
            getChatMessages(false);
        }
        // Registered on every resume and unregistered on every pause, so pushes are only handled
        // while the screen is in front.
        MApplication.registerAppReceiver(this, chatReceiver, chatFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
        unregisterReceiver(chatReceiver);
        // The recorder button is torn down on every pause, not only on destroy.
        mVoiceBtn.destory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        keyboardWatcher.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The quick-reply reply is checked for null data because backing out returns none. The
        // case screen's close signal is result code 200 and is checked without looking at data.
        if (data != null && requestCode == REQUEST_QUICK_REPLY_CODE) {
            String msg = data.getStringExtra("content");
            inputEdit.setText(msg);
        }
        if (requestCode == REQUEST_PATIENT_CASE_CODE && resultCode == 200) {
            finish();
        }
    }

    /**
     * Fetches the specialist registration fee, shows it in a confirm dialog and, on confirm, sends
     * a msgType 15 message through sendGuaHaoMessage.
     */
    private void getGuaHaoFei() {
        showLoading();
        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();
                zhuanJiaZhenFeiModel = callDao.getGuaHaoMoney();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // Each network result is checked in two levels: getHttpSuccess for the transport,
                // then getSuccess for the server's own result, each with its own error text.
                if (zhuanJiaZhenFeiModel.getHttpSuccess()) {
                    if (zhuanJiaZhenFeiModel.getSuccess()) {
                        String msg = "向患者发送专家挂号费收费通知，收费金额" + zhuanJiaZhenFeiModel.getBean() + "元，患者支付成功后将暂收入您的个人账户，在您给该患者呼叫名医会诊时支付费用。";
                        XConfirm xConfirm = new XConfirm(mContext, "", msg, "发送", "取消") {
                            @Override
                            public void onClickOK() {
                                super.onClickOK();
                                sendGuaHaoMessage();
                            }
                        };
                        xConfirm.showDialog();
                    } else {
                        showError(zhuanJiaZhenFeiModel.getMsg());
                    }
                } else {
                    showError(zhuanJiaZhenFeiModel.getHttpMsg());
                }
            }
        };
    }

    private void checkNormalStatus() {
        showLoading();
        // Status 0 means a call is waiting and 1 means a call is in progress. In either case the
        // existing call opens only when it belongs to this patient; otherwise an error is shown.
        // Other status values do nothing.
        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();
                normalStatusModel = inquiryDao.getCallBeforStatus();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (normalStatusModel.getHttpSuccess()) {
                    if (normalStatusModel.getSuccess()) {
                        if (normalStatusModel.getBean() != null) {
                            if (normalStatusModel.getBean().getStatus() == 0) {
                                if (normalStatusModel.getBean().getPatientId().equals(patientId)) {
                                    Intent intent = new Intent(mContext, CallWaitingActivity.class);
                                    intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                    intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                    intent.putExtra("isSelect", normalStatusModel.getBean().getCallDocSelect());
                                    startActivity(intent);
                                } else {
                                    showError("当前有呼叫等待的会诊");
                                }
                            } else if (normalStatusModel.getBean().getStatus() == 1) {
                                if (normalStatusModel.getBean().getPatientId().equals(patientId)) {
                                    Intent intent = new Intent(mContext, CallChatActivity.class);
                                    intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                    intent.putExtra("lineDoctorId",normalStatusModel.getBean().getReceiveDoctorId());
                                    intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                    startActivity(intent);
                                } else {
                                    showError("当前有正在呼叫的会诊");
                                }
                            }
                        } else {
                            // A null bean means no call is pending, so a new call starts with the
                            // patient's id, name, phone, user id, age and sex copied from
                            // patientDetail.
                            Intent intent = new Intent(mContext, CallPatientInfoActivity.class);
                            CallPatientInfoEntity infoEntity = new CallPatientInfoEntity();
                            infoEntity.setPatientId(patientDetail.getId() + "");
                            infoEntity.setPatientName(patientDetail.getName());
                            infoEntity.setPatientPhone(patientDetail.getTel());
                            infoEntity.setUserId(patientDetail.getUserId() + "");
                            infoEntity.setPatientAge(patientDetail.getAge());
                            infoEntity.setPatientSex(patientDetail.getSex());
                            intent.putExtra("patient", infoEntity);
                            startActivity(intent);
                        }
                    } else {
                        showError(normalStatusModel.getMsg());
                    }
                } else {
                    showError(normalStatusModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * Hides the soft keyboard from the input box; used when switching to voice mode while the
     * keyboard is open.
     */
    private void resetView() {
        KeyBoardUtils.hideKeyBoard(mContext, inputEdit);
    }

    private void showPopupWindow() {
        final SheetPopWindow popWindow = new SheetPopWindow(this);
        OptionButton photo = new OptionButton(mContext);
        photo.initView("相册");
        OptionButton camera = new OptionButton(mContext);
        camera.initView("拍照");
        popWindow.addChildren(photo);
        popWindow.addChildren(camera);
        popWindow.setOnSheetClickListener(new SheetOnClickListener() {
            @Override
            public void onClick(View view, int i) {
                // Sheet indexes follow the order the buttons were added: 0 is the album and 1 is
                // the camera.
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
        // The camera result is a file path. It is stored in lastFileName before compression,
        // because compressPicture and the upload read the field, not a parameter.
        Album.camera(mContext)
                .image()
                .requestCode(2)
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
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

    private void albumImage() {
        // The picker allows exactly one image with selectCount(1), so result.get(0) is the whole
        // selection.
        Album.image(mContext)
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

    private void compressPicture() {
        // The image at lastFileName is handled by ImageUtils.handleImage. Only when
        // compressSuccess reports true does the upload start; otherwise a toast asks for a new
        // photo.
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

    private void uploadPicToService() {
        // The upload runs on a new thread, and its callbacks post to the handler instead of
        // touching views. The image url becomes msg.obj with what 1; failure sends what -1.
        new Thread() {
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
                // The final argument 1 marks an image upload; the voice upload uses the same url
                // with 2.
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL, UserData.getInstance(mContext).getUid(), lastFileName, 1);
            }
        }.start();
    }

    private void uploadVoiceToService(final float second, final String path) {
        // The recording length and local path are captured as finals, so each upload thread
        // carries its own values into the bundle even if another recording finishes meanwhile.
        new Thread() {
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

    /**
     * Shows the prescription-type menu centred on the content root. The chosen position maps to a
     * factory list type and an order flag, and both go to getFactoryInfo.
     */
    private void showKaiFangWindow() {
        saveOrderEntity = new SaveOrderEntity();
        ExtractPopupWindow popWin = new ExtractPopupWindow(this);
        popWin.showAtLocation(((ViewGroup) PatientChatActivity.this.findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0), Gravity.CENTER, 0, 0);
        popWin.setOnItemClickListener(new ExtractPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Menu position to (type, flag): 1→(3,1), 2→(2,2), 3→(1,3), 4→(5,5), 5→(4,4). For
                // example, position 3 asks for factory type 1 and stores flag 3 on the order. Any
                // other position leaves both at 0.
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
                    default:
                        break;
                }
                popWin.dismiss();
                getFactoryInfo(type, flag);
            }
        });
    }

    /**
     * Shows the factory picker over a dimmed activity window and hands the chosen position to the
     * listener.
     */
    private void showChoiceMedicineFactoryWindow(MedicineFactoryChoiceDialog.OnPrositiveClickListener listener, List<MedicineFactoryEntity> list) {
        MedicineFactoryChoiceDialog dialog = new MedicineFactoryChoiceDialog(mContext, list);
        dialog.setOnPrositiveClickListener(listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //when dialog dismiss
                WindowManager.LayoutParams params = getWindow().getAttributes();
                //和上面相对应，这里是1
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The activity window is dimmed to alpha 0.5 before the dialog shows. The dismiss listener
        // restores alpha 1 and clears the dim flag, so every exit path undoes the dimming.
        params.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        // The dialog size is set after show(), because its window attributes are applied to the
        // dialog shown; width is fixed at 266 dp converted to pixels.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 266);    //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Loads the factories for a prescription type and fills saveOrderEntity from the chosen
     * factory and the loaded patient. The order is stored in UserData as JSON, then
     * DiagnosisExtractActivity is started with no extras.
     */
    public void getFactoryInfo(final int type, final int flag) {
        showLoading();
        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();
                medicinesModel = medicineDao.getFactoryList(type);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (medicinesModel.getHttpSuccess()) {
                    if (medicinesModel.getSuccess()) {
                        // A null or empty factory list leaves the screen as is, with no message
                        // shown.
                        if (medicinesModel.getListDatas() != null && medicinesModel.getListDatas().size() > 0) {
                            // With exactly one factory, the order is built straight away; two or
                            // more open the picker, and the same fields are filled from the chosen
                            // entry.
                            if (medicinesModel.getListDatas().size() <= 1) {
                                MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(0);
                                saveOrderEntity.setFlag(flag);
                                saveOrderEntity.setGranula(factoryEntity.getGranula());
                                saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                saveOrderEntity.setUrl(factoryEntity.getUrl());
                                saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                // detailModel's bean is the same object as patientDetail, so the
                                // isExclusive value copied in by getPatientExclusive is what
                                // setStartPatient reads here.
                                PatientDetailEntity detailEntity = detailModel.getBean();
                                saveOrderEntity.setHuanzheid("" + detailEntity.getId());
                                saveOrderEntity.setUserid("" + detailEntity.getUserId());
                                saveOrderEntity.setStoreTel(detailEntity.getTel());
                                saveOrderEntity.setName(detailEntity.getName());
                                saveOrderEntity.setAge("" + detailEntity.getAge());
                                saveOrderEntity.setSex("" + detailEntity.getSex());
                                // Orders started from chat are always marked as first visits with
                                // visit value 0, and canModify is false.
                                saveOrderEntity.setBackvisit(0);
                                saveOrderEntity.setBackvisitzw("初诊");
                                saveOrderEntity.setCanModify(false);
                                saveOrderEntity.setStartPatient(detailEntity.getIsExclusive() == 1);
                                UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                startActivity(intent);
                            } else {
                                showChoiceMedicineFactoryWindow(new MedicineFactoryChoiceDialog.OnPrositiveClickListener() {
                                    @Override
                                    public void onConfirmClick(int position) {
                                        MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(position);
                                        saveOrderEntity.setFlag(flag);
                                        saveOrderEntity.setGranula(factoryEntity.getGranula());
                                        saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                        saveOrderEntity.setUrl(factoryEntity.getUrl());
                                        saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                        PatientDetailEntity detailEntity = detailModel.getBean();
                                        saveOrderEntity.setHuanzheid("" + detailEntity.getId());
                                        saveOrderEntity.setUserid("" + detailEntity.getUserId());
                                        saveOrderEntity.setStoreTel(detailEntity.getTel());
                                        saveOrderEntity.setName(detailEntity.getName());
                                        saveOrderEntity.setAge("" + detailEntity.getAge());
                                        saveOrderEntity.setSex("" + detailEntity.getSex());
                                        saveOrderEntity.setBackvisit(0);
                                        saveOrderEntity.setBackvisitzw("初诊");
                                        saveOrderEntity.setCanModify(false);
                                        saveOrderEntity.setStartPatient(detailEntity.getIsExclusive() == 1);
                                        UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                        Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                        startActivity(intent);
                                    }
                                }, medicinesModel.getListDatas());
                            }
                        }
                    } else {
                        showError(medicinesModel.getMsg());
                    }
                } else {
                    showError(medicinesModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * Loads the patient, fills the header and then, in order, builds the adapter, loads messages,
     * clears unread counts and fetches the exclusive flag. setChatList must run before
     * getChatMessages, because the message callback notifies the adapter it creates.
     */
    private void getPatientInfo() {
        showLoading();
        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();
                detailModel = inquiryDao.getPatientDetail(""+patientId);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (detailModel.getHttpSuccess()) {
                    if (detailModel.getSuccess()) {
                        if (detailModel.getBean() != null) {
                            patientDetail = detailModel.getBean();
                            titleTv.setText(patientDetail.getName());
                            // Sex 0 is shown as "男"; any other value shows "女".
                            genderTv.setText(patientDetail.getSex() == 0 ? "男" : "女");
                            ageTv.setText(patientDetail.getAge() + " 岁");
                            heightTv.setText(patientDetail.getHeight() + "cm");
                            weightTv.setText(patientDetail.getWeight() + "kg");
                            setChatList(patientDetail);
                            getChatMessages(false);
                            //清除新信息
                            clearPatientNewMsg();
                            getPatientExclusive();
                        }
                    } else {
                        // When the server says the patient was deleted, the error shows and the
                        // screen finishes 500 ms later through XDelay. Any other server message
                        // only shows the error.
                        if (detailModel.getMsg().equals("患者已被删除")) {
                            showError(detailModel.getMsg());
                            new XDelay(500) {
                                @Override
                                public void doThread() {
                                    super.doThread();
                                    finish();
                                }
                            };
                        } else {
                            showError(detailModel.getMsg());
                        }
                    }
                } else {
                    showError(detailModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * Fetches the case-patient detail only to read isExclusive, which is copied into patientDetail
     * and shows startIcon when it equals 1.
     */
    private void getPatientExclusive() {
        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();
                exclusiveModel = inquiryDao.getCasePatientDetail(""+patientId, true);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (exclusiveModel.getHttpSuccess()) {
                    if (exclusiveModel.getSuccess()) {
                        if (exclusiveModel.getBean() != null) {
                            patientDetail.setIsExclusive(exclusiveModel.getBean().getIsExclusive());
                            if (exclusiveModel.getBean().getIsExclusive() == 1) {
                                startIcon.setVisibility(View.VISIBLE);
                            } else {
                                startIcon.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        showError(exclusiveModel.getMsg());
                    }
                } else {
                    showError(exclusiveModel.getHttpMsg());
                }
            }
        };
    }

    //聊天记录列表插入，首先添加下拉状态
    private void setChatList(PatientDetailEntity entity) {
        // The adapter shares the list field, so the screen's list changes become visible through
        // the notify calls. The six listeners handle picture taps, prescription detail taps, voice
        // playback on each side and long presses on each side.
        chatAdapter = new PatientChatAdapter(mContext, list, entity,new PictureClickListener(),
                new OnSquareDetailListener(), new OnPatientVoiceClickListener(), new OnVoiceClickListener(),
                new OnPatientLongClickListener(), new OnLongClickListener());
        mRecyclerView.setLayoutManager(layoutManager);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(chatAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setRefreshProgressStyle(22);
        // Pull-to-refresh starts disabled; getChatMessages enables it only after a page comes back
        // that is not marked as the end.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(false);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChatMessages(true);
            }
        });
    }

    //获取当前对话信息   isMore 为 true 时为下拉刷新，false 时为首次加载或返回页面时的加载
    private void getChatMessages(final boolean isMore) {
        // Fetches one page of 12 messages. A first load or return sets page 1 and time 0 and
        // replaces the list; a pull-to-refresh moves to the next page and passes the newest
        // non-zero createTime from lastShowTime.
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                long currTime = 0;
                if (isMore) {
                    pageIndex++;
                    currTime = lastShowTime();
                } else {
                    pageIndex = 1;
                }
                // patientId is prefixed with "" so a null id is sent as the text "null" rather
                // than as a null argument.
                listModel = inquiryDao.getPatientChats(""+patientId, pageIndex, 12, currTime);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // A transport failure returns before refreshComplete, with no message shown.
                if (!listModel.getHttpSuccess()) {
                    return;
                }
                if (listModel.getSuccess()) {
                    if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                        if (isMore) {
                            // Older pages go to the front of the list so the oldest message stays
                            // first; a first load clears the list and replaces it.
                            list.addAll(0, listModel.getListDatas());
                        } else {
                            list.clear();
                            list.addAll(listModel.getListDatas());
                        }
                        // getEnd from the server decides whether pulling for older messages stays
                        // available.
                        if (listModel.getEnd()) {
                            mRecyclerView.setPullRefreshEnabled(false);
                        } else {
                            mRecyclerView.setPullRefreshEnabled(true);
                        }
                    }
                    // refreshComplete runs even when the page was empty, so the pull indicator
                    // always stops after a successful response.
                    mRecyclerView.refreshComplete(12);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                    // Only a first load or reload jumps to the newest message; after loading older
                    // messages the position is left alone.
                    if (!isMore) {
                        mRecyclerView.scrollToPosition(list.size());
                    }
                }
            }
        };
    }

    //新信息 components获取
    private void getNewComponeentModel(final String sid, final boolean isMine) {
        // Fetches a single message by its server id and appends it. The newModel field belongs to
        // this task instance, so overlapping pushes do not overwrite each other's result.
        new XTaskHelper() {
            private ComponentPatientModel newModel;

            @Override
            public void doThread() {
                super.doThread();
                long time = 0;
                // With an empty list the time sent is 0; otherwise it is the newest non-zero
                // createTime.
                if (list.size() > 0) {
                    time = lastShowTime();
                }
                newModel = null;
                newModel = inquiryDao.getNewPatientMsg(sid, time);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // The list scrolls to the end for the doctor's own messages. For the patient's
                // messages it only follows when canScrollVertically(1) is false, meaning the view
                // was already at the bottom, so reading older messages is not interrupted.
                if (newModel != null) {
                    list.add(list.size(), newModel);
                    mLRecyclerViewAdapter.notifyItemInserted(list.size());
                    if (isMine) {
                        mRecyclerView.scrollToPosition(list.size());
                    } else {
                        boolean toBottom = mRecyclerView.canScrollVertically(1);
                        if (!toBottom) {
                            mRecyclerView.scrollToPosition(list.size());
                        }
                    }
                }
            }
        };
    }

    //上次的时间
    private long lastShowTime() {
        // Walks back from the end and returns the first non-zero createTime. For createTimes [100,
        // 250, 0] it returns 250; if every entry is 0, or the list is empty, it returns 0.
        long currTime = -1;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getControl().getCreateTime() != 0) {
                currTime = list.get(i).getControl().getCreateTime();
                break;
            }
        }
        if (currTime == -1) {
            currTime = 0;
        }
        return currTime;
    }

    //自己长按列表弹框
    private void showToPatientPopWindows(final View view, final int index, final ComponentPatientModel model, boolean isText) {
        // Menu for the doctor's own message: "复制" for text, "撤回" while the message is at most 120
        // 000 ms (2 minutes) old by getRealTime, and always "删除". The list therefore has 1 to 3
        // entries.
        final List<String> dataList = new ArrayList<>();
        if (isText) {
            dataList.add("复制");
        }
        XLogger.i("time",System.currentTimeMillis()+"-"+model.getControl().getRealTime());
        if(System.currentTimeMillis()-model.getControl().getRealTime()<=120*1000){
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
                // Positions shift with the menu length. For text with 3 entries, position 1 is
                // retract; with 2 entries it is delete. For non-text, position 0 is delete when
                // alone and retract when 2 entries exist. Each tap maps to a toPatientAction type,
                // and a copy option at position 0 maps to type 0.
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
                        default:
                            break;
                    }
                } else {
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
                        default:
                            break;
                    }
                }
            }
        });
    }

    // type: 0 复制, 1 撤回, 2 删除
    private void toPatientAction(int type, int index, ComponentPatientModel model) {
        switch (type) {
            case 0:
                // Copies the raw msgContent as plain text with the label "text".
                myClip = ClipData.newPlainText("text", model.getControl().getMsgContent());
                myClipboard.setPrimaryClip(myClip);
                break;
            case 1:
                // The 2-minute limit is checked again at tap time, because the menu may stay open
                // past the limit. Late taps get an info dialog instead of a retract.
                if(System.currentTimeMillis()-model.getControl().getRealTime()<=120*1000) {
                    retractMessage(model.getControl().getId(), index);
                }else{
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
                // Deletion goes straight to doAction with status 0, which updates the server and
                // then removes the row locally.
                doAction(index, model.getControl().getId(), 0);
                break;
            default:
                break;
        }
    }

    //对方长按列表弹框
    private void showFromPatientPopWindows(final View view, final int index, final ComponentPatientModel model, boolean isText) {
        // Menu for the patient's messages: "复制" for text, then "删除". Retract is never offered, so
        // for non-text position 0 is delete.
        final List<String> dataList = new ArrayList<>();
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
                        case 0:
                            toPatientAction(0, index, model);
                            break;
                        case 1:
                            toPatientAction(2, index, model);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            toPatientAction(2, index, model);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Handles push broadcasts whose "msg" extra is a JSON message. Only messages sent by or to
     * this patient are handled; msgType 14 marks a retracted message, and any other type fetches
     * and appends the new message.
     */
    private class PatientChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject object = JSON.parseObject(intent.getStringExtra("msg"));
            // isMine compares the sender with the signed-in user's uid as a string; it decides
            // whether getNewComponeentModel always scrolls to the new message.
            boolean isMine = object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(mContext).getUid()));
            if (object.getString("sendUserId").equals(patientId)
                    || object.getString("receiveUserId").equals(patientId)) {
                // For msgType 14, msgContent holds the id of the retracted message, as
                // retractMessage sends it. The matching entry gets status 2 and is redrawn with
                // the payload "cool"; if no id matches, nothing changes.
                if(object.getInteger("msgType")==14){
                    int index=-1;
                    for(int i=0;i<list.size();i++){
                        if(list.get(i).getControl().getId()==object.getLong("msgContent")){
                            index=i;
                            break;
                        }
                    }
                    if(index!=-1){
                        ComponentPatientModel componentDoctorModel=list.get(index);
                        PatientChatMsgEntity control=componentDoctorModel.getControl();
                        control.setStatus(2);
                        componentDoctorModel.setControl(control);
                        list.set(index,componentDoctorModel);
                        // getAdapterPosition(false, index) turns the list index into a position in
                        // the wrapping adapter, which also holds the extra row.
                        mLRecyclerViewAdapter.notifyItemChanged(mLRecyclerViewAdapter.getAdapterPosition(false, index),"cool");
                    }
                }else{
                    // Each new message also clears the unread counters, since the doctor is
                    // looking at this chat.
                    getNewComponeentModel(object.getString("id"), isMine);
                    //清除新信息
                    clearPatientNewMsg();
                }
            }
        }
    }

     /*******************************************************msgSendAction(消息发送相关操作)**********************************************************/

    //撤回消息
    private void retractMessage(long sid, int index) {
        // Each outgoing message carries t 1, the patient's user id, the sender uid, the verify
        // code and patientId as receiver. msgType picks the kind: 1 text, 2 image, 3 voice, 14
        // retract, 15 registration fee.
        if (patientDetail == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("t", 1);
        object.put("userId", ""+patientDetail.getUserId());
        object.put("sendUserId", ""+UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", ""+patientId);
        object.put("receiveUserName", UserData.getInstance(mContext).getUserName());
        object.put("msgType", 14);
        // msgContent is the id of the message being retracted; the receiver matches it against
        // getControl().getId().
        object.put("msgContent", sid);
        // Passes status 2, while sendMessageAction follows up only for status 0. The local row
        // therefore changes when the msgType 14 push comes back through PatientChatReceiver.
        sendMessageAction(object, sid, 2, index);
    }

    //纯文字消息发送
    private void sendTextMessage(String text) {
        if (patientDetail == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("t", 1);
        object.put("userId", "" + patientDetail.getUserId());
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", "" + patientId);
        object.put("msgType", 1);
        object.put("msgContent", text);
        // sid, status and index of -1 tell sendMessageAction that nothing needs to follow the
        // write.
        sendMessageAction(object, -1, -1, -1);
    }

    private void sendGuaHaoMessage() {
        if (patientDetail == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("t", 1);
        object.put("userId", "" + patientDetail.getUserId());
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", "" + patientId);
        object.put("msgType", 15);
        // The fee message carries no content; the fee amount is only shown in the doctor's confirm
        // dialog.
        object.put("msgContent", "");
        sendMessageAction(object, -1, -1, -1);
    }

    //图片消息发送
    private void sendImageMessage(String path) {
        if (patientDetail == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("t", 1);
        object.put("userId", "" + patientDetail.getUserId());
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", "" + patientId);
        object.put("msgType", 2);
        // msgContent is the url returned by the image upload.
        object.put("msgContent", path);
        sendMessageAction(object, -1, -1, -1);
    }

    //语音消息发送
    private void sendVoiceMessage(String path) {
        if (patientDetail == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("t", 1);
        object.put("userId", "" + patientDetail.getUserId());
        object.put("sendUserId", "" + UserData.getInstance(mContext).getUid());
        object.put("code", UserData.getInstance(mContext).getVerifyCode());
        object.put("receiveUserId", "" + patientId);
        object.put("msgType", 3);
        // msgContent is the "url?path?seconds" text built in the handler.
        object.put("msgContent", path);
        sendMessageAction(object, -1, -1, -1);
    }

    //发送消息
    private void sendMessageAction(JSONObject object, final long sid, final int status, final int index) {
        // The listener runs when the write finishes. A failed write is not reported to the user,
        // and a successful one only leads to doAction when a real sid and status 0 are passed.
        NettyClient.getInstance(mContext).sendMsgToServer(object.toString(), new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {
                    if (sid != -1 && status == 0) {
                        doAction(index, sid, status);
                    }
                }
            }
        });
    }

    //标记该条消息是否被删除
    private void doAction(final int index, final long sid, final int status) {
        // Sends the status change for message sid to the server, then, for status 0, removes the
        // row. index is the adapter position, one higher than the list index, so index ==
        // list.size() means the last message.
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                inquiryDao.updatePatientChat("" + UserData.getInstance(mContext).getUid(), "" + patientId, sid, status, index == list.size());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (status == 0) {
                    // Example: list of 5, index 3 removes list[2] and leaves 4 items. Since 3 !=
                    // 5, items 2 to 3 (count 4 - 3 + 1 = 2) are rebound so their positions stay
                    // current. Deleting the last item needs no range update.
                    list.remove(index - 1);
                    chatAdapter.notifyItemRemoved(index - 1);
                    if (index != (list.size() + 1)) {
                        chatAdapter.notifyItemRangeChanged(index - 1, list.size() - index + 1);
                    }
                }
            }
        };
    }

    /**
     * Switches the send button between its active and idle backgrounds and enables it only in the
     * active state.
     */
    private void setSaveBtnState(boolean isSelect) {
        if (isSelect) {
            sendBtn.setBackgroundResource(R.drawable.chat_send_btn_select_corner);
            sendBtn.setEnabled(true);
        } else {
            sendBtn.setBackgroundResource(R.drawable.chat_send_btn_normal_corner);
            sendBtn.setEnabled(false);
        }
    }

    /**
     * Without loaded patient details there is nothing to clear, so the call does nothing; both the
     * patient's unread count and the chat-list unread count are reset.
     */
    private void clearPatientNewMsg() {
        if (patientDetail != null) {
            new XTaskHelper() {
                @Override
                public void doThread() {
                    super.doThread();
                    inquiryDao.clearUnRedMsg(patientDetail);
                    //修改新信息
                    inquiryDao.clearChatListUnRedMsg(patientDetail);
                }
            };
        }
    }

    private void callPhone() {
        // No dialog is shown when the patient details are not loaded or there is no phone number.
        if (patientDetail != null && !XString.isEmpty(patientDetail.getTel())) {
            // The number is shown in a confirm dialog; only "立即拨号" places the call.
            XConfirm xConfirm = new XConfirm(this, "提示", "拨打患者手机号:\n" + patientDetail.getTel(), "立即拨号", "取消") {
                @Override
                public void onClickOK() {
                    super.onClickOK();
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + patientDetail.getTel());
                    intent.setData(data);
                    // CALL_PHONE is checked again right before ACTION_CALL. If it was revoked, the
                    // tap does nothing.
                    if (ActivityCompat.checkSelfPermission(PatientChatActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    PatientChatActivity.this.startActivity(intent);
                }
            };
            xConfirm.showDialog();
        }
    }

    //拨打电话权限
    private void requestPermissions() {
        // 先判断有没有权限
        if (!EasyPermissions.hasPermissions(this, call_perms)) {
            // With the permission missing, EasyPermissions shows the rationale and requests it;
            // onPermissionsGranted then calls callPhone.
            EasyPermissions.requestPermissions(this, "拨打患者电话，需要获取拨打电话权限", CALL_PHONE_PERMISSION_CODE, call_perms);
        } else {
            callPhone();
        }
    }

    //录音权限
    private void requestRecordPermissions() {
        // 先判断有没有权限
        if (!EasyPermissions.hasPermissions(this, record_sd)) {
            EasyPermissions.requestPermissions(this, "发送语音需要麦克风和sd卡读写权限", RECORD_AND_SD_PERMISSION_CODE, record_sd);
        } else {
            // Even with the runtime permissions granted, CheckAudioPermission must also pass, or
            // the views are not swapped and voice mode stays off.
            if (CheckAudioPermission.isHasPermission(mContext)) {
                selectVoice.setImageResource(R.mipmap.inquiry_text_icon);
                inputEdit.setVisibility(View.GONE);
                mVoiceBtn.setVisibility(View.VISIBLE);
                voiceShow = !voiceShow;
                if (keyBoardShow) {
                    resetView();
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A granted phone permission goes straight to the call confirm dialog.
        if (requestCode == CALL_PHONE_PERMISSION_CODE) {
            callPhone();
        }
        // A granted recording permission switches to voice mode the same way
        // requestRecordPermissions does, without the extra CheckAudioPermission test.
        if (requestCode == RECORD_AND_SD_PERMISSION_CODE) {
            selectVoice.setImageResource(R.mipmap.inquiry_text_icon);
            inputEdit.setVisibility(View.GONE);
            mVoiceBtn.setVisibility(View.VISIBLE);
            voiceShow = !voiceShow;
            if (keyBoardShow) {
                resetView();
            }
        }
    }

    /**
     * Denial is ignored, so the screen stays in its current mode.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Last visible adapter position before the keyboard was hidden by a tap outside; the
     * keyboard-hidden callback scrolls back to it.
     */
    private int lastVisibleTiem = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        // A touch-down outside both the send button and the input while the keyboard is open
        // records the scroll position and calls XApp.controlKeybord. The event is still passed on,
        // so the tapped view gets the touch as well.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && keyBoardShow) {
            if (!isTouchPointInView(sendBtn, x, y) && !isTouchPointInView(inputEdit, x, y)) {
                lastVisibleTiem = layoutManager.findLastVisibleItemPosition();
                XApp.controlKeybord(this, true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Opens the prescription detail for a tapped prescription message; its msgContent is JSON with
     * a "squareId" field.
     */
    private class OnSquareDetailListener implements MCToPatientExtract.OnExtractDetailListener {
        @Override
        public void onExtractClick(int position) {
            PatientChatMsgEntity entity = list.get(position - 1).getControl();
            JSONObject object = JSON.parseObject(entity.getMsgContent());
            Intent intent = new Intent(mContext, ExtractDetailActivity.class);
            intent.putExtra("squareId", object.getString("squareId"));
            intent.putExtra("patientId", patientId);
            startActivity(intent);
        }
    }

    /*********************************************************输入框上面语音消息**********************************************************/

    private class OnVoiceClickListener implements MCToPatientVoice.OnVoiceClickListener {
        @Override
        public void voiceClick(ImageView imageView, int position) {
            // Only one outgoing voice message animates at a time: the previous view gets back its
            // static icon before the new one starts. When playback ends, the view gets its static
            // icon again.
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
            // Element 1 of the "?"-split content is the local recording path.
            MediaManager.playSound(list.get(position - 1).getControl().getMsgContent().split("\\?")[1], new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    animRightView.setImageResource(resRight);
                }
            });
        }
    }

    private class OnPatientLongClickListener implements MCFromPatientText.FromPatientLongClickListener {
        @Override
        public void onLongClick(int index, int type, View view) {
            // Data type 100 marks the patient's text messages, which get the copy option.
            ComponentPatientModel model = list.get(index - 1);
            showFromPatientPopWindows(view, index, model, (model.getDataType() == 100));
        }
    }

    private class OnLongClickListener implements MCToPatientText.ToPatientLongClickListener {
        @Override
        public void onLongClick(int index, int type, View view) {
            ComponentPatientModel model = list.get(index - 1);
            // Data type 110 marks the doctor's own text messages.
            showToPatientPopWindows(view, index, model, (model.getDataType() == 110));
        }
    }

    private class OnPatientVoiceClickListener implements MCFromPatientVoice.OnVoiceClickListener {
        @Override
        public void voiceClick(ImageView imageView, int position) {
            // Same single-animation rule as the doctor side, using the left-facing drawables for
            // the patient's voice messages.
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
            // Element 0 of the "?"-split content is passed to MediaManager.playSound.
            MediaManager.playSound(list.get(position - 1).getControl().getMsgContent().split("\\?")[0], new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    animLeftView.setImageResource(resLeft);
                }
            });
        }
    }

    /**
     * Builds the gallery from every image message, data types 200 and 210, in chat order, and
     * opens it at the tapped image.
     */
    private class PictureClickListener implements IChatPictureClickListener {
        @Override
        public void onClick(String imgPath) {
            List<PicModel> picList = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < list.size(); i++) {
                ComponentPatientModel model = list.get(i);
                if (model.getDataType() == 200 ||
                        model.getDataType() == 210
                        ) {
                    PicModel picOne = new PicModel();
                    picOne.setUrl(model.getControl().getMsgContent());
                    picList.add(picOne);
                }
            }
            // The loop has no break, so if the same url appears twice the later one wins: for urls
            // [a, b, a] and tap "a" the gallery opens at index 2. With no match it opens at 0.
            for (int i = 0; i < picList.size(); i++) {
                if (imgPath.equals(picList.get(i).getUrl())) {
                    index = i;
                }
            }
            Intent intent = new Intent(mContext, GalleryActivity.class);
            intent.putExtra("curindex", index);
            intent.putExtra("gallery", (Serializable) picList);
            mContext.startActivity(intent);
        }
    }
}
