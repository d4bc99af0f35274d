/*
 * Shows the detail of one prescription order for a patient and lets the doctor move through the
 * patient's case list with left and right arrows, acting on the order according to its status. The
 * case list and the patient arrive as intent extras. checkLeftAndRight picks the case at current,
 * and getSquareDetail fetches that case's detail and fills the page; a request counter drops
 * replies for cases the user has already moved past. The accepted reply, detailModel, is shared
 * state that the button handlers read. Depending on status, the buttons delete or cancel the
 * order, open logistics, start quick pay, open the call record, or begin a revisit prescription
 * that picks a medicine factory and saves a SaveOrderEntity for the prescribing screen. Each
 * network call goes through an XTaskHelper: doThread stores a DAO result, and onSuccess checks
 * HTTP success, business success and a non-null bean before it touches any view.
 */
package com.norrofen.dachuan.view.activity.report;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.car.CallInfoEntity;
import com.norrofen.dachuan.entity.car.CallPatientInfoEntity;
import com.norrofen.dachuan.entity.car.CallTimeStatusEntity;
import com.norrofen.dachuan.entity.car.DoctorCallStatusEntity;
import com.norrofen.dachuan.entity.doctor.CaseListEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.inquiry.SquareDetailEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
import com.norrofen.dachuan.view.activity.car.call.CallPatientInfoActivity;
import com.norrofen.dachuan.view.activity.car.call.CallWaitingActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.extract.QuicyPayActivity;
import com.norrofen.dachuan.view.activity.mine.InvitePeersLayout;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.dachuan.view.adapter.CaseImageAdapter;
import com.norrofen.dachuan.view.adapter.MedicineSuggestAdapter;
import com.norrofen.dachuan.view.widget.MGridView;
import com.norrofen.dachuan.view.widget.dialog.MedicineFactoryChoiceDialog;
import com.norrofen.dachuan.view.widget.popupwindow.ExtractPopupWindow;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XPreferences;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;
import com.norrofen.library.widget.DelayHandler;
import com.norrofen.library.widget.XConfirm;
import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One screen per opened case list. All of its state lives in fields, because click handlers and
 * task callbacks read the same detailModel, squareId and current index long after the view is
 * built.
 */
public class SquareDetailActivity extends MXBaseActivity{
    private Button backBtn;
    /**
     * Header, patient, order and fee text views. getSquareDetail rewrites most of them on every
     * accepted detail reply, so none of them keeps text from one case to the next unless a branch
     * leaves it untouched.
     */
    private TextView inquiryBtn, cancelOrderBtn, titleTv, chatHistoryTv, nameTv, genderTv, ageTv, heightTv, weightTv, titleNameTv, titleTimeTv;
    private TextView symptomTv, weiCount, tieCount, tieDesc, revisitTv, remarkTv, leftArrowTv, rightArrowTv, medicineType, medicineFrom;
    private TextView medicineMoney, inquiryTitle, inquiryMoney, zhiZuoMoney, kuaiDiMoney, orderTv, totalMoney, payTimeDesc;
    private TextView shouYiTopTV, yaoFeiDescTv, yaoFeiValueTv, zhenFeiShouValueTv, pingTaiDescTv, pingTaiValueTv, pingTaiFreeTv;
    private TextView mineRealShouYiTv, zhiZuoDesc, bottomPingTaiFreeTv;
    /**
     * Fee rows and the revenue panel, made of a top toggle row, a content block and a bottom hint
     * row. Their visibility depends on the purchase type, on whether the patient is exclusive, and
     * on the open flag stored in UserData.
     */
    private LinearLayout leftArrowLayout, rightArrowLayout, makeMoneyLayout, kuaiDiLayout, inquiryLayout, shouTopLayout, shouContentLayout;
    private LinearLayout shouBottomLayout;
    private RelativeLayout pingTaiFreeLayout;
    private ImageView shouYiTopIcon;
    private ScrollView scrollView;
    private MGridView gridView;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    /**
     * Money formatter with the pattern "######0.00", so every amount it formats has exactly two
     * decimals: 12.5 becomes "12.50", 0 becomes "0.00", and 3.456 rounds to "3.46".
     */
    private DecimalFormat format;

    private Context mContext;
    private CaseImageAdapter imageAdapter;
    /**
     * Id of the case now shown. checkLeftAndRight resets it on each move. It feeds the detail
     * fetch, delete, cancel, the logistics URL and the quick pay extras, so it must always match
     * caseList.get(current).
     */
    private String squareId;
    /**
     * Draft order for a revisit prescription. showKaiFangWindow creates a fresh one each time, and
     * getFactoryInfo fills it once a factory is known.
     */
    private SaveOrderEntity saveOrderEntity;
    /**
     * Cases parsed from the "cases" JSON extra. It is only assigned when that extra is non-empty,
     * and current indexes into it.
     */
    private List<CaseListEntity> caseList;
    /**
     * Backing lists shared with imageAdapter and MedicineSuggestAdapter. They are cleared and
     * refilled in place rather than replaced, so the adapters keep pointing at the same list
     * objects and only need a notify.
     */
    private List<String> picList;
    private List<MedicineEntity> list;
    private PatientDetailEntity patientDetailEntity;
    /**
     * Index into caseList. It starts from the "current" extra, default 0. The arrows change it by
     * one, and because each arrow is hidden at its end of the list, it stays between 0 and size -
     * 1.
     */
    private int current = 0;

