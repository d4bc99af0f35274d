/*
 * Previews a prescription order taken from UserData, fills the patient, image, medicine, dosage
 * and fee views, and submits the order on confirm. initOrder loads either the advice order or the
 * regular order, chosen by the "jianyi" extra. It sets the dosage form code, the total amount and
 * the medicine and consultation fees, and starts the patient-detail request. getMakeMoney then
 * fetches fee settings and combines them with those fields into making, delivery and total fees,
 * so initOrder must have run before that result is handled. Saving clears the stored copy and
 * either returns result 200 or opens QuicyPayActivity, whose 200 result is passed back the same
 * way.
 */
package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.inquiry.MakeMoneyEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.mine.InvitePeersLayout;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.dachuan.view.adapter.CaseImageAdapter;
import com.norrofen.dachuan.view.adapter.MedicineDecoctAdapter;
import com.norrofen.dachuan.view.widget.MGridView;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends MXBaseActivity {

    private Button backBtn;
    private Button confirmBtn;
    private Context mContext;

    private TextView nameTv;
    private TextView genderTv;
    private TextView ageTv;
    private TextView heightTv;
    private TextView weightTv;
    private TextView symptomTv;

    private MGridView gridView;
    /**
     * Image URLs split from the order's comma-separated images string. The same list instance is
     * given to imageAdapter, so it is filled in place and the adapter is then notified.
     */
    private List<String> picList;
    private CaseImageAdapter imageAdapter;

    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    /**
     * Medicines shown in the three-column grid. MedicineDecoctAdapter holds this same list, so any
     * addition must be followed by adapter.notifyDataSetChanged.
     */
    private List<MedicineEntity> medicineList;
    private TextView weiCount, medicineType, medicineFrom;
    private TextView tieCount, tieDesc;

    private TextView revisitTv;
    private TextView remarkTv;
    private TextView medicineMoneyTv;
    private TextView inquiryMoneyTv;
    private TextView zhiZuoMoneyTv;
    private TextView zhiZuoDesc;
    private TextView kuaiDiMoneyTv;
    private TextView totalMoneyTv;
    private TextView inquiryTitle;
    private LinearLayout zhuanJiaLayout;

    /**
     * Order being previewed, loaded in initOrder. getMakeMoney later writes the sum and the
     * instruction text back into it before saveOrder sends it.
     */
    private SaveOrderEntity saveOrderEntity;

    //费用数据
    private Model<MakeMoneyEntity> makeMoneyModel;
    //患者详情数据
    private Model<PatientDetailEntity> detailModel;
    //保存数据
    private Model<String> saveModel;

    private PatientDao patientDao;
    private MedicineDao medicineDao;

    private LinearLayout shouTopLayout, shouContentLayout, shouBottomLayout;
    private ImageView shouYiTopIcon;
    private TextView shouYiTopTV, yaoFeiDescTv, yaoFeiValueTv;
    private TextView zhenFeiShouValueTv, pingTaiValueTv, mineRealShouYiTv;
    private TextView pingTaiDescTv, pingTaiFreeTv, bottomPingTaiFreeTv;
    private RelativeLayout pingTaiFreeLayout;

    /**
     * Always two decimals, at least one integer digit and no grouping: 0 prints "0.00" and 12345.5
     * prints "12345.50".
     */
    private DecimalFormat format;

    private ScrollView scrollView;

    /**
     * Dosage form code from the order. The switches treat 1 as pills, 2 as granules, 3 as
     * decoction, 4 as paste and 5 as powder.
     */
    private int flag;
    /**
     * Copied from the order in initOrder. When true, the fee row shows the paid registration fee,
     * and a successful save returns 200 instead of opening payment.
     */
    private boolean isJianYiFang = false;
    /**
     * Fee parts filled by initOrder and getMakeMoney. totalMoney is their sum, and it drives both
     * the service fee in initShouYi and the amount sent to payment.
     */
    private double medicineMoney = 0.00;
    private double inquiryMoney = 0.00;
    private double makeMoney = 0.00;
    private double kuaiDiMoney = 0.00;
    private double totalMoney = 0.00;
    /**
     * Total amount across all pieces. Pills add a making fee for each started 1000 above 2000, and
     * capsule powders are charged in steps of 250 grams.
     */
    private int totalHeight = 0;
    /**
     * Taken from the "jianyi" intent extra. It decides whether the advise order or the regular
     * order is read from UserData and later cleared.
     */
    private boolean isJianYi = false;

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_preview_layout);
    }

    @Override
    protected void initElements() {

        backBtn = (Button) findViewById(R.id.back_btn);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        confirmBtn = (Button) findViewById(R.id.confirm_btn);

        nameTv = (TextView) findViewById(R.id.patient_name);
        genderTv = (TextView) findViewById(R.id.patient_gender);
        ageTv = (TextView) findViewById(R.id.patient_age);
        heightTv = (TextView) findViewById(R.id.patient_height);
        weightTv = (TextView) findViewById(R.id.patient_weight);
        symptomTv = (TextView) findViewById(R.id.symptom_desc);

        gridView = (MGridView) findViewById(R.id.tongue_grid_view);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        weiCount = (TextView) findViewById(R.id.medicine_wei_count);

        medicineType = (TextView) findViewById(R.id.medicine_type);
        medicineFrom = (TextView) findViewById(R.id.medicine_from);

        medicineType.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        medicineFrom.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        tieCount = (TextView) findViewById(R.id.medicine_tie_count);
        tieDesc = (TextView) findViewById(R.id.medicine_tie_desc);

        revisitTv = (TextView) findViewById(R.id.revisit_time);
        remarkTv = (TextView) findViewById(R.id.doctor_remark);

        medicineMoneyTv = (TextView) findViewById(R.id.medicine_money);
        inquiryTitle = (TextView) findViewById(R.id.inquiry_title);
        inquiryMoneyTv = (TextView) findViewById(R.id.inquiry_money);
        zhiZuoMoneyTv = (TextView) findViewById(R.id.medicine_make_money);
        zhiZuoDesc = (TextView) findViewById(R.id.medicine_make_money_desc);

        kuaiDiMoneyTv = (TextView) findViewById(R.id.logistics_money);
        totalMoneyTv = (TextView) findViewById(R.id.status_total_money);

        zhuanJiaLayout = (LinearLayout) findViewById(R.id.zhaunjia_money_layout);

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
        isJianYi = getIntent().getBooleanExtra("jianyi", false);
        mContext = this;

        format = new DecimalFormat("######0.00");

        medicineDao = new MedicineDao(mContext, this);
        patientDao = new PatientDao(mContext, this);

        medicineList = new ArrayList<>();

        picList = new ArrayList<>();

        // The adapter keeps a reference to picList, which setPicture fills later.
        imageAdapter = new CaseImageAdapter(mContext,
                picList, R.layout.adapter_case_picture_item);
        gridView.setAdapter(imageAdapter);
        //初始化一个普通的Adapter，用于显示数据
        MedicineDecoctAdapter mSuggestAdapter = new MedicineDecoctAdapter(mContext, medicineList, R.layout.adapter_medicine_decoct_item, true);
        //再用它构建出一个LRecyclerViewAdapter
        adapter = new LRecyclerViewAdapter(mSuggestAdapter);

        // Three-column grid. The list is filled once from the stored order, so pull-to-refresh and
        // load-more are switched off.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initInterFace() {

        // initOrder sets flag, totalHeight, medicineMoney and inquiryMoney, which the fee handler
        // started from initData reads.
        initOrder();
    }

    @Override
    protected void initData() {

        // Starts the fee request. Its handler computes the making, delivery and total fees and may
        // fill the earnings panel.
        getMakeMoney();
    }

    @Override
    protected void initEvent() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens the supplier page using the URL and factory name of the loaded order. This relies
        // on initOrder having assigned saveOrderEntity.
        medicineFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebSiteActivity.class);
                intent.putExtra("url", saveOrderEntity.getUrl());
                intent.putExtra("title", saveOrderEntity.getFactoryName());
                startActivity(intent);
            }
        });

        // Both the inline link and the bottom hint open the same invite screen.
        pingTaiFreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, InvitePeersLayout.class);
                startActivity(intent);
            }
        });

        bottomPingTaiFreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InvitePeersLayout.class);
                startActivity(intent);
            }
        });

        // Toggles the earnings analysis and stores the new state in UserData, so initShouYi starts
        // in the same state next time. When collapsing, the bottom hint shows only if fee settings
        // have loaded with a positive service fee. The null checks cover a tap that comes before
        // getMakeMoney returns.
        shouTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UserData.getInstance(mContext).getOpenShouYi()) {

                    UserData.getInstance(mContext).setOpenShouYi(false);
                    shouContentLayout.setVisibility(View.GONE);
                    if (makeMoneyModel != null && makeMoneyModel.getBean() != null
                            && makeMoneyModel.getBean().getServiceFee() > 0) {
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

                    // Scrolls to the bottom after a 300 delay so the newly shown content has been
                    // laid out. Scrolling at once would stop at the old height.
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

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveOrder();
            }
        });
    }

    /**
     * Request code used when saveOrder opens QuicyPayActivity.
     */
    public static final int REQUEST_QUICKPAY_CODE = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes a 200 payment result on with the same code and closes. The caller then sees 200
        // whether payment happened here or saveOrder returned directly.
        if (requestCode == REQUEST_QUICKPAY_CODE && resultCode == 200) {

            setResult(200);
            finish();
        }
    }

    /**
     * Builds fresh MedicineEntity objects that copy only these eight fields. Any other field keeps
     * its default in the copies.
     */
    private List<MedicineEntity> getMedicines() {

        List<MedicineEntity> newList = new ArrayList<>();
        MedicineEntity medicine;
        for (MedicineEntity sugMedicine : medicineList) {
            medicine = new MedicineEntity();
            medicine.setId(sugMedicine.getId());
            medicine.setGranula(sugMedicine.getGranula());
            medicine.setMaximal(sugMedicine.getMaximal());
            medicine.setMedicineId(sugMedicine.getMedicineId());
            medicine.setMedicineMethod(sugMedicine.getMedicineMethod());
            medicine.setMedicinename(sugMedicine.getMedicinename());
            medicine.setPrescriptId(sugMedicine.getPrescriptId());
            medicine.setSybxl(sugMedicine.getSybxl());

            newList.add(medicine);
        }

        return newList;
    }

    private void initOrder() {

        // Picks the advise order or the regular order. The same flag decides which one saveOrder
        // clears.
        if (isJianYi) {
            saveOrderEntity = UserData.getInstance(mContext).getAdviseOrder();
        } else {
            saveOrderEntity = UserData.getInstance(mContext).getOrder();
        }

        // Advice prescriptions hide the earnings panels. Orders flagged by isStartPatient also
        // hide the specialist fee row.
        if (saveOrderEntity.isJianYiFang()) {
            shouTopLayout.setVisibility(View.GONE);
            shouContentLayout.setVisibility(View.GONE);
            shouBottomLayout.setVisibility(View.GONE);
        } else {
            if (saveOrderEntity.isStartPatient()) {
                zhuanJiaLayout.setVisibility(View.GONE);
                shouTopLayout.setVisibility(View.GONE);
                shouContentLayout.setVisibility(View.GONE);
                shouBottomLayout.setVisibility(View.GONE);
            }
        }
        flag = saveOrderEntity.getFlag();
        isJianYiFang = saveOrderEntity.isJianYiFang();
        //患者数据查询
        getPatientDetail(saveOrderEntity.getHuanzheid());
        //展示图片
        setPicture();
        //症状描述
        symptomTv.setText(saveOrderEntity.getDetail());
        //展示药物情况
        if (saveOrderEntity.getFlag() == 4) {
            // A paste counts as one piece, so its per-piece amount is the total. Other forms
            // multiply by piece: 150 per piece and piece "7" give 1050. A non-numeric piece throws
            // NumberFormatException.
            totalHeight = saveOrderEntity.getOnTieHeight();
        } else {
            totalHeight = saveOrderEntity.getOnTieHeight() * Integer.parseInt(saveOrderEntity.getPiece());
        }
        // Adds to the list the adapter already holds, then notifies it.
        medicineList.addAll(saveOrderEntity.getMedicineList());
        adapter.notifyDataSetChanged();
        // The count shown is the number of medicine entries.
        weiCount.setText("" + saveOrderEntity.getMedicineList().size());
        //复诊时间
        revisitTv.setText(saveOrderEntity.getFollowUpTime());
        //医嘱
        remarkTv.setText(XString.isEmpty(saveOrderEntity.getRemarks()) ? "无备注" : saveOrderEntity.getRemarks());
        //药费
        medicineMoney = saveOrderEntity.getYaoFei();
        //诊费
        if (XString.isEmpty(saveOrderEntity.getCharge()) || (saveOrderEntity.getCharge().equals("0"))) {
            inquiryMoney = 0.00;
        } else {
            inquiryMoney = Double.parseDouble(saveOrderEntity.getCharge());
        }

        //显示问诊费用
        if (isJianYiFang) {
            inquiryTitle.setText("专家挂号费");
            inquiryMoneyTv.setText("已支付" + format.format(saveOrderEntity.getGuahaofei()) + " 元");
        } else {
            inquiryTitle.setText("诊费");
            inquiryMoneyTv.setText(format.format(saveOrderEntity.getZhengfei()) + " 元");
        }
        medicineMoneyTv.setText(format.format(saveOrderEntity.getYaoFei()) + " 元");
        medicineFrom.setText("【药品由" + saveOrderEntity.getFactoryName() + "提供】");

        // Sets the form label, making-fee label, piece count and dosing text for each form code.
        // Any other code leaves these views as laid out.
        switch (flag) {
            case 1:
                zhiZuoDesc.setText("制作费(丸剂)");
                medicineType.setText("丸剂(浓缩水丸)");
                tieCount.setText("帖数: " + saveOrderEntity.getPiece() + " 帖");
                tieDesc.setText("每天服用" + saveOrderEntity.getTakeNum() + "次，每次"
                        + saveOrderEntity.getTakeCount() + "克，共服用约" +
                        saveOrderEntity.getDayTake() + "天。");
                break;
            case 2:
                medicineType.setText("颗粒剂");
                zhiZuoDesc.setText("制作费(颗粒剂)");
                tieDesc.setText("每天1帖，每帖2袋，每次服用1袋");
                tieCount.setText("帖数: " + saveOrderEntity.getPiece() + " 帖");
                break;

            case 3:
                //煎法
                int flyType = saveOrderEntity.getFlyType();
                //0代煎 1.不代煎
                //包装
                int packType = Integer.parseInt(saveOrderEntity.getPacktype());
                tieCount.setText("帖数: " + saveOrderEntity.getPiece() + " 帖");
                medicineType.setText("汤剂(" + saveOrderEntity.getDrugUse() + ")");
                zhiZuoDesc.setText("制作费(" + saveOrderEntity.getDrugUse() + ")");
                // For decocted orders, packType 1 means three 100ml bags a day and other values
                // mean two 200ml bags. For orders not decocted, packType 1 means two doses and
                // other values mean three.
                if (flyType == 0) {
                    if (saveOrderEntity.getDrugUse().contains("外用")) {
                        medicineType.setText("汤剂(外用 代煎)");
                        zhiZuoDesc.setText("制作费(外用 代煎)");
                    } else {
                        medicineType.setText("汤剂(代煎)");
                        zhiZuoDesc.setText("制作费(代煎)");
                    }
                    if (packType == 1) {
                        tieDesc.setText("每天1帖，每帖分3次服用，每次1包(100ml)。");
                    } else {
                        tieDesc.setText("每天1帖，每帖分2次服用，每次1包(200ml)。");
                    }
                } else {
                    if (saveOrderEntity.getDrugUse().contains("外用")) {
                        medicineType.setText("汤剂(外用 不代煎)");
                        zhiZuoDesc.setText("制作费(外用 不代煎)");
                    } else {
                        medicineType.setText("汤剂(不代煎)");
                        zhiZuoDesc.setText("制作费(不代煎)");
                    }
                    if (packType == 1) {
                        tieDesc.setText("每天1帖，每帖分2次服用。");
                    } else {
                        tieDesc.setText("每天1帖，每帖分3次服用。");
                    }
                }
                break;

            case 4:
                zhiZuoDesc.setText("制作费(膏方)");
                medicineType.setText("膏方调理");
                int pastePackType = Integer.parseInt(saveOrderEntity.getPacktype());
                //（流浸膏软包装 干切片小包装 膏体灌装）
                String packNote = "";
                // Pack types 1 to 3 each add a note, and any other value adds nothing.
                if (pastePackType == 1) {
                    packNote = "(流浸膏软包装)";
                }
                if (pastePackType == 2) {
                    packNote = "(干切片小包装)";
                }
                if (pastePackType == 3) {
                    packNote = "(膏体灌装)";
                }
                tieCount.setText("帖数: 1 帖");
                tieDesc.setText("每天服用" + saveOrderEntity.getTakeNum() + "次，每次"
                        + saveOrderEntity.getTakeCount() + "克(1袋)，共服用约" +
                        saveOrderEntity.getDayTake() + "天左右。" + packNote);
                break;
            case 5: {
                // flyType 4 is fine powder (external or not), 5 is coarse external powder and 6 is
                // capsules. Other values keep the layout labels.
                if (saveOrderEntity.getFlyType() == 4) {
                    if (saveOrderEntity.getDrugUse().contains("外用")) {
                        medicineType.setText("粉剂(外用 打细粉)");
                        zhiZuoDesc.setText("制作费(外用 打细粉)");
                    } else {
                        zhiZuoDesc.setText("制作费(粉剂)");
                        medicineType.setText("粉剂");
                    }
                } else if (saveOrderEntity.getFlyType() == 5) {
                    medicineType.setText("粉剂(外用 打粗粉)");
                    zhiZuoDesc.setText("制作费(外用 打粗粉)");
                } else if (saveOrderEntity.getFlyType() == 6) {
                    medicineType.setText("粉剂(胶囊)");
                    zhiZuoDesc.setText("制作费(胶囊)");
                }

                String jiao = "";
                // Capsule count applies when drugUseType is 0 and powderPackType is 2, the same
                // condition that prices capsules in getMakeMoney. It treats each capsule as 0.4 of
                // the dose and rounds up: takeCount "3" gives 7.5, shown as "(约8颗)". A non-integer
                // takeCount throws NumberFormatException.
                if ((saveOrderEntity.getDrugUseType() == 0)
                        && (saveOrderEntity.getPowderPackType() == 2)) {
                    double size = Math.ceil(Integer.parseInt(saveOrderEntity.getTakeCount()) / 0.4);
                    jiao = "(约" + (int) size + "颗)";
                }

                tieCount.setText("帖数: " + saveOrderEntity.getPiece() + " 帖");
                tieDesc.setText("每天服用" + saveOrderEntity.getTakeNum() + "次，每次"
                        + saveOrderEntity.getTakeCount() + "克" + jiao + "，共服用约" +
                        saveOrderEntity.getDayTake() + "天。");
                break;
            }
        }
    }

    /**
     * Fills the earnings analysis from totalMoney, inquiryMoney and the order's costs. It is
     * called only from the fee handler once the fee bean is non-null.
     */
    private void initShouYi() {

        // When the stored state is collapsed, shows the collapsed form. Otherwise the panel stays
        // as laid out, which is the expanded form.
        if (!UserData.getInstance(mContext).getOpenShouYi()) {

            shouYiTopIcon.setImageResource(R.mipmap.open_shouyi_icon);
            shouContentLayout.setVisibility(View.GONE);
            if (makeMoneyModel.getBean().getServiceFee() > 0) {
                shouBottomLayout.setVisibility(View.VISIBLE);
            } else {
                shouBottomLayout.setVisibility(View.GONE);
            }
            shouYiTopTV.setText("展开分析");
        }

        // Drops decimals when printing percentages, so a 5.0 service fee prints "5" and 33.3
        // prints "33".
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 不保留小数
        numberFormat.setMaximumFractionDigits(0);

        double serviceFee = 0;

        //诊费处理
        zhenFeiShouValueTv.setText(format.format(inquiryMoney) + " 元");

        // The service fee is a percentage of the total: a total of 200 with a fee setting of 5
        // gives 200 × 5 × 0.01 = 10, shown as "-10.00 元". With no fee, serviceFee stays 0 and the
        // invite link is hidden.
        if (makeMoneyModel.getBean().getServiceFee() > 0) {
            serviceFee = totalMoney * makeMoneyModel.getBean().getServiceFee() * 0.01;

            pingTaiFreeLayout.setVisibility(View.VISIBLE);
            pingTaiDescTv.setText("平台服务费 (" + numberFormat.format(makeMoneyModel.getBean().getServiceFee()) + "%开单金额)");
            pingTaiValueTv.setText("-" + format.format(serviceFee) + " 元");
            pingTaiFreeTv.setText("点此免" + numberFormat.format(makeMoneyModel.getBean().getServiceFee()) + "%平台服务费>>");
            bottomPingTaiFreeTv.setText("重要提示: 点此免" + numberFormat.format(makeMoneyModel.getBean().getServiceFee()) + "%平台服务费>>");

        } else {
            pingTaiFreeLayout.setVisibility(View.GONE);
            pingTaiDescTv.setText("平台服务费");
            pingTaiValueTv.setText(format.format(serviceFee) + " 元");

            pingTaiValueTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
        }

        // A paste is a single piece, so its cost is taken once. yaoFei 300 and costUnit 120 give a
        // margin of 180, shown as 60%.
        if (flag == 4) {

            double yaoShouYi = saveOrderEntity.getYaoFei() - saveOrderEntity.getCostUnit();
            yaoFeiValueTv.setText(format.format(saveOrderEntity.getYaoFei() - saveOrderEntity.getCostUnit()) + " 元");
            yaoFeiDescTv.setText(numberFormat.format((yaoShouYi / saveOrderEntity.getYaoFei()) * 100) + "%");

            // Net earnings are the consultation fee plus the medicine margin, minus the service
            // fee.
            mineRealShouYiTv.setText(format.format(inquiryMoney + yaoShouYi - serviceFee) + " 元");

        } else {

            // Other forms multiply the unit cost by the pieces: costUnit 20 with piece "10" gives
            // 200, and yaoFei 300 leaves a margin of 100, about 33%.
            double jinYao = saveOrderEntity.getCostUnit() * Integer.parseInt(saveOrderEntity.getPiece());
            double yaoShouYi = saveOrderEntity.getYaoFei() - jinYao;
            yaoFeiValueTv.setText(format.format(yaoShouYi) + " 元");
            yaoFeiDescTv.setText(numberFormat.format((yaoShouYi / saveOrderEntity.getYaoFei()) * 100) + "%");

            mineRealShouYiTv.setText(format.format(inquiryMoney + yaoShouYi - serviceFee) + " 元");
        }
    }

    /**
     * Splits the comma list into picList. String.split drops trailing empty entries, and an empty
     * images string leaves the list empty.
     */
    private void setPicture() {
        if (!XString.isEmpty(saveOrderEntity.getImages())) {
            String array[] = saveOrderEntity.getImages().split(",");
            for (String anArray : array) {
                picList.add(anArray);
            }
        }

        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches fee settings, then derives the making and delivery fees and the total, writes them
     * back into the order, and fills the earnings panel for regular orders. HTTP and business
     * failures show their message and leave the totals unset.
     */
    private void getMakeMoney() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();

                makeMoneyModel = medicineDao.getMakeMoney();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                closeLoading();

                if (makeMoneyModel.getHttpSuccess()) {

                    if (makeMoneyModel.getSuccess()) {

                        if (makeMoneyModel.getBean() != null) {

                            // Starts at 0. Only pills, paste and capsule powder replace it, so
                            // granules and decoctions show no making fee.
                            zhiZuoMoneyTv.setText(format.format(0) + " 元");
                            if (flag == 1) {
                                // Up to 2000 the base charge applies. Beyond that, each started
                                // 1000 adds 40: 3500 gives ceil(1500/1000) = 2, so base plus 80.
                                if (totalHeight <= 2000) {
                                    makeMoney = makeMoneyModel.getBean().getMakeCharges();
                                } else {
                                    double price = Math.ceil((totalHeight - 2000) / 1000.00);
                                    makeMoney = makeMoneyModel.getBean().getMakeCharges() + (40.00 * price);
                                }
                                zhiZuoMoneyTv.setText(format.format(makeMoney) + " 元");
                            }

                            if (flag == 4) {
                                makeMoney = makeMoneyModel.getBean().getMakeCharges3();
                                zhiZuoMoneyTv.setText(format.format(makeMoney) + " 元");
                            }

                            if (flag == 5) {
                                // Capsule powders cost 35 for each started 250: a total of 600
                                // gives ceil(2.4) = 3 batches, so 105.
                                if ((saveOrderEntity.getDrugUseType() == 0)
                                        && (saveOrderEntity.getPowderPackType() == 2)) {
                                    double count = Math.ceil(totalHeight / 250.00);  //含剂量 250 克
                                    makeMoney = 35.00 * count;
                                    zhiZuoMoneyTv.setText(format.format(makeMoney) + " 元");
                                }
                            }

                            // For isStartPatient orders, medicine fees of 100 or more ship free,
                            // and smaller orders pay the express charge. Every other order pays
                            // the delivery charge.
                            if (saveOrderEntity.isStartPatient()) {

                                if (medicineMoney >= 100) {
                                    kuaiDiMoney = 0.00;
                                    kuaiDiMoneyTv.setText("包邮");
                                } else {
                                    kuaiDiMoney = makeMoneyModel.getBean().getExpressCharges();
                                    kuaiDiMoneyTv.setText(format.format(kuaiDiMoney) + " 元");
                                }
                            } else {
                                kuaiDiMoney = makeMoneyModel.getBean().getDeliveryCharges();
                                kuaiDiMoneyTv.setText(format.format(kuaiDiMoney) + " 元");
                            }
                        }

                        // For isStartPatient orders the consultation fee is left out. Medicine
                        // 150, making 0, consultation 30 and delivery 10 give 190. If the bean was
                        // null, makeMoney and kuaiDiMoney keep their earlier values, which start
                        // at zero.
                        totalMoney = medicineMoney + makeMoney + ((saveOrderEntity.isStartPatient()) ? 0 : inquiryMoney) + kuaiDiMoney;
                        totalMoneyTv.setText(format.format(totalMoney) + " 元");

                        // Stores the sum and puts the displayed dosing text into both packtype and
                        // jianfutype before saving.
                        saveOrderEntity.setSumMoney("" + totalMoney);
                        saveOrderEntity.setPacktype(tieDesc.getText().toString());
                        saveOrderEntity.setJianfutype(tieDesc.getText().toString());

                        // The earnings panel applies only to regular, non-advice orders.
                        // initShouYi dereferences the bean, hence the null check.
                        if (!saveOrderEntity.isStartPatient() && !saveOrderEntity.isJianYiFang()
                                && makeMoneyModel.getBean() != null) {
                            initShouYi();
                        }


                    } else {
                        showError(makeMoneyModel.getMsg());
                    }

                } else {
                    showError(makeMoneyModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * Loads the patient for the order and fills the name, gender, age, height and weight. A
     * "patient deleted" message closes the screen with result 200, and other failures only show an
     * error.
     */
    private void getPatientDetail(final String patientId) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();

                detailModel = patientDao.getPatientDetail(patientId);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                closeLoading();

                if (detailModel.getHttpSuccess()) {

                    if (detailModel.getSuccess()) {

                        if (detailModel.getBean() != null) {

                            nameTv.setText(detailModel.getBean().getName());
                            // Sex 0 is shown as male and any other value as female.
                            genderTv.setText(detailModel.getBean().getSex() == 0 ? "男" : "女");
                            ageTv.setText(detailModel.getBean().getAge() + " 岁");
                            heightTv.setText(detailModel.getBean().getHeight() + " cm");
                            weightTv.setText(detailModel.getBean().getWeight() + " kg");
                        }
                    } else {
                        // This exact message means the patient no longer exists. After the error
                        // shows, the screen closes with 200 following a 500 delay.
                        if (detailModel.getMsg().equals("患者已被删除")) {
                            showError(detailModel.getMsg());

                            new XDelay(500) {
                                @Override
                                public void doThread() {
                                    super.doThread();

                                    setResult(200);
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
     * Sends the order, including the sum and dosing text written by getMakeMoney. On success with
     * a non-null bean it clears the stored order. Advice prescriptions then return 200, while
     * others open payment with the returned id, the formatted total and the patient name.
     */
    private void saveOrder() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();

                saveModel = patientDao.saveOrder(saveOrderEntity);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                closeLoading();

                if (saveModel.getHttpSuccess()) {

                    if (saveModel.getSuccess()) {

                        // The returned bean is the order id passed to payment as "squareId". A
                        // null bean leaves the stored order and the screen in place.
                        if (saveModel.getBean() != null) {

                            if (isJianYi) {
                                UserData.getInstance(mContext).clearAdviseOrder();
                            } else {
                                UserData.getInstance(mContext).clearOrder();
                            }

                            if (isJianYiFang) {
                                setResult(200);
                                finish();
                            } else {
                                Intent intent = new Intent(mContext, QuicyPayActivity.class);
                                intent.putExtra("squareId", saveModel.getBean());
                                // The payment screen gets the same two-decimal text as the total
                                // row.
                                intent.putExtra("money", format.format(totalMoney));
                                intent.putExtra("name", nameTv.getText().toString());
                                startActivityForResult(intent, REQUEST_QUICKPAY_CODE);
                            }
                        }
                    } else {
                        showError(saveModel.getMsg());
                    }
                } else {
                    showError(saveModel.getHttpMsg());
                }
            }
        };
    }
}
