/*
 * Screen where the user picks how a saved herbal prescription is prepared and taken, in one of
 * five sections chosen by the order's flag: pill, granule, soup, cream or powder. initOrder loads
 * the order from UserData, shows the matching section, sums the per-dose weight into oneTieHeight
 * and starts getUnits, which prices one dose in the background. It then seeds each count with a
 * default, or with the saved value on first load. Minus and plus buttons, focus listeners and
 * TextWatchers keep each count in range and recompute derived quantities such as days of use and
 * the revisit text. Code that writes to an EditText detaches that section's watchers first, so the
 * write does not trigger clamping again. onPause calls saveInfos to write everything back into the
 * order JSON, and the preview button enforces per-section minimums before opening PreviewActivity.
 */
package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.entity.medicine.MedicineUnitEntity;
import com.norrofen.dachuan.view.widget.ScrollEditText;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.util.XString;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import java.text.DecimalFormat;
import java.util.List;
import android.os.Bundle;
import com.norrofen.dachuan.R;
import java.util.ArrayList;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.dachuan.view.adapter.MedicineDecoctAdapter;
import com.norrofen.dachuan.view.widget.popupwindow.ModifyMedicineTypeWindow;
import android.support.v4.content.ContextCompat;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.log.XLogger;

public class DecoctingTypeActivity extends MXBaseActivity {

    private static final String TAG = "getUnits";

    private TextView titleTv;
    private Button backBtn;
    private Button previewBtn;



    //内服数据布局
    private TextView neiFuTv;
    private ScrollEditText adviceEdit;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    /**
     * Shows pillMedicineHeight followed by the gram unit; every pill recalculation path rewrites
     * it together with pillHeightTv so the two labels stay in step.
     */
    private TextView medicineHeightTv;//药材高度
    //内服 = 煎煮
    private TextView modifyTv; //调整药方
    private TextView pillMedicineFrom;//结果来源
    private TextView pillMedicineFromleft;
    private TextView pillMedicineFromRight;
    private TextView pillHeightTv;//小丸子高度
    private TextView pillDayTotalTv;//约可服用 * 天左右
    private EditText pillTieCountEdit; //剂数/调整药方剂数的调整
    private LinearLayout pillTieCountJianIcon, pillTieCountJiaIcon;
    private TextView pillOneTieMoney;//最大可调整剂数/一剂总金额
    private EditText pillDayTimesEdit;//每日服用次数
    private LinearLayout pillDayTimesJianIcon, pillDayTimesJiaIcon;
    private EditText pillOneTimeNumEdit;//每次服用数量
    private LinearLayout pillOneTimeNumJianIcon, pillOneTimeNumJiaIcon;
    private TextView weiCountTv; //成丸
    private LinearLayout pillRootLayout;

    //内服 = 汤剂
    private LinearLayout soupRootLayout;
    private TextView heightTv; //约为**毫米高
    private TextView soupMedicineFrom; //结果来源
    private TextView soupMedicineFromLeft;
    private TextView soupMedicineFromRight;
    private TextView soupReplaceDesc;
    private TextView waiYongTv;
    private TextView neiFuPowderTv;
    private TextView daiJianTv;
    private TextView buDaiJianTv;
    private TextView soupOneTieMoney;//一剂总金额
    private EditText soupTieCountEdit;
    private LinearLayout soupTieCountJianIcon, soupTieCountJiaIcon;
    private TextView soupPackOne;
    private TextView soupPackTwo;

    //内服 = 颗粒剂
    private LinearLayout grainRootLayout;
    private EditText grainTieCountEdit;
    private LinearLayout grainTieCountJianIcon, grainTieCountJiaIcon;
    private TextView grainOneTieMoney;
    private TextView grainMedicineFrom; //结果来源
    private TextView grainMedicineFromLeft;
    private TextView grainMedicineFromRight;

    //内服 = 膏方
    private LinearLayout creamRootLayout;
    private TextView creamTimeTv;
    private TextView creamPackDesc;
    private TextView creamPackOne;
    private TextView creamPackTwo;
    private TextView creamMedicineFrom; //结果来源
    private TextView creamMedicineFromLeft;
    private TextView creamMedicineFromRight;
    private TextView creamOneTieMoney;//一剂总金额
    private EditText creamDayTimesEdit;
    private LinearLayout creamDayTimesJianIcon, creamDayTimesJiaIcon;
    private EditText creamDayTotalEdit;
    private LinearLayout creamDayTotalJianIcon, creamDayTotalJiaIcon;

    //内服 = 粉剂
    private LinearLayout powderRootLayout;
    private TextView powderMedicineFrom; //结果来源
    private TextView waiYongPowderTv;
    private TextView powderOneTieMoney;
    private TextView powderPackDescTv;
    private TextView powderPackOne;
    private TextView powderPackTwo;
    private TextView powderDayTotalTitleTv;
    private TextView powderDayTotalDescTv;
    private TextView powderDayTotalTv;
    private TextView powderOneTimeNumTv;
    private EditText powderTieCountEdit;
    private LinearLayout powderTieCountJianIcon, powderTieCountJiaIcon;
    private EditText powderDayTimesEdit;
    private LinearLayout powderDayTimesJianIcon, powderDayTimesJiaIcon;
    private EditText powderOneTimeNumEdit;
    private LinearLayout powderOneTimeNumJianIcon, powderOneTimeNumJiaIcon;//每次冲服

    private LinearLayout revisitLayout;//复诊布局
    private TextView revisitTv;//复诊时间


    private Context mContext;
    /**
     * Written inside the background doThread of getUnits and read only in its onSuccess callback,
     * so it holds the latest price lookup result for the current medicine list.
     */
    private Model<MedicineUnitEntity> unitModel;
    /**
     * The order being edited. initOrder replaces it on every load or reload, click handlers read
     * URL, factory name and medicine list from it, and saveInfos writes it back to UserData as
     * JSON.
     */
    private SaveOrderEntity saveOrderEntity;
    private MedicineDao medicineDao;


    /**
     * The same list instance is handed to the adapter in initInterFace, so initOrder clears and
     * refills it in place rather than replacing it; a new list object would not reach the adapter.
     */
    private List<MedicineEntity> medicineList;
    /**
     * Formats prices with exactly two decimals and at least one integer digit, e.g. 12.5 becomes
     * "12.50" and 0.333 becomes "0.33".
     */
    private DecimalFormat format;


    /**
     * onActivityResult reloads the whole order when a result arrives under this code, rebuilding
     * every section from the stored entity.
     */
    private final static int REQUEST_MEDICINE_TYPE_CODE = 100;
    /**
     * Shares its value 200 with the literal request code used to open the revisit-time picker, and
     * onActivityResult tests that literal.
     */
    private final static int REQUEST_MEDICINE_FROM_CODE = 200;
    /**
     * When the preview screen returns resultCode 200 for this request, this screen also sets
     * result 200 and finishes, passing success back to its own caller.
     */
    public final static int REQUEST_PREVEW_CODE = 300;


    /**
     * Sum of each medicine's cost unit times its dose weight for one dose, filled by getUnits and
     * saved as the order's cost unit.
     */
    private double oneTieCoseMoney; //加工费

    /**
     * Per-dose weight: calculationMedicine sums getMaximal over medicineList. The pill and powder
     * formulas multiply it by the dose count, e.g. 100 per dose times 7 doses gives 700.
     */
    private int oneTieHeight = 0; // 一剂的高度

    //这些是小丸子的数据
    private int pillTieCount = 7;
    private double pillMedicineHeight = 0;//药材高度
    private int pillHeight = 0;//小丸子高度
    private int pillMaxHeight = 0;//最大高度

    /**
     * Takes per day in the pill section, kept from 1 up to the smaller of 10 and pillHeight
     * divided by pillTimeCount by the watcher and the plus button.
     */
    private int pillDayTimes = 2;//每日多少次服用
    private int pillTimeCount = 1;//每次服用多少克
    /**
     * Equal to pillMaxDay after each recalculation; saveInfos stores it as the order's day count
     * and the revisit text repeats it.
     */
    private int pillDayTotal = 1;//约可服用多少天
    /**
     * floor(pillHeight / (pillDayTimes * pillTimeCount)) raised to at least 1 in the watcher and
     * button paths, e.g. 476 / (2 * 1) = 238 days.
     */
    private int pillMaxDay;//内服_煎煮：服用天数,最大天数

    /**
     * Copy of the order's flag selecting the active section: 1 pill, 2 granule, 3 soup, 4 cream, 5
     * powder, matching the titles set in setMedicineType. saveInfos writes it back.
     */
    private int flag;

    /**
     * Set to false while the order reloads and back to true afterwards, both by the reload paths
     * and by addSoupTextWatch.
     */
    private boolean soupSwitchAble = true;


    private int soupReplace = 0; // 能否同体积替换: 0 - 不可以， 1 - 可以
    /**
     * 0 highlights neiFuTv and 1 highlights waiYongTv; saveInfos turns 0 into the internal-use
     * text and anything else into the external-use text, and also stores the number as drug use
     * type.
     */
    private int soupDrugUse = 0;
    /**
     * Soup dose count. The plus button and typed input raise it, typed values are capped at 50,
     * and with soupReplace 0 checkSoupMedicine and the focus listener keep it at 3 or more.
     */
    private int soupTieCount = 7;
    /**
     * 1 or 2, chosen with soupPackOne and soupPackTwo. Together with soupReplace it decides the
     * takes-per-day number saveInfos writes.
     */
    private int soupPackType = 1;

    /**
     * Granule dose count, 1 to 50 when typed; the minus button stops at 1 and the plus button has
     * no upper stop.
     */
    private int grainTieCount = 7;

    /**
     * 1 selects 20 grams per take and 2 selects 10 grams, through creamTimeCount and the label in
     * creamTimeTv.
     */
    private int creamPackType = 1;
    private int creamDayTimes = 2;//每日服用次数
    /**
     * Stays 1; it is only passed as the dose count when the modify window opens for the cream
     * section.
     */
    private int creamTieCount = 1;
    /**
     * Grams per take for the cream section, set to 20 or 10 by the pack buttons and saved as the
     * order's take count.
     */
    private int creamTimeCount = 20;


    /**
     * Cream days of use, default 30. Every path that changes it also rewrites revisitTv as that
     * number of days.
     */
    private int creamDayTotal = 30;
    //粉剂
    private int powderDrugUse = 0;
    /**
     * 1 or 2. For internal use, type 2 is the capsule option that initJiaoNangCount describes;
     * saveInfos also maps it into flyType.
     */
    private int powderPackType = 1;
    private int powderTieCount = 7;
    private int powderDayTimes = 2;//每日服用次数
    /**
     * Amount per take in the powder section. initOrder does not reset it, so the default day total
     * uses whatever value it already holds (1 on first load).
     */
    private int powderTimeCount = 1;
    /**
     * Price of one dose: the sum of unit price times dose weight from getUnits. It is multiplied
     * by the dose count in saveInfos and must reach 600 before a cream order can be previewed.
     */
    private double oneTiePrice = 0;


    /**
     * Chooses which UserData slot initOrder reads and saveInfos writes, and is passed on to the
     * preview screen and the modify window.
     */
    private boolean isJianYi = false;//true 为建议方剂，false 为医生方剂



