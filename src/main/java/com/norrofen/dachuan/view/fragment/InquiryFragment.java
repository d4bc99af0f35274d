/*
 * Shows a pull-to-refresh list of patient conversations under two header views: a profile header
 * (banner, avatar, clinic name, review status, service counts, badged shortcut tiles) and a list
 * of waiting calls. Each resume reloads the banner and, when logged in, starts XTaskHelper jobs
 * that fill a model in doThread and apply it to the views in onSuccess. Broadcast receivers merge
 * single new conversations into the list, and add or drop entries in two waiting-call lists that
 * refreshReceiveView joins and announces. The host must implement InquiryListener, which hears
 * whether any loaded conversation has unread messages.
 */
package com.norrofen.dachuan.view.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MApplication;
import com.norrofen.dachuan.configure.MBaseFragment;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.BannerEntity;
import com.norrofen.dachuan.entity.InitConnectEntity;
import com.norrofen.dachuan.entity.car.CallWaitReceiveEntity;
import com.norrofen.dachuan.entity.doctor.DoctorInfoEntity;
import com.norrofen.dachuan.entity.doctor.InitEntity;
import com.norrofen.dachuan.entity.inquiry.InquiryListEntity;
import com.norrofen.dachuan.entity.inquiry.ThanksNumEntity;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.car.receive.ReceiveEnableActivity;
import com.norrofen.dachuan.view.activity.clinic.ClinicMainSetActivity;
import com.norrofen.dachuan.view.activity.clinic.ClinicSetActivity;
import com.norrofen.dachuan.view.activity.doctor.EvaluateListActivity;
import com.norrofen.dachuan.view.activity.doctor.InquiryOrderListActivity;
import com.norrofen.dachuan.view.activity.doctor.RecordOrderActivity;
import com.norrofen.dachuan.view.activity.doctor.SendAllNoticeActivity;
import com.norrofen.dachuan.view.activity.doctor.VivsOrderListActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.activity.inquiry.ZhuLiChatActivity;
import com.norrofen.dachuan.view.activity.mine.AttestationStateActivity;
import com.norrofen.dachuan.view.activity.mine.DoctorQrCodeActivity;
import com.norrofen.dachuan.view.activity.mine.InvitePeersLayout;
import com.norrofen.dachuan.view.activity.system.MessageCenterActivity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.dachuan.view.activity.user.LoginActivity;
import com.norrofen.dachuan.view.adapter.CanReceiveAdapter;
import com.norrofen.dachuan.view.adapter.InquiryListAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.adapter.DividerLine;
import com.norrofen.library.widget.adapter.RMCommandAdapter;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.shizhefei.guide.GuideHelper;
import com.stay4it.banner.Banner;
import com.stay4it.banner.Transformer;
import com.stay4it.banner.listener.OnBannerListener;
import com.stay4it.banner.loader.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * parent is the host activity, used as the Context for every DAO, intent and Glide call, and for
 * its showInfo, showError, loading calls, attestation and invite dialogs and the shared
 * showInviteDialog flag.
 */
public class InquiryFragment extends MBaseFragment<MainActivity> {
    /**
     * Also assigned to fragmentName in initContentView.
     */
    private static final String TAG = "InquiryFragment";

    /**
     * Inflated on its own in initElements and added to chatAdapter as the first list header, so it
     * scrolls with the conversations.
     */
    private View headerView;
    private Banner banner;

    private TextView clinicNameTv;
    private TextView professionTv;
    private TextView serviceCountTv;
    private ImageView pingLunIcon;
    private ImageView messageIcon;
    private CircleImageView userIcon;
    //统计标签
    private RelativeLayout invitationPatientLayout;//邀请患者
    private RelativeLayout invitationDoctorLayout;//邀请同行
    private RelativeLayout sendOrderLayout;//待送医嘱
    private RelativeLayout returnVisitLayout;//复诊单
    private RelativeLayout allSendLayout;//全科喜报
    private RelativeLayout clinicSetLayout;//诊所设置
    private RelativeLayout newUserLayout;//新手入门
    private RelativeLayout recordOrderLayout;//方案建档
    private View mainTabsTopView;//主视图Top
    private View mainTabsBottomView;//主视图Bottom
    //咨询列表
    private LRecyclerView chatRecyclerView;
    private LRecyclerViewAdapter chatAdapter;
    private InquiryListAdapter inquiryAdapter;
    /**
     * Last conversation page loaded, counted from 1. doRefresh resets it to 1; doLoadMore asks for
     * pageIndex + 1 and raises it only when that page returns rows.
     */
    private int pageIndex = 1;
    /**
     * The attached context cast in onAttach; checkUnRedMsgCount reports to it after every list
     * load or delete.
     */
    private InquiryListener listener;
    //待接听列表
    private View canReceiverView;
    /**
     * Lives inside the second list header, so the waiting calls sit between the profile header and
     * the conversations.
     */
    private RecyclerView receiveRecyclerView;
    private CanReceiveAdapter canReceiveAdapter;
    /**
     * Rows given to canReceiveAdapter. refreshReceiveView clears and refills this same list,
     * waitOneList first and then waitTwoList, and the item click reads it by the tapped position.
     */
    private List<CallWaitReceiveEntity> receiveEntityList;

    /**
     * Each DAO is built in initObject with the host and this fragment; the XTaskHelper jobs call
     * them from doThread.
     */
    private DoctorDao doctorDao;
    private UserDao userDao;
    private CallDao callDao;
    private InquiryDao inquiryDao;

    //待送医嘱角标
    private TextView cBadgeView;
    //复诊单角标
    private TextView dBadgeView;
    /**
     * Badge sizes picked in initDoctor by digit count: 18, 22 and 26 dp wide for one digit, two
     * digits and "99+", all 18 dp tall.
     */
    private LinearLayout.LayoutParams oneParams;
    private LinearLayout.LayoutParams twoParams;
    private LinearLayout.LayoutParams threeParams;

    /**
     * Public entry to the post-review guide. It shows only while both stored flags hold and then
     * clears the review flag, so each install sees it at most once whether this or initDoctor
     * shows it first.
     */
    public void showGuideView() {
        if (UserData.getInstance(parent).isFirstLoginShow()
                && UserData.getInstance(parent).isFirstAssestation()) {
            showAssestationGuide();
            UserData.getInstance(parent).setFirstAssestation();
        }
    }

