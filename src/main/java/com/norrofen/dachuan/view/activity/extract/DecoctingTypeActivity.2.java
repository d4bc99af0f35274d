package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.view.widget.ScrollEditText;
import com.norrofen.library.util.XString;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Order-setup screen with one root layout per preparation form (soup, pill, grain, cream, powder).
 * The three powder inputs depend on each other: each bounds the others and feeds the shared
 * day-total estimate.
 */
public class DecoctingTypeActivity extends MXBaseActivity {


    private Context mContext;

    /**
     * Starts at 0. Until it is set, every powder limit and day total below works out to 0.
     */
    private int oneTieHeight = 0;
    /**
     * Default cream day count shown on the revisit line.
     */
    private int creamDayTotal = 30;
    /**
     * Default powder tie count. A typed 0 also resets to this value.
     */
    private int powderTieCount = 7;

    private int powderDayTimes = 2;
    private int powderTimeCount = 1;
    /**
     * Derived value, recomputed by every powder watcher from oneTieHeight, tie count, times per
     * day and amount per time.
     */
    private int powderDayTotal;

    /**
     * Read from the "jianyi" intent extra in initObject. Defaults to false.
     */
    private boolean isJianYi = false;

    private LRecyclerView recyclerView;


    private LinearLayout revisitLayout;
    private TextView revisitTv;

    private ScrollEditText adviceEdit;


    private Button backBtn;
    private Button previewBtn;
    private TextView titleTv;
    private TextView modifyTv;
    private TextView weiCountTv;
    private TextView heightTv;
    private LinearLayout soupRootLayout,pillRootLayout,grainRootLayout,creamRootLayout,powderRootLayout;

    private TextView pillMedicineFrom,pillMedicineFromleft,pillOneTieMoney,pillMedicineFromRight;
    private LinearLayout pillTieCountJianIcon,pillTieCountJiaIcon;
    private EditText pillTieCountEdit;
    private LinearLayout pillDayTimesJianIcon,pillDayTimesJiaIcon;
    private EditText pillDayTimesEdit;
    private LinearLayout pillOneTimeNumJianIcon,pillOneTimeNumJiaIcon;
    private EditText pillOneTimeNumEdit;
    private TextView pillDayTotalTv;
    private TextView medicineHeightTv,pillHeightTv;

    private TextView soupMedicineFrom,soupMedicineFromLeft,soupOneTieMoney,soupMedicineFromRight,daiJianTv,buDaiJianTv,neiFuTv,waiYongTv;
    private LinearLayout soupTieCountJianIcon,soupTieCountJiaIcon;
    private EditText soupTieCountEdit;
    private TextView soupReplaceDesc,soupPackOne,soupPackTwo;


    private TextView grainMedicineFrom,grainMedicineFromLeft,grainOneTieMoney,grainMedicineFromRight;
    private LinearLayout grainTieCountJianIcon,grainTieCountJiaIcon;
    private EditText grainTieCountEdit;

    private TextView creamMedicineFrom,creamMedicineFromLeft,creamOneTieMoney,creamMedicineFromRight;
    private TextView creamPackTwo,creamPackOne,creamPackDesc;
    private LinearLayout creamDayTimesJianIcon,creamDayTimesJiaIcon;
    private EditText creamDayTimesEdit;
    private LinearLayout creamDayTotalJianIcon,creamDayTotalJiaIcon;
    private EditText creamDayTotalEdit;
    private TextView creamTimeTv;

    private TextView powderMedicineFrom,powderOneTieMoney,neiFuPowderTv,waiYongPowderTv;
    private TextView powderPackOne,powderPackTwo,powderPackDescTv;
    private LinearLayout powderTieCountJianIcon,powderTieCountJiaIcon;
    private EditText powderTieCountEdit;
    private LinearLayout powderDayTimesJianIcon,powderDayTimesJiaIcon;
    private EditText powderDayTimesEdit;
    private LinearLayout powderOneTimeNumJianIcon,powderOneTimeNumJiaIcon;
    private EditText powderOneTimeNumEdit;
    private TextView powderOneTimeNumTv;
    private TextView powderDayTotalTitleTv,powderDayTotalTv,powderDayTotalDescTv;