    /**
     * Recomputes the pill chain from a typed dose count: medicine weight = count * oneTieHeight,
     * pill weight = round(weight * 0.68), days = pill weight / (times * amount). With oneTieHeight
     * 100 and "10" typed: 1000.0, 680 and 340 days at 2 takes of 1.
     */
    final TextWatcher pillTieCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // All three pill watchers are detached because the setText calls below rewrite this
            // field; left attached, each write would run this handler again.
            removePillTextWatch();
            if (!XString.isEmpty(charSequence.toString())) {
                // A typed zero (also "00") becomes 1 and the whole chain is recomputed from 1
                // dose, so the fields never show a zero dose count.
                if (Integer.parseInt(charSequence.toString()) == 0) {
                    pillTieCount = 1;
                    pillMedicineHeight = pillTieCount * oneTieHeight;
                    pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                    // Both operands are int, so the division already truncates before Math.floor,
                    // e.g. 476 / (2 * 1) = 238 and 477 / 2 = 238.
                    pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                    // A very small pill weight gives 0 days, e.g. 1 / (2 * 1); the minimum of 1
                    // keeps the day and revisit labels from reading zero.
                    if (pillMaxDay <= 0) {
                        pillMaxDay = 1;
                    }
                    medicineHeightTv.setText(pillMedicineHeight + " 克");
                    pillHeightTv.setText(Math.round(pillHeight) + " 克");
                    // The field is rewritten with the possibly clamped count, and the cursor is
                    // moved to the end so the user keeps typing after the last digit.
                    pillTieCountEdit.setText("" + pillTieCount);
                    pillTieCountEdit.setSelection(pillTieCountEdit.getText().length());
                    pillDayTotal = pillMaxDay;
                    pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                    revisitTv.setText(pillDayTotal + "天后");
                    showError("帖数最小为1");
                } else {
                    pillTieCount = Integer.parseInt(charSequence.toString());
                    // Typed values above 50 are clamped, e.g. "75" becomes 50 and the field is
                    // rewritten to show 50 before the weights are computed.
                    if (pillTieCount > 50) {
                        pillTieCount = 50;
                        showError("帖数最大为50");
                    }
                    pillMedicineHeight = pillTieCount * oneTieHeight;
                    pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                    pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                    if (pillMaxDay <= 0) {
                        pillMaxDay = 1;
                    }
                    medicineHeightTv.setText(pillMedicineHeight + " 克");
                    pillHeightTv.setText(Math.round(pillHeight) + " 克");
                    pillTieCountEdit.setText("" + pillTieCount);
                    pillTieCountEdit.setSelection(pillTieCountEdit.getText().length());
                    pillDayTotal = pillMaxDay;
                    pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                    revisitTv.setText(pillDayTotal + "天后");
                }
            }
            // Watchers are reattached on every path, including when the text was emptied, so later
            // typing is still observed.
            addPillTextWatch();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Clamps typed takes per day to between 1 and the smaller of 10 and pillHeight /
     * pillTimeCount, then recomputes days. E.g. pillHeight 476 and 100 per take gives a cap of 4,
     * so "6" becomes 4.
     */
    final TextWatcher pillDayTimesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            removePillTextWatch();
            int nowMaxCount;
            if (!XString.isEmpty(charSequence.toString())) {
                // pillHeight is recomputed from the current medicine weight before the cap is
                // taken, so the cap reflects the latest dose count.
                pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                pillHeightTv.setText(Math.round(pillHeight) + " 克");
                // Zero becomes 1 with an error message; this branch skips the upper cap because 1
                // is within every cap.
                if (Integer.parseInt(charSequence.toString()) == 0) {
                    pillDayTimes = 1;
                    showError("每日服用次数最小为1次");

                } else {
                    pillDayTimes = Integer.parseInt(charSequence.toString());
                    // 每日次数不得少于1次
                    nowMaxCount = Math.max(1, (int) Math.floor(pillHeight / pillTimeCount));

                    // nowMaxCount is how many takes of pillTimeCount fit in pillHeight, raised to
                    // at least 1. When that is 10 or less it is the cap, otherwise 10 is; at
                    // exactly 10 typed with a larger nowMaxCount the message still appears and the
                    // value stays 10.
                    if (nowMaxCount <= 10) {
                        if (pillDayTimes > nowMaxCount) {
                            pillDayTimes = nowMaxCount;
                            showError("每日服用次数最大为" + nowMaxCount + "次");

                        }
                    } else {
                        if (pillDayTimes >= 10) {
                            pillDayTimes = 10;
                            showError("每日服用次数最大为10次");

                        }
                    }
                }

                // The clamped value is written back while watchers are off, and the day total is
                // then derived from it.
                pillDayTimesEdit.setText("" + pillDayTimes);
                pillDayTimesEdit.setSelection(pillDayTimesEdit.getText().length());
                pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                if (pillMaxDay <= 0) {
                    pillMaxDay = 1;
                }
                pillDayTotal = pillMaxDay;
                pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                revisitTv.setText(pillDayTotal + "天后");
            }
            addPillTextWatch();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Clamps typed grams per take to between 1 and pillHeight / pillDayTimes, then recomputes
     * days. E.g. pillHeight 476 and 2 takes per day gives a cap of 238; typing exactly 238 also
     * shows the message, because the test is >=.
     */
    final TextWatcher pillOneTimeNumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Detaching before parsing keeps the rewrite of this same field, and of any other pill
            // field, from re-entering a pill watcher.
            removePillTextWatch();
            int nowMaxCount;
            if (!XString.isEmpty(charSequence.toString())) {
                pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                pillHeightTv.setText(Math.round(pillHeight) + " 克");
                // Zero becomes 1 gram with an error; the upper cap is not checked in this branch.
                if (Integer.parseInt(charSequence.toString()) == 0) {
                    pillTimeCount = 1;
                    showError("每次服用数量最小为1克");

                } else {
                    pillTimeCount = Integer.parseInt(charSequence.toString());
                    // 每次服用数量不得少于1克
                    nowMaxCount = Math.max(1, (int) Math.floor(pillHeight / pillDayTimes));
                    // The cap is floor(pillHeight / pillDayTimes) with a floor of 1, so a pill
                    // weight below the take count still allows 1 gram per take.
                    if (pillTimeCount >= nowMaxCount) {
                        pillTimeCount = nowMaxCount;
                        showError("每次服用数量最大为" + nowMaxCount + "克");
                    }
                }
                // Writes the clamped amount back; the day total below uses it, e.g. 476 / (2 * 5)
                // = 47 days.
                pillOneTimeNumEdit.setText("" + pillTimeCount);
                pillOneTimeNumEdit.setSelection(pillOneTimeNumEdit.getText().length());

                pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                if (pillMaxDay <= 0) {
                    pillMaxDay = 1;
                }
                pillDayTotal = pillMaxDay;
                pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                revisitTv.setText(pillDayTotal + "天后");
            }
            addPillTextWatch();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    /**
     * Keeps the typed granule dose count between 1 and 50; no derived values depend on it here, so
     * it only rewrites the field.
     */
    final TextWatcher grainTieCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Only this one watcher is removed because the granule section has a single editable
            // count.
            grainTieCountEdit.removeTextChangedListener(grainTieCountWatcher);
            if (!XString.isEmpty(charSequence.toString())) {
                // Zero becomes 1 and the field is rewritten; an emptied field is left empty until
                // focus leaves it.
                if (Integer.parseInt(charSequence.toString()) == 0) {
                    grainTieCount = 1;
                    grainTieCountEdit.setText("" + grainTieCount);
                    grainTieCountEdit.setSelection(grainTieCountEdit.getText().length());
                    showError("帖数最小为1");

                } else {
                    // Values above 50 are clamped to 50, e.g. "99" shows 50.
                    grainTieCount = Integer.parseInt(charSequence.toString());
                    if (grainTieCount > 50) {
                        grainTieCount = 50;
                        showError("帖数最大为50");
                    }
                    grainTieCountEdit.setText("" + grainTieCount);
                    grainTieCountEdit.setSelection(grainTieCountEdit.getText().length());
                }
            }
            // Reattached after every change so the next keystroke is checked again.
            grainTieCountEdit.addTextChangedListener(grainTieCountWatcher);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Applies the soup dose count rules. Without decoction (soupReplace 1) a zero becomes 1; with
     * decoction (0) the value is taken as typed up to 50, and the minimum of 3 is applied later by
     * checkSoupMedicine and the focus listener.
     */
    final TextWatcher soupTieCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // Detached so the setText calls that write the clamped value back do not run this
            // watcher again.
            soupTieCountEdit.removeTextChangedListener(soupTieCountWatcher);
            if (!XString.isEmpty(charSequence.toString())) {
                // soupReplace 1 is the not-decocted mode set by buDaiJianTv, where a single dose
                // is allowed.
                if (soupReplace == 1) {//可以同体积替换
                    if (Integer.parseInt(charSequence.toString()) == 0) {
                        soupTieCount = 1;
                        soupTieCountEdit.setText("" + soupTieCount);
                        soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                        showError("帖数最小为1");

                    } else {
                        soupTieCount = Integer.parseInt(charSequence.toString());
                        if (soupTieCount > 50) {
                            soupTieCount = 50;
                            showError("帖数最大为50");
                        }
                        soupTieCountEdit.setText("" + soupTieCount);
                        soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                    }
                } else {//不可以同体积替换
                    // In decocted mode a typed 0, 1 or 2 is stored as typed; only the 50 cap
                    // applies here.
                    soupTieCount = Integer.parseInt(charSequence.toString());
                    if (soupTieCount > 50) {
                        soupTieCount = 50;
                        showError("帖数最大为50");
                    }
                    soupTieCountEdit.setText("" + soupTieCount);
                    soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                }
            }
            soupTieCountEdit.addTextChangedListener(soupTieCountWatcher);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Cream takes per day: zero becomes 1, other typed values are stored as typed. The plus button
     * stops at 10, but typed input has no upper bound here.
     */
    final TextWatcher creamDayTimesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Both cream watchers are removed because this handler rewrites the field it observes.
            removeCreamTextWatch();
            if (!XString.isEmpty(charSequence.toString())) {
                // Zero is replaced by 1 and written back with the cursor at the end.
                if (Integer.parseInt(charSequence.toString()) == 0) {
                    creamDayTimes = 1;
                    creamDayTimesEdit.setText("" + creamDayTimes);
                    creamDayTimesEdit.setSelection(creamDayTimesEdit.getText().length());
                    showError("每日服用次数最小为1");

                } else {
                    // The parsed value is written back unchanged, which also normalizes input such
                    // as "03" to "3".
                    creamDayTimes = Integer.parseInt(charSequence.toString());
                    creamDayTimesEdit.setText("" + creamDayTimes);
                    creamDayTimesEdit.setSelection(creamDayTimesEdit.getText().length());
                }
            }
            addCreamTextWatch();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Powder days of use: floor(oneTieHeight * powderTieCount * 0.8 / (powderDayTimes *
     * powderTimeCount)), where 0.8 leaves 20% for loss. E.g. 100 * 7 * 0.8 = 560, divided by 2 * 1
     * gives 280.
     */
    private int powderDayTotal;