    /**
     * The cast fails with ClassCastException if the host does not implement InquiryListener, so
     * any activity hosting this fragment must implement it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (InquiryListener) context;
    }

    /**
     * Inflates without attaching to the container; the base fragment is given the view through
     * fragmentView.
     */
    @Override
    protected void initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentName = TAG;
        fragmentView = inflater.inflate(R.layout.fragment_inquiry_layout, container, false);
    }

    /**
     * Finds every header view the later setup steps use. Both headers are inflated here rather
     * than as part of fragmentView, so initObject must add them to chatAdapter before they appear.
     */
    @Override
    protected void initElements() {
        chatRecyclerView = (LRecyclerView) fragmentView.findViewById(R.id.recycler_view);
        //header View
        headerView = LayoutInflater.from(parent).inflate(R.layout.inquiry_header_layout, null, false);
        // Inflating with no parent leaves the view without layout params, so full width and
        // wrapped height are set here before it is added as a header.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //信息
        banner = (Banner) headerView.findViewById(R.id.header_banner);
        clinicNameTv = (TextView) headerView.findViewById(R.id.user_name_tv);
        professionTv = (TextView) headerView.findViewById(R.id.user_profession_tv);
        serviceCountTv = (TextView) headerView.findViewById(R.id.user_count_tv);
        pingLunIcon = (ImageView) headerView.findViewById(R.id.pinglun_icon);
        messageIcon = (ImageView) headerView.findViewById(R.id.message_icon);
        userIcon = (CircleImageView) headerView.findViewById(R.id.user_icon);
        //统计
        invitationPatientLayout = (RelativeLayout) headerView.findViewById(R.id.main_tabs_a);
        sendOrderLayout = (RelativeLayout) headerView.findViewById(R.id.main_tabs_c);
        returnVisitLayout = (RelativeLayout) headerView.findViewById(R.id.main_tabs_d);
        allSendLayout = (RelativeLayout) headerView.findViewById(R.id.main_tabs_e);
        clinicSetLayout = (RelativeLayout) headerView.findViewById(R.id.main_tabs_f);
        invitationDoctorLayout = (RelativeLayout) headerView.findViewById(R.id.main_tabs_b);
        recordOrderLayout = (RelativeLayout) headerView.findViewById(R.id.main_tabs_h);
        newUserLayout = (RelativeLayout) headerView.findViewById(R.id.main_tabs_g);
        mainTabsTopView = headerView.findViewById(R.id.main_tabs_top_view);
        mainTabsBottomView = headerView.findViewById(R.id.main_tabs_bottom_view);
        cBadgeView = (TextView) headerView.findViewById(R.id.tabs_c_badge);
        dBadgeView = (TextView) headerView.findViewById(R.id.tabs_d_badge);
        //header View
        canReceiverView = LayoutInflater.from(parent).inflate(R.layout.receive_header_layout, null, false);
        // The waiting-call list is a plain RecyclerView nested in the second header; its adapter
        // is wired in initObject.
        receiveRecyclerView = (RecyclerView) canReceiverView.findViewById(R.id.receive_recycler_view);
    }

    /**
     * Builds DAOs, lists, adapters and the five receiver and filter pairs. initData registers
     * those pairs and initEvent sets listeners on these adapters, so this step has to run before
     * both.
     */
    @Override
    protected void initObject() {
        inquiryDao = new InquiryDao(parent, this);
        userDao = new UserDao(parent, this);
        callDao = new CallDao(parent, this);
        doctorDao = new DoctorDao(parent, this);
        // The two waiting-call source lists are declared lower in the class; they must exist
        // before any receiver or getWaitReceives touches them.
        waitOneList = new ArrayList<>();
        waitTwoList = new ArrayList<>();
        receiveEntityList = new ArrayList<>();

        //chat adapter
        inquiryAdapter = new InquiryListAdapter(parent);
        // The LRecyclerView shows inquiryAdapter only through this wrapper, which also carries the
        // two header views; list changes are announced through chatAdapter.notifyDataSetChanged.
        chatAdapter = new LRecyclerViewAdapter(inquiryAdapter);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(parent));
        chatRecyclerView.addItemDecoration(DividerLine.getLine(parent, 1, R.color.split_line_color));
        chatRecyclerView.setAdapter(chatAdapter);
        //receive can adapter
        canReceiveAdapter = new CanReceiveAdapter(parent, receiveEntityList, R.layout.main_receive_waiting_item);
        receiveRecyclerView.setLayoutManager(new LinearLayoutManager(parent));
        receiveRecyclerView.addItemDecoration(DividerLine.getLine(parent, 1, R.color.split_line_color));
        receiveRecyclerView.setAdapter(canReceiveAdapter);
        //set header
        chatAdapter.addHeaderView(headerView);
        // Header order is fixed here: profile header first, then the waiting-call list, both above
        // the conversation rows.
        chatAdapter.addHeaderView(canReceiverView);
        //inquiry receiver
        inquiryReceiver = new InquiryReceiver();
        // Each receiver gets a filter for exactly one action string; a sender must use that same
        // string for the receiver to fire.
        inquiryFilter = new IntentFilter();
        inquiryFilter.addAction("DOCTOR_PATIENT_SEND_MSG_ACTION");
        //refresh receiver
        refreshEnableReceiver = new RefreshEnableReceiver();
        refreshFilter = new IntentFilter();
        refreshFilter.addAction("DOCTOR_OFFLINE_REFRESH_ENABLE_ACTION");
        //wait call receiver
        receiveWaitReceiver = new ReceiveWaitReceiver();
        waitFilter = new IntentFilter();
        waitFilter.addAction("DOCTOR_HUJIAO_FAMOUS_MSG_ACTION");
        //cancel receiver
        receiveCancelReceiver = new ReceiveCancelReceiver();
        cancelFilter = new IntentFilter();
        cancelFilter.addAction("DOCTOR_HUJIAO_FAMOUS_CANCEL_MSG_ACTION");
        //repate wait call
        repatReceiveWaitReceiver = new RepatReceiveWaitReceiver();
        repatWaitFilter = new IntentFilter();
        repatWaitFilter.addAction("RECEIVER_CALL_SEND_OFFLINE_MSG_ACTION");
        //角标尺寸
        oneParams = new LinearLayout.LayoutParams(XSize.dp2Px(parent, 18), XSize.dp2Px(parent, 18));
        // Widths grow with the badge text: one digit at 18 dp, two digits at 22 dp, "99+" at 26
        // dp.
        twoParams = new LinearLayout.LayoutParams(XSize.dp2Px(parent, 22), XSize.dp2Px(parent, 18));
        threeParams = new LinearLayout.LayoutParams(XSize.dp2Px(parent, 26), XSize.dp2Px(parent, 18));
    }

    /**
     * Makes the clinic name bold through its paint and sets up the list's refresh behaviour.
     */
    @Override
    protected void initInterFace() {
        TextPaint tp = clinicNameTv.getPaint();
        tp.setFakeBoldText(true);

        chatRecyclerView.setRefreshProgressStyle(0);
        chatRecyclerView.setLoadingMoreProgressStyle(0);
        chatRecyclerView.setPullRefreshEnabled(true);
        // Load more starts off and is switched on only when a page response reports getEnd()
        // false.
        chatRecyclerView.setLoadMoreEnabled(false);
    }

    /**
     * Registers the five receivers built in initObject; onDestroyView unregisters the same five on
     * the host, so the two calls must stay paired.
     */
    @Override
    protected void initData() {
        MApplication.registerAppReceiver(parent, inquiryReceiver, inquiryFilter);
        MApplication.registerAppReceiver(parent, refreshEnableReceiver, refreshFilter);
        MApplication.registerAppReceiver(parent, receiveWaitReceiver, waitFilter);
        MApplication.registerAppReceiver(parent, receiveCancelReceiver, cancelFilter);
        MApplication.registerAppReceiver(parent, repatReceiveWaitReceiver, repatWaitFilter);
    }

    /**
     * Wires every click, swipe, refresh and load-more listener. Most header taps share one gate:
     * logged out opens LoginActivity, audit status 0 shows the attestation dialog, 3 opens the
     * tile's screen, any other status opens AttestationStateActivity.
     */
    @Override
    protected void initEvent() {
        // The clinic name goes through the gate and opens ClinicMainSetActivity at status 3.
        clinicNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    Intent intent = new Intent(parent, ClinicMainSetActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        // The avatar uses the same gate and target as the clinic name, so either one opens clinic
        // settings.
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    Intent intent = new Intent(parent, ClinicMainSetActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        // Only a login is required here; the audit status is not checked.
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else {
                    startActivity(new Intent(parent, MessageCenterActivity.class));
                }
            }
        });

        // Gated like the clinic name; status 3 opens EvaluateListActivity.
        pingLunIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    startActivity(new Intent(parent, EvaluateListActivity.class));
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        // Gated; status 3 opens DoctorQrCodeActivity.
        invitationPatientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    Intent intent = new Intent(parent, DoctorQrCodeActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        // Gated; status 3 opens InquiryOrderListActivity. This tile carries cBadgeView, filled
        // from the inquiry count in initDoctor.
        sendOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    Intent intent = new Intent(parent, InquiryOrderListActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        // Gated; status 3 opens VivsOrderListActivity. This tile carries dBadgeView, filled from
        // the visit count in initDoctor.
        returnVisitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    Intent intent = new Intent(parent, VivsOrderListActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        // Gated; status 3 opens SendAllNoticeActivity.
        allSendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    startActivity(new Intent(parent, SendAllNoticeActivity.class));
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        // Gated; status 3 opens ClinicSetActivity.
        clinicSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    startActivity(new Intent(parent, ClinicSetActivity.class));
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        // Gated; status 3 opens InvitePeersLayout.
        invitationDoctorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    Intent intent = new Intent(parent, InvitePeersLayout.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });
        //方案建档
        recordOrderLayout.setOnClickListener(new View.OnClickListener() {
            // Gated; status 3 opens RecordOrderActivity.
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    Intent intent = new Intent(parent, RecordOrderActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        // Gated; status 3 opens WebSiteActivity with a URL chosen by isFamous.
        newUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserData.getInstance(parent).getLogined()) {
                    startActivity(new Intent(parent, LoginActivity.class));
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    Intent intent = new Intent(parent, WebSiteActivity.class);
                    intent.putExtra("url", UserData.getInstance(parent).isFamous() ? MUri.NEW_SHOU_USER_FAMOUS_URL : MUri.NEW_SHOU_USER_URL);
                    intent.putExtra("title", "新手入门");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });
        //待接听列表
        canReceiveAdapter.setOnItemClickListener(new RMCommandAdapter.OnItemClickListener() {
            // Waiting calls open with no login or audit check. The tapped entity is passed as a
            // Serializable extra, so the cast fails if CallWaitReceiveEntity stops implementing
            // Serializable.
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(parent, ReceiveEnableActivity.class);
                intent.putExtra("call_info", (Serializable) receiveEntityList.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        //聊天列表
        inquiryAdapter.setClickListener(new InquiryListAdapter.OnItemClickListener() {
            // A row whose patient id, turned into a string, equals MUri.ZHU_LI_ID is the assistant
            // row that initZhuLi also builds; it needs only a login. Other rows skip the login
            // check and go straight to the audit checks.
            @Override
            public void onClick(int position) {
                if (String.valueOf(inquiryAdapter.getDataList().get(position).getPatientId()).equals(MUri.ZHU_LI_ID)) {
                    if (!UserData.getInstance(parent).getLogined()) {
                        startActivity(new Intent(parent, LoginActivity.class));
                    } else {
                        Intent intent = new Intent(parent, ZhuLiChatActivity.class);
                        startActivity(intent);
                    }
                } else if (UserData.getInstance(parent).getAuditStatus() == 0) {
                    parent.showAttestationDialog();
                } else if (UserData.getInstance(parent).getAuditStatus() == 3) {
                    Intent intent = new Intent(parent, PatientChatActivity.class);
                    // The id is passed as a string extra, made by appending the number to an empty
                    // string.
                    intent.putExtra("patientId", "" + inquiryAdapter.getDataList().get(position).getPatientId());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(parent, AttestationStateActivity.class));
                }
            }
        });

        // Swipe-delete asks for confirmation first; only OK runs deletePatientChat.
        inquiryAdapter.setOnSwipeListener(new InquiryListAdapter.OnSwipeListener() {
            @Override
            public void onDelete(final int position) {
                // The row is kept by its patient, since a new message can move it before the
                // delete is confirmed.
                final long patientId = inquiryAdapter.getDataList().get(position).getPatientId();
                XConfirm confirm = new XConfirm(parent, "确认删除?") {
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        deletePatientChat(patientId);
                    }
                };
                confirm.showDialog();
            }
        });

        // Pull to refresh runs the no-argument doRefresh, which also reloads the header data, not
        // just the list.
        chatRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });
        // Fires only after a page response has re-enabled load more.
        chatRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                doLoadMore();
            }
        });
    }


    /**
     * The banner and all header and list data reload on every resume, so a login or review change
     * made on another screen shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        initBannerData();
        doRefresh();
    }

    private void testTime() {
        Date date = XDate.addHour(-25);
        XLogger.d("testTime", date.toString());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String times = simpleDateFormat.format(date.getTime());
        String time = XDate.parseTime(times);
        XLogger.d("testTime", "parseTime=" + time);
    }

    /**
     * One-page guide pointing at the clinic name, shifted up 5 dp; initDoctor shows it once for an
     * unreviewed first login.
     */
    private void showLoginGuide() {
        GuideHelper guideHelper = new GuideHelper(parent);
        GuideHelper.TipData guideData = new GuideHelper.TipData(R.drawable.guide_one_content, 1, clinicNameTv);
        guideData.setLocation(0, -XSize.dp2Px(parent, 5));
        guideHelper.addPage(guideData);
        guideHelper.show(false);
    }

    /**
     * Two-page guide after a passed review. The first page places five tips around the name,
     * service counts and the two icons; the second marks the tile rows.
     */
    private void showAssestationGuide() {
        final GuideHelper guideHelper = new GuideHelper(parent);
        GuideHelper.TipData guideData1 = new GuideHelper.TipData(R.drawable.guide_two_user_icon, 1, clinicNameTv);
        guideData1.setLocation(0, XSize.dp2Px(parent, 10));
        GuideHelper.TipData guideData2 = new GuideHelper.TipData(R.drawable.guide_two_desc, 1, serviceCountTv);
        guideData2.setLocation(0, -XSize.dp2Px(parent, 15));
        GuideHelper.TipData guideData3 = new GuideHelper.TipData(R.drawable.guide_two_know, 1, serviceCountTv);
        guideData3.setLocation(0, XSize.dp2Px(parent, 80));
        GuideHelper.TipData guideData6 = new GuideHelper.TipData(R.drawable.guide_two_left, 1, pingLunIcon);
        guideData6.setLocation(0, -XSize.dp2Px(parent, 80));
        GuideHelper.TipData guideData7 = new GuideHelper.TipData(R.drawable.guide_two_right, 1, messageIcon);
        guideData7.setLocation(0, -XSize.dp2Px(parent, 80));
        // Tapping this tip is how the user moves from the first page to the tile page.
        guideData3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideHelper.nextPage();
            }
        });
        // All five tips make up one page and show together.
        guideHelper.addPage(guideData1, guideData2, guideData3, guideData6, guideData7);

        GuideHelper.TipData guideData4 = new GuideHelper.TipData(R.drawable.guide_three_desc, 1, mainTabsTopView);
        GuideHelper.TipData guideData5 = new GuideHelper.TipData(R.drawable.guide_three_icon, 1, mainTabsBottomView);
        guideData5.setLocation(0, -XSize.dp2Px(parent, 5));
        // Second page: the description over the top tile row and the icon tip under the bottom
        // row.
        guideHelper.addPage(guideData4, guideData5);

        // The last tip can open the invite dialog. It reads msgModel, which initDoctor fills,
        // using the same three checks as initDoctor's invite branch.
        guideData5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (parent.showInviteDialog
                        && msgModel.getBean().getServiceFee() > 0
                        && UserData.getInstance(parent).getShowInviteDialog()) {
                    // Clearing the host flag before showing keeps the invite dialog to once per
                    // host instance, whether it opens from here or from initDoctor.
                    parent.showInviteDialog = false;
                    parent.showInvitePeersDialog();
                }
            }
        });

        guideHelper.show(false);
    }

    /**
     * Branches on login state. Logged in: re-enable pull refresh and start five separate jobs for
     * profile, audit status and badges, review flag, service counts and the first list page; they
     * run with no fixed order among them.
     */
    private void doRefresh() {
        if (UserData.getInstance(parent).getLogined()) {
            chatRecyclerView.setPullRefreshEnabled(true);
            getDoctorInfo();
            initDoctor();
            initPinglun();
            getThanksCount();
            // Passing true skips the loading dialog, since the pull indicator or resume covers the
            // wait.
            doRefresh(true);
        } else {
            // Logged out: pull refresh is turned off and the header goes back to the login prompt
            // and default icons.
            chatRecyclerView.setPullRefreshEnabled(false);
            clinicNameTv.setText("点击登录");
            userIcon.setImageResource(R.mipmap.doctor_default);
            messageIcon.setImageResource(R.drawable.home_message_normal);
            pingLunIcon.setImageResource(R.drawable.home_pinglun_normal);

            // Glide is pointed at the avatar again so that an earlier load of the real head
            // picture is replaced by the default placeholder.
            Glide.with(parent)
                    .load("")
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.doctor_default))
                    .into(userIcon);
            // The assistant row is added only when the adapter holds an empty list; rows already
            // loaded stay, and a null list is left alone.
            if (inquiryAdapter.getDataList() != null && inquiryAdapter.getDataList().size() <= 0) {
                initZhuLi();
            }
        }
    }

    /**
     * Builds the single assistant row shown before login. Its patient id is parsed from
     * MUri.ZHU_LI_ID, so the chat click's string comparison matches it.
     */
    private void initZhuLi() {
        InquiryListEntity entity = new InquiryListEntity();
        entity.setPatientId(Integer.parseInt(MUri.ZHU_LI_ID));
        entity.setPatientName("名方中医助理");
        entity.setSex(1);
        entity.setLastMsg("欢迎使用名方中医");
        entity.setLastMsgType(1);
        // The row's time comes from the stored first-use time, not the current time.
        entity.setLastTime(UserData.getInstance(parent).getFirstComeTime());
        entity.setUnRedMsgCount(0);
        entity.setIsDoc(0);

        List<InquiryListEntity> datas = new ArrayList<>();
        datas.add(entity);
        inquiryAdapter.setDataList(datas);
    }

    /**
     * Unregisters the five receivers that initData registered, so they stop calling into views
     * that are being destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        parent.unregisterReceiver(inquiryReceiver);
        parent.unregisterReceiver(refreshEnableReceiver);
        parent.unregisterReceiver(receiveWaitReceiver);
        parent.unregisterReceiver(receiveCancelReceiver);
        parent.unregisterReceiver(repatReceiveWaitReceiver);
    }

    private void showShareDialog() {
        final Dialog dialog = new Dialog(parent, R.style.x_dialogTransparent);
        dialog.setContentView(R.layout.share_dialog_layout);
        AutoRelativeLayout rootLayout = (AutoRelativeLayout) dialog.findViewById(R.id.root_layout);
        AutoLinearLayout weChatLayout = (AutoLinearLayout) dialog.findViewById(R.id.weixin_haoyou_layout);
        AutoLinearLayout pengYouQuanLayout = (AutoLinearLayout) dialog.findViewById(R.id.pengyouquan_layout);
        AutoLinearLayout qqHaoYouLayout = (AutoLinearLayout) dialog.findViewById(R.id.qq_haoyou_layout);
        AutoLinearLayout qqZomeLayout = (AutoLinearLayout) dialog.findViewById(R.id.qq_zome_layout);
        AutoLinearLayout sinaWeiBoLayout = (AutoLinearLayout) dialog.findViewById(R.id.sina_weibo_layout);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.x_PopupAnimation);
        dialog.show();

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dialog.dismiss();
                return true;
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        weChatLayout.setOnClickListener(new View.OnClickListener() {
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
                shareToMedia(SHARE_MEDIA.QQ);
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

    private void shareToMedia(SHARE_MEDIA media) {
        String url="https://app.example/html/download.html";
        UMWeb web = new UMWeb(url);
        UMImage thumb = new UMImage(parent, MUri.ROOT_URL + "/upload/headPic/logo200.jpg");
        web.setTitle("我正在使用名方中医线上诊所，收入最高可达药费60%左右");
        web.setDescription("点此下载名方中医APP，完成医师认证即可开启您的线上中医诊所，快来一起使用吧！");
        web.setThumb(thumb);
        new ShareAction(parent)
                .setPlatform(media)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }

    private String getPlatform(SHARE_MEDIA platform) {
        String name = "";
        switch (platform) {
            case WEIXIN:
                name = "微信好友";
                break;
            case WEIXIN_CIRCLE:
                name = "朋友圈";
                break;
            case QQ:
                name = "QQ好友";
                break;
            case QZONE:
                name = "QQ空间";
                break;
            case SINA:
                name = "新浪微博";
                break;
            default:
                break;
        }
        return name;
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            parent.showInfo(getPlatform(share_media) + "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            parent.showInfo(getPlatform(share_media) + "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            parent.showInfo(getPlatform(share_media) + "分享取消了");
        }
    };

    /**
     * Calls with isRevisit 1 or 2 (server calls so marked, calls with an old call id, offline
     * calls) go to waitOneList; all others go to waitTwoList. refreshReceiveView lists waitOneList
     * first.
     */
    private List<CallWaitReceiveEntity> waitOneList;
    private List<CallWaitReceiveEntity> waitTwoList;

    /**
     * Paired with RECEIVER_CALL_SEND_OFFLINE_MSG_ACTION in initObject.
     */
    private RepatReceiveWaitReceiver repatReceiveWaitReceiver;
    private IntentFilter repatWaitFilter;

    /**
     * Reads the msg extra as JSON and hands its msgContent object to addNewOfflineCall, which
     * files it first in waitOneList.
     */
    private class RepatReceiveWaitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject object = JSON.parseObject(intent.getStringExtra("msg"));
            addNewOfflineCall(object.getJSONObject("msgContent"));
        }
    }

    /**
     * Rebuilds the shown rows from both source lists and tells other receivers whether any call is
     * waiting. Example: waitOneList [A, B] and waitTwoList [C] give rows A, B, C.
     */
    private void refreshReceiveView() {
        receiveEntityList.clear();
        receiveEntityList.addAll(waitOneList);
        receiveEntityList.addAll(waitTwoList);
        canReceiveAdapter.notifyDataSetChanged();

        // A non-empty list sends the offline action through an XDelay of 200 instead of sending it
        // at once.
        if (receiveEntityList.size() > 0) {
            new XDelay(200) {
                @Override
                public void doThread() {
                    super.doThread();
                    //发送刷新待接听广播
                    Intent intent = new Intent();
                    intent.setAction("DOCTOR_HUJIAO_FAMOUS_OFFLINE_MSG_ACTION");
                    parent.sendBroadcast(intent);
                }
            };
        } else {
            // An empty list sends the cancel action straight away. ReceiveCancelReceiver listens
            // for that same action, and this intent carries no msg extra.
            Intent intent = new Intent();
            intent.setAction("DOCTOR_HUJIAO_FAMOUS_CANCEL_MSG_ACTION");
            parent.sendBroadcast(intent);
        }
    }

    /**
     * Loads the full waiting-call list from the server and re-splits it; initDoctor and
     * RefreshEnableReceiver call it only for famous users.
     */
    private void getWaitReceives() {
        new XTaskHelper() {
            // The model belongs to this one task, so overlapping fetches do not share a result.
            private Model<CallWaitReceiveEntity> waitModel;

            @Override
            public void onSuccess() {
                super.onSuccess();
                // On a failed request both lists stay as they were. On success both are cleared
                // before refilling, so an empty server list also clears the screen.
                if (waitModel.getHttpSuccess()) {
                    if (waitModel.getSuccess()) {
                        waitOneList.clear();
                        waitTwoList.clear();

                        if (waitModel.getListDatas() != null
                                && waitModel.getListDatas().size() > 0) {
                            for (CallWaitReceiveEntity entity : waitModel.getListDatas()) {
                                // Example: server rows [X rev 2, Y rev 0, Z rev 1] give
                                // waitOneList [X, Z] and waitTwoList [Y], shown as X, Z, Y.
                                if (entity.getIsRevisit() == 1 || entity.getIsRevisit() == 2) {
                                    waitOneList.add(entity);
                                } else {
                                    waitTwoList.add(entity);
                                }
                            }
                        }
                        refreshReceiveView();
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The boolean argument is whether the stored famous number equals 3.
                waitModel = callDao.getCallWaitReceives(
                        UserData.getInstance(parent).getFamousNum() == 3);
            }
        };
    }

    /**
     * Filled by getDoctorInfo's doThread and read in its onSuccess.
     */
    private Model<DoctorInfoEntity> infoModel;

    /**
     * Loads head picture and clinic name into the header; any failure is passed to
     * parent.showError.
     */
    private void getDoctorInfo() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (infoModel.getHttpSuccess()) {
                    if (infoModel.getSuccess()) {
                        // A successful response with no bean leaves the avatar and name unchanged.
                        if (infoModel.getBean() != null) {
                            Glide.with(parent)
                                    .load(infoModel.getBean().getHeadPic())
                                    .apply(new RequestOptions()
                                            .placeholder(R.mipmap.doctor_default))
                                    .into(userIcon);
                            clinicNameTv.setText(infoModel.getBean().getClinicName());
                        }
                    } else {
                        parent.showError(infoModel.getMsg());
                    }
                } else {
                    parent.showError(infoModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                infoModel = doctorDao.getDoctorMainInfo();
            }
        };
    }

    /**
     * Filled by initDoctor; the guide's last tip in showAssestationGuide reads it too, so that tip
     * relies on initDoctor having finished.
     */
    private Model<InitEntity> msgModel;

    /**
     * Loads audit status, message flag and badge counts and then decides which guide or dialog to
     * show.
     */
    private void initDoctor() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // The waiting-call fetch starts for famous users before the response is checked,
                // so it runs even if this request failed.
                if (UserData.getInstance(parent).isFamous()) {
                    getWaitReceives();
                }
                // A failed request, or a success with no bean, leaves the header text, icons and
                // badges as they were.
                if (msgModel.getHttpSuccess()) {
                    if (msgModel.getSuccess() && msgModel.getBean() != null) {
                        // The host's own setup runs only on a successful response with data,
                        // before any header text changes.
                        parent.initDoctor();//初始化主界面
                        //该字段值为：0未进行认证、1审核中、2审核未通过、3审核已通过
                        if (msgModel.getBean().getAudit() == 0) {
                            // Status 0 marks the user as unreviewed, and the login guide shows
                            // only on the first login, after which the flag is cleared.
                            professionTv.setText("未认证");
                            if (UserData.getInstance(parent).isFirstLogin()) {
                                showLoginGuide();
                                UserData.getInstance(parent).setFirstLogin();
                            }
                        } else if (msgModel.getBean().getAudit() == 1) {
                            // Status 1 shows the reviewing text; status 2 shows the same
                            // unreviewed text as 0.
                            professionTv.setText("审核中");
                        } else if (msgModel.getBean().getAudit() == 2) {
                            professionTv.setText("未认证");
                        } else if (msgModel.getBean().getAudit() == 3) {
                            // After a passed review the profession comes from the stored user
                            // data, not from this response.
                            professionTv.setText(UserData.getInstance(parent).getUserProfession());
                            //引导界面
                            if (UserData.getInstance(parent).isFirstLoginShow()
                                    && UserData.getInstance(parent).isFirstAssestation()) {
                                // The guide wins over the invite dialog: on the visit that shows
                                // the guide, the dialog waits for the guide's last tip.
                                showAssestationGuide();
                                UserData.getInstance(parent).setFirstAssestation();
                            } else if (parent.showInviteDialog
                                    && msgModel.getBean().getServiceFee() > 0
                                    && UserData.getInstance(parent).getShowInviteDialog()) {
                                // Clearing the host flag first stops a later refresh from opening
                                // the invite dialog again.
                                parent.showInviteDialog = false;
                                parent.showInvitePeersDialog();
                            }
                        }

                        // Any positive system message count switches the message icon to its
                        // highlighted image; zero restores the normal one.
                        if (msgModel.getBean().getSysmsgNum() > 0) {
                            messageIcon.setImageResource(R.drawable.home_message_select);
                        } else {
                            messageIcon.setImageResource(R.drawable.home_message_normal);
                        }

                        // Example: 7 shows "7" at 18 dp, 42 shows "42" at 22 dp, 150 shows "99+"
                        // at 26 dp; zero or less hides the badge.
                        if (msgModel.getBean().getInquiryNum() > 0) {
                            if (msgModel.getBean().getInquiryNum() < 10) {
                                cBadgeView.setText("" + msgModel.getBean().getInquiryNum());
                                cBadgeView.setLayoutParams(oneParams);
                            } else if (msgModel.getBean().getInquiryNum() < 100) {
                                cBadgeView.setText("" + msgModel.getBean().getInquiryNum());
                                cBadgeView.setLayoutParams(twoParams);
                            } else {
                                cBadgeView.setText("99+");
                                cBadgeView.setLayoutParams(threeParams);
                            }

                            cBadgeView.setVisibility(View.VISIBLE);
                        } else {
                            cBadgeView.setVisibility(View.GONE);
                        }

                        // Visit badge, sized by the same rule as the inquiry badge.
                        if (msgModel.getBean().getVisiNum() > 0) {
                            if (msgModel.getBean().getVisiNum() < 10) {
                                dBadgeView.setText("" + msgModel.getBean().getVisiNum());
                                dBadgeView.setLayoutParams(oneParams);
                            } else if (msgModel.getBean().getVisiNum() < 100) {
                                dBadgeView.setText("" + msgModel.getBean().getVisiNum());
                                dBadgeView.setLayoutParams(twoParams);
                            } else {
                                dBadgeView.setText("99+");
                                dBadgeView.setLayoutParams(threeParams);
                            }
                            dBadgeView.setVisibility(View.VISIBLE);
                        } else {
                            dBadgeView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                msgModel = userDao.initDoctor();
            }
        };
    }

    /**
     * Filled by initPinglun's doThread.
     */
    private Model<String> pingModel;

    /**
     * Sets the review icon from a flag the server returns as a string.
     */
    private void initPinglun() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (pingModel.getHttpSuccess()) {
                    if (pingModel.getSuccess()) {
                        // Only the string "1" highlights the icon; any other value shows the
                        // normal one. A failed request leaves the icon unchanged.
                        if (pingModel.getBean().equals("1")) {
                            pingLunIcon.setImageResource(R.drawable.home_pinglun_select);
                        } else {
                            pingLunIcon.setImageResource(R.drawable.home_pinglun_normal);
                        }
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                pingModel = userDao.initPingLun();
            }
        };
    }

    private Model<InitConnectEntity> connectModel;

    /**
     * Public and called on every resume whatever the login state; a failure is reported through
     * parent.showError and the banner keeps its old images.
     */
    public void initBannerData() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (connectModel.getHttpSuccess()) {
                    if (connectModel.getSuccess()) {
                        if (connectModel.getBean() != null) {
                            // Hands the server's banner list to initBanner, which restarts the
                            // banner with it.
                            initBanner(connectModel.getBean().getBannerInfoList());
                        }
                    } else {
                        parent.showError(connectModel.getMsg());
                    }
                } else {
                    parent.showError(connectModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                connectModel = userDao.initConnection();
            }

        };
    }

    /**
     * Each call sets the images, timing, style and loader again and restarts the banner; the list
     * is kept final so the click handler indexes the same list the banner shows.
     */
    private void initBanner(final List<BannerEntity> list) {
        //设置图片加载器
        banner.setDelayTime(4000)
                .setBannerAnimation(Transformer.DepthPage)
                .setImages(list)
                .setBannerStyle(1)
                .setIndicatorGravity(6)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // Each image item is the BannerEntity passed to setImages, so the cast
                        // holds as long as only BannerEntity lists are given.
                        BannerEntity info = (BannerEntity) path;
                        Glide.with(parent)
                                .load(info.getAdvertPic())
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.color.m_placeholder_color))
                                .into(imageView);
                    }
                })
                .start();

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                BannerEntity bannerInfo = list.get(position);
                // The params string picks the action: "1" opens the advert URL in WebSiteActivity,
                // "2" opens AttestationStateActivity, any other value does nothing.
                if (bannerInfo.getParams().equals("1")) {
                    Intent intent = new Intent(parent, WebSiteActivity.class);
                    intent.putExtra("url", bannerInfo.getAdvertUrl());
                    intent.putExtra("title", "名方中医能为您做什么？");
                    startActivity(intent);
                } else if (bannerInfo.getParams().equals("2")) {
                    Intent intent = new Intent(parent, AttestationStateActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private Model<ThanksNumEntity> countModel;

    /**
     * Builds the service summary line. Example: 12 services, 5 patients and 3 reviews give
     * "服务12次·5位患者·3条评论".
     */
    private void getThanksCount() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (countModel.getHttpSuccess()) {
                    if (countModel.getSuccess()) {
                        if (countModel.getBean() != null) {
                            // A successful response with no bean leaves the old summary text.
                            serviceCountTv.setText("服务" + countModel.getBean().getServerNum() + "次·"
                                    + countModel.getBean().getFollowNum() + "位患者·"
                                    + countModel.getBean().getDisNum() + "条评论");
                        }
                    } else {
                        parent.showError(countModel.getMsg());
                    }
                } else {
                    parent.showError(countModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                countModel = doctorDao.getThanksCount();
            }
        };
    }

    /**
     * Merges one conversation that changed into the loaded list by patient id.
     */
    private void parseNewInquiryChat(InquiryListEntity entity) {
        int index = -1;
        // The loop does not stop at a match, so when a patient appears twice the last index found
        // is used.
        for (int i = 0; i < inquiryAdapter.getDataList().size(); i++) {
            if (inquiryAdapter.getDataList().get(i).getPatientId() == entity.getPatientId()) {
                index = i;
            }
        }

        if (index != -1) {
            // Rows at index 0 and 1 are passed to set at their index; from index 2 on the row goes
            // through setAndMove. Example: a match at 5 calls setAndMove(entity, 5), a match at 1
            // calls set(entity, 1).
            if (index == 0 || index == 1) {
                inquiryAdapter.set(entity, index);
            } else {
                inquiryAdapter.setAndMove(entity, index);
            }
        } else {
            // A patient not in the loaded pages goes through addFirst.
            inquiryAdapter.addFirst(entity);
        }
    }

    /**
     * Fetches the summary of one conversation by patient id and merges it with
     * parseNewInquiryChat; any failure is dropped quietly.
     */
    private void updateChatList(final String patiendId) {
        new XTaskHelper() {
            private Model<InquiryListEntity> newModel;

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (newModel.getHttpSuccess()) {
                    if (newModel.getSuccess()) {
                        if (newModel.getBean() != null) {
                            parseNewInquiryChat(newModel.getBean());
                        }
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                newModel = inquiryDao.getInquiryChatInfo(patiendId);
            }
        };
    }

    /**
     * Result of the refresh job only; doLoadMore keeps its own model.
     */
    private Model<InquiryListEntity> listModel;

    /**
     * Reloads page 1 of the conversations, 12 per page; false would also show the loading dialog
     * first.
     */
    private void doRefresh(boolean isRefresh) {
        if (!isRefresh) {
            parent.showLoading();
        }

        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Loading and the pull indicator are closed on every response, success or failure,
                // so neither stays open after an error.
                parent.closeLoading();
                chatRecyclerView.refreshComplete(12);
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        if (listModel.getListDatas() != null) {
                            // The whole adapter list is replaced, dropping any pages loaded
                            // earlier; a null list keeps the old rows.
                            inquiryAdapter.setDataList(listModel.getListDatas());
                            // getEnd() true means no further page, so load more is turned off.
                            if (listModel.getEnd()) {
                                chatRecyclerView.setLoadMoreEnabled(false);
                            } else {
                                chatRecyclerView.setLoadMoreEnabled(true);
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                        // Unread counts are re-summed over the rows now loaded, so the host's red
                        // dot follows each reload.
                        checkUnRedMsgCount();
                    } else {
                        parent.showError(listModel.getMsg());
                    }
                } else {
                    parent.showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The reset happens inside doThread, just before the request, so load more starts
                // again from page 2 after any refresh.
                pageIndex = 1;
                listModel = inquiryDao.getInquiryCharList(pageIndex, 12);
            }
        };
    }

    /**
     * Appends the next page of 12 conversations and updates the load-more state.
     */
    private void doLoadMore() {
        new XTaskHelper() {
            // This task's own field, so a refresh running at the same time cannot overwrite the
            // result it reads.
            private Model<InquiryListEntity> listModel;

            @Override
            public void onSuccess() {
                super.onSuccess();
                // Ends the refresh or footer indicator on every response, passing the page size of
                // 12.
                chatRecyclerView.refreshComplete(12);
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        if (listModel.getListDatas() != null
                                && listModel.getListDatas().size() > 0) {
                            // Raised only for a non-empty page. Example: after a refresh pageIndex
                            // is 1, this call fetches page 2, and on rows becomes 2; an empty page
                            // leaves it at 1 and the load-more state unchanged.
                            pageIndex++;
                            inquiryAdapter.addAll(listModel.getListDatas());
                            if (listModel.getEnd()) {
                                chatRecyclerView.setLoadMoreEnabled(false);
                            } else {
                                chatRecyclerView.setLoadMoreEnabled(true);
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                        checkUnRedMsgCount();
                    } else {
                        parent.showError(listModel.getMsg());
                    }
                } else {
                    parent.showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Asks for the page after the last one loaded, with the same page size as
                // doRefresh.
                listModel = inquiryDao.getInquiryCharList(pageIndex + 1, 12);
            }
        };
    }

    /**
     * Deletes a conversation on the server by patient id, then removes its row by id rather than
     * by position.
     */
    private void deletePatientChat(final long patientId) {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Removes the first row that matches; if none matches, for example after a refresh
                // dropped it, the list is left unchanged.
                for (int i = 0; i < inquiryAdapter.getDataList().size(); i++) {
                    if (inquiryAdapter.getDataList().get(i).getPatientId() == patientId) {
                        inquiryAdapter.remove(i);
                        break;
                    }
                }
                // Recounts unread messages so the red dot drops if the deleted row held the only
                // ones.
                checkUnRedMsgCount();
            }

            @Override
            public void doThread() {
                super.doThread();
                // The id goes to the DAO as a string; its result is not checked.
                inquiryDao.deleteRecord("" + patientId);
            }
        };
    }

    /**
     * Sums unread counts over every loaded row. Example: rows with 2, 0 and 3 give 5, so the red
     * dot shows; all zero or an empty list hides it.
     */
    private void checkUnRedMsgCount() {
        int count = 0;
        for (InquiryListEntity entity : inquiryAdapter.getDataList()) {
            count += entity.getUnRedMsgCount();
        }
        if (count > 0) {
            listener.showInquiryRedDot(true);
        } else {
            listener.showInquiryRedDot(false);
        }
    }

    /**
     * Files a live call: a non-empty old call id marks it isRevisit 1 and puts it first in
     * waitOneList, otherwise it becomes 0 and goes first in waitTwoList.
     */
    private void addNewCall(JSONObject object) {
        CallWaitReceiveEntity entity = JSON.parseObject(object.toString(), CallWaitReceiveEntity.class);
        // XString.isEmpty decides the list, so an empty old call id counts the same as a missing
        // one.
        if (!XString.isEmpty(entity.getOldCallId())) {
            entity.setIsRevisit(1);
            waitOneList.add(0, entity);
        } else {
            entity.setIsRevisit(0);
            waitTwoList.add(0, entity);
        }
        refreshReceiveView();
    }

    /**
     * Removes one waiting call by id, searching waitOneList first, and always rebuilds the shown
     * list afterwards.
     */
    private void removeCall(String callId) {
        int index = -1;
        // The scan keeps the last match and does not stop early.
        for (int i = 0; i < waitOneList.size(); i++) {
            if (waitOneList.get(i).getId().equals(callId)) {
                index = i;
            }
        }
        // waitTwoList is searched only when waitOneList has no match, so at most one entry is
        // removed per call.
        if (index != -1) {
            waitOneList.remove(index);
        } else {
            for (int i = 0; i < waitTwoList.size(); i++) {
                if (waitTwoList.get(i).getId().equals(callId)) {
                    index = i;
                }
            }
            if (index != -1) {
                waitTwoList.remove(index);
            }
        }
        refreshReceiveView();
    }

    /**
     * Offline calls are always marked isRevisit 2 and put first in waitOneList, ahead of waiting
     * new calls.
     */
    private void addNewOfflineCall(JSONObject object) {
        CallWaitReceiveEntity entity = JSON.parseObject(object.toString(), CallWaitReceiveEntity.class);
        entity.setIsRevisit(2);
        waitOneList.add(0, entity);
        refreshReceiveView();
    }

    /******
     * 广播
     ********/
    private InquiryReceiver inquiryReceiver;
    /**
     * Each receiver here is paired with its filter in initObject, registered in initData and
     * unregistered in onDestroyView.
     */
    private IntentFilter inquiryFilter;

    private RefreshEnableReceiver refreshEnableReceiver;
    private IntentFilter refreshFilter;

    private ReceiveWaitReceiver receiveWaitReceiver;
    private IntentFilter waitFilter;

    private ReceiveCancelReceiver receiveCancelReceiver;
    private IntentFilter cancelFilter;

    /**
     * Parses the msg extra as JSON; the sender's user id names the patient whose conversation is
     * refetched.
     */
    private class InquiryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject object = JSON.parseObject(intent.getStringExtra("msg"));
            String patientId = object.getString("sendUserId");
            // Messages of type 14 leave the list alone; any other type triggers a fetch and merge
            // for that patient.
            if (object.getInteger("msgType") != 14) {
                updateChatList(patientId);
            }
        }
    }

    /**
     * Refetches the whole waiting-call list for famous users; other users ignore this broadcast.
     */
    private class RefreshEnableReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserData.getInstance(parent).isFamous()) {
                getWaitReceives();
            }
        }
    }

    /**
     * For famous users, adds the msgContent object of the message as a new waiting call through
     * addNewCall.
     */
    private class ReceiveWaitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserData.getInstance(parent).isFamous()) {
                JSONObject object = JSON.parseObject(intent.getStringExtra("msg"));
                addNewCall(object.getJSONObject("msgContent"));
            }
        }
    }

    /**
     * For famous users, removes the call named by callId in the message.
     */
    private class ReceiveCancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserData.getInstance(parent).isFamous()) {
                JSONObject object = JSON.parseObject(intent.getStringExtra("msg"));
                // fastjson returns null for a missing msg extra, so this check lets an intent
                // without one, such as the cancel broadcast from refreshReceiveView, pass through
                // without removing anything.
                if (object != null
                        && !XString.isEmpty(object.getString("callId"))) {
                    removeCall(object.getString("callId"));
                }
            }
        }
    }

    /*****
     * 消息提示
     ******/
    public interface InquiryListener {
        /**
         * Called with true when the summed unread count of the loaded conversations is above zero,
         * otherwise with false.
         */
        void showInquiryRedDot(boolean have);
    }

}
