/*
 * Displays one prescription order for one patient, identified by the squareId and patientId intent
 * extras, and offers the actions that the order's status allows. initData starts two independent
 * fetches. Patient details fill the header, while the exclusivity lookup sets isExclusive and only
 * then triggers getSquareDetail, because the cost and revenue rendering reads that flag. Each
 * fetch is an XTaskHelper whose doThread assigns a Model field and whose onSuccess reads it,
 * checking the HTTP result, then the business result, then the bean. The loaded detailModel and
 * patientDetailModel are shared state that the button handlers, the factory flow and the
 * call-history lookup read later, so those paths do nothing useful until the fetches have
 * succeeded.
 */
package com.norrofen.dachuan.view.activity.inquiry;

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
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.car.CallInfoEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.inquiry.SquareDetailEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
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
import com.norrofen.library.widget.MNoCancleDialog;
import com.norrofen.library.widget.XConfirm;
import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The init hooks below are overrides of MXBaseActivity. initInterFace and initData use mContext,
 * the lists, the DAOs and the format, so they rely on initObject having created them first.
 */
public class ExtractDetailActivity extends MXBaseActivity {

    private Button backBtn;
    private ScrollView scrollView;
    private TextView inquiryBtn,cancelOrderBtn,chatHistoryTv;

    private TextView nameTv,genderTv,ageTv,heightTv,weightTv; //患者信息
    private TextView symptomTv;
    private MGridView gridView;
    private CaseImageAdapter imageAdapter;
    /**
     * Backing list of image paths for imageAdapter. getSquareDetail clears and refills it in
     * place, so the adapter must keep holding this same instance.
     */
    private List<String> picList;

    private LinearLayout makeMoneyLayout,kuaiDiLayout,inquiryLayout;
    private TextView medicineType,medicineFrom,weiCount,tieCount,tieDesc,revisitTv,remarkTv,inquiryMoney,zhiZuoMoney,zhiZuoDesc,kuaiDiMoney,medicineMoney,totalMoney,orderTv;
    private TextView payTimeDesc,inquiryTitle;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    /**
     * Backing list of suggested medicines for the wrapped MedicineSuggestAdapter. Like picList, it
     * is refilled in place rather than replaced.
     */
    private List<MedicineEntity> list;
    /**
     * Raw intent extras. A missing extra stays null, and where it is joined as "" + value the
     * request receives the text "null".
     */
    private String squareId,patientId;
    /**
     * The pattern forces exactly two decimals, at least one integer digit and no grouping. For
     * example, 0 becomes "0.00", 12.5 becomes "12.50" and 1234.5 becomes "1234.50".
     */
    private DecimalFormat format;
    private CallDao callDao;

    //收益金额布局
    private LinearLayout shouTopLayout,shouContentLayout,shouBottomLayout;
    /**
     * Views of the collapsible revenue analysis: a header (top), detail rows (content) and a
     * collapsed-state prompt (bottom). getSquareDetail, initShouYi and the header click decide
     * which of these are shown.
     */
    private TextView shouYiTopTV,yaoFeiDescTv,yaoFeiValueTv,zhenFeiShouValueTv,pingTaiDescTv,pingTaiValueTv,mineRealShouYiTv,pingTaiFreeTv;
    private ImageView shouYiTopIcon;
    private RelativeLayout pingTaiFreeLayout;
    private TextView bottomPingTaiFreeTv;

    /**
     * patientDetailModel feeds the header and is read again when the order draft and the quick-pay
     * intent are built. exclusiveModel only supplies the exclusivity flag.
     */
    private Model<PatientDetailEntity> patientDetailModel,exclusiveModel;
    /**
     * Latest order detail. Besides rendering, it is read at tap time by both action buttons, the
     * revenue header toggle, the hospital link and the call-history lookup.
     */
    private Model<SquareDetailEntity> detailModel;
    private PatientDao patientDao;
    private Context mContext;
    private Model<CallInfoEntity> callInfoModel;
    private Model cancelModel,deleteModel;

    private MedicineDao medicineDao;
    private Model<MedicineFactoryEntity> medicinesModel;

    /**
     * Order draft, recreated each time the prescription-type popup opens and filled once a factory
     * is settled. It reaches the next screen only as JSON saved through UserData.
     */
    private SaveOrderEntity saveOrderEntity;