    // Watchers are detached while the text is rewritten so setText does not re-enter them.
    final TextWatcher powderDayTimesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            removePowderTextWatch();
            if (!XString.isEmpty(s.toString())) {

                // A typed zero becomes 1 with an error; the caps below report with showInfo
                // instead of showError.
                if(Integer.parseInt(s.toString()) == 0){
                    powderDayTimes = 1;
                    showError("每日服用次数最小为1");
                }else{
                    powderDayTimes = Integer.parseInt(s.toString());

                    // The cap is the number of takes that fit in the usable powder (80% of total
                    // weight), at least 1, and never above 10. E.g. oneTieHeight 30 and 7 doses
                    // give 168; at 20 per take that is 8, so "9" becomes 8.
                    int nowMaxCount = Math.max(1, (int)Math.floor((oneTieHeight*powderTieCount*0.8)/(powderTimeCount)));
                    if(nowMaxCount<=10){
                        if(powderDayTimes>=nowMaxCount) {
                            powderDayTimes = nowMaxCount;
                            showInfo("每日服用次数最大为"+nowMaxCount+"次");
                        }
                    }else{
                        if(powderDayTimes>=10) {
                            powderDayTimes = 10;
                            showInfo("每日服用次数最大为10次");
                        }
                    }

                }

                powderDayTimesEdit.setText(""+powderDayTimes);
                powderDayTimesEdit.setSelection(powderDayTimesEdit.getText().length());

                // Unlike the pill path, no lower bound of 1 is applied, so a small powder weight
                // can show 0 days here and in the revisit text.
                powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                powderDayTotalTv.setText("约可用"+powderDayTotal+"天左右");

                revisitTv.setText(powderDayTotal+"天后");

            }
            addPowderTextWatch();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Clamps typed powder amount per take to between 1 and the usable weight divided by takes per
     * day, then refreshes the day total and the capsule hint.
     */
    final TextWatcher powderOneTimeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // All three powder watchers are detached because this handler rewrites its own field
            // and recomputes shared values.
            removePowderTextWatch();
            if (!XString.isEmpty(s.toString())) {

                // Zero becomes 1 with an error message.
                if(Integer.parseInt(s.toString()) == 0){
                    powderTimeCount = 1;
                    showError("服用数量最小为1");
                }else{
                    // Parses the field's current text, which equals the watcher's text argument
                    // because this watcher is attached to powderOneTimeNumEdit.
                    powderTimeCount = Integer.parseInt(powderOneTimeNumEdit.getText().toString());

                    // Cap = max(1, floor(oneTieHeight * powderTieCount * 0.8 / powderDayTimes)),
                    // e.g. 560 / 2 = 280. The test below is strictly greater, so typing exactly
                    // the cap is accepted silently.
                    int nowMaxCount = Math.max(1, (int)Math.floor((oneTieHeight*powderTieCount*0.8)/(powderDayTimes)));
                    if(powderTimeCount>nowMaxCount) {
                        powderTimeCount = nowMaxCount;
                        showError("服用数量最大为"+nowMaxCount);
                    }
                }

                powderOneTimeNumEdit.setText(""+powderTimeCount);
                powderOneTimeNumEdit.setSelection(powderOneTimeNumEdit.getText().length());

                // Recomputed after the clamp; e.g. 560 / (2 * 4) = 70 days.
                powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                powderDayTotalTv.setText("约可用"+powderDayTotal+"天左右");
                // Refreshes the capsule-count hint, which depends on the new amount per take.
                initJiaoNangCount();

                revisitTv.setText(powderDayTotal+"天后");
            }
            addPowderTextWatch();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Powder dose count: a typed zero is replaced with 7, the same default used when the field is
     * left empty; values above 50 are clamped to 50. The day total follows.
     */
    final TextWatcher powderTieCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Detached so rewriting the count and recomputing do not trigger other powder
            // watchers.
            removePowderTextWatch();
            if (!XString.isEmpty(s.toString())) {

                // Note the replacement here is the default 7, not 1.
                if(Integer.parseInt(s.toString()) == 0){
                    powderTieCount = 7;
                    showError("帖数最小为1");
                }else{
                    // Parsed value within 1 to 50 is kept; above 50 becomes 50.
                    powderTieCount = Integer.parseInt(s.toString());
                    if(powderTieCount>50){
                        powderTieCount = 50;
                        showError("帖数最大为50");
                    }
                }

                powderTieCountEdit.setText(""+ powderTieCount);
                powderTieCountEdit.setSelection(powderTieCountEdit.getText().length());

                // Day total uses the new dose count, e.g. 100 * 10 * 0.8 / (2 * 1) = 400.
                powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                powderDayTotalTv.setText("约可用"+powderDayTotal+"天左右");

                revisitTv.setText(powderDayTotal+"天后");

            }
            addPowderTextWatch();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Cream days of use from typed input: zero becomes 1, other values are kept, and the revisit
     * text becomes that number of days.
     */
    final TextWatcher creamDayTotalWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both cream watchers are detached because the field is rewritten during the handler.
            removeCreamTextWatch();
            if (!XString.isEmpty(s.toString())) {

                // A zero is replaced by 1 and written back with an error message.
                if(Integer.parseInt(s.toString()) == 0){
                    creamDayTotal = 1;
                    creamDayTotalEdit.setText(""+ creamDayTotal);
                    creamDayTotalEdit.setSelection(creamDayTotalEdit.getText().length());
                    showError("服用天数最小为1天");
                }else{
                    // Reads the field's text, which matches the watcher argument since this
                    // watcher observes creamDayTotalEdit.
                    creamDayTotal = Integer.parseInt(creamDayTotalEdit.getText().toString());
                    creamDayTotalEdit.setText(""+ creamDayTotal);
                    creamDayTotalEdit.setSelection(creamDayTotalEdit.getText().length());
                }

                creamDayTotalEdit.setText(""+creamDayTotal);

                // The revisit label tracks the cream day count directly, e.g. 30 gives the 30-day
                // revisit text.
                revisitTv.setText(creamDayTotal+"天后");

            }
            addCreamTextWatch();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Inflates the screen that holds all five section layouts; only one is made visible later
        // by setMedicineType.
        setContentView(R.layout.activity_decocting_type_layout);
        this.isAutoVisibleKeyBord = false;
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    /**
     * Binds every view once. Each section has its own root layout, source labels, money label,
     * count fields and minus/plus button layouts, and later code dereferences these fields without
     * null checks.
     */
    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        previewBtn = (Button) findViewById(R.id.preview_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        modifyTv = (TextView) findViewById(R.id.decoct_type_tv);
        weiCountTv = (TextView) findViewById(R.id.wei_count_tv);
        // This id is bound to heightTv, which calculationMedicine fills with the per-dose weight.
        heightTv = (TextView) findViewById(R.id.unit_count_tv);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);

        // The revisit row and its text are shared by all sections; each section's recalculation
        // overwrites revisitTv.
        revisitLayout = (LinearLayout) findViewById(R.id.revisit_time_layout);
        revisitTv = (TextView) findViewById(R.id.revisit_time_tv);
        adviceEdit = (ScrollEditText) findViewById(R.id.doctor_advice_desc_edit);

        // Pill section views: the dose count, takes per day and amount per take, each with minus
        // and plus layouts, plus the two weight labels and the day total.
        pillRootLayout = (LinearLayout) findViewById(R.id.pill_layout);
        pillOneTieMoney = (TextView) findViewById(R.id.pill_one_money);
        pillMedicineFrom = (TextView) findViewById(R.id.pill_medicine_form);
        pillMedicineFromleft = (TextView) findViewById(R.id.pill_medicine_form_left);
        pillMedicineFromRight = (TextView) findViewById(R.id.pill_medicine_form_right);
        pillTieCountJianIcon = (LinearLayout) findViewById(R.id.pill_tie_count_jian_layout);
        pillTieCountJiaIcon = (LinearLayout) findViewById(R.id.pill_tie_count_jia_layout);
        pillTieCountEdit = (EditText) findViewById(R.id.pill_tie_total_count_edit);
        pillDayTimesJianIcon = (LinearLayout) findViewById(R.id.pill_tie_one_jian_layout);
        pillDayTimesJiaIcon = (LinearLayout) findViewById(R.id.pill_tie_one_jia_layout);
        pillDayTimesEdit = (EditText) findViewById(R.id.pill_tie_one_count_edit);
        pillOneTimeNumJianIcon = (LinearLayout) findViewById(R.id.pill_tie_time_jian_layout);
        pillOneTimeNumJiaIcon = (LinearLayout) findViewById(R.id.pill_tie_time_jia_layout);
        pillOneTimeNumEdit = (EditText) findViewById(R.id.pill_tie_time_count_edit);
        pillDayTotalTv = (TextView) findViewById(R.id.pill_tie_day_tv);
        medicineHeightTv = (TextView) findViewById(R.id.pill_medicine_weight);
        pillHeightTv = (TextView) findViewById(R.id.pill_weight);

        // Soup section views: internal/external, decocted/not decocted, two pack options and the
        // dose count.
        soupRootLayout = (LinearLayout) findViewById(R.id.soup_layout);
        soupOneTieMoney = (TextView) findViewById(R.id.soup_one_money);
        soupMedicineFrom = (TextView) findViewById(R.id.soup_medicine_form);
        soupMedicineFromLeft = (TextView) findViewById(R.id.soup_medicine_form_left);
        soupMedicineFromRight = (TextView) findViewById(R.id.soup_medicine_form_right);
        neiFuTv = (TextView) findViewById(R.id.soup_neifu_tv);
        waiYongTv = (TextView) findViewById(R.id.soup_waiyong_tv);
        daiJianTv = (TextView) findViewById(R.id.soup_daijain_tv);
        buDaiJianTv = (TextView) findViewById(R.id.soup_budaijain_tv);
        soupTieCountJianIcon = (LinearLayout) findViewById(R.id.soup_tie_count_jian_layout);
        soupTieCountJiaIcon = (LinearLayout) findViewById(R.id.soup_tie_count_jia_layout);
        soupTieCountEdit = (EditText) findViewById(R.id.soup_tie_total_count_edit);
        soupReplaceDesc = (TextView) findViewById(R.id.soup_replace_pack_desc);
        soupPackOne = (TextView) findViewById(R.id.soup_replace_pack_one);
        soupPackTwo = (TextView) findViewById(R.id.soup_replace_pack_two);

        // Granule section views: only a dose count with minus and plus, plus money and source
        // labels.
        grainRootLayout = (LinearLayout) findViewById(R.id.grain_layout);
        grainOneTieMoney = (TextView) findViewById(R.id.grain_one_money);
        grainMedicineFrom = (TextView) findViewById(R.id.grain_medicine_form);
        grainMedicineFromLeft = (TextView) findViewById(R.id.grain_medicine_form_left);
        grainMedicineFromRight = (TextView) findViewById(R.id.grain_medicine_form_right);
        grainTieCountJianIcon = (LinearLayout) findViewById(R.id.grain_tie_count_jian_layout);
        grainTieCountJiaIcon = (LinearLayout) findViewById(R.id.grain_tie_count_jia_layout);
        grainTieCountEdit = (EditText) findViewById(R.id.grain_tie_total_count_edit);

        // Cream section views: two pack options, takes per day and days of use.
        creamRootLayout = (LinearLayout) findViewById(R.id.cream_layout);
        creamOneTieMoney = (TextView) findViewById(R.id.cream_one_money);
        creamMedicineFrom = (TextView) findViewById(R.id.cream_medicine_form);
        creamMedicineFromLeft = (TextView) findViewById(R.id.cream_medicine_form_left);
        creamMedicineFromRight = (TextView) findViewById(R.id.cream_medicine_form_right);
        creamPackOne = (TextView) findViewById(R.id.cream_replace_pack_one);
        creamPackTwo = (TextView) findViewById(R.id.cream_replace_pack_two);
        creamPackDesc = (TextView) findViewById(R.id.cream_replace_pack_desc);
        creamDayTimesJianIcon = (LinearLayout) findViewById(R.id.cream_tie_one_jian_layout);
        creamDayTimesJiaIcon = (LinearLayout) findViewById(R.id.cream_tie_one_jia_layout);
        creamDayTimesEdit = (EditText) findViewById(R.id.cream_tie_one_count_edit);
        creamDayTotalJianIcon = (LinearLayout) findViewById(R.id.cream_tie_day_jian_layout);
        creamDayTotalJiaIcon = (LinearLayout) findViewById(R.id.cream_tie_day_jia_layout);
        creamDayTotalEdit = (EditText) findViewById(R.id.cream_tie_day_count_edit);
        creamTimeTv = (TextView) findViewById(R.id.cream_tie_time_count_tv);

