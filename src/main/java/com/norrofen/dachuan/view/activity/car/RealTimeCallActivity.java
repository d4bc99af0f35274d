/*
 * Runs the screen for one voice or video call made through the VoIP SDK, whether this device
 * places the call or receives it. getIntentData either reads a new call from the launching intent,
 * placing it through VoIPCallHelper when outgoing, or restores the state that VoiceMeetingService
 * kept when the screen was minimized. SDK callbacks move CURRENT_STATUS between six status
 * strings, and initShowView shows the matching layout. Once a call is answered, a one-second
 * Handler loop shows its duration. When an outgoing call ends, a JSON summary holding that
 * duration or a reason code goes out over NettyClient before the screen closes.
 */
package com.norrofen.dachuan.view.activity.car;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.utils.FastBlur;
import com.norrofen.dachuan.utils.netty.NettyClient;
import com.norrofen.dachuan.view.ronglian.CallFailReason;
import com.norrofen.dachuan.view.ronglian.VoIPCallHelper;
import com.norrofen.dachuan.view.ronglian.small.VoiceMeetingService;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XNetWork;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;
import com.yuntongxun.ecsdk.CameraCapability;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.ecsdk.voip.video.ECCaptureTextureView;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;
import com.yuntongxun.ecsdk.voip.video.OnCameraInitListener;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import pub.devrel.easypermissions.EasyPermissions;