    /**
     * True when the patient lookup reports isExclusive == 1. It is set before getSquareDetail runs
     * and is used there to hide the revenue analysis and, when the charge is not positive, the
     * consultation fee row.
     */
    private boolean isExclusive = false;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_extract_detail_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button)findViewById(R.id.back_btn);
        scrollView = (ScrollView)findViewById(R.id.scrollView);

        inquiryBtn = (TextView)findViewById(R.id.inquiry_btn);
        cancelOrderBtn = (TextView)findViewById(R.id.cancel_order_btn);
        chatHistoryTv = (TextView)findViewById(R.id.chat_list_tv);

        nameTv = (TextView)findViewById(R.id.patient_name);
        genderTv = (TextView)findViewById(R.id.patient_gender);
        ageTv = (TextView)findViewById(R.id.patient_age);
        heightTv = (TextView)findViewById(R.id.patient_height);
        weightTv = (TextView)findViewById(R.id.patient_weight);
        symptomTv = (TextView)findViewById(R.id.symptom_desc);
        gridView = (MGridView)findViewById(R.id.tongue_grid_view);

        recyclerView = (LRecyclerView)findViewById(R.id.recycler_view);
        weiCount = (TextView)findViewById(R.id.medicine_wei_count);
        makeMoneyLayout = (LinearLayout)findViewById(R.id.medicine_make_money_layout);
        kuaiDiLayout = (LinearLayout)findViewById(R.id.logistics_money_layout);
        medicineType = (TextView)findViewById(R.id.medicine_type);
        medicineFrom = (TextView)findViewById(R.id.medicine_from);
        medicineType.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        medicineFrom.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        tieCount = (TextView)findViewById(R.id.medicine_tie_count);
        tieDesc = (TextView)findViewById(R.id.medicine_tie_desc);
        revisitTv = (TextView)findViewById(R.id.revisit_time);
        remarkTv = (TextView)findViewById(R.id.doctor_remark);
        inquiryLayout = (LinearLayout)findViewById(R.id.inquiry_money_layout);

        medicineMoney  = (TextView)findViewById(R.id.medicine_money);
        inquiryTitle = (TextView)findViewById(R.id.inquiry_money_title);
        inquiryMoney = (TextView)findViewById(R.id.inquiry_money);
        zhiZuoMoney = (TextView)findViewById(R.id.medicine_make_money);
        zhiZuoDesc = (TextView)findViewById(R.id.medicine_make_money_desc);
        kuaiDiMoney = (TextView)findViewById(R.id.logistics_money);
        orderTv = (TextView)findViewById(R.id.order_num);
        totalMoney = (TextView)findViewById(R.id.status_total_money);
        totalMoney.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        shouTopLayout = (LinearLayout)findViewById(R.id.shouyi_fenxi_top_layout);
        shouContentLayout = (LinearLayout)findViewById(R.id.shouyi_fenxi_content_layout);
        shouBottomLayout = (LinearLayout)findViewById(R.id.shouyi_fenxi_bottom_layout);

        shouYiTopTV = (TextView)findViewById(R.id.shouyi_fenxi_top_tv);
        shouYiTopIcon = (ImageView)findViewById(R.id.shouyi_fenxi_top_icon);
        yaoFeiDescTv = (TextView)findViewById(R.id.yaofei_shouyi_person_tv);
        yaoFeiValueTv = (TextView)findViewById(R.id.yaofei_shouyi_value_tv);
        zhenFeiShouValueTv = (TextView)findViewById(R.id.zhenfei_shouyi_value_tv);
        pingTaiDescTv = (TextView)findViewById(R.id.shouyi_pingtai_tv);
        pingTaiValueTv = (TextView)findViewById(R.id.shouyi_pingtai_value_tv);
        pingTaiFreeTv = (TextView)findViewById(R.id.free_service_tv);
        pingTaiFreeLayout = (RelativeLayout)findViewById(R.id.free_layout);
        mineRealShouYiTv = (TextView)findViewById(R.id.jingshouyi_value_tv);
        bottomPingTaiFreeTv = (TextView)findViewById(R.id.shouyi_fenxi_bottom_tv);
        payTimeDesc = (TextView)findViewById(R.id.order_pay_time);

    }

    @Override
    protected void initObject() {
        // Neither extra is checked here; a missing one surfaces only when a request is built from
        // it.
        squareId = getIntent().getStringExtra("squareId");
        patientId = getIntent().getStringExtra("patientId");
        // The activity is passed to each DAO both as the context and as the second constructor
        // argument.
        mContext = this;
        patientDao = new PatientDao(mContext,this);
        callDao = new CallDao(mContext,this);
        medicineDao = new MedicineDao(mContext,this);
        list = new ArrayList<>();
        picList = new ArrayList<>();
        format = new DecimalFormat("######0.00");
    }

    @Override
    protected void initInterFace() {

        // The adapter is built on picList itself, which is why refreshes mutate that list instead
        // of assigning a new one.
        imageAdapter = new CaseImageAdapter(mContext,picList,R.layout.adapter_case_picture_item);
        gridView.setAdapter(imageAdapter);

        MedicineSuggestAdapter medicineSuggestAdapter = new MedicineSuggestAdapter(mContext,list,R.layout.adapter_medicine_suggest_item);
        // LRecyclerView takes an LRecyclerViewAdapter, so the suggestion adapter is wrapped.
        // Refreshes call notifyDataSetChanged on the wrapper.
        adapter = new LRecyclerViewAdapter(medicineSuggestAdapter);

        GridItemDecoration divider = new GridItemDecoration.Builder(mContext)
                .setHorizontal(R.dimen.m_harf_line_height)
                .setVertical(R.dimen.m_harf_line_height)
                .setColorResource(R.color.split_line_color)
                .build();
        // Two columns, with the half-line dividers built above drawn between items in both
        // directions.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
        // The list shows one complete, fixed set from the order detail, so pull-to-refresh and
        // load-more are switched off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

    }

    @Override
    protected void initData() {

        // The two requests run independently, and only the exclusivity request chains into
        // getSquareDetail. The patient header may therefore fill before or after the order detail.
        getPatientInfo();
        getPatientExclusive();

    }

    @Override
    protected void initEvent() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        chatHistoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getCalllHistoryInfo();

            }
        });

        inquiryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored until the detail has loaded. Status 0 and 2 open the
                // re-prescribe popup, matching the label getSquareDetail gives this button for
                // those statuses; any other status goes to quick pay.
                if (detailModel != null && detailModel.getBean() != null){

                    if (detailModel.getBean().getStatus() == 2 || detailModel.getBean().getStatus() == 0){

                        showKaiFangWindow();

                    }else{

                        Intent intent = new Intent(mContext,QuicyPayActivity.class);
                        intent.putExtra("squareId",""+squareId);
                        // The payment screen needs the patient name, so without a loaded patient
                        // bean the tap is ignored and no screen opens.
                        PatientDetailEntity patientEntity = patientDetailModel != null ? patientDetailModel.getBean() : null;
                        if (patientEntity == null) {
                            return;
                        }
                        intent.putExtra("name",patientEntity.getName());
                        intent.putExtra("money",""+detailModel.getBean().getTotalcost());
                        startActivity(intent);
                        // This screen closes after launching payment, so backing out of payment
                        // does not return here.
                        finish();
                    }
                }

            }
        });

        cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's action follows the same status split as its label in
                // getSquareDetail. Status 0 deletes after a confirmation, status 2 opens the
                // logistics page, and any other status cancels after a confirmation.
                if (detailModel != null && detailModel.getBean() != null) {

                    if (detailModel.getBean().getStatus() == 0) {

                        XConfirm confirm = new XConfirm(mContext, "确定要删除订单吗？") {
                            @Override
                            public void onClickOK() {
                                super.onClickOK();
                                deleteOrder();
                            }
                        };
                        confirm.showDialog();
                    } else if (detailModel.getBean().getStatus() == 2) {

                        Intent intent = new Intent(mContext, WebSiteActivity.class);
                        // The logistics page receives the order id, the UserData uid and the
                        // stored doctor_id and verify_code preferences as query parameters, joined
                        // by plain string concatenation.
                        intent.putExtra("url", MUri.QUERY_LOGISTICE_URL + "?squareId=" + squareId + "&doctorId=" + UserData.getInstance(mContext).getUid()
                                +"&doctorid="+ XPreferences.readSharedString(mContext,"doctor_id")+ "&verifyCode="+XPreferences.readSharedString(mContext,"verify_code"));
                        intent.putExtra("title", "物流信息");
                        startActivity(intent);

                    } else {

                        XConfirm xConfirm = new XConfirm(mContext, "确定要取消订单吗？") {
                            @Override
                            public void onClickOK() {
                                super.onClickOK();

                                cancelOrder();
                            }
                        };
                        xConfirm.showDialog();
                    }
                }

            }
        });

        // The inline free-fee prompt and the bottom prompt both open the same invite screen.
        pingTaiFreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext,InvitePeersLayout.class);
                startActivity(intent);
            }
        });

        bottomPingTaiFreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext,InvitePeersLayout.class);
                startActivity(intent);
            }
        });

        shouTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The expanded state is stored in UserData rather than in a field, so initShouYi
                // reads the same flag when it renders a detail.
                if (UserData.getInstance(mContext).getOpenShouYi()) {

                    UserData.getInstance(mContext).setOpenShouYi(false);
                    // Collapsing shows the bottom prompt only when serviceFee is positive, the
                    // same rule initShouYi applies.
                    shouContentLayout.setVisibility(View.GONE);
                    // This header may be visible from the layout before the detail loads, so the
                    // detail bean is checked first.
                    if (detailModel != null && detailModel.getBean() != null && detailModel.getBean().getServiceFee() > 0) {
                        shouBottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        shouBottomLayout.setVisibility(View.GONE);
                    }
                    shouYiTopTV.setText("展开分析");
                    shouYiTopIcon.setImageResource(R.mipmap.open_shouyi_icon);

                } else {

                    // Expanding always hides the bottom prompt, because the full content is now
                    // showing.
                    UserData.getInstance(mContext).setOpenShouYi(true);
                    shouContentLayout.setVisibility(View.VISIBLE);
                    shouBottomLayout.setVisibility(View.GONE);
                    shouYiTopTV.setText("收起分析");
                    shouYiTopIcon.setImageResource(R.mipmap.close_shouyi_icon);

                    // The scroll waits for XDelay, giving the newly visible analysis time to lay
                    // out before fullScroll measures the bottom.
                    new XDelay(300){
                        @Override
                        public void doThread() {
                            super.doThread();
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    };
                }
            }
        });
    }

    /**
     * Opens the prescription-type popup and, once a choice is made, fetches the matching medicine
     * factories. saveOrderEntity is recreated here, so opening the popup discards any earlier
     * draft even if no choice is made.
     */
    private void showKaiFangWindow() {

        saveOrderEntity = new SaveOrderEntity();
        final ExtractPopupWindow popWin = new ExtractPopupWindow(this);
        // Anchored to the first child of the content view, centred with no offset.
        popWin.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0),Gravity.CENTER,0,0);
        popWin.setOnItemClickListener(new ExtractPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position) {

                int type = 0;
                int flag = 0;
                // Maps the popup position to the factory request type and the draft flag: 1→(3,1),
                // 2→(2,2), 3→(1,3), 4→(5,5), 5→(4,4). Any other position leaves both at 0 and
                // still requests factories with type 0.
                switch (position){

                    case 1: type = 3;
                    flag =1;
                    break;

                    case 2: type = 2;
                    flag =2;
                    break;

                    case 3: type = 1;
                    flag =3;
                    break;

                    case 4: type = 5;
                    flag = 5;
                    break;

                    case 5: type = 4;
                    flag = 4;
                    break;
                }

                popWin.dismiss();
                getFactoryInfo(type,flag);
            }
        });
    }

    /**
     * Shows the factory picker at a fixed width of 266dp with wrap-content height. While it is up,
     * this activity's window is dimmed to half alpha; the dismiss listener undoes the dim however
     * the dialog closes.
     */
    private void showChoiceMedicineFactoryWindow(MedicineFactoryChoiceDialog.OnPrositiveClickListener onPrositiveClickListener, List<MedicineFactoryEntity> datas) {

        MedicineFactoryChoiceDialog dialog = new MedicineFactoryChoiceDialog(mContext, datas);
        dialog.setOnPrositiveClickListener(onPrositiveClickListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Restores full alpha and removes the dim flag added below. Without this, the
                // activity would stay faded after the picker closes.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        // The dim is applied before show(), so the activity is already faded when the picker
        // appears.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 266f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Fetches the factories for one prescription type and builds the order draft. With several
     * factories the user picks one, with exactly one it is used directly, and with none the
     * loading indicator closes with no message. type only selects the factory list, while flag
     * goes into the draft. It expects saveOrderEntity to have been created by showKaiFangWindow.
     */
    public void getFactoryInfo(final int type,final int flag) {

        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // Transport failure and business failure are checked in that order, and each shows
                // its own message from the model.
                if (medicinesModel.getHttpSuccess()) {
                    if (medicinesModel.getSuccess()) {//厂家信息

                        if (medicinesModel.getListDatas() != null && medicinesModel.getListDatas().size() > 0) {

                            if (medicinesModel.getListDatas().size() > 1) { //调出选择厂家的界面 让用户选择

                                showChoiceMedicineFactoryWindow(new MedicineFactoryChoiceDialog.OnPrositiveClickListener() {
                                    @Override
                                    public void onConfirmClick(int position) {

                                        // position indexes the same list the dialog was given,
                                        // read again from medicinesModel at confirm time.
                                        MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(position);
                                        // Without a loaded patient the confirm is ignored: the
                                        // draft is not filled or saved and no screen opens.
                                        PatientDetailEntity patientEntity = patientDetailModel != null ? patientDetailModel.getBean() : null;
                                        if (patientEntity == null) {
                                            return;
                                        }
                                        saveOrderEntity.setFlag(flag);
                                        saveOrderEntity.setGranula(factoryEntity.getGranula());
                                        saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                        saveOrderEntity.setUrl(factoryEntity.getUrl());
                                        saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                        saveOrderEntity.setHuanzheid("" + patientEntity.getId());
                                        saveOrderEntity.setUserid("" + patientEntity.getUserId());
                                        saveOrderEntity.setStoreTel(patientEntity.getTel());
                                        saveOrderEntity.setName(patientEntity.getName());
                                        saveOrderEntity.setAge("" + patientEntity.getAge());
                                        saveOrderEntity.setSex("" + patientEntity.getSex());
                                        // Every draft from this screen is marked as a follow-up
                                        // visit (backvisit 1 with its matching label), tied to
                                        // this order's squareId and tagged with the exclusivity
                                        // flag.
                                        saveOrderEntity.setBackvisit(1);
                                        saveOrderEntity.setBackvisitzw("复诊");
                                        saveOrderEntity.setSquareId(squareId);
                                        saveOrderEntity.setStartPatient(isExclusive);

                                        // The draft travels only through UserData as fastjson
                                        // JSON; the intent below carries no extras.
                                        UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                        Intent intent = new Intent(mContext,DiagnosisExtractActivity.class);
                                        startActivity(intent);
                                    }
                                }, medicinesModel.getListDatas());

                            } else {

                                // Single-factory path: the same draft fields as the picker path,
                                // filled without asking the user.
                                MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(0);
                                PatientDetailEntity patientEntity = patientDetailModel != null ? patientDetailModel.getBean() : null;
                                if (patientEntity == null) {
                                    return;
                                }
                                saveOrderEntity.setFlag(flag);
                                saveOrderEntity.setGranula(factoryEntity.getGranula());
                                saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                saveOrderEntity.setUrl(factoryEntity.getUrl());
                                saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                saveOrderEntity.setHuanzheid("" + patientEntity.getId());
                                saveOrderEntity.setUserid("" + patientEntity.getUserId());
                                saveOrderEntity.setStoreTel(patientEntity.getTel());
                                saveOrderEntity.setName(patientEntity.getName());
                                saveOrderEntity.setAge("" + patientEntity.getAge());
                                saveOrderEntity.setSex("" + patientEntity.getSex());
                                saveOrderEntity.setBackvisit(1);
                                saveOrderEntity.setBackvisitzw("复诊");
                                saveOrderEntity.setSquareId(squareId);
                                saveOrderEntity.setStartPatient(isExclusive);

                                UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                Intent intent = new Intent(mContext,DiagnosisExtractActivity.class);
                                startActivity(intent);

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

    /**
     * Loads and renders the order detail. Status -1 shows a dialog that cannot be cancelled and
     * closes the screen on OK. Any other status fills the symptoms, preparation type, costs,
     * medicine grid, images and both action buttons. It is called only after isExclusive is known.
     */
    private void getSquareDetail() {

        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (detailModel.getHttpSuccess()) {
                    if (detailModel.getSuccess()) {
                        if (detailModel.getBean() != null){

                            final SquareDetailEntity entity = detailModel.getBean();
                            // -1 is treated as a deleted order. The dialog offers only its OK
                            // button, which finishes this screen, and nothing else is rendered.
                            if (entity.getStatus() == -1){
                                MNoCancleDialog confirm = new MNoCancleDialog(ExtractDetailActivity.this,"提示","订单已删除","确定"){
                                    @Override
                                    public void onClickOK() {
                                        super.onClickOK();
                                        finish();
                                    }
                                };
                                confirm.showDialog();

                            }else {

                                symptomTv.setText(entity.getDetail());
                                // The herb count is the size of the medicine list, or 0 when the
                                // list is null.
                                weiCount.setText("" + (entity.getMedicineList() != null ? entity.getMedicineList().size() : 0));

                                // Shown only for non-famous users on status-2 orders. It is never
                                // hidden here, so in other cases its visibility comes from the
                                // layout.
                                if (!UserData.getInstance(ExtractDetailActivity.this).isFamous() && detailModel.getBean().getStatus() == 2){
                                    chatHistoryTv.setVisibility(View.VISIBLE);
                                }

                                // squaretype 2 takes priority over flyType. Otherwise flyType 0 to
                                // 6 picks the labels, and types 0, 1 and 4 switch to an
                                // external-use variant when drugUse contains that marker. For
                                // flyType 0, 1 and 3, and for any unlisted value, the make-fee
                                // row's visibility is not touched; an unlisted value also leaves
                                // both labels as they were.
                                if (entity.getSquaretype() == 2) {
                                    medicineType.setText("膏方");
                                    zhiZuoDesc.setText("制作费(膏方)");
                                    // The make-fee row appears only when buyMedicineType is 0,
                                    // which the code below treats as online purchase.
                                    if (detailModel.getBean().getBuyMedicineType() == 0) {
                                        makeMoneyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        makeMoneyLayout.setVisibility(View.GONE);
                                    }
                                } else {

                                    // For flyType 0, 1 and 4, contains is called on drugUse
                                    // directly, so these branches need a non-null drugUse.
                                    if (detailModel.getBean().getFlyType() == 0) { //汤剂 代煎
                                        if (detailModel.getBean().getDrugUse().contains("外用")) {
                                            medicineType.setText("汤剂(外用 代煎)");
                                            zhiZuoDesc.setText("制作费(外用 代煎)");
                                        } else {
                                            medicineType.setText("汤剂(代煎)");
                                            zhiZuoDesc.setText("制作费(代煎)");
                                        }

                                    } else if (detailModel.getBean().getFlyType() == 1) { //汤剂 不代煎
                                        if (detailModel.getBean().getDrugUse().contains("外用")) {
                                            medicineType.setText("汤剂(外用 不代煎)");
                                            zhiZuoDesc.setText("制作费(外用 不代煎)");
                                        } else {
                                            medicineType.setText("汤剂(不代煎)");
                                            zhiZuoDesc.setText("制作费(不代煎)");
                                        }

                                    } else if (entity.getFlyType() == 2) { //浓缩水丸
                                        medicineType.setText("丸剂(浓缩水丸)");
                                        zhiZuoDesc.setText("制作费(丸剂)");

                                        if (detailModel.getBean().getBuyMedicineType() == 0) {
                                            makeMoneyLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            makeMoneyLayout.setVisibility(View.GONE);
                                        }

                                    } else if (entity.getFlyType() == 3) { //颗粒剂
                                        medicineType.setText("颗粒剂");
                                        zhiZuoDesc.setText("制作费(颗粒剂)");

                                    } else if (detailModel.getBean().getFlyType() == 4) { //粉剂 细粉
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
                                    } else if (detailModel.getBean().getFlyType() == 5) { //粉剂 粗粉
                                        medicineType.setText("粉剂(外用 打粗粉)");
                                        zhiZuoDesc.setText("制作费(外用 打粗粉)");
                                        if (detailModel.getBean().getBuyMedicineType() == 0) {
                                            makeMoneyLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            makeMoneyLayout.setVisibility(View.GONE);
                                        }

                                    } else if (detailModel.getBean().getFlyType() == 6) { //胶囊
                                        medicineType.setText("粉剂(胶囊)");
                                        zhiZuoDesc.setText("制作费(胶囊)");
                                        if (detailModel.getBean().getBuyMedicineType() == 0) {
                                            makeMoneyLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            makeMoneyLayout.setVisibility(View.GONE);
                                        }

                                    }
                                }

                                medicineFrom.setText("【药品由" + entity.getHospital() + "提供】");
                                // The listener reads detailModel when tapped, not the captured
                                // entity, so it opens the hospital page of whichever detail is
                                // current.
                                medicineFrom.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext, WebSiteActivity.class);
                                        intent.putExtra("url", detailModel.getBean().getUrl());
                                        intent.putExtra("title", detailModel.getBean().getHospital());
                                        startActivity(intent);

                                    }
                                });

                                tieCount.setText("帖数 :" + entity.getPiece() + " 帖");
                                tieDesc.setText(entity.getJianfutype());
                                revisitTv.setText(entity.getFollowUpTime());
                                // Empty or missing remarks fall back to a placeholder text.
                                remarkTv.setText(!XString.isEmpty(entity.getRemarks()) ? entity.getRemarks() : "无备注");

                                // Medicine cost is what remains of the total after the other fees,
                                // and the consultation charge is subtracted only when the order
                                // has no call id. Example: total 200, register 0, no call id,
                                // charge 30, make fee 20 and delivery 10 give 200-0-30-20-10 =
                                // 140, shown as "140.00 元". With a call id the charge stays in and
                                // the result is 170.
                                double medicine = detailModel.getBean().getTotalcost() - detailModel.getBean().getRegisterFee() - (XString.isEmpty(detailModel.getBean().getCallId()) ? detailModel.getBean().getCharge() : 0) - detailModel.getBean().getJianfucost() - detailModel.getBean().getDeliverycost();

                                // Refilled in place, because the wrapped adapter holds this list.
                                list.clear();
                                if (entity.getMedicineList() != null) {
                                    list.addAll(entity.getMedicineList());
                                }
                                adapter.notifyDataSetChanged();

                                // Online purchase shows the full cost breakdown and may show the
                                // revenue analysis. The else branch is offline hospital purchase,
                                // which shows only the registration charge.
                                if (entity.getBuyMedicineType() == 0) { //线上购药

                                    // The revenue analysis is hidden for exclusive patients and
                                    // for orders without a positive percentage. Only non-exclusive
                                    // orders with a positive percentage run initShouYi.
                                    if (isExclusive) {
                                        shouTopLayout.setVisibility(View.GONE);
                                        shouContentLayout.setVisibility(View.GONE);
                                        shouBottomLayout.setVisibility(View.GONE);

                                    } else {
                                        if (detailModel.getBean().getPercentage() > 0){ //有抽成
                                            initShouYi();
                                        }else{ //没有抽成
                                            shouTopLayout.setVisibility(View.GONE);
                                            shouContentLayout.setVisibility(View.GONE);
                                            shouBottomLayout.setVisibility(View.GONE);
                                        }
                                    }

                                    medicineMoney.setText(format.format(medicine) + " 元");
                                    // The fee row's title depends on whether the order is linked
                                    // to a call, the same test that decides above whether the
                                    // charge is subtracted.
                                    inquiryTitle.setText(XString.isEmpty(detailModel.getBean().getCallId()) ? "诊费" : "专家挂号费");
                                    kuaiDiLayout.setVisibility(View.VISIBLE);
                                    medicineFrom.setVisibility(View.VISIBLE);
                                    zhiZuoMoney.setText(format.format(entity.getJianfucost()) + " 元");
                                    // A delivery cost of zero or less is shown as the
                                    // free-shipping text instead of an amount.
                                    if (detailModel.getBean().getDeliverycost() > 0) {
                                        kuaiDiMoney.setText(format.format(detailModel.getBean().getDeliverycost()) + " 元");
                                    } else {
                                        kuaiDiMoney.setText("包邮");
                                    }

                                    // The consultation fee row is hidden only for exclusive
                                    // patients whose charge is zero or less; every other online
                                    // order shows it.
                                    if (isExclusive && !(detailModel.getBean().getCharge() > 0)) {
                                        inquiryLayout.setVisibility(View.GONE);
                                    } else {
                                        inquiryLayout.setVisibility(View.VISIBLE);
                                    }

                                    // The fee and total texts combine status and call link. With a
                                    // call id, statuses 0 and 1 mark the charge as already paid,
                                    // and status 2 adds the charge to the total: for example,
                                    // totalcost 150 and charge 50 show 200.00. Statuses other than
                                    // 0, 1 and 2 leave both texts unchanged.
                                    if (detailModel.getBean().getStatus() == 0) { //已取消

                                        if (XString.isEmpty(detailModel.getBean().getCallId())) { //没有关联通话
                                            inquiryMoney.setText(format.format(detailModel.getBean().getCharge()) + " 元");
                                            totalMoney.setText("已取消:" + format.format(detailModel.getBean().getTotalcost()) + " 元");
                                        } else {

                                            inquiryMoney.setText("已支付" + format.format(detailModel.getBean().getCharge()) + " 元");
                                            totalMoney.setText("已取消:" + format.format(detailModel.getBean().getTotalcost()) + " 元");
                                        }

                                    } else if (detailModel.getBean().getStatus() == 1) { //未支付

                                        if (XString.isEmpty(detailModel.getBean().getCallId())) { //没有关联通话
                                            inquiryMoney.setText(format.format(detailModel.getBean().getCharge()) + " 元");
                                            totalMoney.setText("未支付:" + format.format(detailModel.getBean().getTotalcost()) + " 元");
                                        } else {

                                            inquiryMoney.setText("已支付" + format.format(detailModel.getBean().getCharge()) + " 元");
                                            totalMoney.setText("未支付:" + format.format(detailModel.getBean().getTotalcost()) + " 元");
                                        }

                                    } else if (detailModel.getBean().getStatus() == 2) { //已支付

                                        if (XString.isEmpty(detailModel.getBean().getCallId())) { //没有关联通话
                                            inquiryMoney.setText(format.format(detailModel.getBean().getCharge()) + " 元");
                                            totalMoney.setText("已支付:" + format.format(detailModel.getBean().getTotalcost()) + " 元");
                                        } else {

                                            inquiryMoney.setText(format.format(detailModel.getBean().getCharge()) + " 元");
                                            totalMoney.setText("已支付:" + format.format(detailModel.getBean().getTotalcost() + detailModel.getBean().getCharge()) + " 元");
                                        }
                                    }

                                    // The pay-time hint shows here for every status except 2. The
                                    // status block further down runs later and hides it for status
                                    // 0 as well.
                                    payTimeDesc.setVisibility(detailModel.getBean().getStatus() == 2 ? View.GONE : View.VISIBLE);

                                } else { //医院线下购药

                                    shouTopLayout.setVisibility(View.GONE);
                                    shouContentLayout.setVisibility(View.GONE);
                                    shouBottomLayout.setVisibility(View.GONE);

                                    // Offline orders show the charge as both the fee and the
                                    // total, with no delivery row, no hospital link and no
                                    // pay-time hint.
                                    medicineMoney.setText("通过医院线下支付购药");
                                    inquiryTitle.setText("专家挂号费");
                                    inquiryMoney.setText(format.format(entity.getCharge()) + " 元");
                                    kuaiDiLayout.setVisibility(View.GONE);
                                    medicineFrom.setVisibility(View.GONE);
                                    totalMoney.setText("已支付:" + format.format(detailModel.getBean().getCharge()) + " 元");
                                    payTimeDesc.setVisibility(View.GONE);

                                }

                                orderTv.setText("订单号 :" + entity.getOrderId());

                                // Image paths arrive as one comma-separated string, and empty
                                // segments are skipped. For example, "a.jpg,,b.jpg" yields two
                                // images, while an empty or missing string leaves the grid empty.
                                picList.clear();
                                if (!XString.isEmpty(entity.getImages())) {
                                    String[] images = entity.getImages().split(",");
                                    for (String path : images) {
                                        if (!XString.isEmpty(path)) {
                                            picList.add(path);
                                        }
                                    }
                                }
                                imageAdapter.notifyDataSetChanged();

                                // The labels mirror the click handlers in initEvent. Status 0
                                // offers delete and re-prescribe, status 2 offers logistics and
                                // re-prescribe, and any other status offers cancel and quick pay.
                                // inquiryBtn appears only for online purchase, and because this
                                // block runs after the purchase branches, its pay-time visibility
                                // is the one that sticks.
                                if (entity.getStatus() == 0) {

                                    payTimeDesc.setVisibility(View.GONE);
                                    cancelOrderBtn.setText("删除订单");
                                    cancelOrderBtn.setBackgroundResource(R.drawable.kaifang_btn_delete_corner);
                                    cancelOrderBtn.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                                    inquiryBtn.setVisibility(detailModel.getBean().getBuyMedicineType() == 0 ? View.VISIBLE : View.GONE);
                                    inquiryBtn.setText("复诊开方");

                                } else if (entity.getStatus() == 2) {

                                    payTimeDesc.setVisibility(View.GONE);
                                    cancelOrderBtn.setText("查看物流");
                                    cancelOrderBtn.setBackgroundResource(R.drawable.kaifang_btn_select_corner);
                                    cancelOrderBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                    inquiryBtn.setVisibility(detailModel.getBean().getBuyMedicineType() == 0 ? View.VISIBLE : View.GONE);
                                    inquiryBtn.setText("复诊开方");

                                } else {
                                    payTimeDesc.setVisibility(View.VISIBLE);
                                    inquiryBtn.setVisibility(detailModel.getBean().getBuyMedicineType() == 0 ? View.VISIBLE : View.GONE);
                                    inquiryBtn.setText("快捷支付");
                                    cancelOrderBtn.setText("取消订单");
                                    cancelOrderBtn.setBackgroundResource(R.drawable.kaifang_btn_normal_corner);
                                    cancelOrderBtn.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                                }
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
                detailModel = patientDao.getSquareDetail("" + squareId, -1, -1);
            }
        };
    }

    /**
     * Fills the revenue analysis for a non-exclusive online order with a positive percentage. When
     * the stored open flag is false, it first forces the collapsed look. When the flag is true, it
     * leaves the section's visibility and header as the layout or the last toggle set them.
     */
    private void initShouYi() {

        if (!UserData.getInstance(mContext).getOpenShouYi()){
            shouYiTopIcon.setImageResource(R.mipmap.open_shouyi_icon);
            shouContentLayout.setVisibility(View.GONE);
            if (detailModel.getBean().getServiceFee() > 0){
                shouBottomLayout.setVisibility(View.VISIBLE);
            }else{
                shouBottomLayout.setVisibility(View.GONE);
            }
            shouYiTopTV.setText("展开分析");
        }

        // The percentage is shown as a whole number using NumberFormat's default half-even
        // rounding. For example, 0.15 gives "15%", and 0.125 becomes 12.5, which rounds to "12%".
        NumberFormat nt = NumberFormat.getInstance();
        nt.setMaximumFractionDigits(0);
        // The medicine share shown is consultMoney plus the platform revenue, and the net income
        // is consultMoney plus the charge. Example: consultMoney 40, platform revenue 5 and charge
        // 30 give 45.00 for the medicine share, -5.00 for the platform fee and 70.00 net. Within
        // this method, the local medicineMoney double shadows the TextView field of the same name.
        double serviceMoney = detailModel.getBean().getPlatformRevenue();
        double medicineMoney = detailModel.getBean().getConsultMoney() + serviceMoney;
        zhenFeiShouValueTv.setText(format.format(detailModel.getBean().getCharge()) + " 元");
        // The free-fee prompt row depends on serviceFee, not on the platform revenue used below.
        if (detailModel.getBean().getServiceFee() > 0){
            pingTaiFreeLayout.setVisibility(View.VISIBLE);
        }else{
            pingTaiFreeLayout.setVisibility(View.GONE);
        }

        // A positive platform revenue is shown as a deduction with a minus sign and the 10%
        // labels, keeping the layout's text colour. Zero or less shows the plain label, no sign
        // and the content text colour.
        if (serviceMoney > 0){

            pingTaiDescTv.setText("平台服务费 (10%开单金额)");
            pingTaiValueTv.setText("-"+format.format(serviceMoney) + " 元");
            pingTaiFreeTv.setText("点此免10%平台服务费>>");
            bottomPingTaiFreeTv.setText("重要提示: 点此免10%平台服务费>>");

        }else{

            pingTaiDescTv.setText("平台服务费");
            pingTaiValueTv.setText(format.format(serviceMoney) + " 元");
            pingTaiValueTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
        }

        yaoFeiValueTv.setText(format.format(medicineMoney) + " 元");
        yaoFeiDescTv.setText(nt.format(detailModel.getBean().getPercentage()*100)+"%");

        mineRealShouYiTv.setText(format.format(detailModel.getBean().getConsultMoney() + detailModel.getBean().getCharge()) + " 元");

    }

    /**
     * Loads the patient shown in the header. The same model is read later for the order draft and
     * quick pay, so a failed load makes those taps do nothing.
     */
    private void getPatientInfo() {

        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (patientDetailModel.getHttpSuccess()) {
                    if (patientDetailModel.getSuccess()) {
                        if (patientDetailModel.getBean() != null){
                            nameTv.setText(patientDetailModel.getBean().getName());
                            // Sex 0 shows the male label; any other value shows the female label.
                            genderTv.setText(patientDetailModel.getBean().getSex() == 0 ? "男" : "女");
                            ageTv.setText(patientDetailModel.getBean().getAge()+" 岁");
                            heightTv.setText(patientDetailModel.getBean().getHeight()+" cm");
                            weightTv.setText(patientDetailModel.getBean().getWeight()+" kg");
                        }
                    } else {
                        showError(patientDetailModel.getMsg());
                    }
                } else {
                    showError(patientDetailModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                patientDetailModel = patientDao.getPatientDetail("" + patientId);
            }
        };

    }

    /**
     * Reads the patient's exclusivity without a loading indicator, then starts getSquareDetail. If
     * the request fails or the bean is null, isExclusive stays false and the order detail is never
     * requested, so the order part of the screen is not rendered.
     */
    private void getPatientExclusive(){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (exclusiveModel.getHttpSuccess()){
                    if (exclusiveModel.getSuccess()){
                        if (exclusiveModel.getBean() != null){
                            isExclusive = exclusiveModel.getBean().getIsExclusive() == 1;
                            getSquareDetail();

                        }
                    }else{
                        showError(exclusiveModel.getMsg());
                    }
                }else{
                    showError(exclusiveModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                exclusiveModel = patientDao.getCasePatientDetail(""+patientId);
            }
        };
    }



    /**
     * Deletes the order on the server. On success it shows a message and finishes after an XDelay
     * of 1200, leaving the message on screen for that wait. On failure the screen stays open with
     * the error.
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
                        new XDelay(1200){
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
     * Same flow as deleteOrder, but sends the cancel request and shows the cancelled message
     * before finishing.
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
                        new XDelay(1200){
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


    /**
     * Fetches call info for the order's call id, then opens the chat screen with the call id, the
     * doctor id as a string, the revisit value and a status from parseStatus. doThread reads
     * detailModel's bean, so it needs a loaded detail; getSquareDetail makes this link visible
     * only after one has loaded.
     */
    private void getCalllHistoryInfo(){

        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (callInfoModel.getHttpSuccess()){
                    if (callInfoModel.getSuccess()){
                        if (callInfoModel.getBean() != null){
                            Intent intent = new Intent(ExtractDetailActivity.this, CallChatActivity.class);
                            intent.putExtra("call_id",detailModel.getBean().getCallId());
                            intent.putExtra("lineDoctorId",""+detailModel.getBean().getDoctorid());
                            intent.putExtra("isRevisit",detailModel.getBean().getBackvisit());
                            intent.putExtra("status",parseStatus(callInfoModel.getBean()));
                            startActivity(intent);
                        }
                    }else{
                        showError(callInfoModel.getMsg());
                    }
                }else{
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
     * Reduces call info to the chat screen's status code, checked in this order: call status 1
     * gives 0 whatever the other fields hold, then an empty isSquare gives 1, then an empty
     * prescription id gives 2, and otherwise 3. Example: a status other than 1, with isSquare set
     * and no prescription id, gives 2.
     */
    private int parseStatus(CallInfoEntity entity){
        int status;
        if (entity.getStatus() == 1){
            status = 0;
        }else if (XString.isEmpty(entity.getIsSquare())){
            status = 1;
        }else if (XString.isEmpty(entity.getPrescriptionid())){
            status = 2;
        }else{
            status = 3;
        }

        return status;
    }




}