        // Powder section views: internal/external, two pack options, dose count, takes per day,
        // amount per take, and the day total labels.
        powderRootLayout = (LinearLayout) findViewById(R.id.powder_layout);
        powderOneTieMoney = (TextView) findViewById(R.id.powder_one_money);
        powderMedicineFrom = (TextView) findViewById(R.id.powder_medicine_form);
        neiFuPowderTv = (TextView) findViewById(R.id.powder_neifu_tv);
        waiYongPowderTv = (TextView) findViewById(R.id.powder_waiyong_tv);
        powderPackOne = (TextView) findViewById(R.id.powder_replace_pack_one);
        powderPackTwo = (TextView) findViewById(R.id.powder_replace_pack_two);
        powderPackDescTv = (TextView) findViewById(R.id.powder_replace_pack_desc);
        powderTieCountJianIcon = (LinearLayout) findViewById(R.id.powder_tie_count_jian_layout);
        powderTieCountJiaIcon = (LinearLayout) findViewById(R.id.powder_tie_count_jia_layout);
        powderTieCountEdit = (EditText) findViewById(R.id.powder_tie_total_count_edit);
        powderDayTimesJianIcon = (LinearLayout) findViewById(R.id.powder_tie_one_jian_layout);
        powderDayTimesJiaIcon = (LinearLayout) findViewById(R.id.powder_tie_one_jia_layout);
        powderDayTimesEdit = (EditText) findViewById(R.id.powder_tie_one_count_edit);
        powderOneTimeNumJianIcon = (LinearLayout) findViewById(R.id.powder_one_time_jian_layout);
        powderOneTimeNumJiaIcon = (LinearLayout) findViewById(R.id.powder_one_time_jia_layout);
        powderOneTimeNumEdit = (EditText) findViewById(R.id.powder_one_time_count_edit);
        powderOneTimeNumTv = (TextView) findViewById(R.id.powder_one_time_count_tv);
        powderDayTotalTitleTv = (TextView) findViewById(R.id.powder_tie_time_count_title_tv);
        powderDayTotalTv = (TextView) findViewById(R.id.powder_tie_time_count_tv);
        powderDayTotalDescTv = (TextView) findViewById(R.id.powder_tie_time_count_desc_tv);
    }

    @Override
    protected void initObject() {

        // Defaults to false when the extra is missing, which selects the regular order slot in
        // UserData.
        isJianYi = getIntent().getBooleanExtra("jianyi", false);

        mContext = this;

        // Created here because the adapter wraps this same list and initOrder fills it later.
        medicineList = new ArrayList<>();
        // The DAO receives both the context and this activity; getUnits uses it on a background
        // thread.
        medicineDao = new MedicineDao(mContext, this);
        // The pattern keeps two decimals, matching the price labels.
        format = new DecimalFormat("######0.00");

    }

    @Override
    protected void initInterFace() {
        // 添加中药显示
        MedicineDecoctAdapter medicineSuggestAdapter =

                new MedicineDecoctAdapter(mContext, medicineList, R.layout.adapter_medicine_decoct_item, false);
        // The list is wrapped by LRecyclerViewAdapter, which the LRecyclerView expects.
        adapter = new LRecyclerViewAdapter(medicineSuggestAdapter);
        // Medicines are shown three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh and load-more are turned off because the list is fixed by the saved
        // order.
        recyclerView.setPullRefreshEnabled(false); // 设置是否可以下拉刷新
        recyclerView.setLoadMoreEnabled(false); // 设置是否可以上拉刷新
    }

    /**
     * 初始化数据信息.
     */
    @Override
    protected void initData() {

        // true means saved counts and choices from an earlier visit are restored on top of the
        // defaults.
        initOrder(true);

    }

    @Override
    protected void initEvent() {

        // 返回按钮事件
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is refused while checkSoupMedicine fails. Because the check also rewrites
                // the soup count to its minimum, a second press normally passes.
                if (!checkSoupMedicine()) {
                    return;
                }
                finish();
            }
        });

        // 走方配置
        modifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded by the same soup check so the modify window never opens with a soup
                // count below the minimum.
                if (!checkSoupMedicine()) {
                    return;
                }
                // Maps the section flag to the window's type code: pill 3, granule 2, soup 1,
                // cream 4, powder 5. The piece is that section's dose count; an unknown flag
                // leaves both at 0.
                int type = 0;
                int piece = 0;
                switch (saveOrderEntity.getFlag()) {
                    case 1:
                        type = 3;
                        piece = pillTieCount;
                        break;
                    case 2:
                        type = 2;
                        piece = grainTieCount;
                        break;
                    case 3:
                        type = 1;
                        piece = soupTieCount;
                        break;
                    case 4:
                        type = 4;
                        piece = creamTieCount;
                        break;
                    case 5:
                        type = 5;
                        piece = powderTieCount;
                        break;
                }
                showModifyMedicineWindow(type, piece);
            }
        });

        // 添加丸剂药材来源监听
        pillMedicineFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkSoupMedicine()) {
                    return;
                }
                // Opens the factory's page with the order's URL and factory name as title. The
                // five source labels use identical handlers, one per section.
                Intent intent = new Intent(mContext, WebSiteActivity.class);
                intent.putExtra("url", saveOrderEntity.getUrl());
                intent.putExtra("title", saveOrderEntity.getFactoryName());
                startActivity(intent);
            }
        });

        // 汤剂药材来源
        soupMedicineFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkSoupMedicine()) {
                    return;
                }
                Intent intent = new Intent(mContext, WebSiteActivity.class);
                intent.putExtra("url", saveOrderEntity.getUrl());
                intent.putExtra("title", saveOrderEntity.getFactoryName());
                startActivity(intent);
            }
        });

        // 颗粒剂药材来源
        grainMedicineFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkSoupMedicine()) {
                    return;
                }
                Intent intent = new Intent(mContext, WebSiteActivity.class);
                intent.putExtra("url", saveOrderEntity.getUrl());
                intent.putExtra("title", saveOrderEntity.getFactoryName());
                startActivity(intent);
            }
        });

        // 四季膏方药材来源
        creamMedicineFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkSoupMedicine()) {
                    return;
                }
                Intent intent = new Intent(mContext, WebSiteActivity.class);
                intent.putExtra("url", saveOrderEntity.getUrl());
                intent.putExtra("title", saveOrderEntity.getFactoryName());
                startActivity(intent);
            }
        });

        // 粉剂药材来源
        powderMedicineFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkSoupMedicine()) {
                    return;
                }
                Intent intent = new Intent(mContext, WebSiteActivity.class);
                intent.putExtra("url", saveOrderEntity.getUrl());
                intent.putExtra("title", saveOrderEntity.getFactoryName());
                startActivity(intent);
            }
        });

        // --------添加丸剂条目事件------
        initPillEvent();
        // 添加丸剂文本监听
        addPillTextWatch();

        // --------添加颗粒剂条目事件-----------
        initGrainEvent();

        // 添加颗粒剂文本监听
        addGrainTextWatch();

        // --------添加汤剂条目事件--------------------
        initSoupEvent();

        // 添加汤剂文本监听
        addSoupTextWatch();

        // --------添加四季膏方事件-------------
        initCreamEvent();

        // 添加四季膏方文本监听
        addCreamTextWatch();

        // --------添加粉剂事件----------------------
        initPowderEvent();

        // 添加粉剂文本监听
        addPowderTextWatch();

        // 复诊时间
        revisitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the revisit picker with request code 200; onActivityResult replaces
                // revisitTv with its time extra.
                startActivityForResult(new Intent(mContext, ChoiceRevisitTimeActivity.class), 200);
            }
        });

        // 预览事件
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Per-section minimums before preview. Pill needs a medicine weight of at least
                // 500, e.g. 7 doses of 60 = 420 is refused.
                if (flag == 1 && pillMedicineHeight < 500) {
                    showError("丸剂开方重量必须满500克");
                    return;
                }

                // Cream needs a price of at least 600 per dose, the value computed by getUnits.
                if (flag == 4 && oneTiePrice < 600) {
                    showError("开膏方药材费必须满600元");
                    return;
                }

                // Powder needs at least 200 total weight before loss, e.g. 25 per dose times 7 =
                // 175 is refused.
                if (flag == 5 && oneTieHeight * powderTieCount < 200) {
                    showError("粉剂开方重量必须满200克");
                    return;
                }

                // The soup check runs last and can still block after the other checks pass.
                if (!checkSoupMedicine()) {
                    return;
                }
                // Starting preview pauses this screen, so onPause runs saveInfos and stores the
                // current choices first.
                Intent intent = new Intent(mContext, PreviewActivity.class);
                intent.putExtra("jianyi", isJianYi);
                startActivityForResult(intent, REQUEST_PREVEW_CODE);
            }
        });

    }

    /**
     * 显示修改中药方式的弹窗.
     * @param type 药品类型
     * @param piece 帖数
     */
    private void showModifyMedicineWindow(int type, int piece) {

        // The window gets the DAO, the type code, the medicine list as JSON, the dose count as
        // text, the current order and the isJianYi flag, and reports through the listener below.
        ModifyMedicineTypeWindow popWin = new ModifyMedicineTypeWindow(mContext, medicineDao, type,
                JSON.toJSONString(saveOrderEntity.getMedicineList()), "" + piece, new ModifyMedicineTypeWindow.OnConfirmClickListener() {

            // Messages from the window are shown as errors on this screen.
            @Override
            public void onShowInfo(String errorInfo) {
                showError(errorInfo);
            }

            // Runs when the user confirms in the window. It reloads the order with every watcher
            // detached, so the default values written by initOrder do not pass through clamping
            // watchers, and then reattaches them.
            @Override
            public void onClick() {
                // 移除文本监听，避免重新加载时触发
                removePillTextWatch();
                // Cream and soup watchers are removed along with pill ones; soupSwitchAble is
                // cleared for the duration of the reload.
                removeCreamTextWatch();
                soupTieCountEdit.removeTextChangedListener(soupTieCountWatcher);
                soupSwitchAble = false;
                grainTieCountEdit.removeTextChangedListener(grainTieCountWatcher);

                // 重新加载所有配置
                removePowderTextWatch();
                // false means sections return to their defaults rather than the previously saved
                // counts; prices are refreshed by the getUnits task that initOrder starts.
                initOrder(false);
                addPillTextWatch();
                addCreamTextWatch();
                addSoupTextWatch();
                soupSwitchAble = true;
                addGrainTextWatch();
                addPowderTextWatch();
            }
        }, saveOrderEntity, isJianYi);

        // Shows the window centered over the activity's root view and dims the screen to 0.6 alpha
        // with FLAG_DIM_BEHIND.
        popWin.showAtLocation(((ViewGroup) findViewById(android.R.id.content))
                .getChildAt(0), Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        // On dismissal the alpha returns to 1 and the dim flag is cleared, undoing the changes
        // made when the window opened.
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause stores the choices whenever another screen opens over this one or
        // the app leaves the foreground.
        saveInfos();
    }

    @Override
    public void onBackPressed() {
        // The system back key applies the same soup check as the back button.
        if (!checkSoupMedicine()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When data is null, both branches that need extras are skipped, but the preview check
        // after this block still runs.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {

        } else {
            // 来自修改走方配置
            if (requestCode == REQUEST_MEDICINE_TYPE_CODE) {
                // 移除文本监听，避免重新加载时触发
                removePillTextWatch();
                // Same detach, reload, reattach order as the modify window's confirm path, so
                // initOrder's writes do not fire watchers.
                removeCreamTextWatch();
                soupTieCountEdit.removeTextChangedListener(soupTieCountWatcher);
                soupSwitchAble = false;
                grainTieCountEdit.removeTextChangedListener(grainTieCountWatcher);

                // 重新加载所有配置
                initOrder(false);

                // Shows oneTiePrice as it stands now in all five money labels; onSuccess of the
                // task started in getUnits sets them again from the recomputed sum.
                grainOneTieMoney.setText(format.format(oneTiePrice) + " 元/帖");
                pillOneTieMoney.setText(format.format(oneTiePrice) + " 元/帖");
                soupOneTieMoney.setText(format.format(oneTiePrice) + " 元/帖");
                creamOneTieMoney.setText(format.format(oneTiePrice) + " 元/帖");
                powderOneTieMoney.setText(format.format(oneTiePrice) + " 元/帖");
                addPillTextWatch();
                addCreamTextWatch();
                addSoupTextWatch();
                soupSwitchAble = true;
                addGrainTextWatch();
            }
            // 来自选择复诊时间
            if (requestCode == 200) {
                // Reads the picker's time extra into the shared revisit label, replacing the
                // computed text.
                String time = data.getStringExtra("time");
                revisitTv.setText(time);
            }
        }
        // Checked outside the data test, so a preview that returns 200 with no data still closes
        // this screen with result 200.
        if (requestCode == REQUEST_PREVEW_CODE && resultCode == 200) {
            // 预览页返回成功结果
            setResult(200);
            finish();
        }
    }

    /**
     * 校验汤剂帖数，不合格时重置为最小值并提示.
     * @return 是否通过校验（可以下一步）
     */
    private boolean checkSoupMedicine() {
        // Only the soup section is validated; every other flag returns true at once.
        if (flag != 3) {

        } else {
            // An empty soup count is replaced by 1 when not decocted or 3 when decocted, and false
            // is returned so the calling action stops. The setText here runs with the watcher
            // attached, so the watcher also records the new count.
            if (XString.isEmpty(soupTieCountEdit.getText().toString())) {
                if (soupReplace == 1) {
                    soupTieCount = 1;
                    soupTieCountEdit.setText("" + soupTieCount);
                    soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                    showInfo("帖数最小为1");
                } else {
                    soupTieCount = 3;
                    soupTieCountEdit.setText("" + soupTieCount);
                    soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                    showInfo("代煎帖数最小为3");
                }
                return false;
            }
            // A decocted count below 3 is raised to 3 and the action is stopped, e.g. "2" becomes
            // 3; the next attempt passes.
            if (soupReplace == 0 && Integer.parseInt(soupTieCountEdit.getText().toString()) < 3) {
                soupTieCount = 3;
                soupTieCountEdit.setText("" + soupTieCount);
                soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                showInfo("代煎帖数最小为3");
                return false;
            }
        }
        return true;
    }

    /**
     * 保存用户的所有输入数据.
     */
    private void saveInfos() {
        // First pass sets the type texts and codes per section. flyType is 2 for pill, 3 for
        // granule, soupReplace (0 or 1) for soup, 4 for cream; squaretype is 2 for cream and 1 for
        // the rest.
        switch (flag) {
            case 1:
                saveOrderEntity.setSquareStrType("丸剂");
                saveOrderEntity.setSquaretype(1);
                saveOrderEntity.setFlyType(2);
                saveOrderEntity.setDrugUse("内服");
                break;
            case 2:
                saveOrderEntity.setSquaretype(1);
                saveOrderEntity.setFlyType(3);
                saveOrderEntity.setSquareStrType("颗粒剂");
                saveOrderEntity.setDrugUse("内服");
                break;
            case 3:
                saveOrderEntity.setSquaretype(1);
                saveOrderEntity.setSquareStrType("汤剂");
                // The decocted choice is stored as flyType, and initOrder reads it back from the
                // same field.
                saveOrderEntity.setFlyType(soupReplace);
                if (soupDrugUse == 0) {
                    saveOrderEntity.setDrugUse("内服");
                } else {
                    saveOrderEntity.setDrugUse("外用");
                }
                saveOrderEntity.setDrugUseType(soupDrugUse);
                saveOrderEntity.setSoupPackType(soupPackType);
                break;
            case 4:
                saveOrderEntity.setSquaretype(2);
                saveOrderEntity.setFlyType(4);
                saveOrderEntity.setSquareStrType("四季膏方");
                saveOrderEntity.setDrugUse("内服");
                break;
            case 5:
                saveOrderEntity.setSquaretype(1);
                saveOrderEntity.setSquareStrType("粉剂");
                if (powderDrugUse == 0) {
                    // Powder flyType: pack 1 gives 4 for either use; pack 2 gives 6 for internal
                    // use and 5 for external use.
                    saveOrderEntity.setFlyType(powderPackType == 1 ? 4 : 6);
                    saveOrderEntity.setDrugUse("内服");
                } else {
                    saveOrderEntity.setFlyType(powderPackType == 1 ? 4 : 5);
                    saveOrderEntity.setDrugUse("外用");
                }
                saveOrderEntity.setDrugUseType(powderDrugUse);
                saveOrderEntity.setPowderPackType(powderPackType);
                break;
        }
        // Fields shared by every section: the hospital copies the factory name, and follow-up time
        // is the revisit label's text exactly as shown.
        saveOrderEntity.setHospital(saveOrderEntity.getFactoryName());
        saveOrderEntity.setFlag(flag);
        saveOrderEntity.setOneTieMoney(oneTiePrice);
        saveOrderEntity.setCostUnit(oneTieCoseMoney);
        // Stores the revisit label text as displayed, such as the computed day text or the
        // picker's time.
        saveOrderEntity.setFollowUpTime(revisitTv.getText().toString());
        saveOrderEntity.setRemarks(adviceEdit.getText().toString());
        saveOrderEntity.setOnTieHeight(oneTieHeight);

        // Second pass stores the counts. Price is oneTiePrice times the dose count, e.g. 12.5 * 7
        // = 87.5; cream stores the single-dose price with a piece of "1".
        switch (flag) {
            case 1:
                saveOrderEntity.setYaoFei(oneTiePrice * pillTieCount);
                saveOrderEntity.setPiece(pillTieCount + "");
                saveOrderEntity.setTakeCount(pillTimeCount + "");
                saveOrderEntity.setTakeNum(pillDayTimes + "");
                saveOrderEntity.setDayTake(pillDayTotal);
                break;
            case 2:
                saveOrderEntity.setYaoFei(oneTiePrice * grainTieCount);
                saveOrderEntity.setPiece(grainTieCount + "");
                // Granule always stores 2 takes per day, since that section has no takes-per-day
                // field.
                saveOrderEntity.setTakeNum("2");
                break;
            case 3:
                saveOrderEntity.setYaoFei(oneTiePrice * soupTieCount);
                saveOrderEntity.setPiece(soupTieCount + "");
                saveOrderEntity.setPacktype(soupPackType + "");
                // Decocted takes per day follow the pack labels (pack 1 three a day, pack 2 two a
                // day); not decocted, pack 1 is two a day and pack 2 three a day.
                if (soupReplace == 0) {
                    saveOrderEntity.setTakeNum(soupPackType == 1 ? "3" : "2");
                } else {
                    saveOrderEntity.setTakeNum(soupPackType == 1 ? "2" : "3");
                }
                break;
            case 4:
                // Cream stores pack type, days, grams per take and takes per day; the piece is
                // fixed at "1".
                saveOrderEntity.setYaoFei(oneTiePrice);
                saveOrderEntity.setPiece("1");
                saveOrderEntity.setCreamPackType(creamPackType);
                saveOrderEntity.setDayTake(creamDayTotal);
                saveOrderEntity.setPacktype(creamPackType + "");
                saveOrderEntity.setTakeCount(creamTimeCount + "");
                saveOrderEntity.setTakeNum(creamDayTimes + "");
                break;
            case 5:
                saveOrderEntity.setYaoFei(oneTiePrice * powderTieCount);
                saveOrderEntity.setPiece(powderTieCount + "");
                saveOrderEntity.setTakeCount(powderTimeCount + "");
                saveOrderEntity.setTakeNum(powderDayTimes + "");
                saveOrderEntity.setDayTake(powderDayTotal);
                break;
        }

        // The entire entity is serialized to JSON and stored in the slot that initOrder reads for
        // the same isJianYi value.
        if (isJianYi) {
            UserData.getInstance(mContext).
                    saveAdviseExtractOrder(JSON.toJSONString(saveOrderEntity));
        } else {
            UserData.getInstance(mContext).
                    saveExtractOrder(JSON.toJSONString(saveOrderEntity));
        }
    }

    /**
     * 设置煎药方式的类型.
     */
    private void setMedicineType() {
        // Makes exactly one section layout visible, sets its title and shows the factory name on
        // its source label; a flag outside 1 to 5 leaves the views unchanged.
        switch (flag) {
            case 1:
                titleTv.setText("煎服方式 (丸剂)");
                pillMedicineFrom.setText(saveOrderEntity.getFactoryName());
                pillRootLayout.setVisibility(View.VISIBLE);
                grainRootLayout.setVisibility(View.GONE);
                soupRootLayout.setVisibility(View.GONE);
                creamRootLayout.setVisibility(View.GONE);
                powderRootLayout.setVisibility(View.GONE);
                break;
            case 2:
                titleTv.setText("煎服方式 (颗粒剂)");
                grainMedicineFrom.setText(saveOrderEntity.getFactoryName());
                pillRootLayout.setVisibility(View.GONE);
                grainRootLayout.setVisibility(View.VISIBLE);
                soupRootLayout.setVisibility(View.GONE);
                creamRootLayout.setVisibility(View.GONE);
                powderRootLayout.setVisibility(View.GONE);
                break;
            case 3:
                titleTv.setText("煎服方式 (汤剂)");
                soupMedicineFrom.setText(saveOrderEntity.getFactoryName());
                pillRootLayout.setVisibility(View.GONE);
                grainRootLayout.setVisibility(View.GONE);
                soupRootLayout.setVisibility(View.VISIBLE);
                creamRootLayout.setVisibility(View.GONE);
                powderRootLayout.setVisibility(View.GONE);
                break;
            case 4:
                titleTv.setText("煎服方式 (四季膏方)");
                creamMedicineFrom.setText(saveOrderEntity.getFactoryName());
                pillRootLayout.setVisibility(View.GONE);
                grainRootLayout.setVisibility(View.GONE);
                soupRootLayout.setVisibility(View.GONE);
                creamRootLayout.setVisibility(View.VISIBLE);
                powderRootLayout.setVisibility(View.GONE);
                break;
            case 5:
                titleTv.setText("煎服方式 (粉剂)");
                powderMedicineFrom.setText(saveOrderEntity.getFactoryName());
                pillRootLayout.setVisibility(View.GONE);
                grainRootLayout.setVisibility(View.GONE);
                soupRootLayout.setVisibility(View.GONE);
                creamRootLayout.setVisibility(View.GONE);
                powderRootLayout.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * 根据类型初始化订单
     */
    private void initOrder(boolean isInit) {
        // Step order matters: load the entity, take the flag, pick the section, refill the list,
        // compute oneTieHeight, start pricing, then seed counts. The pill and powder formulas
        // below need oneTieHeight already set.
        if (isJianYi) {
            saveOrderEntity = UserData.getInstance(this).getAdviseOrder();
        } else {
            saveOrderEntity = UserData.getInstance(this).getOrder();
        }
        // The flag read here drives every switch in this class until the next reload.
        flag = saveOrderEntity.getFlag();
        setMedicineType();
        // Cleared and refilled in place so the adapter built around this list sees the new
        // medicines.
        medicineList.clear();
        medicineList.addAll(saveOrderEntity.getMedicineList());
        // Must run before the section defaults below, which multiply by oneTieHeight.
        calculationMedicine();
        // Pricing runs in the background; the money labels update when it finishes, not before the
        // code below.
        getUnits();
        switch (flag) {
            case 1://丸剂
                // Pill defaults: 7 doses, 2 takes per day, 1 per take. The reload paths detach
                // watchers first, so these writes are not clamped again.
                pillTieCountEdit.setText("7");
                pillTieCount = 7;
                pillDayTimesEdit.setText("2");
                pillDayTimes = 2;
                pillOneTimeNumEdit.setText("1");
                pillTimeCount = 1;
                pillMedicineHeight = pillTieCount * oneTieHeight;
                pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                medicineHeightTv.setText(pillMedicineHeight + " 克");
                pillHeightTv.setText(Math.round(pillHeight) + " 克");
                // With oneTieHeight 100: 700.0 medicine weight, 476 pill weight and 238 days. This
                // default path does not apply the minimum of 1 day.
                pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                pillDayTotal = pillMaxDay;
                pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                revisitTv.setText(pillDayTotal + "天后");
                // Restored only on first load; a saved piece of "0" is treated as having no stored
                // choices, so the defaults stay.
                if (isInit) {
                    if (!saveOrderEntity.getPiece().equals("0")) {
                        pillTieCountEdit.setText(saveOrderEntity.getPiece());
                        pillTieCount = Integer.parseInt(saveOrderEntity.getPiece());
                        pillMedicineHeight = pillTieCount * oneTieHeight;//丸药药物总量
                        pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                        medicineHeightTv.setText(pillMedicineHeight + " 克");
                        pillHeightTv.setText(Math.round(pillHeight) + " 克");
                        // Saved takes per day and amount per take are each capped at pillHeight,
                        // e.g. a saved 500 with pillHeight 476 becomes 476.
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
                        // Day total from the restored values, e.g. 476 / (3 * 2) = 79.
                        pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                        pillDayTotal = pillMaxDay;
                        pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                        revisitTv.setText(pillDayTotal + "天后");
                    }
                }

                break;
            case 2://颗粒剂  默认7剂，复诊默认7天
                // Granule default of 7 doses with a 7-day revisit; a saved piece replaces the
                // count on first load.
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
                // Soup defaults: decocted, internal use, pack 1, 7 doses, and the decocted pack
                // labels.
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
                        // The saved flyType holds soupReplace, as written by saveInfos, and
                        // selects which label set and highlight to restore.
                        soupReplace = saveOrderEntity.getFlyType();
                        if (soupReplace == 0) {
                            daiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            daiJianTv.setBackgroundResource(R.drawable.decoct_select_corner);
                            buDaiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                            buDaiJianTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                            soupReplaceDesc.setText("代煎包装剂量");
                            soupPackOne.setText("100ml/包，一天 3次");
                            soupPackTwo.setText("200ml/包，一天 2次");

                            // A decocted order saved with fewer than 3 doses is raised to 3 when
                            // restored.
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
                            // Not decocted: the saved count is used as stored, with the
                            // takes-per-day pack labels.
                            soupTieCount = Integer.parseInt(saveOrderEntity.getPiece());
                            soupTieCountEdit.setText("" + saveOrderEntity.getPiece());
                        }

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
                        // Drug use type 0 restores internal use; any other value restores external
                        // use with the opposite highlight.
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
                // Cream defaults: pack 1 at 20 grams, 2 takes per day and 30 days, with a matching
                // 30-day revisit text.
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
                    // Pack highlight and grams label come from the saved pack type; takes per day
                    // and days come from the saved takeNum and dayTake.
                    if (!saveOrderEntity.getPiece().equals("0")) {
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
                // Powder defaults: internal use, pack 1, 7 doses, 2 takes per day; powderTimeCount
                // keeps its current value.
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
                // With oneTieHeight 100 and 1 per take: 100 * 7 * 0.8 / (2 * 1) = 280 days.
                powderDayTotal = (int) Math.floor(oneTieHeight * powderTieCount * 0.8 / (powderDayTimes * powderTimeCount));
                powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                powderDayTotalDescTv.setText("药材重量最少需200克，损耗药材总量20%左右（根据药量、药材性质等会有所差异）");
                revisitTv.setText(powderDayTotal + "天后");
                if (isInit) {
                    if (!saveOrderEntity.getPiece().equals("0")) {
                        // Drug use decides both highlight and pack labels: internal shows the
                        // powder/capsule pair, external the fine/coarse powder pair.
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

                        // Pack 1 has no description for internal use; pack 2 internal shows the
                        // capsule pricing note; external shows the bag note for either pack.
                        if (saveOrderEntity.getPowderPackType() == 1) {
                            powderPackType = 1;
                            powderPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                            powderPackOne.setBackgroundResource(R.drawable.decoct_select_corner);
                            powderPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                            powderPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);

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
                        initJiaoNangCount();
                        // Saved dose count, takes per day and amount per take replace the
                        // defaults, and the day total is recomputed from them.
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
        // An empty saved remark leaves the advice field as it is.
        if (!XString.isEmpty(saveOrderEntity.getRemarks())) {
            adviceEdit.setText(saveOrderEntity.getRemarks());
        }
    }

    /**
     * 计算单剂药物总量
     */
    private void calculationMedicine() {
        // Reset first because initOrder can run again after the list changes; without it weights
        // would accumulate. E.g. herbs of 10, 15 and 30 give 55.
        oneTieHeight = 0;
        weiCountTv.setText("" + medicineList.size());
        for (MedicineEntity entity : medicineList) {
            oneTieHeight += entity.getMaximal();
        }
        heightTv.setText("" + oneTieHeight);
    }

    /**
     * Wires the pill section's minus, plus and focus handlers. Each one detaches the pill
     * watchers, updates one input, recomputes pill weight and days, and reattaches the watchers.
     */
    private void initPillEvent() {
        pillTieCountJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePillTextWatch();
                // Minus stops at 1 dose and shows a message instead.
                if (pillTieCount > 1) {
                    pillTieCount = pillTieCount - 1;
                    pillMedicineHeight = pillTieCount * oneTieHeight;
                    pillHeight = (int) Math.round(pillMedicineHeight * 0.68);

                    pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                    if (pillMaxDay <= 0) {
                        pillMaxDay = 1;
                    }

                    medicineHeightTv.setText(pillMedicineHeight + " 克");

                    pillHeightTv.setText(Math.round(pillHeight) + " 克");

                    pillTieCountEdit.setText("" + pillTieCount);
                    pillTieCountEdit.setSelection(pillTieCountEdit.getText().length());

                    pillDayTotal = pillMaxDay;
                    pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                    revisitTv.setText(pillDayTotal + "天后");
                } else {
                    showInfo("帖数最小为1帖");
                }
                addPillTextWatch();
            }
        });
        pillTieCountJiaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePillTextWatch();
                // Plus increments and clamps at 50, recomputing the chain in both cases.
                pillTieCount = pillTieCount + 1;
                if (pillTieCount > 50) {
                    pillTieCount = 50;
                    showInfo("帖数最大为50帖");
                }
                pillMedicineHeight = pillTieCount * oneTieHeight;
                pillHeight = (int) Math.round(pillMedicineHeight * 0.68);

                pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                if (pillMaxDay <= 0) {
                    pillMaxDay = 1;
                }

                medicineHeightTv.setText(pillMedicineHeight + " 克");
                pillHeightTv.setText(Math.round(pillHeight) + " 克");
                pillTieCountEdit.setText("" + pillTieCount);
                pillTieCountEdit.setSelection(pillTieCountEdit.getText().length());

                pillDayTotal = pillMaxDay;
                pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                revisitTv.setText(pillDayTotal + "天后");
                addPillTextWatch();
            }
        });
        pillTieCountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus an empty dose count becomes 7 and the chain is recomputed; on
                // gaining focus the cursor moves to the end.
                if (!hasFocus) {
                    removePillTextWatch();
                    if (XString.isEmpty(pillTieCountEdit.getText().toString())) {
                        pillTieCount = 7;
                        pillMedicineHeight = pillTieCount * oneTieHeight;
                        pillHeight = (int) Math.round(pillMedicineHeight * 0.68);

                        pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                        if (pillMaxDay <= 0) {
                            pillMaxDay = 1;
                        }
                        medicineHeightTv.setText(pillMedicineHeight + " 克");
                        pillHeightTv.setText(Math.round(pillHeight) + " 克");
                        pillTieCountEdit.setText("" + pillTieCount);
                        pillTieCountEdit.setSelection(pillTieCountEdit.getText().length());

                        pillDayTotal = pillMaxDay;
                        pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                        revisitTv.setText(pillDayTotal + "天后");
                    }
                    addPillTextWatch();
                } else {
                    pillTieCountEdit.setSelection(pillTieCountEdit.getText().length());
                }
            }
        });
        /*服用次数*/
        pillDayTimesJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePillTextWatch();
                // Minus stops at 1 take per day; otherwise days are recomputed, e.g. 476 / (1 * 1)
                // = 476.
                if (pillDayTimes > 1) {
                    pillDayTimes--;
                    pillDayTimesEdit.setText("" + pillDayTimes);
                    pillDayTimesEdit.setSelection(pillDayTimesEdit.getText().length());

                    pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                    pillHeightTv.setText(Math.round(pillHeight) + " 克");

                    pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                    if (pillMaxDay <= 0) {
                        pillMaxDay = 1;
                    }
                    pillDayTotal = pillMaxDay;
                    pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                    revisitTv.setText(pillDayTotal + "天后");
                } else {
                    showInfo("每日服用次数最小为1天");
                }
                addPillTextWatch();
            }
        });
        pillDayTimesJiaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePillTextWatch();
                pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                pillHeightTv.setText(Math.round(pillHeight) + " 克");

                // Cap for plus is floor(pillHeight / pillTimeCount), with no floor of 1 here, so a
                // pill weight below the amount per take refuses the press with a cap of 0.
                int nowMaxCount = (int) Math.floor(pillHeight / pillTimeCount);
                if (nowMaxCount <= 10) {
                    if (pillDayTimes >= nowMaxCount) {
                        showInfo("每日服用次数最大为" + nowMaxCount + "次");
                        // Watchers are reattached before each early return so the fields are not
                        // left unobserved.
                        addPillTextWatch();
                        return;
                    }
                } else {
                    if (pillDayTimes >= 10) {
                        showInfo("每日服用次数最大为10次");
                        addPillTextWatch();
                        return;
                    }
                }
                pillDayTimes++;
                pillDayTimesEdit.setText("" + pillDayTimes);
                pillDayTimesEdit.setSelection(pillDayTimesEdit.getText().length());

                pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                if (pillMaxDay <= 0) {
                    pillMaxDay = 1;
                }
                pillDayTotal = pillMaxDay;
                pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                revisitTv.setText(pillDayTotal + "天后");
                addPillTextWatch();
            }
        });
        pillDayTimesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    removePillTextWatch();
                    // An empty takes-per-day field becomes 1 when focus leaves and the days are
                    // recomputed.
                    if (XString.isEmpty(pillDayTimesEdit.getText().toString())) {
                        pillDayTimes = 1;
                        pillDayTimesEdit.setText("" + pillDayTimes);
                        pillDayTimesEdit.setSelection(pillDayTimesEdit.getText().length());

                        pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                        pillHeightTv.setText(Math.round(pillHeight) + " 克");

                        pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                        if (pillMaxDay <= 0) {
                            pillMaxDay = 1;
                        }
                        pillDayTotal = pillMaxDay;
                        pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                        revisitTv.setText(pillDayTotal + "天后");
                    }
                    addPillTextWatch();
                } else {
                    pillDayTimesEdit.setSelection(pillDayTimesEdit.getText().length());
                }
            }
        });
        /*每次服用数量*/
        pillOneTimeNumJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePillTextWatch();
                // Minus stops at 1 gram per take; otherwise days grow, e.g. 476 / (2 * 1) = 238.
                if (pillTimeCount > 1) {
                    pillTimeCount--;
                    pillOneTimeNumEdit.setText("" + pillTimeCount);
                    pillOneTimeNumEdit.setSelection(pillOneTimeNumEdit.getText().length());

                    pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                    pillHeightTv.setText(Math.round(pillHeight) + " 克");

                    pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                    if (pillMaxDay <= 0) {
                        pillMaxDay = 1;
                    }
                    pillDayTotal = pillMaxDay;
                    pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                    revisitTv.setText(pillDayTotal + "天后");
                } else {
                    showInfo("每次服用数量最小为1克");
                }
                addPillTextWatch();
            }
        });
        pillOneTimeNumJiaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePillTextWatch();
                pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                pillHeightTv.setText(Math.round(pillHeight) + " 克");

                // Cap = max(1, floor(pillHeight / pillDayTimes)), e.g. 476 / 2 = 238. At the cap
                // the press only shows a message; otherwise the amount goes up by 1 and days are
                // recomputed.
                int nowMaxCount = Math.max(1, (int) Math.floor(pillHeight / pillDayTimes));
                if (pillTimeCount >= nowMaxCount) {
                    pillTimeCount = nowMaxCount;
                    showInfo("每次服用数量最大为" + nowMaxCount + "克");
                    addPillTextWatch();
                } else {
                    pillTimeCount++;
                    pillOneTimeNumEdit.setText("" + pillTimeCount);
                    pillOneTimeNumEdit.setSelection(pillOneTimeNumEdit.getText().length());

                    pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                    if (pillMaxDay <= 0) {
                        pillMaxDay = 1;
                    }
                    pillDayTotal = pillMaxDay;
                    pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                    revisitTv.setText(pillDayTotal + "天后");

                    addPillTextWatch();
                }
            }
        });

        pillOneTimeNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    removePillTextWatch();
                    // An empty amount-per-take field becomes 1 when focus leaves, and pill weight
                    // and days are recomputed.
                    if (XString.isEmpty(pillOneTimeNumEdit.getText().toString())) {
                        pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                        pillHeightTv.setText(Math.round(pillHeight) + " 克");

                        pillTimeCount = 1;
                        pillOneTimeNumEdit.setText("" + pillTimeCount);
                        pillOneTimeNumEdit.setSelection(pillOneTimeNumEdit.getText().length());

                        pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                        if (pillMaxDay <= 0) {
                            pillMaxDay = 1;
                        }
                        pillDayTotal = pillMaxDay;
                        pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                        revisitTv.setText(pillDayTotal + "天后");
                    }
                    addPillTextWatch();
                } else {
                    pillOneTimeNumEdit.setSelection(pillOneTimeNumEdit.getText().length());
                }
            }
        });
    }

    /**
     * 移除膏方输入框的文本监听，避免程序设置文本时触发
     */
    private void removePillTextWatch() {
        // Removes all three pill watchers together because every pill handler recomputes values
        // shown in the other fields. An Android TextView registers a watcher again on each add, so
        // each remove must come before the next add.
        pillTieCountEdit.removeTextChangedListener(pillTieCountWatcher);
        pillDayTimesEdit.removeTextChangedListener(pillDayTimesWatcher);
        pillOneTimeNumEdit.removeTextChangedListener(pillOneTimeNumWatcher);
    }

    /**
     * Counterpart of removePillTextWatch; callers pair the two around every programmatic write.
     */
    private void addPillTextWatch() {
        pillTieCountEdit.addTextChangedListener(pillTieCountWatcher);
        pillDayTimesEdit.addTextChangedListener(pillDayTimesWatcher);
        pillOneTimeNumEdit.addTextChangedListener(pillOneTimeNumWatcher);
    }

    // 初始化颗粒帖数事件
    private void initGrainEvent() {
        // 减号点击事件
        grainTieCountJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at 1 dose; the watcher is off while the field is rewritten.
                grainTieCountEdit.removeTextChangedListener(grainTieCountWatcher);
                if (grainTieCount > 1) {
                    grainTieCount--;
                    grainTieCountEdit.setText(grainTieCount + "");
                    grainTieCountEdit.setSelection(grainTieCountEdit.getText().length());
                } else {
                    showInfo("帖数最小为1帖");
                }
                grainTieCountEdit.addTextChangedListener(grainTieCountWatcher);
            }
        });
        // 加号点击事件
        grainTieCountJiaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grainTieCountEdit.removeTextChangedListener(grainTieCountWatcher);
                // Plus has no upper stop; only typed values are capped at 50 by the watcher.
                grainTieCount++;
                grainTieCountEdit.setText(grainTieCount + "");
                grainTieCountEdit.setSelection(grainTieCountEdit.getText().length());
                grainTieCountEdit.addTextChangedListener(grainTieCountWatcher);
            }
        });

        // 编辑框实现焦点变化
        grainTieCountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An empty count becomes 7 when focus leaves; a non-empty value is kept as it is.
                if (!hasFocus) {
                    grainTieCountEdit.removeTextChangedListener(grainTieCountWatcher);
                    if (XString.isEmpty(grainTieCountEdit.getText().toString())) {
                        grainTieCount = 7;
                        grainTieCountEdit.setText(grainTieCount + "");
                        grainTieCountEdit.setSelection(grainTieCountEdit.getText().length());
                    }
                    grainTieCountEdit.addTextChangedListener(grainTieCountWatcher);
                } else {
                    grainTieCountEdit.setSelection(grainTieCountEdit.getText().length());
                }
            }
        });
    }

    //添加中药文本变化监听器
    private void addGrainTextWatch() {
        // Attaches the single granule watcher; the reload paths call this after initOrder.
        grainTieCountEdit.addTextChangedListener(grainTieCountWatcher);
    }

    // 初始化汤剂事件
    private void initSoupEvent() {
        // 内服
        neiFuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching use only changes state and highlight; counts and pack choice stay as
                // they are.
                soupDrugUse = 0;
                neiFuTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                neiFuTv.setBackgroundResource(R.drawable.decoct_select_corner);

                waiYongTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                waiYongTv.setBackgroundResource(R.drawable.decoct_normal_corner);
            }
        });
        // 外用
        waiYongTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soupDrugUse = 1;
                waiYongTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                waiYongTv.setBackgroundResource(R.drawable.decoct_select_corner);

                neiFuTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                neiFuTv.setBackgroundResource(R.drawable.decoct_normal_corner);
            }
        });

        // 代煎
        daiJianTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to decocted raises a count below 3 to 3. This setText runs with the
                // watcher attached, so the watcher also records it; the entity's flyType is
                // updated immediately.
                soupReplace = 0;
                daiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                daiJianTv.setBackgroundResource(R.drawable.decoct_select_corner);

                buDaiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                buDaiJianTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                soupReplaceDesc.setText("代煎包装剂量");
                soupPackOne.setText("100ml/包，一天 3次");
                soupPackTwo.setText("200ml/包，一天 2次");

                if (soupTieCount < 3) {
                    soupTieCount = 3;
                    soupTieCountEdit.setText(soupTieCount + "");
                }
                saveOrderEntity.setFlyType(0);
            }
        });
        // 不代煎
        buDaiJianTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not decocted allows any count down to 1, so the count is left unchanged; the
                // pack labels switch to the takes-per-day set.
                soupReplace = 1;
                buDaiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                buDaiJianTv.setBackgroundResource(R.drawable.decoct_select_corner);

                daiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                daiJianTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                soupReplaceDesc.setText("服药剂量");
                soupPackOne.setText("一天 2次");
                soupPackTwo.setText("一天 3次");
                saveOrderEntity.setFlyType(1);
            }
        });

        soupPackOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reselecting the active pack does nothing; a change updates the highlight and
                // soupPackType, which saveInfos reads.
                if (soupPackType != 1) {
                    soupPackType = 1;
                    soupPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                    soupPackOne.setBackgroundResource(R.drawable.decoct_select_corner);

                    soupPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    soupPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);
                }
            }
        });

        soupPackTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soupPackType != 2) {
                    soupPackType = 2;
                    soupPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                    soupPackTwo.setBackgroundResource(R.drawable.decoct_select_corner);

                    soupPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    soupPackOne.setBackgroundResource(R.drawable.decoct_normal_corner);
                }
            }
        });
        // 减号点击事件
        soupTieCountJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soupTieCountEdit.removeTextChangedListener(soupTieCountWatcher);
                // Minus stops at 1 when not decocted and at 3 when decocted.
                if (soupReplace == 1) {
                    if (soupTieCount > 1) {
                        soupTieCount--;
                        soupTieCountEdit.setText(soupTieCount + "");
                        soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                    } else {
                        showInfo("帖数最小为1");
                    }
                } else {
                    if (soupTieCount > 3) {
                        soupTieCount--;
                        soupTieCountEdit.setText(soupTieCount + "");
                        soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                    } else {
                        showInfo("代煎帖数最小为3");
                    }
                }

                soupTieCountEdit.addTextChangedListener(soupTieCountWatcher);
            }
        });
        // 加号点击事件
        soupTieCountJiaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soupTieCountEdit.removeTextChangedListener(soupTieCountWatcher);
                // Plus has no upper stop; the 50 cap applies only to typed values.
                soupTieCount++;
                soupTieCountEdit.setText(soupTieCount + "");
                soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                soupTieCountEdit.addTextChangedListener(soupTieCountWatcher);
            }
        });

        // 编辑框实现焦点变化
        soupTieCountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss an empty field becomes 7 in either mode, and a decocted value
                // below 3 is reset to 7, not 3, e.g. "2" becomes 7.
                if (!hasFocus) {
                    soupTieCountEdit.removeTextChangedListener(soupTieCountWatcher);
                    if (XString.isEmpty(soupTieCountEdit.getText().toString())) {
                        if (soupReplace == 1) {
                            soupTieCount = 7;
                            soupTieCountEdit.setText(soupTieCount + "");
                            soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                        } else {
                            soupTieCount = 7;
                            soupTieCountEdit.setText(soupTieCount + "");
                            soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                        }
                    } else if (soupReplace == 0) {
                        int editCount = Integer.parseInt(soupTieCountEdit.getText().toString());
                        if (editCount < 3) {
                            soupTieCount = 7;
                            soupTieCountEdit.setText(soupTieCount + "");
                            soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                        }
                    }
                    soupTieCountEdit.addTextChangedListener(soupTieCountWatcher);
                } else {
                    soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                }
            }
        });
    }

    //添加汤剂文本变化监听器
    private void addSoupTextWatch() {
        // Also sets soupSwitchAble back to true, so the reload paths end with it true.
        soupTieCountEdit.addTextChangedListener(soupTieCountWatcher);
        soupSwitchAble = true;
    }

    /**
     * Cream pack buttons set grams per take (20 or 10) and its label. Takes-per-day and day-count
     * buttons clamp their values, and the day count also drives the revisit text.
     */
    private void initCreamEvent() {
        creamPackOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reselecting pack 1 does nothing; a change sets 20 grams per take.
                if (creamPackType != 1) {
                    creamPackType = 1;
                    creamPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                    creamPackOne.setBackgroundResource(R.drawable.decoct_select_corner);

                    creamPackTwo.setTextColor(ContextCompat.getColor(mContext,R.color.m_description_text_color));
                    creamPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);

                    creamTimeCount = 20;
                    creamTimeTv.setText("每次服用一袋 (约 20 克)");
                }
            }
        });

        creamPackTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (creamPackType != 2) {
                    creamPackType = 2;
                    creamPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    creamPackOne.setBackgroundResource(R.drawable.decoct_normal_corner);

                    creamPackTwo.setTextColor(ContextCompat.getColor(mContext,R.color.m_white_color));
                    creamPackTwo.setBackgroundResource(R.drawable.decoct_select_corner);

                    // Pack 2 sets 10 grams per take, which saveInfos stores as the take count.
                    creamTimeCount = 10;
                    creamTimeTv.setText("每次服用一袋 (约 10 克)");
                }
            }
        });

        creamDayTimesJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus stops at 1 take per day; the watchers are off while the field is
                // rewritten.
                removeCreamTextWatch();
                //服用小于1的话，提示
                if (creamDayTimes > 1) {
                    creamDayTimes--;
                    creamDayTimesEdit.setText(creamDayTimes + "");
                    creamDayTimesEdit.setSelection(creamDayTimesEdit.getText().length());
                } else {
                    showInfo("每日服用次数最小为1次");
                }
                addCreamTextWatch();
            }
        });

        creamDayTimesJiaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCreamTextWatch();
                // Plus stops at 10 takes per day.
                if (creamDayTimes >= 10) {
                    showInfo("每日服用次数最大为10次");
                } else {
                    creamDayTimes++;
                    creamDayTimesEdit.setText(creamDayTimes + "");
                    creamDayTimesEdit.setSelection(creamDayTimesEdit.getText().length());
                }
                addCreamTextWatch();
            }
        });

        creamDayTimesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // An empty takes-per-day field becomes 1 when focus leaves; a non-empty value is
                // left as typed.
                if (!hasFocus) {
                    removeCreamTextWatch();
                    String editStr = creamDayTimesEdit.getText().toString();

                    //失去焦点判断
                    if (XString.isEmpty(editStr)) {
                        creamDayTimes = 1;
                        creamDayTimesEdit.setText(creamDayTimes + "");
                        creamDayTimesEdit.setSelection(creamDayTimesEdit.getText().length());
                    }
                    addCreamTextWatch();
                } else {
                    creamDayTimesEdit.setSelection(creamDayTimesEdit.getText().length());
                }
            }
        });

        creamDayTotalJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCreamTextWatch();
                //服用小于1的话，提示
                if (creamDayTotal > 1) {
                    // Minus stops at 1 day and updates the revisit text with each change.
                    creamDayTotal--;
                    creamDayTotalEdit.setText(creamDayTotal + "");
                    creamDayTotalEdit.setSelection(creamDayTotalEdit.getText().length());
                    revisitTv.setText(creamDayTotal + "天后");
                } else {
                    showInfo("服用天数最小为1");
                }
                addCreamTextWatch();
            }
        });

        creamDayTotalJiaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCreamTextWatch();
                // Plus has no upper stop for days of use.
                creamDayTotal++;
                creamDayTotalEdit.setText(creamDayTotal + "");
                creamDayTotalEdit.setSelection(creamDayTotalEdit.getText().length());
                revisitTv.setText(creamDayTotal + "天后");
                addCreamTextWatch();
            }
        });

        creamDayTotalEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    removeCreamTextWatch();
                    String editStr = creamDayTotalEdit.getText().toString();

                    //失去焦点判断
                    if (XString.isEmpty(editStr)) {
                        // An empty field becomes 1 day; otherwise the typed value is parsed and
                        // written back, and the revisit text follows either way.
                        creamDayTotal = 1;
                        creamDayTotalEdit.setText(creamDayTotal + "");
                        creamDayTotalEdit.setSelection(creamDayTotalEdit.getText().length());
                        revisitTv.setText(creamDayTotal + "天后");
                    } else {
                        creamDayTotal = Integer.parseInt(creamDayTotalEdit.getText().toString());
                        creamDayTotalEdit.setText(creamDayTotal + "");
                        creamDayTotalEdit.setSelection(creamDayTotalEdit.getText().length());
                        revisitTv.setText(creamDayTotal + "天后");
                    }
                    addCreamTextWatch();
                } else {
                    creamDayTotalEdit.setSelection(creamDayTotalEdit.getText().length());
                }
            }
        });
    }

    /**
     * Removes both cream watchers together, since handlers for either field rewrite text while
     * they run.
     */
    private void removeCreamTextWatch() {
        creamDayTimesEdit.removeTextChangedListener(creamDayTimesWatcher);
        creamDayTotalEdit.removeTextChangedListener(creamDayTotalWatcher);
    }

    /**
     * Counterpart of removeCreamTextWatch, used at the end of each cream handler and after
     * reloads.
     */
    private void addCreamTextWatch() {
        creamDayTimesEdit.addTextChangedListener(creamDayTimesWatcher);
        creamDayTotalEdit.addTextChangedListener(creamDayTotalWatcher);
    }//单次服用数量

    /**
     * Wires the powder section. Use and pack toggles reset labels and the capsule hint; dose
     * count, takes per day and amount per take each recompute the day total from the 80% usable
     * weight.
     */
    private void initPowderEvent() {
        neiFuPowderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to internal use resets the pack to 1, restores the powder/capsule
                // labels and clears the capsule hint, which only applies to capsules.
                if (powderDrugUse != 0) {
                    powderDrugUse = 0;
                    neiFuPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                    neiFuPowderTv.setBackgroundResource(R.drawable.decoct_select_corner);
                    waiYongPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    waiYongPowderTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                    powderPackOne.setText("打粉");
                    powderPackTwo.setText("胶囊");
                    powderDayTotalTitleTv.setText("服用天数");
                    powderPackType = 1;
                    powderPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                    powderPackOne.setBackgroundResource(R.drawable.decoct_select_corner);
                    powderPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    powderPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);
                    powderPackDescTv.setText("");
                    powderOneTimeNumTv.setText("");
                }
            }
        });
        waiYongPowderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to external use also resets pack 1, shows the bag note and clears the
                // capsule hint.
                if (powderDrugUse != 1) {
                    powderDrugUse = 1;
                    waiYongPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                    waiYongPowderTv.setBackgroundResource(R.drawable.decoct_select_corner);
                    neiFuPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    neiFuPowderTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                    powderPackOne.setText("打细粉");
                    powderPackTwo.setText("打粗粉");
                    powderDayTotalTitleTv.setText("使用天数");
                    powderPackType = 1;
                    powderPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                    powderPackOne.setBackgroundResource(R.drawable.decoct_select_corner);
                    powderPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    powderPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);
                    powderPackDescTv.setText("无纺布小袋装");
                    powderOneTimeNumTv.setText("");
                }
            }
        });
        powderPackOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pack change updates the description for the current use and refreshes the
                // capsule hint.
                if (powderPackType != 1) {
                    powderPackType = 1;
                    powderPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                    powderPackOne.setBackgroundResource(R.drawable.decoct_select_corner);
                    powderPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    powderPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);
                    if (powderDrugUse == 0) {
                        powderPackDescTv.setText("");
                    } else {
                        powderPackDescTv.setText("无纺布小袋装");
                    }
                    initJiaoNangCount();
                }
            }
        });
        powderPackTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (powderPackType != 2) {
                    powderPackType = 2;
                    powderPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    powderPackOne.setBackgroundResource(R.drawable.decoct_normal_corner);
                    powderPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                    powderPackTwo.setBackgroundResource(R.drawable.decoct_select_corner);
                    if (powderDrugUse == 0) {
                        // Pack 2 for internal use is the capsule option, so the capsule count
                        // below can become non-empty.
                        powderPackDescTv.setText("胶囊约0.4克/颗，制作费35元/250克，不足250克按250克计算");
                    } else {
                        powderPackDescTv.setText("无纺布小袋装");
                    }
                    initJiaoNangCount();
                }
            }
        });
        powderTieCountJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePowderTextWatch();
                // Minus stops at 1 dose; e.g. going from 7 to 6 with oneTieHeight 100 gives 480 /
                // 2 = 240 days.
                if (powderTieCount > 1) {
                    powderTieCount--;
                    powderTieCountEdit.setText("" + powderTieCount);
                    powderTieCountEdit.setSelection(powderTieCountEdit.getText().length());
                    powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                    powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                    revisitTv.setText("" + powderDayTotal + "天后");
                } else {
                    showInfo("帖数最小为1帖");
                }
                addPowderTextWatch();
            }
        });
        powderTieCountJiaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePowderTextWatch();
                // Plus has no upper stop; the day total grows, e.g. 8 doses give 640 / 2 = 320.
                powderTieCount++;
                powderTieCountEdit.setText("" + powderTieCount);
                powderTieCountEdit.setSelection(powderTieCountEdit.getText().length());
                powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                revisitTv.setText("" + powderDayTotal + "天后");
                addPowderTextWatch();
            }
        });
        powderTieCountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    removePowderTextWatch();
                    // An empty dose count becomes 7 on focus loss and the day total is recomputed.
                    if (XString.isEmpty(powderTieCountEdit.getText().toString())) {
                        powderTieCount = 7;
                        powderTieCountEdit.setText("" + powderTieCount);
                        powderTieCountEdit.setSelection(powderTieCountEdit.getText().length());
                        powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                        powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                        revisitTv.setText("" + powderDayTotal + "天后");
                    }
                    addPowderTextWatch();
                } else {
                    powderTieCountEdit.setSelection(powderTieCountEdit.getText().length());
                }
            }
        });

        powderDayTimesJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePowderTextWatch();
                // Minus stops at 1 take per day.
                if (powderDayTimes > 1) {
                    powderDayTimes--;
                    powderDayTimesEdit.setText("" + powderDayTimes);
                    powderDayTimesEdit.setSelection(powderDayTimesEdit.getText().length());
                    powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                    powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                    revisitTv.setText("" + powderDayTotal + "天后");
                } else {
                    showInfo("每日服用次数最小为1次");
                }
                addPowderTextWatch();
            }
        });

        powderDayTimesJiaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePowderTextWatch();
                // Cap for plus is floor(usable weight / amount per take), limited to 10. E.g. 168
                // / 20 = 8 refuses a ninth take.
                int nowMaxCount = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / powderTimeCount);
                if (nowMaxCount <= 10) {
                    if (powderDayTimes >= nowMaxCount) {
                        showInfo("每日服用次数最大为" + nowMaxCount + "次");
                        addPowderTextWatch();
                        return;
                    }
                } else {
                    if (powderDayTimes >= 10) {
                        showInfo("每日服用次数最大为10次");
                        addPowderTextWatch();
                        return;
                    }
                }
                powderDayTimes++;
                powderDayTimesEdit.setText("" + powderDayTimes);
                powderDayTimesEdit.setSelection(powderDayTimesEdit.getText().length());
                powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                revisitTv.setText("" + powderDayTotal + "天后");
                addPowderTextWatch();
            }
        });
        // An empty takes-per-day field becomes 1 on focus loss and the day total is recomputed.
        powderDayTimesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    removePowderTextWatch();
                    if (XString.isEmpty(powderDayTimesEdit.getText().toString())) {
                        powderDayTimes = 1;
                        powderDayTimesEdit.setText("" + powderDayTimes);
                        powderDayTimesEdit.setSelection(powderDayTimesEdit.getText().length());
                        powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                        powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                        revisitTv.setText("" + powderDayTotal + "天后");
                    }
                    addPowderTextWatch();
                } else {
                    powderDayTimesEdit.setSelection(powderDayTimesEdit.getText().length());
                }
            }
        });

        powderOneTimeNumJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePowderTextWatch();
                // Minus stops at 1 per take and refreshes both the day total and the capsule hint.
                if (powderTimeCount > 1) {
                    powderTimeCount--;
                    powderOneTimeNumEdit.setText("" + powderTimeCount);
                    powderOneTimeNumEdit.setSelection(powderOneTimeNumEdit.getText().length());
                    powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                    powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                    revisitTv.setText("" + powderDayTotal + "天后");
                    initJiaoNangCount();
                } else {
                    showInfo("服用数量最小为1");
                }
                addPowderTextWatch();
            }
        });

        powderOneTimeNumJiaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePowderTextWatch();
                // Cap is floor(usable weight / takes per day), e.g. 560 / 2 = 280; at or above it
                // the press shows an error and changes nothing.
                int nowMaxCount = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / powderDayTimes);
                if (powderTimeCount >= nowMaxCount) {
                    showError("每次服用数量最大为" + nowMaxCount);
                    addPowderTextWatch();
                    return;
                }
                powderTimeCount++;
                powderOneTimeNumEdit.setText("" + powderTimeCount);
                powderOneTimeNumEdit.setSelection(powderOneTimeNumEdit.getText().length());
                powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                revisitTv.setText("" + powderDayTotal + "天后");
                initJiaoNangCount();
                addPowderTextWatch();
            }
        });

        powderOneTimeNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    removePowderTextWatch();
                    // Empty becomes 1; otherwise the value is clamped to max(1, usable weight /
                    // takes per day), and the day total and capsule hint are refreshed in both
                    // cases.
                    if (XString.isEmpty(powderOneTimeNumEdit.getText().toString())) {
                        powderTimeCount = 1;
                    } else {
                        powderTimeCount = Integer.parseInt(powderOneTimeNumEdit.getText().toString());
                        int nowMaxCount = Math.max(1, (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes)));
                        if (powderTimeCount >= nowMaxCount) {
                            showError("每次服用数量最大为" + nowMaxCount);
                            powderTimeCount = nowMaxCount;
                        }
                    }
                    powderOneTimeNumEdit.setText("" + powderTimeCount);
                    powderOneTimeNumEdit.setSelection(powderOneTimeNumEdit.getText().length());
                    powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                    powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                    revisitTv.setText("" + powderDayTotal + "天后");
                    initJiaoNangCount();
                    addPowderTextWatch();
                } else {
                    powderOneTimeNumEdit.setSelection(powderOneTimeNumEdit.getText().length());
                }
            }
        });
    }

    // Shows the approximate capsule count per dose for oral capsule packing
    private void initJiaoNangCount() {
        if (powderDrugUse == 0 && powderPackType == 2) {
            // Rounds up so a part capsule counts as one, e.g. 1 per take gives 2.5 and shows 3; 3
            // gives 7.5 and shows 8.
            int bagCount = (int) Math.ceil(powderTimeCount / 0.4);
            powderOneTimeNumTv.setText("每次服用约" + bagCount + "颗胶囊");
        } else {
            powderOneTimeNumTv.setText("");
        }
    }

    /**
     * Removes all three powder watchers because every powder handler recomputes the shared day
     * total.
     */
    private void removePowderTextWatch() {
        powderTieCountEdit.removeTextChangedListener(powderTieCountWatcher);
        powderDayTimesEdit.removeTextChangedListener(powderDayTimesWatcher);
        powderOneTimeNumEdit.removeTextChangedListener(powderOneTimeWatcher);
    }

    /**
     * Counterpart of removePowderTextWatch; the modify window's confirm path calls it after
     * initOrder.
     */
    private void addPowderTextWatch() {
        powderTieCountEdit.addTextChangedListener(powderTieCountWatcher);
        powderDayTimesEdit.addTextChangedListener(powderDayTimesWatcher);
        powderOneTimeNumEdit.addTextChangedListener(powderOneTimeWatcher);
    }

    /**
     * Prices one dose: the DAO call runs in doThread, and onSuccess matches each returned unit to
     * the medicines by id and sums unit price times dose weight. E.g. 0.5 * 10 + 1.2 * 15 = 23.00
     * per dose.
     */
    private void getUnits() {
        // The loading indicator is closed at the start of onSuccess, whether or not the lookup
        // succeeded.
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                // Sends the comma-joined medicine ids and the order's granula value; the result is
                // read on the callback thread.
                unitModel = medicineDao.getMedicineUnit(getMedicineIds(), saveOrderEntity.getGranula());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // Transport failure shows the HTTP message; business failure shows the server
                // message; in both cases the price fields keep their old values.
                if (unitModel.getHttpSuccess()) {
                    if (unitModel.getSuccess()) {
                        // An empty or null list leaves oneTiePrice and the labels unchanged.
                        if (unitModel.getListDatas() != null && unitModel.getListDatas().size() > 0) {
                            double money = 0.0d;
                            double cosetMoney = 0.0d;
                            // Nested loop: each returned unit is added for every list entry with
                            // the same id, so a medicine listed twice is counted twice.
                            for (MedicineUnitEntity entity : unitModel.getListDatas()) {
                                for (MedicineEntity entity1 : medicineList) {
                                    if (entity.getId() == entity1.getMedicineId()) {
                                        money += entity.getUnit() * entity1.getMaximal();
                                        cosetMoney += entity.getCostUnit() * entity1.getMaximal();
                                        XLogger.i("getUnits", "money=" + money + "&unit" + entity.getUnit() + "&count=" + entity1.getMaximal());
                                    }
                                }
                            }
                            // Both totals are stored for saveInfos and the cream preview minimum.
                            oneTiePrice = money;
                            oneTieCoseMoney = cosetMoney;
                            // The granule section writes only its own label; every other flag
                            // writes the four remaining labels, including hidden ones.
                            if (flag == 2) {
                                grainOneTieMoney.setText(format.format(money) + " 元/帖");
                            } else {
                                pillOneTieMoney.setText(format.format(money) + " 元/帖");
                                soupOneTieMoney.setText(format.format(money) + " 元/帖");
                                creamOneTieMoney.setText(format.format(money) + " 元/帖");
                                powderOneTieMoney.setText(format.format(money) + " 元/帖");
                            }
                        }
                    } else {
                        showError(unitModel.getMsg());
                    }
                } else {
                    showError(unitModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * Joins medicine ids with a trailing comma, e.g. ids 12 and 34 give "12,34,"; an empty list
     * gives an empty string.
     */
    private String getMedicineIds() {
        String ids = "";
        for (MedicineEntity entity : medicineList) {
            ids += entity.getMedicineId() + ",";
        }
        return ids;
    }

}