    private MedicineDao medicineDao;
    private List<MedicineEntity> medicineList;
    private DecimalFormat format;

    // Watchers are detached while the text is rewritten so setText does not re-enter them.
    final TextWatcher powderDayTimesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // All powder watchers are removed here and re-added at the end, even when the text is
            // empty. This keeps exactly one set attached after each call.
            removePowderTextWatch();
            if (!XString.isEmpty(s.toString())) {

                // A typed 0 becomes 1 and an error is shown. The field is then rewritten with the
                // clamped value.
                if(Integer.parseInt(s.toString()) == 0){
                    powderDayTimes = 1;
                    showError("每日服用次数最小为1");
                }else{
                    powderDayTimes = Integer.parseInt(s.toString());

                    // The upper bound is the smaller of 10 and this usable-amount limit. For
                    // example, oneTieHeight 1, 7 ties and 1 per time give floor(5.6) = 5 times per
                    // day at most. Because the check uses >=, typing the maximum itself also shows
                    // the notice.
                    int nowMaxCount = (int)Math.floor((oneTieHeight*powderTieCount*0.8)/(powderTimeCount));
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

                // Echoes the clamped value back into the field. The caret is then moved to the end
                // so typing continues after the replaced text.
                powderDayTimesEdit.setText(""+powderDayTimes);
                powderDayTimesEdit.setSelection(powderDayTimesEdit.getText().length());

                // Total days = floor(oneTieHeight × ties × 0.8 ÷ (times per day × amount per
                // time)). For example, 100 × 7 × 0.8 = 560, and 560 ÷ (2 × 1) gives 280 days.
                powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                powderDayTotalTv.setText("约可用"+powderDayTotal+"天左右");

                // The revisit line follows the powder estimate. The cream watcher also writes it,
                // so the last watcher to run decides the text.
                revisitTv.setText(powderDayTotal+"天后");

            }
            addPowderTextWatch();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    final TextWatcher powderOneTimeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            removePowderTextWatch();
            if (!XString.isEmpty(s.toString())) {

                if(Integer.parseInt(s.toString()) == 0){
                    powderTimeCount = 1;
                    showError("服用数量最小为1");
                }else{
                    powderTimeCount = Integer.parseInt(powderOneTimeNumEdit.getText().toString());

                    // The per-time maximum is bounded by times per day, not by 10. For example,
                    // 100 × 7 × 0.8 ÷ 2 gives at most 280 per time.
                    int nowMaxCount = (int)Math.floor((oneTieHeight*powderTieCount*0.8)/(powderDayTimes));
                    if(powderTimeCount>nowMaxCount) {
                        powderTimeCount = nowMaxCount;
                        showError("服用数量最大为"+nowMaxCount);
                    }
                }

                powderOneTimeNumEdit.setText(""+powderTimeCount);
                powderOneTimeNumEdit.setSelection(powderOneTimeNumEdit.getText().length());

                powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                powderDayTotalTv.setText("约可用"+powderDayTotal+"天左右");
                // Among these watchers, only a change to the per-time amount calls
                // initJiaoNangCount.
                initJiaoNangCount();

                revisitTv.setText(powderDayTotal+"天后");
            }
            addPowderTextWatch();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    final TextWatcher powderTieCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            removePowderTextWatch();
            if (!XString.isEmpty(s.toString())) {

                // A typed 0 resets the tie count to the default 7, not to 1.
                if(Integer.parseInt(s.toString()) == 0){
                    powderTieCount = 7;
                    showError("帖数最小为1");
                }else{
                    powderTieCount = Integer.parseInt(s.toString());
                    // Tie count is capped at 50. Any larger entry is rewritten to 50.
                    if(powderTieCount>50){
                        powderTieCount = 50;
                        showError("帖数最大为50");
                    }
                }

                powderTieCountEdit.setText(""+ powderTieCount);
                powderTieCountEdit.setSelection(powderTieCountEdit.getText().length());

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

    final TextWatcher creamDayTotalWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cream watchers are detached for the same reentrancy reason as the powder ones and
            // re-attached at the end.
            removeCreamTextWatch();
            if (!XString.isEmpty(s.toString())) {

                // A typed 0 becomes 1 day. This watcher sets no upper limit.
                if(Integer.parseInt(s.toString()) == 0){
                    creamDayTotal = 1;
                    creamDayTotalEdit.setText(""+ creamDayTotal);
                    creamDayTotalEdit.setSelection(creamDayTotalEdit.getText().length());
                    showError("服用天数最小为1天");
                }else{
                    creamDayTotal = Integer.parseInt(creamDayTotalEdit.getText().toString());
                    creamDayTotalEdit.setText(""+ creamDayTotal);
                    creamDayTotalEdit.setSelection(creamDayTotalEdit.getText().length());
                }

                creamDayTotalEdit.setText(""+creamDayTotal);

                // The cream revisit text uses the day count directly, with no derived estimate.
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
        setContentView(R.layout.activity_decocting_type_layout);
        // Clears the base class's isAutoVisibleKeyBord flag for this screen after the layout is
        // set.
        this.isAutoVisibleKeyBord = false;
    }

    @Override
    protected boolean enableSliding() {
        // Sliding is turned off for this screen.
        return false;
    }

    @Override
    protected void initElements() {
        // Each cast must match the view type in activity_decocting_type_layout. If a view's type
        // changes there, the matching cast fails when the screen opens.
        backBtn = (Button) findViewById(R.id.back_btn);
        previewBtn = (Button) findViewById(R.id.preview_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        modifyTv = (TextView) findViewById(R.id.decoct_type_tv);
        weiCountTv = (TextView) findViewById(R.id.wei_count_tv);
        heightTv = (TextView) findViewById(R.id.unit_count_tv);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);

        // The revisit line is shared by the cream and powder sections.
        revisitLayout = (LinearLayout) findViewById(R.id.revisit_time_layout);
        revisitTv = (TextView) findViewById(R.id.revisit_time_tv);
        adviceEdit = (ScrollEditText) findViewById(R.id.doctor_advice_desc_edit);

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

        grainRootLayout = (LinearLayout) findViewById(R.id.grain_layout);
        grainOneTieMoney = (TextView) findViewById(R.id.grain_one_money);
        grainMedicineFrom = (TextView) findViewById(R.id.grain_medicine_form);
        grainMedicineFromLeft = (TextView) findViewById(R.id.grain_medicine_form_left);
        grainMedicineFromRight = (TextView) findViewById(R.id.grain_medicine_form_right);
        grainTieCountJianIcon = (LinearLayout) findViewById(R.id.grain_tie_count_jian_layout);
        grainTieCountJiaIcon = (LinearLayout) findViewById(R.id.grain_tie_count_jia_layout);
        grainTieCountEdit = (EditText) findViewById(R.id.grain_tie_total_count_edit);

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

        // Powder views have no left or right form labels, unlike the other sections.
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

        isJianYi = getIntent().getBooleanExtra("jianyi", false);

        // mContext must be assigned before MedicineDao is built, because the DAO receives it.
        mContext = this;

        // The medicine list starts empty for every new screen.
        medicineList = new ArrayList<>();
        medicineDao = new MedicineDao(mContext, this);
        // Always two decimals with at least one integer digit. For example, 3.5 formats as "3.50"
        // and 12 as "12.00".
        format = new DecimalFormat("######0.00");

    }
}
