/*
 * Shows a prescription order for review and lets the user confirm it. On start, three requests
 * fill the screen: one loads the patient's profile, one loads an exclusive flag, and one loads the
 * order detail that drives most labels, prices and visibilities. The detail response sets the
 * shared buyMedicineType and money fields and the medicine and picture lists that the two adapters
 * display; while the order is still unpaid, the two purchase-option rows can change
 * buyMedicineType. The confirm button posts squareId with the current buyMedicineType, and for
 * type 0 forwards the displayed price strings to ConfirmQuicyPayActivity before this screen
 * finishes. Each request assigns its Model in doThread and reads it back in onSuccess, so the
 * Model fields stay null until their response arrives.
 */
package com.norrofen.dachuan.view.activity.car;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.inquiry.SquareDetailEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.dachuan.view.adapter.CaseImageAdapter;
import com.norrofen.dachuan.view.adapter.MedicineSuggestAdapter;
import com.norrofen.dachuan.view.widget.MGridView;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.MNoCancleDialog;
import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ExtractConfirmActivity extends MXBaseActivity {


    private Context mContext;
    private Button backBtn;
    private TextView inquiryBtn;
    private ScrollView scrollView;
    /**
     * Patient profile fields, filled only by getPatientInfo; nameTv's text is later reused as the
     * name extra in confirmOrder.
     */
    private TextView nameTv, genderTv, ageTv, heightTv, weightTv;
    private TextView symptomTv;
    private MGridView gridView;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    private TextView weiCount, tieCount, tieDesc;
    /**
     * Read-only summary fields set once from the order detail: follow-up time and the doctor's
     * remark, which shows a fixed fallback text when empty.
     */
    private TextView revisitTv, remarkTv;
    private TextView medicineType, pingTaiTitle, medicineFrom;
    private RelativeLayout hospitalLayout;
    private ImageView hospitalIcon;
    private RelativeLayout pingTaiLayout;
    private ImageView pingTaiIcon;
    private LinearLayout pingTaiRootLayout;
    /**
     * makeMoneyLayout's visibility also decides whether the make extra is sent in confirmOrder, so
     * anything that hides or shows it changes what the payment screen receives.
     */
    private LinearLayout makeMoneyLayout, kuaidiLayout;
    /**
     * These price TextViews hold display strings such as "70.00 元", and confirmOrder copies those
     * strings, not numbers, into the next Intent.
     */
    private TextView medicineMoney;
    private LinearLayout inquiryLayout;
    private TextView inquiryMoney;
    private TextView zhiZuoMoney, zhiZuoDesc;
    private TextView kuaiDiMoney;
    private TextView orderTv;
    private TextView totalMoney;

    /**
     * Backing list for MedicineSuggestAdapter; it is always cleared and refilled in place, never
     * reassigned, so the adapter built in initInterFace keeps seeing the same instance.
     */
    private List<MedicineEntity> list;

    private CaseImageAdapter imageAdapter;

    /**
     * Picture paths split from the order's images string; it is refilled in place like list, for
     * imageAdapter.
     */
    private List<String> picList;

    /**
     * Both come from Intent extras and may be null when an extra is absent, which the requests
     * then turn into the text "null" through string concatenation.
     */
    private String squareId, patientId;
    /**
     * Changed by the detail response and by the two option rows, then sent as-is by confirmOrder;
     * it also decides whether the payment screen is opened.
     */
    private int buyMedicineType = 1; // 0:平台 1:医院
    /**
     * Null until getSquareDetail's task assigns it; each click handler that reads it checks for
     * null first.
     */
    private Model<SquareDetailEntity> detailModel;
    private Model<PatientDetailEntity> patientDetailModel;

    private PatientDao patientDao;
    /**
     * Holds the order's totalcost from the detail response; confirmOrder sends it formatted as the
     * money extra.
     */
    private double money;

    /**
     * Pattern ######0.00 keeps at least one integer digit, two decimals and no grouping, so 5
     * becomes "5.00", 0.5 becomes "0.50" and 1234.567 becomes "1234.57".
     */
    private DecimalFormat format;

    /**
     * Starts true and is only overwritten when the exclusive request returns a bean.
     */
    private boolean isExclusive = true;

    private Model<PatientDetailEntity> exclusiveModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_extract_confirm_layout);
    }

    @Override
    protected void initElements() {
        // All views are looked up here, so every field below is non-null by the time the other
        // setup hooks and callbacks use them.
        backBtn = findViewById(R.id.back_btn);
        scrollView = findViewById(R.id.scrollView);
        inquiryBtn = findViewById(R.id.inquiry_btn);
        nameTv = findViewById(R.id.patient_name);
        genderTv = findViewById(R.id.patient_gender);
        ageTv = findViewById(R.id.patient_age);
        heightTv = findViewById(R.id.patient_height);
        weightTv = findViewById(R.id.patient_weight);
        symptomTv = findViewById(R.id.symptom_desc);
        gridView = findViewById(R.id.tongue_grid_view);
        recyclerView = findViewById(R.id.recycler_view);
        weiCount = findViewById(R.id.medicine_wei_count);
        pingTaiTitle = findViewById(R.id.gouyao_title);
        hospitalLayout = findViewById(R.id.benyuan_gouyao_layout);
        hospitalIcon = findViewById(R.id.yiyuan_select_icon);
        pingTaiLayout = findViewById(R.id.pintai_gouyao_layout);
        pingTaiIcon = findViewById(R.id.pintai_select_icon);
        pingTaiRootLayout = findViewById(R.id.pingtai_feiyong_root_layout);
        makeMoneyLayout = findViewById(R.id.medicine_make_money_layout);
        kuaidiLayout = findViewById(R.id.kuaidi_layout);
        medicineType = findViewById(R.id.medicine_type);
        medicineFrom = findViewById(R.id.medicine_from);
        // The medicine type, its source label and the total are drawn bold in code rather than in
        // the layout.
        medicineType.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        medicineFrom.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tieCount = findViewById(R.id.medicine_tie_count);
        tieDesc = findViewById(R.id.medicine_tie_desc);
        revisitTv = findViewById(R.id.revisit_time);
        remarkTv = findViewById(R.id.doctor_remark);
        medicineMoney = findViewById(R.id.medicine_money);
        inquiryLayout = findViewById(R.id.inquiry_money_layout);
        inquiryMoney = findViewById(R.id.inquiry_money);
        zhiZuoMoney = findViewById(R.id.medicine_make_money);
        zhiZuoDesc = findViewById(R.id.medicine_make_money_desc);
        kuaiDiMoney = findViewById(R.id.logistics_money);
        orderTv = findViewById(R.id.order_num);
        totalMoney = findViewById(R.id.status_total_money);
        totalMoney.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    protected void initObject() {
        // getStringExtra returns null when the extra is missing; nothing here checks for that
        // before the requests run.
        squareId = getIntent().getStringExtra("squareId");
        patientId = getIntent().getStringExtra("patientId");
        mContext = this;
        // One PatientDao serves all four requests on this screen, so it must exist before initData
        // starts them.
        patientDao = new PatientDao(mContext, this);
        // Created here so that initInterFace can hand these same instances to the adapters.
        list = new ArrayList<>();
        picList = new ArrayList<>();
        format = new DecimalFormat("######0.00");
    }

    @Override
    protected void initInterFace() {

        // The picture grid adapter receives the picList instance, which getSquareDetail later
        // refills.
        imageAdapter = new CaseImageAdapter(mContext, picList, R.layout.adapter_case_picture_item);
        gridView.setAdapter(imageAdapter);

        MedicineSuggestAdapter adapter1 = new MedicineSuggestAdapter(mContext, list, R.layout.adapter_medicine_suggest_item);

        // The medicine adapter is wrapped so LRecyclerView can use it; refreshes are sent through
        // this wrapper in getSquareDetail.
        adapter = new LRecyclerViewAdapter(adapter1);

        // Thin split lines between cells in both directions, over a two-column grid set up on the
        // next line.
        GridItemDecoration build = new GridItemDecoration.Builder(mContext).setHorizontal(R.dimen.m_harf_line_height).setVertical(R.dimen.m_harf_line_height).setColorResource(R.color.split_line_color).build();
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(build);

        recyclerView.setAdapter(adapter);
        // The medicine list is filled in one go from the detail response, so pull-to-refresh and
        // load-more are both turned off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
        // The three requests are started one after another, and nothing here orders their
        // responses; only the first and third show the loading indicator.
        getPatientInfo();
        getPatientExclusive();
        getSquareDetail();
    }

    @Override
    protected void initEvent() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Selects purchase type 1. It does nothing until the detail has loaded, when UserData
        // reports isFamous, when type 1 is already selected, or when the order status is 0 or 2,
        // so only an order in another status, such as 1, can switch.
        hospitalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailModel != null && detailModel.getBean() != null) {
                    if (!UserData.getInstance(mContext).isFamous()) {
                        if (buyMedicineType == 0) {
                            if (detailModel.getBean().getStatus() == 0 || detailModel.getBean().getStatus() == 2) {
                                return;
                            }
                            buyMedicineType = 1;
                            hospitalIcon.setImageResource(R.mipmap.check_select);
                            pingTaiIcon.setImageResource(R.mipmap.check_normal);
                            // The fee block is hidden on both switches, and the provider link is
                            // shown only for type 0.
                            pingTaiRootLayout.setVisibility(View.GONE);
                            medicineFrom.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Mirror of the handler above: it moves from type 1 to type 0 under the same guards, swaps
        // the check icons and shows the provider link.
        pingTaiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailModel != null && detailModel.getBean() != null) {
                    if (!UserData.getInstance(mContext).isFamous()) {
                        if (buyMedicineType == 1) {
                            if (detailModel.getBean().getStatus() == 0 || detailModel.getBean().getStatus() == 2) {
                                return;
                            }
                            buyMedicineType = 0;
                            hospitalIcon.setImageResource(R.mipmap.check_normal);
                            pingTaiIcon.setImageResource(R.mipmap.check_select);
                            pingTaiRootLayout.setVisibility(View.GONE);
                            medicineFrom.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // With isFamous or a status-2 order the button only closes the screen; otherwise it
        // confirms the order. A tap before the detail has loaded does nothing.
        inquiryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserData.getInstance(mContext).isFamous()) {
                    finish();
                } else {
                    if (detailModel != null && detailModel.getBean() != null) {
                        if (detailModel.getBean().getStatus() == 2) {
                            finish();
                        } else {
                            confirmOrder();
                        }
                    }
                }
            }
        });

    }

    /**
     * Loads the order detail and renders it. Status -1 stops rendering behind a dialog; otherwise
     * it fills the summary, picks the type and making-fee labels, computes the drug price, sets
     * buyMedicineType, and then fills the payment rows from the type, isFamous and status matrix.
     */
    private void getSquareDetail() {
        this.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // Transport failures and server-side failures show different messages, and a
                // successful response with a null bean leaves the screen unchanged.
                if (detailModel.getHttpSuccess()) {
                    if (detailModel.getSuccess()) {
                        if (detailModel.getBean() != null) {
                            SquareDetailEntity squareDetailEntity = detailModel.getBean();
                            // A deleted order shows a dialog whose OK button closes the screen,
                            // and it returns before any view or shared field is touched.
                            if (squareDetailEntity.getStatus() == -1) {

                                MNoCancleDialog noCancleDialog = new MNoCancleDialog(ExtractConfirmActivity.this, "提示", "订单已删除", "确定") {
                                    @Override
                                    public void onClickOK() {
                                        super.onClickOK();
                                        finish();
                                    }
                                };
                                noCancleDialog.showDialog();
                                return;
                            }
                            symptomTv.setText(squareDetailEntity.getDetail());
                            // Counts entries in the medicine list, showing 0 when the list is
                            // null.
                            weiCount.setText((squareDetailEntity.getMedicineList() != null ? squareDetailEntity.getMedicineList().size() : 0) + "");
                            // Square type 2 fixes the label itself, and its making-fee row is
                            // shown only when the server's buyMedicineType is 0.
                            if (squareDetailEntity.getSquaretype() == 2) { // 2: 膏方
                                medicineType.setText("膏方");
                                zhiZuoDesc.setText("制作费(膏方)");
                                if (detailModel.getBean().getBuyMedicineType() == 0) {
                                    makeMoneyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    makeMoneyLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // Otherwise flyType 0 to 6 chooses the labels, and for 0, 1 and 4
                                // the drugUse text adds the 外用 variant. Only types 2, 4, 5 and 6
                                // set the making-fee row from the server's buyMedicineType; 0, 1,
                                // 3 and any other value leave its visibility as it was.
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
                                } else if (squareDetailEntity.getFlyType() == 2) {
                                    medicineType.setText("丸剂(浓缩水丸)");
                                    zhiZuoDesc.setText("制作费(丸剂)");
                                    if (detailModel.getBean().getBuyMedicineType() == 0) {
                                        makeMoneyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        makeMoneyLayout.setVisibility(View.GONE);
                                    }
                                } else if (squareDetailEntity.getFlyType() == 3) {
                                    medicineType.setText("颗粒剂");
                                    zhiZuoDesc.setText("制作费(颗粒剂)");
                                } else if (detailModel.getBean().getFlyType() == 4) {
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
                                    medicineType.setText("粉剂(外用 打粗粉)");
                                    zhiZuoDesc.setText("制作费(外用 打粗粉)");
                                    if (detailModel.getBean().getBuyMedicineType() == 0) {
                                        makeMoneyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        makeMoneyLayout.setVisibility(View.GONE);
                                    }

                                } else if (detailModel.getBean().getFlyType() == 6) {
                                    medicineType.setText("粉剂(胶囊)");
                                    zhiZuoDesc.setText("制作费(胶囊)");
                                    if (detailModel.getBean().getBuyMedicineType() == 0) {
                                        makeMoneyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        makeMoneyLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // The provider label embeds the hospital name; tapping it opens
                            // WebSiteActivity with the order's url and hospital as extras, which
                            // are read from detailModel at tap time.
                            medicineFrom.setText("【药品由" + squareDetailEntity.getHospital() + "提供】");

                            medicineFrom.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mContext, WebSiteActivity.class);
                                    intent.putExtra("url", detailModel.getBean().getUrl());
                                    intent.putExtra("title", detailModel.getBean().getHospital());
                                    startActivity(intent);
                                }
                            });

                            tieCount.setText("帖数 :" + squareDetailEntity.getPiece() + " 帖");
                            tieDesc.setText(squareDetailEntity.getJianfutype());
                            revisitTv.setText(squareDetailEntity.getFollowUpTime());
                            remarkTv.setText(!XString.isEmpty(squareDetailEntity.getRemarks()) ? squareDetailEntity.getRemarks() : "无备注");
                            // The drug price is what is left of the total after the other fees.
                            // The charge is subtracted only when callId is empty. Example:
                            // totalcost 120, registerFee 10, empty callId, charge 20, jianfucost
                            // 15 and deliverycost 5 give 120-10-20-15-5 = 70, shown as "70.00 元";
                            // with a non-empty callId the charge stays in and the result is 90.00.
                            double medicine = squareDetailEntity.getTotalcost() - squareDetailEntity.getRegisterFee() - (!XString.isEmpty(detailModel.getBean().getCallId()) ? 0 : detailModel.getBean().getCharge()) - squareDetailEntity.getJianfucost() - squareDetailEntity.getDeliverycost();
                            // Only a paid order keeps the server's purchase type; any other status
                            // resets it to 1, so an unpaid order always opens on the hospital
                            // option.
                            if (squareDetailEntity.getStatus() != 2) {
                                buyMedicineType = 1;
                            } else {
                                buyMedicineType = squareDetailEntity.getBuyMedicineType();
                            }

                            medicineFrom.setVisibility(buyMedicineType == 0 ? View.VISIBLE : View.GONE);
                            medicineMoney.setText(format.format(medicine) + " 元");
                            zhiZuoMoney.setText(format.format(squareDetailEntity.getJianfucost()) + " 元");
                            // A positive delivery cost is shown as a formatted amount; zero or a
                            // negative value shows the 包邮 label instead.
                            if (detailModel.getBean().getDeliverycost() > 0) {
                                kuaiDiMoney.setText(format.format(detailModel.getBean().getDeliverycost()) + " 元");
                            } else {
                                kuaiDiMoney.setText("包邮");
                            }

                            // The list is refilled in place and the change is announced through
                            // the wrapper adapter, so the adapter bound at setup shows the new
                            // medicines.
                            list.clear();
                            if (squareDetailEntity.getMedicineList() != null) {
                                list.addAll(squareDetailEntity.getMedicineList());
                            }
                            adapter.notifyDataSetChanged();

                            // Stored so that confirmOrder can send the same total it displays
                            // here.
                            money = squareDetailEntity.getTotalcost();

                            totalMoney.setText(format.format(money) + " 元");
                            // Type 0 rows. With isFamous the option rows are hidden. A paid
                            // order's total adds the charge to money, so totalcost 120 and charge
                            // 20 show "已支付: 140.00 元", and the charge itself is printed without
                            // going through format.
                            if (buyMedicineType == 0) {
                                if (UserData.getInstance(mContext).isFamous()) {
                                    pingTaiTitle.setVisibility(View.GONE);
                                    pingTaiLayout.setVisibility(View.GONE);
                                    hospitalLayout.setVisibility(View.GONE);

                                    if (squareDetailEntity.getStatus() == 0) {
                                        inquiryMoney.setText("已支付: " + squareDetailEntity.getCharge() + " 元");
                                        orderTv.setText("订单号: " + squareDetailEntity.getOrderId());
                                        totalMoney.setText("已取消: " + format.format(money) + " 元");
                                    } else if (squareDetailEntity.getStatus() == 1) {
                                        inquiryMoney.setText("已支付: " + squareDetailEntity.getCharge() + " 元");
                                        orderTv.setText("合计");
                                        totalMoney.setText("未支付: " + format.format(money) + " 元");
                                    } else if (squareDetailEntity.getStatus() == 2) {
                                        inquiryMoney.setText(squareDetailEntity.getCharge() + " 元");
                                        orderTv.setText("订单号: " + squareDetailEntity.getOrderId());
                                        totalMoney.setText("已支付: " + format.format(money + squareDetailEntity.getCharge()) + " 元");
                                    }
                                } else {
                                    if (squareDetailEntity.getStatus() == 0) { // 已取消
                                        pingTaiRootLayout.setVisibility(View.GONE);
                                        inquiryMoney.setText("已支付: " + squareDetailEntity.getCharge() + " 元");
                                        orderTv.setText("订单号: " + squareDetailEntity.getOrderId());
                                        totalMoney.setText("已取消: " + format.format(money) + " 元");
                                    } else if (squareDetailEntity.getStatus() == 1) { // 待支付
                                        pingTaiRootLayout.setVisibility(View.GONE);
                                        hospitalIcon.setImageResource(R.mipmap.check_normal);
                                        pingTaiIcon.setImageResource(R.mipmap.check_select);
                                        inquiryMoney.setText("已支付: " + squareDetailEntity.getCharge() + " 元");
                                        orderTv.setText("合计");
                                        totalMoney.setText("未支付: " + format.format(money) + " 元");
                                    } else if (squareDetailEntity.getStatus() == 2) { // 已支付  显示支付订单号
                                        hospitalIcon.setImageResource(R.mipmap.check_normal);
                                        pingTaiIcon.setImageResource(R.mipmap.check_select);
                                        inquiryMoney.setText(squareDetailEntity.getCharge() + " 元");
                                        orderTv.setText("订单号: " + squareDetailEntity.getOrderId());
                                        totalMoney.setText("已支付: " + format.format(money + squareDetailEntity.getCharge()) + " 元");
                                    }
                                }
                            } else {
                                // Type 1 rows. With isFamous only the option rows are hidden. For
                                // a cancelled or paid order the making and delivery rows are
                                // hidden and the drug row switches to the offline text.
                                if (UserData.getInstance(mContext).isFamous()) {
                                    pingTaiTitle.setVisibility(View.GONE);
                                    pingTaiLayout.setVisibility(View.GONE);
                                    hospitalLayout.setVisibility(View.GONE);
                                    if (squareDetailEntity.getStatus() == 0) {
                                        makeMoneyLayout.setVisibility(View.GONE);
                                        kuaidiLayout.setVisibility(View.GONE);
                                        medicineMoney.setText("通过医院线下支付购药");
                                        orderTv.setText("订单号: " + squareDetailEntity.getOrderId());
                                        // Here the total shows the charge alone, concatenated
                                        // without format, so its text is Java's own string form of
                                        // the value rather than two fixed decimals.
                                        totalMoney.setText("已取消: " + squareDetailEntity.getCharge() + " 元");
                                        inquiryMoney.setText("已支付: " + squareDetailEntity.getCharge() + " 元");
                                    } else if (squareDetailEntity.getStatus() == 1) {
                                        orderTv.setText("合计:");
                                        totalMoney.setText("未支付: " + format.format(money) + " 元");
                                        inquiryMoney.setText("已支付: " + squareDetailEntity.getCharge() + " 元");
                                    } else if (squareDetailEntity.getStatus() == 2) {
                                        makeMoneyLayout.setVisibility(View.GONE);
                                        kuaidiLayout.setVisibility(View.GONE);
                                        medicineMoney.setText("通过医院线下支付购药");
                                        orderTv.setText("订单号: " + squareDetailEntity.getOrderId());
                                        totalMoney.setText("已支付: " + squareDetailEntity.getCharge() + " 元");
                                        inquiryMoney.setText(squareDetailEntity.getCharge() + " 元");
                                    }
                                } else {
                                    // For a cancelled order without isFamous the option rows and
                                    // the fee block are hidden as well, so nothing on the screen
                                    // can be selected.
                                    if (squareDetailEntity.getStatus() == 0) { // 已取消
                                        pingTaiTitle.setVisibility(View.GONE);
                                        pingTaiLayout.setVisibility(View.GONE);
                                        hospitalLayout.setVisibility(View.GONE);
                                        pingTaiRootLayout.setVisibility(View.GONE);
                                        makeMoneyLayout.setVisibility(View.GONE);
                                        kuaidiLayout.setVisibility(View.GONE);
                                        medicineMoney.setText("通过医院线下支付购药");
                                        orderTv.setText("订单号: " + squareDetailEntity.getOrderId());
                                        totalMoney.setText("已取消: " + squareDetailEntity.getCharge() + " 元");
                                        inquiryMoney.setText("已支付: " + squareDetailEntity.getCharge() + " 元");
                                    } else if (squareDetailEntity.getStatus() == 1) { // 待支付
                                        // An unpaid order keeps the option rows visible with type
                                        // 1 checked, which is the state the two click handlers can
                                        // then change.
                                        pingTaiRootLayout.setVisibility(View.GONE);
                                        hospitalIcon.setImageResource(R.mipmap.check_select);
                                        pingTaiIcon.setImageResource(R.mipmap.check_normal);
                                        inquiryMoney.setText("已支付: " + squareDetailEntity.getCharge() + " 元");
                                        orderTv.setText("合计");
                                        totalMoney.setText("未支付: " + format.format(money) + " 元");
                                    } else if (squareDetailEntity.getStatus() == 2) { // 已支付  显示支付订单号
                                        hospitalIcon.setImageResource(R.mipmap.check_select);
                                        pingTaiIcon.setImageResource(R.mipmap.check_normal);
                                        makeMoneyLayout.setVisibility(View.GONE);
                                        kuaidiLayout.setVisibility(View.GONE);
                                        medicineMoney.setText("通过医院线下支付购药");
                                        orderTv.setText("订单号: " + squareDetailEntity.getOrderId());
                                        totalMoney.setText("已支付: " + squareDetailEntity.getCharge() + " 元");
                                        inquiryMoney.setText(squareDetailEntity.getCharge() + " 元");
                                    }
                                }
                            }

                            // The images string is split on commas and empty pieces are dropped,
                            // so "a.jpg,,b.jpg," yields a.jpg and b.jpg; an empty string leaves
                            // the grid empty.
                            picList.clear();
                            if (!XString.isEmpty(squareDetailEntity.getImages())) {
                                String[] split = squareDetailEntity.getImages().split(",");
                                for (String split1 : split) {
                                    if (!XString.isEmpty(split1)) {
                                        picList.add(split1);
                                    }
                                }
                            }
                            imageAdapter.notifyDataSetChanged();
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
                // The model is assigned here and read in onSuccess; the two -1 arguments are
                // passed unchanged on every call.
                detailModel = patientDao.getSquareDetail(squareId + "", -1, -1);
            }
        };
    }

    private void initShouYi() {

    }

    /**
     * Fills the five profile fields from the patient detail and shows an error on failure; it
     * shares the loading indicator with the detail request.
     */
    private void getPatientInfo() {
        this.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (patientDetailModel.getHttpSuccess()) {
                    if (patientDetailModel.getSuccess()) {
                        if (patientDetailModel.getBean() != null) {
                            nameTv.setText(patientDetailModel.getBean().getName());
                            // Sex 0 shows 男, and any other value shows 女.
                            genderTv.setText(patientDetailModel.getBean().getSex() == 0 ? "男" : "女");
                            ageTv.setText(patientDetailModel.getBean().getAge() + " 岁");
                            heightTv.setText(patientDetailModel.getBean().getHeight() + " cm");
                            weightTv.setText(patientDetailModel.getBean().getWeight() + " kg");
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
                patientDetailModel = patientDao.getPatientDetail(patientId + "");
            }
        };
    }

    /**
     * Reads the patient's exclusive flag without showing the loading indicator; only a value of 1
     * gives true, and the result goes only to isExclusive.
     */
    private void getPatientExclusive() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (exclusiveModel.getHttpSuccess()) {
                    if (exclusiveModel.getSuccess()) {
                        if (exclusiveModel.getBean() != null) {
                            isExclusive = exclusiveModel.getBean().getIsExclusive() == 1;
                        }
                    } else {
                        showError(exclusiveModel.getMsg());
                    }
                } else {
                    showError(exclusiveModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Fetched with the same patientId as getPatientInfo, through a different dao
                // method.
                exclusiveModel = patientDao.getCasePatientDetail(patientId + "");
            }
        };
    }

    /**
     * Assigned by confirmOrder's task and read in its onSuccess; it is null until the first
     * confirmation returns.
     */
    private Model confirmModel;

    /**
     * Sends squareId and the currently selected buyMedicineType. On success it shows a message,
     * opens the payment screen for type 0, and then finishes this activity in every success case.
     */
    private void confirmOrder() {
        this.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (confirmModel.getHttpSuccess()) {
                    if (confirmModel.getSuccess()) {
                        showSuccess("确认成功");
                        if (buyMedicineType == 0) {
                            Intent intent = new Intent(mContext, ConfirmQuicyPayActivity.class);
                            intent.putExtra("squareId", squareId);
                            // The amounts forwarded are display strings read from the views, so
                            // the payment screen receives text such as "70.00 元" and "包邮", not
                            // numeric values.
                            intent.putExtra("money", format.format(money));
                            intent.putExtra("name", nameTv.getText().toString());
                            intent.putExtra("medicine", medicineMoney.getText().toString());
                            // Of the amounts sent, only the inquiry fee is read from the model
                            // rather than from a view.
                            intent.putExtra("inquiry", detailModel.getBean().getCharge() + "");
                            // The making fee is forwarded only while its row is not GONE, so the
                            // next screen should treat the make extra as optional.
                            if (makeMoneyLayout.getVisibility() != View.GONE) {
                                intent.putExtra("make", zhiZuoMoney.getText().toString());
                            }
                            intent.putExtra("logistics", kuaiDiMoney.getText().toString());
                            intent.putExtra("order", orderTv.getText().toString());
                            intent.putExtra("status", totalMoney.getText().toString());
                            startActivityForResult(intent, 2000);
                        }
                        // This runs right after the payment screen is started for type 0, and it
                        // also runs for type 1, where no new screen is opened.
                        finish();
                    } else {
                        showError(confirmModel.getMsg());
                    }
                } else {
                    showError(confirmModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // buyMedicineType is read when the task runs, so it reflects whichever option was
                // last selected.
                confirmModel = patientDao.confirmOrder(squareId, buyMedicineType);
            }
        };
    }
}
