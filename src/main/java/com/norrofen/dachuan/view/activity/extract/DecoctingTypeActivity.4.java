package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.view.widget.ScrollEditText;
import com.norrofen.library.util.XString;
import java.util.List;

/**
 * Screen for how a prescription is made up, chosen by the order's flag: 1 pill, 2 granule, 3 soup,
 * 4 cream, 5 powder. Day counts shown here are derived from the summed herb weight of one dose.
 */
public class DecoctingTypeActivity extends MXBaseActivity {
    private Context mContext;
    private TextView waiYongPowderTv, neiFuPowderTv, daiJianTv,
            buDaiJianTv, weiCountTv, heightTv, medicineHeightTv, pillHeightTv, pillDayTotalTv, revisitTv,
            soupPackOne, soupPackTwo, neiFuTv, waiYongTv, soupReplaceDesc, soupMedicineFrom,
            creamPackOne, creamPackTwo, creamTimeTv,
            powderPackOne, powderPackTwo, powderDayTotalTv, powderPackDescTv, powderDayTotalDescTv;
    private EditText pillTieCountEdit, pillDayTimesEdit, pillOneTimeNumEdit, grainTieCountEdit,
            soupTieCountEdit, creamDayTimesEdit, powderTieCountEdit, powderDayTimesEdit, powderOneTimeNumEdit, creamDayTotalEdit;
    private ScrollEditText adviceEdit;


    private List<MedicineEntity> medicineList;
    private int oneTieHeight = 0;//每剂药量
    private int pillTieCount = 7;//丸药剂数
    private double pillMedicineHeight = 0;//丸药药物总量
    private int pillHeight = 0;//实际总量（丸药打粉后减重）
    private int pillDayTimes = 2; //每天几次
    private int pillTimeCount = 1;//一次几包
    private int pillDayTotal = 1;//总天数
    private int pillMaxDay;//最大可服用天数


    private int flag;

    private int soupReplace = 0;//0代煎，其他不代煎
    private int soupDrugUse = 0;//用药方式 0内服，1外用
    private int soupTieCount = 7;//汤药服用剂数
    private int soupPackType = 1;//包装类型  包装1,默认100ml,2-200ml

    private int grainTieCount = 7; // 颗粒剂服用剂数


    private int creamPackType = 1;// 包装方式 1大,2小
    private int creamDayTimes = 2;//一日几次
    private int creamTimeCount = 20;//每次多少克
    private int creamDayTotal = 30;//服用天数

    private SaveOrderEntity saveOrderEntity;


    private int powderDrugUse = 0;//用药方式 默认0 内服，1外用
    private int powderPackType = 1;//包装方式  包装1 打粉/打细粉,2-胶囊/打粗粉
    private int powderTieCount = 7;//复方散剂服用剂数
    private int powderDayTimes = 2;//一日几次服用
    private int powderTimeCount = 1;//每次服用几袋
    private int powderDayTotal;//可用天数

    private boolean isJianYi = false;