    /**
     * The last detail reply that getSquareDetail accepted. The inquiry, cancel, revenue-toggle and
     * call handlers all read its bean, so they act on whichever case was loaded most recently.
     */
    private Model<SquareDetailEntity> detailModel;
    /**
     * Counter of detail requests. Each getSquareDetail call increments it and keeps its own copy,
     * and only the reply whose copy still equals the counter is applied.
     */
    private int detailRequest;
    /**
     * Results of the other DAO calls. Each doThread assigns its model, and the matching onSuccess
     * then reads it.
     */
    private Model deleteModel, cancelModel;
    private Model<MedicineFactoryEntity> medicinesModel;
    private Model<DoctorCallStatusEntity> normalStatusModel;
    private Model<CallTimeStatusEntity> canCallModel;
    private Model<CallInfoEntity> callInfoModel;
    private PatientDao patientDao;
    private InquiryDao inquiryDao;
    private MedicineDao medicineDao;
    private CallDao callDao;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_squire_detail);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        inquiryBtn = (TextView) findViewById(R.id.inquiry_btn);
        cancelOrderBtn = (TextView) findViewById(R.id.cancel_order_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        chatHistoryTv = (TextView) findViewById(R.id.chat_list_tv);
        nameTv = (TextView) findViewById(R.id.patient_name);
        genderTv = (TextView) findViewById(R.id.patient_gender);
        ageTv = (TextView) findViewById(R.id.patient_age);
        heightTv = (TextView) findViewById(R.id.patient_height);
        weightTv = (TextView) findViewById(R.id.patient_weight);
        leftArrowLayout = (LinearLayout) findViewById(R.id.left_arrow_layout);
        rightArrowLayout = (LinearLayout) findViewById(R.id.right_arrow_layout);
        leftArrowTv = (TextView) findViewById(R.id.left_arrow_tv);
        rightArrowTv = (TextView) findViewById(R.id.right_arrow_tv);
        titleNameTv = (TextView) findViewById(R.id.title_name);
        titleTimeTv = (TextView) findViewById(R.id.title_time);
        symptomTv = (TextView) findViewById(R.id.symptom_desc);
        gridView = (MGridView) findViewById(R.id.tongue_grid_view);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        weiCount = (TextView) findViewById(R.id.medicine_wei_count);
        makeMoneyLayout = (LinearLayout) findViewById(R.id.medicine_make_money_layout);
        kuaiDiLayout = (LinearLayout) findViewById(R.id.logistics_money_layout);
        medicineType = (TextView) findViewById(R.id.medicine_type);
        medicineFrom = (TextView) findViewById(R.id.medicine_from);
        // Both the dosage-form label and the supplier label are drawn bold.
        medicineType.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        medicineFrom.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tieCount = (TextView) findViewById(R.id.medicine_tie_count);
        tieDesc = (TextView) findViewById(R.id.medicine_tie_desc);
        revisitTv = (TextView) findViewById(R.id.revisit_time);
        remarkTv = (TextView) findViewById(R.id.doctor_remark);
        medicineMoney = (TextView) findViewById(R.id.medicine_money);
        inquiryLayout = (LinearLayout) findViewById(R.id.inquiry_money_layout);
        inquiryTitle = (TextView) findViewById(R.id.inquiry_money_title);
        inquiryMoney = (TextView) findViewById(R.id.inquiry_money);
        zhiZuoMoney = (TextView) findViewById(R.id.medicine_make_money);
        zhiZuoDesc = (TextView) findViewById(R.id.medicine_make_money_desc);
        kuaiDiMoney = (TextView) findViewById(R.id.logistics_money);
        orderTv = (TextView) findViewById(R.id.order_num);
        totalMoney = (TextView) findViewById(R.id.status_total_money);
        payTimeDesc = (TextView) findViewById(R.id.order_pay_time);
        totalMoney.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        shouTopLayout = (LinearLayout) findViewById(R.id.shouyi_fenxi_top_layout);
        shouContentLayout = (LinearLayout) findViewById(R.id.shouyi_fenxi_content_layout);
        shouBottomLayout = (LinearLayout) findViewById(R.id.shouyi_fenxi_bottom_layout);
        shouYiTopTV = (TextView) findViewById(R.id.shouyi_fenxi_top_tv);
        shouYiTopIcon = (ImageView) findViewById(R.id.shouyi_fenxi_top_icon);
        yaoFeiDescTv = (TextView) findViewById(R.id.yaofei_shouyi_person_tv);
        yaoFeiValueTv = (TextView) findViewById(R.id.yaofei_shouyi_value_tv);
        zhenFeiShouValueTv = (TextView) findViewById(R.id.zhenfei_shouyi_value_tv);
        pingTaiDescTv = (TextView) findViewById(R.id.shouyi_pingtai_tv);
        pingTaiValueTv = (TextView) findViewById(R.id.shouyi_pingtai_value_tv);
        pingTaiFreeTv = (TextView) findViewById(R.id.free_service_tv);
        pingTaiFreeLayout = (RelativeLayout) findViewById(R.id.free_layout);
        mineRealShouYiTv = (TextView) findViewById(R.id.jingshouyi_value_tv);
        bottomPingTaiFreeTv = (TextView) findViewById(R.id.shouyi_fenxi_bottom_tv);
    }

    @Override
    protected void initObject() {
        // Reads the patient, the start index and the serialized case list from the intent. Any of
        // them may be missing: the patient header is only filled when the patient is present, and
        // the cases are only parsed when their string is non-empty.
        patientDetailEntity = (PatientDetailEntity) getIntent().getSerializableExtra("patient");
        current = getIntent().getIntExtra("current", 0);
        String cases = getIntent().getStringExtra("cases");
        // With an empty or missing "cases" extra, no case is selected and no detail is ever
        // fetched, so the page keeps its layout defaults.
        if (!XString.isEmpty(cases)) {
            caseList = JSON.parseArray(cases, CaseListEntity.class);
            // squareId is taken from the starting case here. checkLeftAndRight sets the same value
            // again and schedules the detail load.
            squareId = caseList.get(current).getSquareId();
            XLogger.i("current", "" + squareId);
            // checkLeftAndRight hands getSquareDetail to a DelayHandler instead of calling it
            // directly. That lets the DAOs, lists and format assigned further down be set before
            // the detail fetch uses them.
            checkLeftAndRight();
        }

        if (patientDetailEntity != null) {
            nameTv.setText(patientDetailEntity.getName());
            // Sex code 0 shows the male label. Any other value shows the female label.
            genderTv.setText(patientDetailEntity.getSex() == 0 ? "男" : "女");
            ageTv.setText(patientDetailEntity.getAge() + " 岁");
            heightTv.setText(patientDetailEntity.getHeight() + " cm");
            weightTv.setText(patientDetailEntity.getWeight() + " kg");
        }
        mContext = this;
        // Each DAO gets this activity both as the Context and as its second argument.
        patientDao = new PatientDao(mContext, this);
        inquiryDao = new InquiryDao(mContext, this);
        medicineDao = new MedicineDao(mContext, this);
        callDao = new CallDao(mContext, this);
        list = new ArrayList<>();
        picList = new ArrayList<>();
        // The formatter must exist before any detail reply arrives, because the fee rendering in
        // getSquareDetail formats amounts with it.
        format = new DecimalFormat("######0.00");
    }

    @Override
    protected void initInterFace() {
        // The tongue-picture grid shows picList, which getSquareDetail fills from the
        // comma-separated image string.
        imageAdapter = new CaseImageAdapter(mContext, picList, R.layout.adapter_case_picture_item);
        gridView.setAdapter(imageAdapter);

        MedicineSuggestAdapter medicineSuggestAdapter = new MedicineSuggestAdapter(mContext, list, R.layout.adapter_medicine_suggest_item);
        // The suggested medicines show in a two-column grid with thin dividers. Pull-to-refresh
        // and load-more are turned off because the whole list comes with each detail reply.
        adapter = new LRecyclerViewAdapter(medicineSuggestAdapter);
        GridItemDecoration divider = new GridItemDecoration.Builder(mContext).setHorizontal(R.dimen.m_harf_line_height)
                .setVertical(R.dimen.m_harf_line_height).setColorResource(R.color.split_line_color).build();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        chatHistoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the call record for the loaded order. The link is only visible in the
                // paid, non-famous case that has a positive call id.
                getCalllHistoryInfo();
            }
        });

        leftArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left arrow is only visible while current > 0, so this step never goes below
                // 0. checkLeftAndRight then reloads the header and the detail for the new index.
                current--;
                checkLeftAndRight();
            }
        });

        rightArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right arrow is only visible while current < size - 1, so this step stays
                // inside the list.
                current++;
                checkLeftAndRight();
            }
        });

        inquiryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action depends on the order status. For status 0 or 2, a famous doctor gets
                // the prescription-type popup and any other doctor opens the call record. Any
                // other status, such as 1 (unpaid), goes to quick pay. These branches match the
                // button texts that getSquareDetail sets for each status.
                if (detailModel.getBean() != null) {
                    if (detailModel.getBean().getStatus() == 2 || detailModel.getBean().getStatus() == 0) {
                        if (UserData.getInstance(mContext).isFamous()) {
                            //名医，显示开方类型选择框
                            showKaiFangWindow();
                        } else {
                            getCalllHistoryInfo();
                        }
                    } else {
                        Intent intent = new Intent(mContext, QuicyPayActivity.class);
                        intent.putExtra("squareId", "" + squareId);
                        intent.putExtra("name", patientDetailEntity.getName());
                        // The amount is passed as the plain string form of the double total, for
                        // example "120.0", not through format.
                        intent.putExtra("money", "" + detailModel.getBean().getTotalcost());
                        startActivity(intent);
                    }
                }
            }
        });

        // The free-service link in the expanded panel and the hint in the collapsed bottom row
        // both open the same invite screen.
        pingTaiFreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, InvitePeersLayout.class);
                startActivity(intent);
            }
        });
        bottomPingTaiFreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, InvitePeersLayout.class);
                startActivity(intent);
            }
        });

        shouTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the revenue panel. The open state is stored in UserData rather than in a
                // field, so initShouYi shows the panel the same way for the next case or the next
                // visit.
                if (UserData.getInstance(mContext).getOpenShouYi()) {
                    UserData.getInstance(mContext).setOpenShouYi(false);
                    shouContentLayout.setVisibility(View.GONE);
                    // When collapsed, the bottom hint row only shows if the order has a service
                    // fee above 0. When expanded, the content block replaces it.
                    if (detailModel.getBean().getServiceFee() > 0) {
                        shouBottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        shouBottomLayout.setVisibility(View.GONE);
                    }

                    shouYiTopTV.setText("展开分析");
                    shouYiTopIcon.setImageResource(R.mipmap.open_shouyi_icon);
                } else {
                    UserData.getInstance(mContext).setOpenShouYi(true);
                    shouContentLayout.setVisibility(View.VISIBLE);
                    shouBottomLayout.setVisibility(View.GONE);
                    shouYiTopTV.setText("收起分析");
                    shouYiTopIcon.setImageResource(R.mipmap.close_shouyi_icon);
                    // After a 300 ms delay the scroll view jumps to the bottom, so the panel that
                    // was just expanded comes into view.
                    new XDelay(300) {
                        @Override
                        public void doThread() {
                            super.doThread();
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    };
                }
            }
        });

        //取消订单
        cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's meaning follows the status labels from getSquareDetail. Status 0
                // confirms and deletes the order, status 2 opens the logistics page, and any other
                // status confirms and cancels the order.
                if (detailModel.getBean() != null) {
                    if (detailModel.getBean().getStatus() == 0) {
                        new XConfirm(mContext, "确定要删除订单吗？") {
                            @Override
                            public void onClickOK() {
                                super.onClickOK();
                                deleteOrder();
                            }
                        }.showDialog();
                    } else {
                        if (detailModel.getBean().getStatus() == 2) {
                            //查看物流
                            Intent intent = new Intent(mContext, WebSiteActivity.class);
                            // The logistics URL carries the case id, the UserData uid as doctorId,
                            // and the doctor_id and verify_code values stored in preferences. Each
                            // value is appended as is.
                            intent.putExtra("url", MUri.QUERY_LOGISTICE_URL + "?squareId=" + squareId +
                                    "&doctorId=" + UserData.getInstance(mContext).getUid() + "&doctorid=" + XPreferences.readSharedString(mContext, "doctor_id")
                                    + "&verifyCode=" + XPreferences.readSharedString(mContext, "verify_code"));
                            intent.putExtra("title", "物流信息");
                            startActivity(intent);
                        } else {
                            new XConfirm(mContext, "确定要取消订单吗？") {
                                @Override
                                public void onClickOK() {
                                    super.onClickOK();
                                    cancelOrder();
                                }
                            }.showDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * 检查是否处于会诊时间
     */
    public void checkCanCallStatus() {
        // First asks whether calls are allowed right now. Inside the allowed hours it goes on to
        // checkNormalStatus. Outside them it shows a notice built from the server's start and end
        // times. A success reply with no bean does nothing.
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (canCallModel.getHttpSuccess()) {
                    if (canCallModel.getSuccess()) {
                        if (canCallModel.getBean() != null) {
                            // The notice is an XConfirm with a single acknowledge button and an
                            // empty second label. Its anonymous subclass overrides nothing.
                            if (canCallModel.getBean().isCallTime()) {
                                checkNormalStatus();
                            } else {
                                XConfirm xConfirm = new XConfirm(mContext, "提示", "目前为非名医直通车会诊时间，请在会诊期早上" + canCallModel.getBean().getStartTime()
                                        + "至晚上" + canCallModel.getBean().getEndTime() + "内发起会诊呼叫。", "知道了", "") {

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


    //获取是否忙碌状态
    private void checkNormalStatus() {
        // Looks up any call this doctor already has open and routes by its status. Status 0 is
        // waiting and status 1 is in progress; each opens its screen only when the call belongs to
        // this patient and otherwise shows an error. A missing bean means no open call, which
        // starts a new call for this patient. Any other status value does nothing.
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (normalStatusModel.getHttpSuccess()) {
                    if (normalStatusModel.getSuccess()) {
                        if (normalStatusModel.getBean() != null) {
                            if (normalStatusModel.getBean().getStatus() == 0) {
                                if (normalStatusModel.getBean().getPatientId().equals(patientDetailEntity.getId())) {
                                    //处于等待中
                                    Intent intent = new Intent(mContext, CallWaitingActivity.class);
                                    intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                    // old_callId is empty for a first visit (isRevisit 0). For a
                                    // revisit it repeats the call id.
                                    intent.putExtra("old_callId", normalStatusModel.getBean().getIsRevisit() == 0 ? "" : normalStatusModel.getBean().getCallId());
                                    intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                    intent.putExtra("isSelect", normalStatusModel.getBean().getCallDocSelect());
                                    startActivity(intent);
                                } else {
                                    showError("当前有呼叫等待的会诊");
                                }
                            } else if (normalStatusModel.getBean().getStatus() == 1) {
                                //处于通话中
                                if (normalStatusModel.getBean().getPatientId().equals(patientDetailEntity.getId())) {
                                    Intent intent = new Intent(mContext, CallChatActivity.class);
                                    intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                    intent.putExtra("lineDoctorId", normalStatusModel.getBean().getReceiveDoctorId());
                                    intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                    startActivity(intent);
                                } else {
                                    showError("当前有正在呼叫的会诊");
                                }
                            }
                        } else {
                            // The new call is built from the patient extra plus the loaded order:
                            // its call id as the old call, its detail text as the description, and
                            // its image string as extra pictures.
                            Intent intent = new Intent(mContext, CallPatientInfoActivity.class);
                            CallPatientInfoEntity infoEntity = new CallPatientInfoEntity();
                            infoEntity.setPatientId("" + patientDetailEntity.getId());
                            infoEntity.setPatientName(patientDetailEntity.getName());
                            infoEntity.setPatientPhone(patientDetailEntity.getTel());
                            infoEntity.setUserId("" + patientDetailEntity.getUserId());
                            infoEntity.setPatientAge(patientDetailEntity.getAge());
                            infoEntity.setPatientSex(patientDetailEntity.getSex());
                            SquareDetailEntity squareDetailEntity = detailModel.getBean();
                            infoEntity.setOldCallId(squareDetailEntity.getCallId());
                            infoEntity.setPatientDescribe(squareDetailEntity.getDetail());
                            infoEntity.setPatientOtherPic(squareDetailEntity.getImages());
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

            @Override
            public void doThread() {
                super.doThread();
                normalStatusModel = inquiryDao.getCallBeforStatus();
            }
        };
    }

    /**
     * Fetches the call record for the loaded order's callId. When a bean comes back it opens the
     * chat screen. The call id, doctor id and revisit flag come from detailModel, and only the
     * status comes from the call record. A success reply without a bean opens nothing.
     */
    private void getCalllHistoryInfo() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (callInfoModel.getHttpSuccess()) {
                    if (callInfoModel.getSuccess()) {
                        if (callInfoModel.getBean() != null) {
                            Intent intent = new Intent(SquareDetailActivity.this, CallChatActivity.class);
                            intent.putExtra("call_id", detailModel.getBean().getCallId());
                            // The doctor id is turned into a string by concatenation, matching the
                            // String form used for lineDoctorId in checkNormalStatus.
                            intent.putExtra("lineDoctorId", "" + detailModel.getBean().getDoctorid());
                            intent.putExtra("isRevisit", detailModel.getBean().getBackvisit());
                            intent.putExtra("status", parseStatus(callInfoModel.getBean()));
                            startActivity(intent);
                        }
                    } else {
                        showError(callInfoModel.getMsg());
                    }
                } else {
                    showError(callInfoModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                callInfoModel = callDao.getCallInfo(detailModel.getBean().getCallId());
            }
        };
    }

    /**
     * Reduces a call record to the chat screen's status code. Call status 1 gives 0. Otherwise, an
     * empty isSquare gives 1, a missing prescription id gives 2, and anything else gives 3. For
     * example, status 2 with isSquare "1" and an empty prescription id returns 2.
     */
    private int parseStatus(CallInfoEntity entity) {
        int status;
        if (entity.getStatus() == 1) {
            status = 0;
        } else {
            if (XString.isEmpty(entity.getIsSquare())) {
                status = 1;
            } else {
                if (XString.isEmpty(entity.getPrescriptionid())) {
                    status = 2;
                } else {
                    status = 3;
                }
            }
        }

        return status;
    }

    /**
     * Each opening starts a fresh draft order, so nothing from an earlier choice carries over. The
     * popup is centered over the first child of the content root.
     */
    private void showKaiFangWindow() {
        saveOrderEntity = new SaveOrderEntity();
        final ExtractPopupWindow popWin = new ExtractPopupWindow(this);
        popWin.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER,
                0, 0);

        popWin.setOnItemClickListener(new ExtractPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                int flag = 0;
                int type = 0;
                // Maps the popup row to a factory type, used for the lookup, and an order flag,
                // stored on the draft. Row 1 gives type 3 and flag 1; row 2 gives 2 and 2; row 3
                // gives 1 and 3; row 4 gives 5 and 5; row 5 gives 4 and 4. Any other row still
                // triggers a lookup, with type 0 and flag 0.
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
                // The popup is dismissed before the lookup starts, so the loading indicator and
                // any factory dialog are not stacked under it.
                popWin.dismiss();
                getFactoryInfo(type, flag);
            }
        });
    }

    //选择药厂
    private void showChoiceMedicineFactoryWindow(MedicineFactoryChoiceDialog.OnPrositiveClickListener listener, List<MedicineFactoryEntity> list) {
        // Dims the activity window to half opacity while the factory dialog is up. The dismiss
        // listener restores full opacity and clears the dim flag, so any way of closing the dialog
        // undoes the dimming.
        MedicineFactoryChoiceDialog dialog = new MedicineFactoryChoiceDialog(mContext, list);
        dialog.setOnPrositiveClickListener(listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //设置窗口透明度
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        // The width is fixed at 266 dp and the height wraps its content. These attributes are set
        // on the dialog window after show().
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 266);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 根据类型获取药厂
     */
    public void getFactoryInfo(final int type, final int flag) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (medicinesModel.getHttpSuccess()) {
                    if (medicinesModel.getSuccess()) {
                        if (medicinesModel.getListDatas() != null && medicinesModel.getListDatas().size() > 0) {
                            // The outer check already guarantees at least one entry, so this
                            // branch means exactly one factory.
                            if (medicinesModel.getListDatas().size() <= 1) {
                                MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(0);
                                //直接跳转
                                saveOrderEntity.setFlag(flag);
                                saveOrderEntity.setGranula(factoryEntity.getGranula());
                                saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                saveOrderEntity.setUrl(factoryEntity.getUrl());
                                saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                saveOrderEntity.setHuanzheid("" + patientDetailEntity.getId());
                                saveOrderEntity.setUserid("" + patientDetailEntity.getUserId());
                                saveOrderEntity.setStoreTel(patientDetailEntity.getTel());
                                saveOrderEntity.setName(patientDetailEntity.getName());
                                saveOrderEntity.setAge("" + patientDetailEntity.getAge());
                                saveOrderEntity.setSex("" + patientDetailEntity.getSex());
                                saveOrderEntity.setSquareId("" + detailModel.getBean().getId());
                                saveOrderEntity.setBackvisit(1);
                                saveOrderEntity.setBackvisitzw("复诊");
                                saveOrderEntity.setStartPatient(patientDetailEntity.getIsExclusive() == 1);
                                // The intent below carries no extras. The draft is stored as JSON
                                // through saveExtractOrder before the prescribing screen starts.
                                UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                startActivity(intent);
                            } else {
                                //药厂选择
                                showChoiceMedicineFactoryWindow(new MedicineFactoryChoiceDialog.OnPrositiveClickListener() {
                                    @Override
                                    public void onConfirmClick(int position) {
                                        // The position is the row confirmed in the dialog, and it
                                        // indexes the same factory list the dialog was built from.
                                        MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(position);
                                        saveOrderEntity.setFlag(flag);
                                        saveOrderEntity.setGranula(factoryEntity.getGranula());
                                        saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                        saveOrderEntity.setUrl(factoryEntity.getUrl());
                                        saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                        saveOrderEntity.setHuanzheid("" + patientDetailEntity.getId());
                                        saveOrderEntity.setUserid("" + patientDetailEntity.getUserId());
                                        saveOrderEntity.setStoreTel(patientDetailEntity.getTel());
                                        saveOrderEntity.setName(patientDetailEntity.getName());
                                        saveOrderEntity.setAge("" + patientDetailEntity.getAge());
                                        saveOrderEntity.setSex("" + patientDetailEntity.getSex());
                                        saveOrderEntity.setSquareId("" + detailModel.getBean().getId());
                                        saveOrderEntity.setBackvisit(1);
                                        saveOrderEntity.setBackvisitzw("复诊");
                                        saveOrderEntity.setStartPatient(patientDetailEntity.getIsExclusive() == 1);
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

            @Override
            public void doThread() {
                super.doThread();
                medicinesModel = medicineDao.getFactoryList(type);
            }
        };
    }


    //刷新标题与左右切换，并加载当前病例的开方详情
    private void checkLeftAndRight() {
        // The title shows the case name when payType is 1. Otherwise it shows the fixed
        // prescription-detail title.
        titleNameTv.setText(caseList.get(current).getCaseName());
        titleTimeTv.setText(caseList.get(current).getCreattime());
        titleTv.setText(caseList.get(current).getPayType() == 1 ? caseList.get(current).getCaseName() : "开方详情");
        // Each arrow appears only when a neighbour exists and is labelled with that neighbour's
        // name. For example, with 3 cases and current 0, the left arrow is hidden and the right
        // arrow shows case 1's name. At current 2, the right arrow is hidden instead.
        if (current > 0) {
            leftArrowLayout.setVisibility(View.VISIBLE);
            leftArrowTv.setText(caseList.get(current - 1).getCaseName());
        } else {
            leftArrowLayout.setVisibility(View.GONE);
        }

        if (current < caseList.size() - 1) {
            rightArrowLayout.setVisibility(View.VISIBLE);
            rightArrowTv.setText(caseList.get(current + 1).getCaseName());
        } else {
            rightArrowLayout.setVisibility(View.GONE);
        }

        squareId = caseList.get(current).getSquareId();
        // The detail load waits 200 ms. Besides ordering the first load after initObject, this
        // keeps the header change in place before the fetch starts.
        new DelayHandler(200) {
            @Override
            public void doThread() {
                super.doThread();
                getSquareDetail();
            }
        };
    }

    /**
     * Loads and renders the detail for squareId. The reply lands in this task's own result field
     * and is only copied into detailModel if no newer request has started. For example, after two
     * quick right taps, requests 1 and 2 are in flight; if 1 returns last, 1 != 2 and it is
     * dropped. closeLoading runs before that check, so every loading call is still closed.
     */
    private void getSquareDetail() {
        final int request = ++detailRequest;
        showLoading();
        new XTaskHelper() {
            private Model<SquareDetailEntity> result;

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (request != detailRequest) {
                    return;
                }
                detailModel = result;
                if (detailModel.getHttpSuccess()) {
                    if (detailModel.getSuccess()) {
                        if (detailModel.getBean() != null) {
                            // The medicine count is the size of the medicine list, or 0 when the
                            // list is null.
                            symptomTv.setText(detailModel.getBean().getDetail());
                            weiCount.setText("" + (detailModel.getBean().getMedicineList() != null ? detailModel.getBean().getMedicineList().size() : 0));
                            // Squaretype 2 uses the paste labels. Otherwise flyType picks the
                            // dosage-form and making-fee labels, and for some forms drugUse
                            // containing the external-use marker picks a variant. The flyType 0, 1
                            // and 3 branches leave makeMoneyLayout's visibility as it was. Other
                            // branches show it only for online purchase (buyMedicineType 0).
                            if (detailModel.getBean().getSquaretype() == 2) {
                                medicineType.setText("膏方");
                                zhiZuoDesc.setText("制作费(膏方)");
                                if (detailModel.getBean().getBuyMedicineType() == 0) {
                                    makeMoneyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    makeMoneyLayout.setVisibility(View.GONE);
                                }
                            } else {
                                if (detailModel.getBean().getFlyType() == 0) {
                                    if (detailModel.getBean().getDrugUse().contains("外用")) {
                                        medicineType.setText("汤剂(外用 代煎)");
                                        zhiZuoDesc.setText("制作费(外用 代煎)");
                                    } else {
                                        medicineType.setText("汤剂(代煎)");
                                        zhiZuoDesc.setText("制作费(代煎)");
                                    }
                                } else if (detailModel.getBean().getFlyType() == 1) {
                                    if (detailModel.getBean().getDrugUse().contains("外用")) {
                                        medicineType.setText("汤剂(外用 不代煎)");
                                        zhiZuoDesc.setText("制作费(外用 不代煎)");
                                    } else {
                                        medicineType.setText("汤剂(不代煎)");
                                        zhiZuoDesc.setText("制作费(不代煎)");
                                    }
                                } else if (detailModel.getBean().getFlyType() == 2) {
                                    //丸剂 浓缩水丸
                                    medicineType.setText("丸剂(浓缩水丸)");
                                    zhiZuoDesc.setText("制作费(丸剂)");
                                    if (detailModel.getBean().getBuyMedicineType() == 0) {
                                        makeMoneyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        makeMoneyLayout.setVisibility(View.GONE);
                                    }
                                } else if (detailModel.getBean().getFlyType() == 3) {
                                    //颗粒剂
                                    medicineType.setText("颗粒剂");
                                    zhiZuoDesc.setText("制作费(颗粒剂)");
                                } else if (detailModel.getBean().getFlyType() == 4) {
                                    //粉剂
                                    if (detailModel.getBean().getDrugUse().contains("外用")) {
                                        medicineType.setText("粉剂(外用 打细粉)");
                                        zhiZuoDesc.setText("制作费(外用 打细粉)");
                                    } else {
                                        zhiZuoDesc.setText("制作费(粉剂)");
                                        medicineType.setText("粉剂");
                                    }
                                    if (detailModel.getBean().getBuyMedicineType() == 0) {
                                        makeMoneyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        makeMoneyLayout.setVisibility(View.GONE);
                                    }
                                } else if (detailModel.getBean().getFlyType() == 5) {
                                    //粉剂 外用打粗粉
                                    medicineType.setText("粉剂(外用 打粗粉)");
                                    zhiZuoDesc.setText("制作费(外用 打粗粉)");
                                    if (detailModel.getBean().getBuyMedicineType() == 0) {
                                        makeMoneyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        makeMoneyLayout.setVisibility(View.GONE);
                                    }
                                } else if (detailModel.getBean().getFlyType() == 6) {
                                    //胶囊
                                    medicineType.setText("粉剂(胶囊)");
                                    zhiZuoDesc.setText("制作费(胶囊)");
                                    if (detailModel.getBean().getBuyMedicineType() == 0) {
                                        makeMoneyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        makeMoneyLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // The supplier line names the hospital, and tapping it opens the
                            // bean's URL titled with that hospital.
                            medicineFrom.setText("【药品由" + detailModel.getBean().getHospital() + "提供】");
                            medicineFrom.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, WebSiteActivity.class);
                                    intent.putExtra("url", detailModel.getBean().getUrl());
                                    intent.putExtra("title", detailModel.getBean().getHospital());
                                    startActivity(intent);
                                }
                            });
                            tieCount.setText("帖数 :" + detailModel.getBean().getPiece() + " 帖");
                            tieDesc.setText(detailModel.getBean().getJianfutype());
                            revisitTv.setText(detailModel.getBean().getFollowUpTime());
                            remarkTv.setText(!XString.isEmpty(detailModel.getBean().getRemarks()) ? detailModel.getBean().getRemarks() : "无备注");
                            // The drug amount is derived by subtraction. Total minus registration
                            // fee, minus the consultation charge only when there is no call id,
                            // minus the making fee and the delivery fee. For example, total 200,
                            // registration 0, charge 30, making 20 and delivery 10 give 140
                            // without a call id, and 170 with one.
                            double medicine = detailModel.getBean().getTotalcost() - detailModel.getBean().getRegisterFee()
                                    - (!XString.isEmpty(detailModel.getBean().getCallId()) ? 0 : detailModel.getBean().getCharge())
                                    - detailModel.getBean().getJianfucost() - detailModel.getBean().getDeliverycost();
                            // Refills the shared list in place and notifies the wrapping adapter
                            // so the grid redraws the new medicines.
                            list.clear();
                            if (detailModel.getBean().getMedicineList() != null) {
                                list.addAll(detailModel.getBean().getMedicineList());
                            }
                            adapter.notifyDataSetChanged();

                            // buyMedicineType 0 renders the full online breakdown. Any other value
                            // is the offline hospital-payment layout, with the revenue panel,
                            // delivery row and supplier hidden.
                            if (detailModel.getBean().getBuyMedicineType() == 0) {
                                // The revenue panel stays hidden for exclusive patients and for
                                // orders with no positive percentage.
                                if (patientDetailEntity.getIsExclusive() == 1) {
                                    shouTopLayout.setVisibility(View.GONE);
                                    shouContentLayout.setVisibility(View.GONE);
                                    shouBottomLayout.setVisibility(View.GONE);
                                } else {
                                    if (detailModel.getBean().getPercentage() > 0) {
                                        //初始化收益
                                        initShouYi();
                                    } else {
                                        shouTopLayout.setVisibility(View.GONE);
                                        shouContentLayout.setVisibility(View.GONE);
                                        shouBottomLayout.setVisibility(View.GONE);
                                    }
                                }

                                medicineMoney.setText(format.format(medicine) + " 元");
                                // The fee row is titled as a consultation fee without a call id
                                // and as a registration fee with one.
                                inquiryTitle.setText(XString.isEmpty(detailModel.getBean().getCallId()) ? "诊费" : "专家挂号费");
                                kuaiDiLayout.setVisibility(View.VISIBLE);
                                medicineFrom.setVisibility(View.VISIBLE);
                                zhiZuoMoney.setText(format.format(detailModel.getBean().getJianfucost()) + " 元");
                                // A delivery cost above 0 shows the amount. 0 or less shows the
                                // free-shipping label.
                                if (detailModel.getBean().getDeliverycost() > 0) {
                                    kuaiDiMoney.setText(format.format(detailModel.getBean().getDeliverycost()) + " 元");
                                } else {
                                    kuaiDiMoney.setText("包邮");
                                }
                                // The fee row is hidden only for an exclusive patient whose charge
                                // is not above 0.
                                if (patientDetailEntity.getIsExclusive() == 1 && !(detailModel.getBean().getCharge() > 0)) {
                                    inquiryLayout.setVisibility(View.GONE);
                                } else {
                                    inquiryLayout.setVisibility(View.VISIBLE);
                                }
                                // For status 0, 1 and 2, the total line takes the cancelled,
                                // unpaid or paid prefix. With no call id, the total is the raw
                                // double, for example "200.0". With a call id, the total is
                                // formatted and the charge is marked as paid. For status 2 with a
                                // call id, the total adds the charge: 170 + 30 shows "200.00".
                                // Other status values leave both texts as they were.
                                if (detailModel.getBean().getStatus() == 0) {
                                    if (XString.isEmpty(detailModel.getBean().getCallId())) {
                                        inquiryMoney.setText(format.format(detailModel.getBean().getCharge()) + " 元");
                                        totalMoney.setText("已取消:" + detailModel.getBean().getTotalcost() + " 元");
                                    } else {
                                        inquiryMoney.setText("已支付" + format.format(detailModel.getBean().getCharge()) + " 元");
                                        totalMoney.setText("已取消:" + format.format(detailModel.getBean().getTotalcost()) + " 元");
                                    }
                                } else if (detailModel.getBean().getStatus() == 1) {
                                    if (XString.isEmpty(detailModel.getBean().getCallId())) {
                                        inquiryMoney.setText(format.format(detailModel.getBean().getCharge()) + " 元");
                                        totalMoney.setText("未支付:" + detailModel.getBean().getTotalcost() + " 元");
                                    } else {
                                        inquiryMoney.setText("已支付" + format.format(detailModel.getBean().getCharge()) + " 元");
                                        totalMoney.setText("未支付:" + format.format(detailModel.getBean().getTotalcost()) + " 元");
                                    }
                                } else if (detailModel.getBean().getStatus() == 2) {
                                    if (XString.isEmpty(detailModel.getBean().getCallId())) {
                                        inquiryMoney.setText(format.format(detailModel.getBean().getCharge()) + " 元");
                                        totalMoney.setText("已支付:" + detailModel.getBean().getTotalcost() + " 元");
                                    } else {
                                        inquiryMoney.setText(format.format(detailModel.getBean().getCharge()) + " 元");
                                        totalMoney.setText("已支付:" + format.format(detailModel.getBean().getTotalcost() + detailModel.getBean().getCharge()) + " 元");
                                    }
                                }
                                // The pay-time hint is hidden once paid. The status block further
                                // down sets it again for statuses 0 and 2 and for the other
                                // statuses.
                                payTimeDesc.setVisibility(detailModel.getBean().getStatus() == 2 ? View.GONE : View.VISIBLE);
                            } else {
                                //通过医院线下支付
                                shouTopLayout.setVisibility(View.GONE);
                                shouContentLayout.setVisibility(View.GONE);
                                shouBottomLayout.setVisibility(View.GONE);
                                medicineMoney.setText("通过医院线下支付购药");
                                inquiryTitle.setText("专家挂号费");
                                inquiryMoney.setText(format.format(detailModel.getBean().getCharge()) + " 元");
                                kuaiDiLayout.setVisibility(View.GONE);
                                medicineFrom.setVisibility(View.GONE);
                                // Offline orders show only the charge as paid, as the raw double
                                // text.
                                totalMoney.setText("已支付:" + detailModel.getBean().getCharge() + " 元");
                                payTimeDesc.setVisibility(View.GONE);
                            }

                            orderTv.setText("订单号 :" + detailModel.getBean().getOrderId());
                            // Splits the image string on commas and skips empty pieces. For
                            // example, "a.jpg,,b.jpg" gives two pictures. An empty or missing
                            // string leaves the grid empty.
                            picList.clear();
                            if (!XString.isEmpty(detailModel.getBean().getImages())) {
                                String[] images = detailModel.getBean().getImages().split(",");
                                for (String path : images) {
                                    if (!XString.isEmpty(path)) {
                                        picList.add(path);
                                    }
                                }
                            }
                            imageAdapter.notifyDataSetChanged();
                            // The chat-history link starts hidden and is only shown for a paid
                            // order, viewed by a non-famous doctor, whose call id parses to a
                            // positive number.
                            chatHistoryTv.setVisibility(View.GONE);
                            // Status 0 turns the secondary button into delete and offers a revisit
                            // prescription only for online purchase. Status 2 turns it into
                            // logistics, shown only for online purchase. Famous doctors get a
                            // revisit prescription, others the call record or no button. Any other
                            // status offers quick pay and cancel. The click handlers in initEvent
                            // rely on these pairings.
                            if (detailModel.getBean().getStatus() == 0) {
                                //已取消
                                payTimeDesc.setVisibility(View.GONE);
                                cancelOrderBtn.setVisibility(View.VISIBLE);
                                cancelOrderBtn.setText("删除订单");
                                cancelOrderBtn.setBackgroundResource(R.drawable.kaifang_btn_delete_corner);
                                cancelOrderBtn.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                                inquiryBtn.setVisibility(detailModel.getBean().getBuyMedicineType() == 0 ? View.VISIBLE : View.GONE);
                                inquiryBtn.setText("复诊开方");
                            } else if (detailModel.getBean().getStatus() == 2) {
                                payTimeDesc.setVisibility(View.GONE);
                                cancelOrderBtn.setVisibility(detailModel.getBean().getBuyMedicineType() == 0 ? View.VISIBLE : View.GONE);
                                inquiryBtn.setVisibility(View.VISIBLE);
                                cancelOrderBtn.setText("查看物流");
                                cancelOrderBtn.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                                cancelOrderBtn.setBackgroundResource(R.drawable.kaifang_btn_select_corner);
                                if (UserData.getInstance(mContext).isFamous()) {
                                    inquiryBtn.setText("复诊开方");
                                } else {
                                    if (!XString.isEmpty(detailModel.getBean().getCallId())) {
                                        // The call id string must parse as an integer here. 0 or
                                        // below hides the inquiry button, like a missing id does.
                                        if (Integer.parseInt(detailModel.getBean().getCallId()) > 0) {
                                            inquiryBtn.setText("会诊记录");
                                            chatHistoryTv.setVisibility(View.VISIBLE);
                                        } else {
                                            inquiryBtn.setVisibility(View.GONE);
                                        }
                                    } else {
                                        inquiryBtn.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                payTimeDesc.setVisibility(View.VISIBLE);
                                cancelOrderBtn.setVisibility(View.VISIBLE);
                                inquiryBtn.setVisibility(View.VISIBLE);
                                inquiryBtn.setText("快捷支付");
                                cancelOrderBtn.setText("取消订单");
                                cancelOrderBtn.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                                cancelOrderBtn.setBackgroundResource(R.drawable.kaifang_btn_normal_corner);
                            }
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
                result = patientDao.getSquareDetail(squareId, -1, -1);
            }
        };
    }

    /**
     * Shows the revenue panel and applies the stored open flag. Collapsed shows the toggle row,
     * plus the bottom hint when the service fee is above 0. Expanded shows the content block and
     * hides the hint. The toggle handler in initEvent applies the same rules.
     */
    private void initShouYi() {
        shouTopLayout.setVisibility(View.VISIBLE);
        shouContentLayout.setVisibility(View.VISIBLE);
        shouBottomLayout.setVisibility(View.VISIBLE);
        if (!UserData.getInstance(mContext).getOpenShouYi()) {
            shouYiTopIcon.setImageResource(R.mipmap.open_shouyi_icon);
            shouContentLayout.setVisibility(View.GONE);
            if (detailModel.getBean().getServiceFee() > 0) {
                shouBottomLayout.setVisibility(View.VISIBLE);
            } else {
                shouBottomLayout.setVisibility(View.GONE);
            }

            shouYiTopTV.setText("展开分析");
        } else {
            shouContentLayout.setVisibility(View.VISIBLE);
            shouBottomLayout.setVisibility(View.GONE);
            shouYiTopTV.setText("收起分析");
            shouYiTopIcon.setImageResource(R.mipmap.close_shouyi_icon);
        }

        // The percentage is shown as a whole number: 0.3 becomes "30%", and 0.125 becomes 12.5 and
        // is rounded to a whole number.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);

        // The local medicineMoney shadows the TextView field of the same name. It is the gross
        // drug share, consultMoney plus platform revenue. For example, 27 + 3 shows "30.00", and
        // the revenue then appears as a deduction of 3.00.
        double serviceMoney = detailModel.getBean().getPlatformRevenue();
        double medicineMoney = detailModel.getBean().getConsultMoney() + serviceMoney;
        zhenFeiShouValueTv.setText(format.format(detailModel.getBean().getCharge()) + " 元");

        // The free-service link row shows only when the order has a service fee above 0.
        if (detailModel.getBean().getServiceFee() > 0) {
            pingTaiFreeLayout.setVisibility(View.VISIBLE);
        } else {
            pingTaiFreeLayout.setVisibility(View.GONE);
        }

        // A positive platform revenue is shown as a negative amount with the 10% labels and the
        // free-service texts. Otherwise a plain label and the content text colour are used, and
        // the free-service texts are left as they were.
        if (serviceMoney > 0) {
            pingTaiDescTv.setText("平台服务费 (10%开单金额)");
            pingTaiValueTv.setText("-" + format.format(serviceMoney) + " 元");
            pingTaiFreeTv.setText("点此免10%平台服务费>>");
            bottomPingTaiFreeTv.setText("重要提示: 点此免10%平台服务费>>");
        } else {
            pingTaiDescTv.setText("平台服务费");
            pingTaiValueTv.setText(format.format(serviceMoney) + " 元");
            pingTaiValueTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
        }

        yaoFeiValueTv.setText(format.format(medicineMoney) + " 元");
        yaoFeiDescTv.setText(numberFormat.format(detailModel.getBean().getPercentage() * 100) + "%");

        // The net amount is consultMoney plus the charge. For example, 27 + 30 shows "57.00". The
        // platform revenue is left out because it was only added into the gross figure above.
        mineRealShouYiTv.setText(format.format(detailModel.getBean().getConsultMoney() + detailModel.getBean().getCharge()) + " 元");
    }

    /**
     * Deletes the current case's order. On success it shows a message and closes the screen after
     * 1200 ms, so the message is visible first. On failure the screen stays open with the server
     * or HTTP message.
     */
    private void deleteOrder() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (deleteModel.getHttpSuccess()) {
                    if (deleteModel.getSuccess()) {
                        showSuccess("订单已删除");
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                finish();
                            }
                        };
                    } else {
                        showError(deleteModel.getMsg());
                    }
                } else {
                    showError(deleteModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                deleteModel = patientDao.deleteOrder(squareId);
            }
        };
    }

    /**
     * Cancels the current case's order, with the same success delay and error handling as
     * deleteOrder. It only differs in the DAO call and the message.
     */
    private void cancelOrder() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (cancelModel.getHttpSuccess()) {
                    if (cancelModel.getSuccess()) {
                        showSuccess("订单已取消");
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                finish();
                            }
                        };
                    } else {
                        showError(cancelModel.getMsg());
                    }
                } else {
                    showError(cancelModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                cancelModel = patientDao.cancelOrder(squareId);
            }
        };
    }


}