public class RealTimeCallActivity extends MXBaseActivity implements VoIPCallHelper.OnCallEventNotifyListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "RealTimeCallActivity";
    /**
     * These six strings are the values CURRENT_STATUS takes and the cases of initShowView: the
     * HUJIAO pair is set for outgoing calls, the ENABLE_JIETING pair for incoming calls before
     * they are answered, and VOICE_JITING_ZHONG / VIDEO_JIETINGZHONG once a call is answered or
     * restored.
     */
    public static final String VOICE_HUJIAO_ACTION = "VOICE_HUJIAO_ACTION";
    public static final String VOICE_ENABLE_JIETING_ACTION = "VOICE_ENABLE_JIETING_ACTION";
    public static final String VOICE_JITING_ZHONG_ACTION = "VOICE_JITING_ZHONG_ACTION";
    public static final String VIDEO_HUJIAO_ACTION = "VIDEO_HUJIAO_ACTION";
    public static final String VIDEO_ENABLE_JIETING_ACTION = "VIDEO_ENABLE_JIETING_ACTION";
    public static final String VIDEO_JIETINGZHONG_ACTION = "VIDEO_JIETINGZHONG_ACTION";
    /**
     * CAR_CALL_NUMBER and EXTRA_CALL_NUMBER are read only for outgoing calls. The first fills
     * callId, which sendCarMsg sends as userId; the second is the callee id passed to makeCall.
     * EXTRA_OUTGOING_CALL defaults to false, so an intent without it is treated as an incoming
     * call.
     */
    public static final String CAR_CALL_NUMBER = "com.norrofen.dachuan.Car_NUMBER";
    public static final String EXTRA_CALL_NUMBER = "com.norrofen.dachuan.VoIP_CALL_NUMBER";
    public static final String EXTRA_OUTGOING_CALL = "com.norrofen.dachuan.VoIP_OUTGOING_CALL";
    public static final String ACTION_CALLBACK_CALL = "com.norrofen.dachuan.intent.ACTION_VIDEO_CALLBACK";
    /**
     * These request codes are matched in onPermissionsGranted and onPermissionsDenied; any other
     * code is ignored there.
     */
    private static final int CAMERA_PERMISSION_CODE = 114;
    private static final int RECORD_PERMISSION_CODE = 113;
    private String[] CAMERA_PER = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    private String[] RECORD = {Manifest.permission.RECORD_AUDIO};
    private Context mContext;
    private ECVoIPCallManager.CallType mCallType;
    /**
     * When true, attachGlView passes the two GL views to setGlDisplayWindow in swapped order.
     * Tapping the local view flips it, and reaching the connected video state sets it to true.
     */
    private boolean mMaxSizeRemote = false;
    public AudioManager mAudioManager;
    /**
     * Keeps the mute button inert until initShowView reaches the connected voice state. In the two
     * other voice states the button may be visible but does nothing.
     */
    private boolean jingYinCanClick = false;
    private ECOpenGlView mRemote_video_view;
    private ECOpenGlView mLocalvideo_view;
    /**
     * True once the call counts as connected, whether answered or restored. Hang-up paths read it
     * to choose between -1 and -3 for mResion, and attachGlView reads it to decide whether the
     * local preview is shown.
     */
    boolean isConnect = false;
    private ECCaptureTextureView mCaptureView;
    /**
     * True for calls this device receives. onCallReleased sends the summary message only when this
     * is false.
     */
    protected boolean mIncomingCall = false;
    /**
     * Empty until getIntentData sets it. While it is empty, initShowView matches no case and
     * changes nothing.
     */
    private String CURRENT_STATUS = "";
    /**
     * Id of the other party: the callee for outgoing calls and the caller for incoming ones. It is
     * also the lookup key in getDoctorDetail and the receiveUserId of the summary message.
     */
    private String lineDoctorId = "";
    private String callId = "";
    /**
     * Id of the live call, passed to every accept, reject and release. It is set from the intent
     * or from makeCall, then replaced by the id the SDK reports in onCallProceeding.
     */
    private String mCurrentCallId = "";
    //视频接听界面
    private LinearLayout videoWaitInfoLayout, videoEnableGuaDuan, videoEnableJieTing, videoJieTingZhongGuaDuan,
            videoJieTingZhongQieYuYin, videoJieTingZhongQieSheXiangTou, videoHuJiaoQieHuanYuYin,
            videoHuJiaoQuxiao, videoEnableQieHuanYuYin;
    private RelativeLayout voiceHuJiaoBottomLayout, videoEnableJieTingBottomLayout;
    private LinearLayout voiceJieTingBottomLayout, videoJieTingZhongBottomLayout, voiceHuJiaoGuaDuan, voiceHuJiaoJieting, voiceJingYin,
            voiceGuaDuan, voiceMianTi;
    private RelativeLayout voiceRootLayout, videoRootLayout;
    private ImageView voiceSuoXiao, videoSuoXiao, voiceUserIcon, videoUserIcon, mainBgImageView;
    private TextView voiceUserName, videoUserName, voiceUserDesc, videoUserDesc, voiceTimeTv, videoTimeTv;
    private ImageView voiceJingYinIcon, voiceMianTiIcon;
    private String doctorPic = "";
    private String doctorName = "";
    private Model<CarDoctorInfoEntity> doctorDetail;
    private CallDao callDao;
    //ronglian
    private boolean isFront = true;
    private boolean showSelf = true;
    private NetworkReceiver receiver;
    /**
     * Set after the first getIntentData in initInterFace and cleared in onDestroy. While it is
     * true, onNewIntent does not reload call data.
     */
    public boolean isCreated = false;
    /**
     * End reason read by onCallReleased. -100 means nothing was recorded. -1 (before connecting)
     * and -3 (after connecting) are set locally by hang-up buttons or by loss of network. Any
     * other value comes from onMakeCallFailed.
     */
    private int mResion = -100;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an activity not yet marked as created adopts the new intent and re-reads it. A
        // created one keeps its current call and ignores the new extras.
        if (!isCreated) {
            setIntent(intent);
            super.onNewIntent(intent);
            getIntentData();
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_real_time_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mRemote_video_view = findViewById(R.id.main_sufaceview);
        mLocalvideo_view = findViewById(R.id.right_small_sufaceview);
        mainBgImageView = findViewById(R.id.wait_root_bg);
        //语音
        voiceRootLayout = findViewById(R.id.voice_rootView);
        voiceSuoXiao = findViewById(R.id.voice_suoxiao);
        voiceUserIcon = findViewById(R.id.voice_user_icon);
        voiceUserName = findViewById(R.id.voice_username);
        voiceUserDesc = findViewById(R.id.voice_wait_desc);
        voiceTimeTv = findViewById(R.id.voice_time_tv);
        voiceHuJiaoBottomLayout = findViewById(R.id.voice_wait_layout);
        voiceHuJiaoGuaDuan = findViewById(R.id.voice_wait_guaduan_layout);
        voiceHuJiaoJieting = findViewById(R.id.voice_wait_jieting_layout);
        voiceJieTingBottomLayout = findViewById(R.id.voice_jietingzhong_layout);
        voiceJingYin = findViewById(R.id.voice_jingyin_layout);
        voiceGuaDuan = findViewById(R.id.voice_guaduan_layout);
        voiceMianTi = findViewById(R.id.voice_mianti_layout);
        voiceJingYinIcon = findViewById(R.id.voice_jingyin_icon);
        voiceMianTiIcon = findViewById(R.id.voice_mianti_icon);
        //视频
        videoRootLayout = findViewById(R.id.video_rootView);
        videoSuoXiao = findViewById(R.id.video_suoxiao);
        videoUserIcon = findViewById(R.id.video_user_icon);
        videoUserName = findViewById(R.id.video_username);
        videoUserDesc = findViewById(R.id.video_wait_desc);
        videoTimeTv = findViewById(R.id.video_time_tv);
        videoWaitInfoLayout = findViewById(R.id.video_wait_info_layout);
        videoHuJiaoQieHuanYuYin = findViewById(R.id.video_hujiao_qiehuan_layout);
        videoHuJiaoQuxiao = findViewById(R.id.video_hujiao_quxiao_layout);
        videoEnableQieHuanYuYin = findViewById(R.id.video_eanable_qiehuan_layout);
        videoEnableJieTingBottomLayout = findViewById(R.id.video_eanable_jieting_bottom_layout);
        videoEnableGuaDuan = findViewById(R.id.video_eanable_guaduan_layout);
        videoEnableJieTing = findViewById(R.id.video_eanable_jieting_layout);
        videoJieTingZhongBottomLayout = findViewById(R.id.video_jietingzhong_layout);
        videoJieTingZhongQieYuYin = findViewById(R.id.video_jietingzhong_qieyuyin);
        videoJieTingZhongGuaDuan = findViewById(R.id.video_jietingzhong_guaduan);
        videoJieTingZhongQieSheXiangTou = findViewById(R.id.video_jietingzhong_qieshexiangtou);
        // Render type and CROP mode are set here once and then reapplied by every attachGlView
        // call.
        mRemote_video_view.setGlType(ECOpenGlView.RenderType.RENDER_REMOTE);
        mRemote_video_view.setAspectMode(ECOpenGlView.AspectMode.CROP);
        mLocalvideo_view.setGlType(ECOpenGlView.RenderType.RENDER_PREVIEW);
        mLocalvideo_view.setAspectMode(ECOpenGlView.AspectMode.CROP);
        // Tapping the small preview swaps which stream each GL view shows, by flipping
        // mMaxSizeRemote and attaching the views again.
        mLocalvideo_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMaxSizeRemote = !mMaxSizeRemote;
                attachGlView();
            }
        });

        // Only the visibility of this capture view is changed later in this class. If the camera
        // cannot be opened, the init listener reports it through showError, and the call is not
        // ended.
        mCaptureView = new ECCaptureTextureView(this);
        mCaptureView.setOnCameraInitListener(new OnCameraInitListener() {
            @Override
            public void onCameraInit(boolean b) {
                if (!b) {
                    showError("摄像头被占用");
                }
            }
        });

    }

    @Override
    protected void initObject() {
        mContext = this;
        callDao = new CallDao(mContext, this);
        receiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on this activity, so it must be unregistered on the same context, as
        // onDestroy does.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initInterFace() {
        // isCreated turns true only after this first read, which is what lets onNewIntent tell a
        // fresh instance from a running one.
        getIntentData();
        isCreated = true;
    }

    @Override
    protected void initData() {
        // An empty id skips the lookup, so the name and icon views keep whatever the layout gives
        // them.
        if (!XString.isEmpty(lineDoctorId)) {
            getDoctorDetail();
        }
    }

    @Override
    protected void initEvent() {
        voiceHuJiaoGuaDuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Incoming-call buttons reject without touching mResion; for incoming calls
                // onCallReleased ignores mResion anyway.
                VoIPCallHelper.rejectCall(mCurrentCallId);
            }
        });

        voiceHuJiaoJieting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoIPCallHelper.acceptCall(mCurrentCallId);
            }
        });
        voiceJingYin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jingYinCanClick) {
                    // setMute flips the mute state, and the icon is then chosen from the state
                    // read back through getMute.
                    VoIPCallHelper.setMute();
                    voiceJingYinIcon.setImageResource(VoIPCallHelper.getMute() ? R.mipmap.shipin_jingyin_normal : R.mipmap.shipin_jingyin_select);
                }
            }
        });
        voiceGuaDuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 marks a hang-up before connection and -3 one after. If no duration was
                // recorded, onCallReleased sends "-1" for the first case and sends nothing for the
                // second.
                if (!isConnect) {
                    mResion = -1;
                } else {
                    mResion = -3;
                }
                VoIPCallHelper.releaseCall(mCurrentCallId);
            }
        });
        voiceMianTi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Used as a toggle: the icon and the earpiece hint follow the hands-free state
                // read back after the call.
                VoIPCallHelper.enableLoudSpeaker();
                voiceMianTiIcon.setImageResource(VoIPCallHelper.getHandFree() ? R.mipmap.yuyin_mianti_normal : R.mipmap.yuyin_mianti_select);
                if (!VoIPCallHelper.getHandFree()) {
                    showToast("请用听筒接听");
                }
            }
        });

        voiceSuoXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the call to VoiceMeetingService's floating window (second argument false
                // here, true for the video button below) and closes this screen. Opening it again
                // goes through the in-meeting branch of getIntentData, which restores the saved
                // call.
                VoiceMeetingService.getInstance().onMinimizeVoip(true, false);
                finish();

            }
        });

        videoSuoXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoiceMeetingService.getInstance().onMinimizeVoip(true, true);
                finish();
            }
        });


        videoHuJiaoQuxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records -1 so that cancelling a still-ringing outgoing video call sends "-1"
                // from onCallReleased when no duration exists.
                mResion = -1;
                VoIPCallHelper.rejectCall(mCurrentCallId);
            }
        });

        videoEnableGuaDuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoIPCallHelper.rejectCall(mCurrentCallId);
            }
        });
        videoEnableJieTing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoIPCallHelper.acceptCall(mCurrentCallId);
            }
        });
        videoJieTingZhongGuaDuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResion = -3;
                VoIPCallHelper.releaseCall(mCurrentCallId);
            }
        });
        videoJieTingZhongQieYuYin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSelf = !showSelf;
                attachGlView();
            }
        });
        videoJieTingZhongQieSheXiangTou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between camera 1 and camera 0. In both cases the capability index comes
                // from getCampIndex, which only scans camera 1.
                isFront = !isFront;
                VoIPCallHelper.selectCamera(isFront ? 1 : 0, getCampIndex());
            }
        });

    }

    private void getIntentData() {
        // This activity becomes VoIPCallHelper's event listener before any call is placed, so the
        // callbacks for the new or restored call reach this screen.
        VoIPCallHelper.setOnCallEventNotifyListener(this);
        // If the mini window is showing, it is dismissed, because the full screen takes the call
        // back.
        if (VoiceMeetingService.getInstance().getVoipSmallWindow() != null) {
            VoiceMeetingService.getMiniWindow().dismiss();
        }
        // This branch handles a call that is not yet running in the service. Either the SDK extras
        // describe an incoming call, or this screen places the outgoing one itself.
        if (!VoiceMeetingService.inMeeting()) {
            mIncomingCall = !getIntent().getBooleanExtra(EXTRA_OUTGOING_CALL, false);
            // If the call-type extra is missing, mCallType is null. Both checks below then fall
            // through to the voice variants.
            mCallType = (ECVoIPCallManager.CallType) getIntent().getSerializableExtra("com.ccp.phone.call_type");
            if (mIncomingCall) {
                mCurrentCallId = getIntent().getStringExtra("com.ccp.phone.callId");
                lineDoctorId = getIntent().getStringExtra("com.ccp.phone.caller");
                if (mCallType == ECVoIPCallManager.CallType.VIDEO) {
                    CURRENT_STATUS = VIDEO_ENABLE_JIETING_ACTION;
                } else {
                    CURRENT_STATUS = VOICE_ENABLE_JIETING_ACTION;
                }
            } else {
                lineDoctorId = getIntent().getStringExtra(EXTRA_CALL_NUMBER);
                callId = getIntent().getStringExtra(CAR_CALL_NUMBER);
                if (mCallType == ECVoIPCallManager.CallType.VIDEO) {
                    CURRENT_STATUS = VIDEO_HUJIAO_ACTION;
                } else {
                    CURRENT_STATUS = VOICE_HUJIAO_ACTION;
                }
                // The call is placed here, so each run of this branch for an outgoing intent makes
                // a new call. onCallProceeding may later replace the returned id.
                mCurrentCallId = VoIPCallHelper.makeCall(mCallType, lineDoctorId);
            }

            // The call state is copied into the VoiceMeetingService singleton so it outlives this
            // activity when the call is minimized. outgoingCall receives mIncomingCall and
            // nickname receives callId. The restore branch reads them back into the same fields,
            // so each value survives the round trip unchanged.
            VoiceMeetingService.getInstance().callId = mCurrentCallId;
            VoiceMeetingService.getInstance().outgoingCall = mIncomingCall;
            VoiceMeetingService.getInstance().callType = mCallType;
            VoiceMeetingService.getInstance().contactId = lineDoctorId;
            VoiceMeetingService.getInstance().nickname = callId;

        } else {
            // The state is restored only when mCurrentCallId is non-null (it starts as an empty
            // string) and the call is not yet marked connected; otherwise the fields stay as they
            // are.
            if (mCurrentCallId != null && !isConnect) {
                //拿出来 恢复现场
                mCurrentCallId = VoiceMeetingService.getInstance().callId;
                mIncomingCall = VoiceMeetingService.getInstance().outgoingCall;
                mCallType = VoiceMeetingService.getInstance().callType;
                lineDoctorId = VoiceMeetingService.getInstance().contactId;
                callId = VoiceMeetingService.getInstance().nickname;
                //从小窗口进来
                VoIPCallHelper.enableLoudSpeaker();
                if (mCallType == ECVoIPCallManager.CallType.VOICE) {
                    CURRENT_STATUS = VOICE_JITING_ZHONG_ACTION;
                    handlerVoice.postDelayed(runnableVoice, 1000);
                } else {
                    CURRENT_STATUS = VIDEO_JIETINGZHONG_ACTION;
                    handlerVideo.postDelayed(runnableVideo, 1000);
                }
                isConnect = true;
                mMaxSizeRemote = true;
                mCaptureView.setVisibility(View.VISIBLE);
            }
        }

        // Both branches end here. The layout for CURRENT_STATUS is shown with first=true so the GL
        // views are handed to the helper. Then the camera and capability are picked, capture and
        // remote video are enabled, and the views are attached.
        initShowView(true);
        VoIPCallHelper.selectCamera(isFront ? 1 : 0, getCampIndex());
        VoIPCallHelper.setNeedCapture();
        VoIPCallHelper.controlRemoteVideoEnable();
        attachGlView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerVoice.removeCallbacks(runnableVoice);
        handlerVideo.removeCallbacks(runnableVideo);
        unregisterReceiver(receiver);
        VoIPCallHelper.mHandlerVideoCall = false;
        isCreated = false;
    }

    /**
     * Returns the position, in camera 1's capability list, of the last entry sized 640x480,
     * because later matches overwrite sum. If capabilities 2 and 5 both match, the result is 5. It
     * returns 3 when no entry matches or no camera has index 1, and -1 when the SDK setup manager
     * is null. The result is a list position, not a camera index, and every capability of camera 1
     * is logged during the scan.
     */
    private int getCampIndex() {
        int index = -1;
        int sum = -1;
        ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
        if (setupManager != null) {
            CameraInfo[] ifs = setupManager.getCameraInfos();
            for (int i = 0; i < ifs.length; i++) {
                if (ifs[i].index == 1) {
                    CameraCapability[] temCaps = ifs[i].caps;
                    for (int j = 0; j < temCaps.length; j++) {
                        XLogger.e(TAG, "width" + temCaps[j].width + "---height=" + temCaps[j].height + "---index=" + temCaps[j].index + "---cameraIndex=" + temCaps[j].cameraIndex);
                        if (640 == temCaps[j].width && 480 == temCaps[j].height) {
                            sum = j;
                        }
                    }
                }

            }
            if (sum == -1) {
                sum = 3;
            }
            index = sum;
        }
        return index;
    }

    /**
     * Shows the voice or video root layout and the bottom bar that fit CURRENT_STATUS. first is
     * true only from getIntentData, so setVideoView hands the GL views to VoIPCallHelper there,
     * and onCallAnswered, which passes false, does not repeat it.
     */
    private void initShowView(boolean first) {
        switch (CURRENT_STATUS) {
            case VOICE_HUJIAO_ACTION://语音呼叫

                // An outgoing voice call shows the in-call bottom bar, not the accept/reject bar.
                // Mute stays inert because jingYinCanClick is still false.
                voiceRootLayout.setVisibility(View.VISIBLE);
                videoRootLayout.setVisibility(View.GONE);
                mainBgImageView.setVisibility(View.VISIBLE);
                voiceHuJiaoBottomLayout.setVisibility(View.GONE);
                voiceJieTingBottomLayout.setVisibility(View.VISIBLE);
                break;
            case VOICE_ENABLE_JIETING_ACTION://语音呼叫
                jingYinCanClick = false;
                voiceRootLayout.setVisibility(View.VISIBLE);
                videoRootLayout.setVisibility(View.GONE);
                mainBgImageView.setVisibility(View.VISIBLE);
                voiceUserDesc.setText("邀请你进行语音通话");
                voiceHuJiaoBottomLayout.setVisibility(View.VISIBLE);
                voiceJieTingBottomLayout.setVisibility(View.GONE);
                break;
            case VOICE_JITING_ZHONG_ACTION://语音接听中
                jingYinCanClick = true;
                voiceRootLayout.setVisibility(View.VISIBLE);
                videoRootLayout.setVisibility(View.GONE);
                mainBgImageView.setVisibility(View.VISIBLE);
                voiceSuoXiao.setVisibility(View.VISIBLE);
                voiceUserDesc.setVisibility(View.GONE);
                voiceHuJiaoBottomLayout.setVisibility(View.GONE);
                voiceJieTingBottomLayout.setVisibility(View.VISIBLE);
                voiceTimeTv.setVisibility(View.VISIBLE);
                break;
            case VIDEO_HUJIAO_ACTION://视频呼叫
                voiceRootLayout.setVisibility(View.GONE);
                videoRootLayout.setVisibility(View.VISIBLE);
                // Video layouts hide the blurred background image, which matches getDoctorDetail
                // loading that image only for voice calls.
                mainBgImageView.setVisibility(View.GONE);
                videoHuJiaoQieHuanYuYin.setVisibility(View.GONE);
                videoHuJiaoQuxiao.setVisibility(View.VISIBLE);
                videoEnableQieHuanYuYin.setVisibility(View.GONE);
                videoEnableJieTingBottomLayout.setVisibility(View.GONE);
                videoJieTingZhongBottomLayout.setVisibility(View.GONE);
                if (first) {
                    VoIPCallHelper.setVideoView(mRemote_video_view, mLocalvideo_view);
                }
                break;
            case VIDEO_ENABLE_JIETING_ACTION://视频呼接听
                voiceRootLayout.setVisibility(View.GONE);
                videoRootLayout.setVisibility(View.VISIBLE);
                mainBgImageView.setVisibility(View.GONE);
                videoUserDesc.setText("邀请你进行视频通话");
                videoHuJiaoQieHuanYuYin.setVisibility(View.GONE);
                videoHuJiaoQuxiao.setVisibility(View.GONE);
                videoEnableQieHuanYuYin.setVisibility(View.GONE);
                videoEnableJieTingBottomLayout.setVisibility(View.VISIBLE);
                videoJieTingZhongBottomLayout.setVisibility(View.GONE);
                if (first) {
                    VoIPCallHelper.setVideoView(mRemote_video_view, mLocalvideo_view);
                }
                break;
            case VIDEO_JIETINGZHONG_ACTION:
                voiceRootLayout.setVisibility(View.GONE);
                videoRootLayout.setVisibility(View.VISIBLE);
                mainBgImageView.setVisibility(View.GONE);
                videoUserIcon.setVisibility(View.GONE);
                videoWaitInfoLayout.setVisibility(View.GONE);
                videoHuJiaoQieHuanYuYin.setVisibility(View.GONE);
                videoHuJiaoQuxiao.setVisibility(View.GONE);
                videoEnableQieHuanYuYin.setVisibility(View.GONE);
                videoEnableJieTingBottomLayout.setVisibility(View.GONE);
                videoJieTingZhongBottomLayout.setVisibility(View.VISIBLE);
                videoTimeTv.setVisibility(View.VISIBLE);
                if (first) {
                    VoIPCallHelper.setVideoView(mRemote_video_view, mLocalvideo_view);
                }
                // The connected video state sets isConnect and the enlarged remote view itself,
                // then attaches again so the local preview appears. onCallAnswered depends on
                // this, since it sets isConnect only for voice calls.
                isConnect = true;
                mMaxSizeRemote = true;
                attachGlView();
                break;

        }
    }

    /**
     * Does nothing while the SDK setup manager is null. The remote view is always shown and the
     * local one only after connecting. Roles and crop mode are reapplied, the views go to
     * setGlDisplayWindow in the order mMaxSizeRemote chooses, and both views are resumed so
     * rendering restarts.
     */
    private void attachGlView() {
        ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
        if (setupManager != null) {
            mRemote_video_view.setVisibility(View.VISIBLE);
            if (isConnect) {
                mLocalvideo_view.setVisibility(View.VISIBLE);
            } else {
                mLocalvideo_view.setVisibility(View.GONE);
            }
            mRemote_video_view.setGlType(ECOpenGlView.RenderType.RENDER_REMOTE);
            mRemote_video_view.setAspectMode(ECOpenGlView.AspectMode.CROP);
            mLocalvideo_view.setGlType(ECOpenGlView.RenderType.RENDER_PREVIEW);
            mLocalvideo_view.setAspectMode(ECOpenGlView.AspectMode.CROP);

            if (mMaxSizeRemote) {
                setupManager.setGlDisplayWindow(mLocalvideo_view, mRemote_video_view);
            } else {
                setupManager.setGlDisplayWindow(mRemote_video_view, mLocalvideo_view);
            }

            mLocalvideo_view.onResume();
            mRemote_video_view.onResume();
        }
    }

    /**
     * Builds the end-of-call message for an outgoing call. The sender id and verify code come from
     * UserData, callId is the userId and the other party is receiveUserId. msgType is 20 for video
     * and 19 otherwise. The content is a formatted duration such as "02:05" or one of "-1", "-2"
     * and "-3".
     */
    private void sendCarMsg(String callBackReason) {
        JSONObject msgJson = new JSONObject();
        msgJson.put("t", 11);
        msgJson.put("userId", callId);
        msgJson.put("sendUserId", UserData.getInstance(mContext).getUid() + "");
        msgJson.put("code", UserData.getInstance(mContext).getVerifyCode());
        msgJson.put("receiveUserId", lineDoctorId);
        msgJson.put("msgType", mCallType == ECVoIPCallManager.CallType.VIDEO ? 20 : 19);
        msgJson.put("msgContent", callBackReason);
        sendMessageAction(msgJson);
    }

    private void sendMessageAction(JSONObject msgJson) {
        // Success and failure of the write are only logged. In both cases the capture view is
        // hidden and the screen finishes once the write completes.
        NettyClient.getInstance(mContext).sendMsgToServer(msgJson.toString(), new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {
                    XLogger.i("netty", "Write auth successful");
                } else {
                    XLogger.i("netty", "Write auth error");
                }
                mCaptureView.setVisibility(View.GONE);


                finish();
            }
        });
    }


    /**
     * Fetches the other party's profile with XTaskHelper: doThread stores the CallDao result in
     * doctorDetail, and onSuccess reads it. An HTTP failure or an unsuccessful result shows its
     * message through showError. A successful result with a null bean changes nothing.
     */
    private void getDoctorDetail() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (doctorDetail.getHttpSuccess()) {
                    if (doctorDetail.getSuccess()) {
                        if (doctorDetail.getBean() != null) {
                            doctorPic = doctorDetail.getBean().getDoctorPic();
                            doctorName = doctorDetail.getBean().getDoctorName();
                            //语音
                            voiceUserName.setText(doctorName);
                            // Both avatars get the same placeholder and 5 dp rounded corners on
                            // every side.
                            Glide.with(mContext)
                                    .load(doctorPic)
                                    .apply(new RequestOptions()
                                            .placeholder(R.mipmap.doctor_default))
                                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                                    .into(voiceUserIcon);
                            //视频
                            videoUserName.setText(doctorName);
                            Glide.with(mContext)
                                    .load(doctorPic)
                                    .apply(new RequestOptions()
                                            .placeholder(R.mipmap.doctor_default))
                                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                                    .into(videoUserIcon);
                            // Voice calls also load the picture as a plain bitmap into target,
                            // which blurs it into the background view.
                            if (mCallType == ECVoIPCallManager.CallType.VOICE) {
                                Glide.with(mContext).asBitmap()
                                        .load(doctorPic)
                                        .into(target);
                            }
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

    @Override
    public void onCallProceeding(String callId) {
        // The SDK's id is adopted, so later accept, reject and release calls use it. Only outgoing
        // calls update the status text.
        mCurrentCallId = callId;

        XLogger.d(TAG, "onUICallProceeding:: call id " + callId);
        if (!mIncomingCall) {
            if (mCallType == ECVoIPCallManager.CallType.VOICE) {
                voiceUserDesc.setText(getString(R.string.ec_voip_call_connect));
            } else {
                //视频
                videoUserDesc.setText(getString(R.string.ec_voip_call_connect));
            }
        }

    }

    @Override
    public void onMakeCallback(ECError error, String callNumber, String content) {
        // Every make-call callback, whatever error it carries, marks the call as not connected and
        // closes the screen.
        isConnect = false;
        finish();
    }

    @Override
    public void onCallAlerting(String callId) {
        XLogger.i(TAG, "onUICallAlerting:: call id " + callId);
        if (!mIncomingCall) {
            if (mCallType == ECVoIPCallManager.CallType.VOICE) {
                voiceUserDesc.setText(getString(R.string.ec_voip_calling_wait));
            } else {
                //视频
                videoUserDesc.setText(getString(R.string.ec_voip_calling_wait));
            }
        }
    }

    @Override
    public void onCallAnswered(String callId) {
        XLogger.i(TAG, "onUICallAnswered:: call id " + callId);
        // Voice sets isConnect here, while video leaves it to the connected case of initShowView.
        // In both cases the duration timer first ticks one second after the answer.
        if (mCallType == ECVoIPCallManager.CallType.VOICE) {
            CURRENT_STATUS = VOICE_JITING_ZHONG_ACTION;
            isConnect = true;
            handlerVoice.postDelayed(runnableVoice, 1000);
        } else {
            VoIPCallHelper.openLoudSpeaker();
            CURRENT_STATUS = VIDEO_JIETINGZHONG_ACTION;
            handlerVideo.postDelayed(runnableVideo, 1000);
        }
        initShowView(false);
        // The service is told the call started: setTime and dest are called, and mDuration stores
        // the answer time in milliseconds.
        VoiceMeetingService.getInstance().setTime();
        VoiceMeetingService.getInstance().dest();
        VoiceMeetingService.getInstance().mDuration = System.currentTimeMillis();
    }

    @Override
    public void onMakeCallFailed(String callId, int reason) {
        XLogger.i(TAG, "onUIMakeCallFailed:: call id " + callId + " ,reason " + reason);
        // The failure code is kept in mResion for onCallReleased. Outgoing calls show the text
        // CallFailReason gives for it, then the service entry is cleared and the screen closes.
        mResion = reason;
        if (!mIncomingCall) {
            if (mCallType == ECVoIPCallManager.CallType.VOICE) {
                voiceUserDesc.setText(CallFailReason.getCallFailReason(reason));
            } else {
                videoUserDesc.setText(CallFailReason.getCallFailReason(reason));
            }
        }
        VoiceMeetingService.getInstance().markVoiceDel();
        finish();
    }

    @Override
    public void onCallReleased(String callId) {
        XLogger.i(TAG, "onUICallReleased:: mResion== " + mResion);
        XLogger.i(TAG, "onUICallReleased:: totalTime== " + (mCallType == ECVoIPCallManager.CallType.VIDEO ? videoStartTime : voiceStartTime));
        // Only outgoing calls report their end. A recorded duration above zero is sent as
        // formatted time. Otherwise mResion picks the code: -1 sends "-1", 175603 sends "-3", and
        // 175404 or 175409 send "-2", while -3, -100 and any other value send nothing.
        if (!mIncomingCall) {
            if (mCallType == ECVoIPCallManager.CallType.VIDEO) {
                if (videoStartTime > 0) {
                    sendCarMsg(getParseTime(videoStartTime));
                } else {
                    if (mResion == -1) {
                        sendCarMsg("-1");//本人挂断
                    }
                    if (mResion == 175603) {
                        sendCarMsg("-3");//被叫拒接
                    }
                    if (mResion == 175404) {
                    }
                    if (mResion == 175404 || mResion == 175409) {
                        sendCarMsg("-2");//未通通话的 不能call通话 对方无人应答
                    }
                }
            } else {
                if (voiceStartTime > 0) {
                    sendCarMsg(getParseTime(voiceStartTime));
                } else {
                    if (mResion == -1) {
                        sendCarMsg("-1");//本人挂断
                    }
                    if (mResion == 175603) {
                        sendCarMsg("-3");//被叫拒接
                    }
                    if (mResion == 175404) {
                    }
                    if (mResion == 175404 || mResion == 175409) {
                        sendCarMsg("-2");//未通通话的 不能call通话 对方无人应答
                    }
                }
            }
        } else {
            // Incoming calls send no message; only the capture view is hidden.
            mCaptureView.setVisibility(View.GONE);
        }

        // Both paths clear the service's call and close the screen. When a message was sent, its
        // write listener also calls finish.
        VoiceMeetingService.getInstance().markVoiceDel();
        finish();
    }

    @Override
    public void onVideoRatioChanged(VideoRatio videoRatio) {
        // A null ratio or a zero side is ignored. If the remote frame is larger than the screen on
        // either side, both sides are divided by the larger of the two overflow ratios. For
        // 1280x720 on a 640x1136 screen the ratios are 2.0 and about 0.63, so the view becomes
        // 640x360. Frames that already fit keep their current layout params.
        if (videoRatio == null) {
            return;
        }
        int width = videoRatio.getWidth();
        int height = videoRatio.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mSurfaceViewWidth = dm.widthPixels;
        int mSurfaceViewHeight = dm.heightPixels;

        if (width > mSurfaceViewWidth || height > mSurfaceViewHeight) {
            float wRatio = (float) width / (float) mSurfaceViewWidth;
            float hRatio = (float) height / (float) mSurfaceViewHeight;

            float ratio = Math.max(wRatio, hRatio);

            width = (int) Math.ceil((float) width / ratio);
            height = (int) Math.ceil((float) height / ratio);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            mRemote_video_view.setLayoutParams(lp);
            XLogger.d(TAG, "ratio width(" + width + ") and ratio(" + height + ")");
        }
        mRemote_video_view.setVisibility(View.VISIBLE);
        mRemote_video_view.onResume();
    }

    /**
     * Runs the real Activity.finish and bypasses the delaying override below.
     */
    final Runnable OnCallFinish = new Runnable() {
        @Override
        public void run() {
            RealTimeCallActivity.super.finish();
        }
    };

    @Override
    public void finish() {
        // Every finish in this class, including those from SDK callbacks and the Netty listener,
        // is deferred 500 ms on the UI thread. Each call posts one more run of OnCallFinish.
        ECHandlerHelper.postDelayedRunnOnUI(OnCallFinish, 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back event is consumed, so back cannot close the call screen. Repeated back
        // events from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        // Volume keys adjust the stream type the SDK reports as in use and show the system volume
        // UI.
        int mStreamType = ECDevice.getECVoIPSetupManager().getStreamType();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            adjustStreamVolumeDown(mStreamType);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            adjustStreamVolumeUo(mStreamType);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Both volume helpers do nothing if the AudioManager was not obtained in initElements.
     */
    public final void adjustStreamVolumeDown(int streamType) {
        if (mAudioManager != null) {
            mAudioManager.adjustStreamVolume(streamType,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    public final void adjustStreamVolumeUo(int streamType) {
        if (mAudioManager != null) {
            mAudioManager.adjustStreamVolume(streamType,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Runs on every connectivity broadcast but acts only when XNetWork reports no connection. It
     * then shows an error, records -1 or -3 in mResion by the same rule as the hang-up button, and
     * releases the current call.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            XLogger.i("network", "当前无网络连接，请检查网络设置");
            if (!XNetWork.IsConnected(mContext)) {
                showError("当前无网络连接，请检查网络设置");

                if (!isConnect) {
                    mResion = -1;
                } else {
                    mResion = -3;
                }
                VoIPCallHelper.releaseCall(mCurrentCallId);
            }
        }
    }

    //SimpleTarget是我们用来接收结果的类，泛型是加载后得到的图片
    private SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
            // Each side is shrunk to a fifth before blurring with radius 10, so 500x400 becomes
            // 100x80 and the blur works on far fewer pixels.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 5, bitmap.getHeight() / 5, false);
            Bitmap blurBitmap = FastBlur.doBlur(scaledBitmap, 10, true);
            mainBgImageView.setImageBitmap(blurBitmap);
        }
    };

    /**
     * Largest duration the voice timer has seen, in the units getDuration returns, which
     * getParseTime formats as seconds. onCallReleased treats any value above zero as a connected
     * call and sends it.
     */
    private long voiceStartTime = 0;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * main thread, where the runnables may call setText.
     */
    Handler handlerVoice = new Handler();
    Runnable runnableVoice = new Runnable() {
        @Override
        public void run() {
            //since we are modifying ui, we need to be on main threadd
            //此处我们收到通话时长信息，如果大于当前值，就更新
            if (voiceStartTime < VoiceMeetingService.getDuration()) {
                voiceStartTime = VoiceMeetingService.getDuration();
            }
            // The label shows the current getDuration value, not the stored maximum.
            voiceTimeTv.setText(getParseTime(VoiceMeetingService.getDuration()));
            // The runnable reschedules itself every second until onDestroy removes it.
            handlerVoice.postDelayed(this, 1000);//延迟一秒再次运行runnable
        }
    };
    /**
     * Video counterparts of the voice timer fields, read by onCallReleased for video calls.
     */
    private long videoStartTime = 0;
    Handler handlerVideo = new Handler();
    Runnable runnableVideo = new Runnable() {
        @Override
        public void run() {
            //since we are modifying ui, we need to be on main threadd
            if (videoStartTime < VoiceMeetingService.getDuration()) {
                videoStartTime = VoiceMeetingService.getDuration();
            }
            videoTimeTv.setText(getParseTime(VoiceMeetingService.getDuration()));
            handlerVideo.postDelayed(this, 1000);//延迟一秒再次运行runnable
        }
    };

    /**
     * Formats a duration in seconds as a UTC instant after the epoch. Under an hour it uses mm:ss,
     * so 125 gives "02:05". From 3600 up it uses HH:mm:ss, so 3725 gives "01:02:05".
     */
    private String getParseTime(long time) {
        String timeStr = "";
        SimpleDateFormat format;
        if (time >= 3600) {
            format = new SimpleDateFormat("HH:mm:ss");
        } else {
            format = new SimpleDateFormat("mm:ss");
        }
        // a duration, so no local time zone offset may be added
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeStr = format.format(new Date(time * 1000));
        return timeStr;
    }

    private void requestCameraPermissions() {
        EasyPermissions.requestPermissions(this, "需要获取摄像头、麦克风权限", CAMERA_PERMISSION_CODE, CAMERA_PER);
    }

    private void requestVoicePermissions() {
        EasyPermissions.requestPermissions(this, "需要获取麦克风权限", RECORD_PERMISSION_CODE, RECORD);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Either permission code re-runs getIntentData, which places a new call when the intent is
        // outgoing. Other codes are ignored.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            getIntentData();
            return;
        }
        if (requestCode == RECORD_PERMISSION_CODE) {
            getIntentData();
            return;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Denial of either permission set closes the screen; other codes are ignored.
        if (requestCode == CAMERA_PERMISSION_CODE || requestCode == RECORD_PERMISSION_CODE) {
            finish();
        }
    }
}