    /**
     * 根据类型初始化订单
     */
    private void initOrder(boolean isInit) {
        // isJianYi picks which stored order from UserData is edited.
        if (isJianYi) {
            saveOrderEntity = UserData.getInstance(this).getAdviseOrder();
        } else {
            saveOrderEntity = UserData.getInstance(this).getOrder();
        }
        flag = saveOrderEntity.getFlag();
        setMedicineType();
        // The list is cleared and refilled, so it must already exist, and previous contents never
        // mix with the new order.
        medicineList.clear();
        medicineList.addAll(saveOrderEntity.getMedicineList());
        // Must run before the switch, because the pill and powder totals below are computed from
        // oneTieHeight.
        calculationMedicine();
        getUnits();
        // Each case first writes its defaults. Only when isInit is true and the saved piece is not
        // "0" are they overwritten with the saved order's values. Any other flag leaves the
        // controls untouched.
        switch (flag) {
            case 1://丸剂
                pillTieCountEdit.setText("7");
                pillTieCount = 7;
                pillDayTimesEdit.setText("2");
                pillDayTimes = 2;
                pillOneTimeNumEdit.setText("1");
                pillTimeCount = 1;
                // The int product is stored as a double, so the label reads like "1050.0 克".
                pillMedicineHeight = pillTieCount * oneTieHeight;
                // The pill total keeps 68% of the raw herb weight, e.g. 7 doses of 150 g gives
                // 1050 g raw and 714 g of pills.
                pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                medicineHeightTv.setText(pillMedicineHeight + " 克");
                pillHeightTv.setText(Math.round(pillHeight) + " 克");
                // Both operands are int, so the division already truncates and Math.floor changes
                // nothing; 714 / (2 * 1) gives 357 days. The product of times per day and count
                // per time must not be zero.
                pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                pillDayTotal = pillMaxDay;
                pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                revisitTv.setText(pillDayTotal + "天后");
                if (isInit) {
                    // A piece of "0" means nothing was saved, so the defaults stay. getPiece must
                    // not return null.
                    if (!saveOrderEntity.getPiece().equals("0")) {
                        pillTieCountEdit.setText(saveOrderEntity.getPiece());
                        pillTieCount = Integer.parseInt(saveOrderEntity.getPiece());
                        pillMedicineHeight = pillTieCount * oneTieHeight;//丸药药物总量
                        pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                        medicineHeightTv.setText(pillMedicineHeight + " 克");
                        pillHeightTv.setText(Math.round(pillHeight) + " 克");
                        // A saved times-per-day value larger than the pill total is capped at the
                        // pill total. The saved strings must be numeric or parsing throws.
                        if (Integer.parseInt(saveOrderEntity.getTakeNum()) > pillHeight) {
                            pillDayTimesEdit.setText("" + pillHeight);
                            pillDayTimes = pillHeight;
                        } else {
                            pillDayTimesEdit.setText(saveOrderEntity.getTakeNum());
                            pillDayTimes = Integer.parseInt(saveOrderEntity.getTakeNum());
                        }
                        if (Integer.parseInt(saveOrderEntity.getTakeCount()) > pillHeight) {
                            pillOneTimeNumEdit.setText("" + pillHeight);
                            pillTimeCount = pillHeight;
                        } else {
                            pillOneTimeNumEdit.setText(saveOrderEntity.getTakeCount());
                            pillTimeCount = Integer.parseInt(saveOrderEntity.getTakeCount());
                        }
                        // Recomputed with the restored values; a restored times or count of zero
                        // would divide by zero here.
                        pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                        pillDayTotal = pillMaxDay;
                        pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                        revisitTv.setText(pillDayTotal + "天后");
                    }
                }

                break;
            // Granules default to 7 doses, and the return visit defaults to 7 days.
            case 2://颗粒剂  默认7剂，复诊默认7天
                grainTieCount = 7;
                grainTieCountEdit.setText("7");
                revisitTv.setText("7天后");
                if (isInit) {
                    if (!saveOrderEntity.getPiece().equals("0")) {
                        grainTieCount = Integer.parseInt(saveOrderEntity.getPiece());
                        grainTieCountEdit.setText("" + saveOrderEntity.getPiece());
                    }
                }

                break;
            case 3://汤剂   默认7剂，代煎最少3剂
                soupReplace = 0;
                soupDrugUse = 0;//用药方式 0内服，1外用
                soupTieCount = 7;
                soupTieCountEdit.setText("7");
                soupMedicineFrom.setText(saveOrderEntity.getFactoryName());
                daiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                daiJianTv.setBackgroundResource(R.drawable.decoct_select_corner);
                buDaiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                buDaiJianTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                soupPackType = 1;
                soupPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                soupPackOne.setBackgroundResource(R.drawable.decoct_select_corner);
                soupPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                soupPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);
                neiFuTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                neiFuTv.setBackgroundResource(R.drawable.decoct_select_corner);
                waiYongTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                waiYongTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                soupReplaceDesc.setText("代煎包装剂量");
                soupPackOne.setText("100ml/包，一天 3次");
                soupPackTwo.setText("200ml/包，一天 2次");
                //默认7天
                revisitTv.setText("7天后");

                if (isInit) {
                    if (!saveOrderEntity.getPiece().equals("0")) {
                        // 0 selects proxy decoction; any other value selects brewing at home,
                        // which also swaps the pack labels to times per day.
                        soupReplace = saveOrderEntity.getFlyType();
                        if (soupReplace == 0) {
                            daiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            daiJianTv.setBackgroundResource(R.drawable.decoct_select_corner);
                            buDaiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                            buDaiJianTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                            soupReplaceDesc.setText("代煎包装剂量");
                            soupPackOne.setText("100ml/包，一天 3次");
                            soupPackTwo.setText("200ml/包，一天 2次");

                            // Proxy decoction needs at least 3 doses, so a saved count below 3 is
                            // raised to 3. Without proxy decoction the saved count is used as is.
                            if (Integer.parseInt(saveOrderEntity.getPiece()) < 3) {
                                soupTieCount = 3;
                                soupTieCountEdit.setText("3");
                            } else {
                                soupTieCount = Integer.parseInt(saveOrderEntity.getPiece());
                                soupTieCountEdit.setText("" + saveOrderEntity.getPiece());
                            }
                        } else {
                            buDaiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            buDaiJianTv.setBackgroundResource(R.drawable.decoct_select_corner);
                            daiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                            daiJianTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                            soupReplaceDesc.setText("服药剂量");
                            soupPackOne.setText("一天 2次");
                            soupPackTwo.setText("一天 3次");
                            soupTieCount = Integer.parseInt(saveOrderEntity.getPiece());
                            soupTieCountEdit.setText("" + saveOrderEntity.getPiece());
                        }

                        // Only 1 highlights the first pack option; any other saved value
                        // highlights the second.
                        if (saveOrderEntity.getSoupPackType() == 1) {
                            soupPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                            soupPackOne.setBackgroundResource(R.drawable.decoct_select_corner);
                            soupPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                            soupPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);
                        } else {
                            soupPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                            soupPackTwo.setBackgroundResource(R.drawable.decoct_select_corner);
                            soupPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                            soupPackOne.setBackgroundResource(R.drawable.decoct_normal_corner);
                        }
                        if (saveOrderEntity.getDrugUseType() == 0) {
                            soupDrugUse = 0;
                            neiFuTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            neiFuTv.setBackgroundResource(R.drawable.decoct_select_corner);
                            waiYongTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                            waiYongTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                        } else {
                            soupDrugUse = 1;
                            waiYongTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            waiYongTv.setBackgroundResource(R.drawable.decoct_select_corner);
                            neiFuTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                            neiFuTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                        }
                    }
                }
                break;
            case 4://膏剂  默认包装大  一天2次，一次20克，服用30天
                creamPackType = 1;
                creamPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                creamPackOne.setBackgroundResource(R.drawable.decoct_select_corner);
                creamPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                creamPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);

                creamDayTimesEdit.setText("2");
                creamDayTimes = 2;
                creamTimeCount = 20;
                creamTimeTv.setText("每次服用一袋 (" + "约 20 克)");
                creamDayTotal = 30;
                creamDayTotalEdit.setText("30");
                revisitTv.setText(creamDayTotal + "天后");
                if (isInit) {
                    if (!saveOrderEntity.getPiece().equals("0")) {
                        // Pack type 1 is the large bag of about 20 g per dose; any other value
                        // shows about 10 g.
                        if (saveOrderEntity.getCreamPackType() == 1) {
                            creamPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                            creamPackOne.setBackgroundResource(R.drawable.decoct_select_corner);
                            creamPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                            creamPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);
                            creamTimeTv.setText("每次服用一袋 (" + "约 20 克)");
                        } else {
                            creamPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                            creamPackTwo.setBackgroundResource(R.drawable.decoct_select_corner);
                            creamPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                            creamPackOne.setBackgroundResource(R.drawable.decoct_normal_corner);
                            creamTimeTv.setText("每次服用一袋 (" + "约 10 克)");
                        }
                        creamPackType = saveOrderEntity.getCreamPackType();
                        creamDayTimes = Integer.parseInt(saveOrderEntity.getTakeNum());
                        creamDayTimesEdit.setText(saveOrderEntity.getTakeNum());
                        creamDayTotal = saveOrderEntity.getDayTake();
                        creamDayTotalEdit.setText("" + creamDayTotal);
                        revisitTv.setText(creamDayTotal + "天后");
                    }
                }
                break;
            case 5://散剂
                powderDrugUse = 0;
                powderPackType = 1;
                neiFuPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                neiFuPowderTv.setBackgroundResource(R.drawable.decoct_select_corner);
                waiYongPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                waiYongPowderTv.setBackgroundResource(R.drawable.decoct_normal_corner);

                powderPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                powderPackOne.setBackgroundResource(R.drawable.decoct_select_corner);
                powderPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                powderPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);
                powderPackOne.setText("打粉");
                powderPackTwo.setText("胶囊");
                powderPackDescTv.setText("");
                powderTieCount = 7;
                powderTieCountEdit.setText("7");
                powderDayTimes = 2;
                powderDayTimesEdit.setText("2");
                // Keeps 80% of the raw weight for grinding loss, e.g. 150 g × 7 doses × 0.8 = 840
                // g, over 2 × 1 bags a day gives 420 days. The divisor is promoted to double, so a
                // zero divisor gives Infinity, and the cast turns that into Integer.MAX_VALUE.
                // powderTimeCount is not reset in this default block and keeps its current value,
                // 1 at start.
                powderDayTotal = (int) Math.floor(oneTieHeight * powderTieCount * 0.8 / (powderDayTimes * powderTimeCount));
                powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                // The 200 g minimum is only shown as text and is not checked in this method.
                powderDayTotalDescTv.setText("药材重量最少需200克，损耗药材总量20%左右（根据药量、药材性质等会有所差异）");
                revisitTv.setText(powderDayTotal + "天后");
                if (isInit) {
                    if (!saveOrderEntity.getPiece().equals("0")) {
                        if (saveOrderEntity.getDrugUseType() == 0) {
                            powderDrugUse = 0;
                            neiFuPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            neiFuPowderTv.setBackgroundResource(R.drawable.decoct_select_corner);
                            waiYongPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                            waiYongPowderTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                            powderPackOne.setText("打粉");
                            powderPackTwo.setText("胶囊");
                        } else {
                            powderDrugUse = 1;
                            waiYongPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            waiYongPowderTv.setBackgroundResource(R.drawable.decoct_select_corner);
                            neiFuPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                            neiFuPowderTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                            powderPackOne.setText("打细粉");
                            powderPackTwo.setText("打粗粉");
                        }

                        // Any saved value other than 1 is stored as pack type 2.
                        if (saveOrderEntity.getPowderPackType() == 1) {
                            powderPackType = 1;
                            powderPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                            powderPackOne.setBackgroundResource(R.drawable.decoct_select_corner);
                            powderPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                            powderPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);

                            // The description depends on powderDrugUse, so the drug-use branch
                            // above has to run first.
                            if (powderDrugUse == 0) {
                                powderPackDescTv.setText("");
                            } else {
                                powderPackDescTv.setText("无纺布小袋装");
                            }

                        } else {
                            powderPackType = 2;
                            powderPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                            powderPackTwo.setBackgroundResource(R.drawable.decoct_select_corner);
                            powderPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                            powderPackOne.setBackgroundResource(R.drawable.decoct_normal_corner);
                            if (powderDrugUse == 0) {
                                powderPackDescTv.setText("胶囊约0.4克/颗，制作费35元/250克，不足250克按250克计算");
                            } else {
                                powderPackDescTv.setText("无纺布小袋装");
                            }
                        }
                        // Runs before the saved dose count, times per day and count per time below
                        // are written into the fields.
                        initJiaoNangCount();
                        powderTieCount = Integer.parseInt(saveOrderEntity.getPiece());
                        powderTieCountEdit.setText("" + powderTieCount);
                        powderDayTimes = Integer.parseInt(saveOrderEntity.getTakeNum());
                        powderDayTimesEdit.setText("" + powderDayTimes);
                        powderTimeCount = Integer.parseInt(saveOrderEntity.getTakeCount());
                        powderOneTimeNumEdit.setText("" + powderTimeCount);
                        powderDayTotal = (int) Math.floor(oneTieHeight * powderTieCount * 0.8 / (powderDayTimes * powderTimeCount));
                        powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                        revisitTv.setText(powderDayTotal + "天后");
                    }
                }
                break;
            default:
                break;
        }
        // Remarks are copied only when non-empty; otherwise the advice field keeps whatever text
        // it already has.
        if (!XString.isEmpty(saveOrderEntity.getRemarks())) {
            adviceEdit.setText(saveOrderEntity.getRemarks());
        }
    }

    /**
     * 计算单剂药物总量
     */
    private void calculationMedicine() {
        // Reset first because the loop accumulates; an empty medicine list leaves 0, which makes
        // the pill and powder totals 0 as well. Herbs of 10, 15 and 20 give 45.
        oneTieHeight = 0;
        weiCountTv.setText("" + medicineList.size());
        for (MedicineEntity entity : medicineList) {
            oneTieHeight += entity.getMaximal();
        }
        heightTv.setText("" + oneTieHeight);
    }

}
