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
    private Model<MedicineUnitEntity> unitModel;
    private SaveOrderEntity saveOrderEntity;
    private MedicineDao medicineDao;


    private List<MedicineEntity> medicineList;
    private DecimalFormat format;


    private final static int REQUEST_MEDICINE_TYPE_CODE = 100;
    private final static int REQUEST_MEDICINE_FROM_CODE = 200;
    public final static int REQUEST_PREVEW_CODE = 300;


    private double oneTieCoseMoney; //加工费

    /**
     * This starts at 0, so every pill weight is 0 and the day count falls back to 1 until this is
     * set.
     */
    private int oneTieHeight = 0; // 一剂的高度

    //这些是小丸子的数据
    private int pillTieCount = 7;
    private double pillMedicineHeight = 0;//药材高度
    private int pillHeight = 0;//小丸子高度
    private int pillMaxHeight = 0;//最大高度

    private int pillDayTimes = 2;//每日多少次服用
    private int pillTimeCount = 1;//每次服用多少克
    private int pillDayTotal = 1;//约可服用多少天
    private int pillMaxDay;//内服_煎煮：服用天数,最大天数

    private int flag;

    private boolean soupSwitchAble = true;


    private int soupReplace = 0; // 能否同体积替换: 0 - 不可以， 1 - 可以
    private int soupDrugUse = 0;
    private int soupTieCount = 7;
    private int soupPackType = 1;

    private int grainTieCount = 7;

    private int creamPackType = 1;
    private int creamDayTimes = 2;//每日服用次数
    private int creamTieCount = 1;
    private int creamTimeCount = 20;


    private int creamDayTotal = 30;
    //粉剂
    private int powderDrugUse = 0;
    private int powderPackType = 1;
    private int powderTieCount = 7;
    private int powderDayTimes = 2;//每日服用次数
    private int powderTimeCount = 1;
    private double oneTiePrice = 0;


    private boolean isJianYi = false;//true 为建议方剂，false 为医生方剂



    /**
     * Each watcher detaches itself before calling setText on its own field, because setText fires
     * onTextChanged again; without that the clamped value written back would re-enter the
     * callback. The watcher is re-attached on every path, including empty text.
     */
    final TextWatcher pillTieCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            removePillTextWatch();
            // Empty text updates nothing, so the previous pillTieCount and derived values stay in
            // effect until a number is typed.
            if (!XString.isEmpty(charSequence.toString())) {
                // 0 is corrected to 1 instead of being rejected, so the pill height and day count
                // are never computed from zero ties.
                if (Integer.parseInt(charSequence.toString()) == 0) {
                    pillTieCount = 1;
                    pillMedicineHeight = pillTieCount * oneTieHeight;
                    // 0.68 converts the raw herb weight into pill weight, rounded to whole grams.
                    // Example: 7 ties × oneTieHeight 30 = 210, and 210 × 0.68 = 142.8, which
                    // becomes 143.
                    pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                    // pillHeight and the divisor are both ints, so the division already truncates
                    // before Math.floor. Example: 143 / (2 × 1) = 71 days.
                    pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                    // With oneTieHeight still 0, or a daily amount larger than the total, the
                    // division gives 0, so the day count is forced to at least 1.
                    if (pillMaxDay <= 0) {
                        pillMaxDay = 1;
                    }
                    // pillMedicineHeight is a double, so this shows a decimal, e.g. "210.0 克".
                    medicineHeightTv.setText(pillMedicineHeight + " 克");
                    pillHeightTv.setText(Math.round(pillHeight) + " 克");
                    pillTieCountEdit.setText("" + pillTieCount);
                    pillTieCountEdit.setSelection(pillTieCountEdit.getText().length());
                    // Changing the tie count always resets the day total to the new maximum and
                    // moves the revisit text with it. pillDayTimes and pillTimeCount are not
                    // re-checked against the new pill weight.
                    pillDayTotal = pillMaxDay;
                    pillDayTotalTv.setText("约可服用 " + pillDayTotal + " 天左右");
                    revisitTv.setText(pillDayTotal + "天后");
                    showError("帖数最小为1");
                } else {
                    pillTieCount = Integer.parseInt(charSequence.toString());
                    // The tie count is capped at 50. The capped value is written back to the
                    // field, so the user sees 50.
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
            addPillTextWatch();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    final TextWatcher pillDayTimesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            removePillTextWatch();
            int nowMaxCount;
            if (!XString.isEmpty(charSequence.toString())) {
                // The pill weight is recomputed from the stored herb weight first, so both caps
                // below use the current tie count.
                pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                pillHeightTv.setText(Math.round(pillHeight) + " 克");
                if (Integer.parseInt(charSequence.toString()) == 0) {
                    pillDayTimes = 1;
                    showError("每日服用次数最小为1次");

                } else {
                    pillDayTimes = Integer.parseInt(charSequence.toString());
                    // 每日次数不得少于1次
                    nowMaxCount = Math.max(1, (int) Math.floor(pillHeight / pillTimeCount));

                    // A batch of 10 doses or fewer caps daily times at that count. Example: 6 g at
                    // 1 g gives at most 6.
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

                pillDayTimesEdit.setText("" + pillDayTimes);
                pillDayTimesEdit.setSelection(pillDayTimesEdit.getText().length());
                // The day count is recomputed after the clamped value is written back, so it
                // always matches what the field shows.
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

    final TextWatcher pillOneTimeNumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            removePillTextWatch();
            int nowMaxCount;
            if (!XString.isEmpty(charSequence.toString())) {
                pillHeight = (int) Math.round(pillMedicineHeight * 0.68);
                pillHeightTv.setText(Math.round(pillHeight) + " 克");
                if (Integer.parseInt(charSequence.toString()) == 0) {
                    pillTimeCount = 1;
                    showError("每次服用数量最小为1克");

                } else {
                    pillTimeCount = Integer.parseInt(charSequence.toString());
                    // 每次服用数量不得少于1克
                    nowMaxCount = Math.max(1, (int) Math.floor(pillHeight / pillDayTimes));
                    // The check is >=, so typing exactly the maximum also shows the limit message.
                    if (pillTimeCount >= nowMaxCount) {
                        pillTimeCount = nowMaxCount;
                        showError("每次服用数量最大为" + nowMaxCount + "克");
                    }
                }
                // This writes the corrected value back and moves the cursor to the end of the new
                // text.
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
     * Granule tie count: 0 becomes 1 and anything over 50 becomes 50. Nothing else is derived from
     * it here.
     */
    final TextWatcher grainTieCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            grainTieCountEdit.removeTextChangedListener(grainTieCountWatcher);
            if (!XString.isEmpty(charSequence.toString())) {
                if (Integer.parseInt(charSequence.toString()) == 0) {
                    grainTieCount = 1;
                    grainTieCountEdit.setText("" + grainTieCount);
                    grainTieCountEdit.setSelection(grainTieCountEdit.getText().length());
                    showError("帖数最小为1");

                } else {
                    grainTieCount = Integer.parseInt(charSequence.toString());
                    if (grainTieCount > 50) {
                        grainTieCount = 50;
                        showError("帖数最大为50");
                    }
                    grainTieCountEdit.setText("" + grainTieCount);
                    grainTieCountEdit.setSelection(grainTieCountEdit.getText().length());
                }
            }
            grainTieCountEdit.addTextChangedListener(grainTieCountWatcher);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    final TextWatcher soupTieCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            soupTieCountEdit.removeTextChangedListener(soupTieCountWatcher);
            if (!XString.isEmpty(charSequence.toString())) {
                // With same-volume replacement (soupReplace == 1), the soup tie count must be 1 to
                // 50.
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
     * The cream daily count is only raised from 0 to 1. There is no upper limit, and no other
     * cream value is recomputed here.
     */
    final TextWatcher creamDayTimesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            removeCreamTextWatch();
            if (!XString.isEmpty(charSequence.toString())) {
                if (Integer.parseInt(charSequence.toString()) == 0) {
                    creamDayTimes = 1;
                    creamDayTimesEdit.setText("" + creamDayTimes);
                    creamDayTimesEdit.setSelection(creamDayTimesEdit.getText().length());
                    showError("每日服用次数最小为1");

                } else {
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

}
