package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.dachuan.view.adapter.MedicineDecoctAdapter;
import com.norrofen.dachuan.view.widget.ScrollEditText;
import com.norrofen.dachuan.view.widget.popupwindow.ModifyMedicineTypeWindow;
import com.norrofen.library.util.XString;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Screen for the dosage-form settings of an order. flag picks one of five layouts, and the
 * settings for that form are copied into saveOrderEntity and stored as JSON on pause.
 */
public class DecoctingTypeActivity extends MXBaseActivity {

    private Context mContext;

    // 药方类型
    private int flag;// 1:丸剂 2:颗粒剂 3:汤剂 4:四季膏方 5:粉剂

    // 单帖重量（克）
    private int oneTieHeight = 0;

    // 丸剂帖数
    private int pillTieCount = 7;

    // 丸剂药材重量（克）
    private double pillMedicineHeight = 0;

    // 丸剂每天服药次数
    private int pillDayTimes = 2;

    // 丸剂每次服药数量
    private int pillTimeCount = 1;

    // 丸剂每天服药总数
    private int pillDayTotal = 1;

    // 开关，防止EditText的监听事件循环触发
    private boolean soupSwitchAble = true;

    // 飞法 (默认)0：代煎
    private int soupReplace = 0;

    // (默认)0：内服 1：外用
    private int soupDrugUse = 0;

    // 汤剂帖数
    private int soupTieCount = 7;

    // 汤剂包类型
    private int soupPackType = 1;

    // 颗粒剂帖数
    private int grainTieCount = 7;

    // 四季膏方包类型
    private int creamPackType = 1;

    // 四季膏方每天服药几次
    private int creamDayTimes = 2;

    // 四季膏方帖数
    private int creamTieCount = 1;

    // 四季膏方每次服药量
    private int creamTimeCount = 20;

    // 四季膏方每天服药总量
    private int creamDayTotal = 30;

    // (默认)0：内服 1：外用
    private int powderDrugUse = 0;

    // 粉剂包类型
    private int powderPackType = 1;

    // 粉剂帖数
    private int powderTieCount = 7;

    // 粉剂每天服药几次
    private int powderDayTimes = 2;

    // 粉剂每次服药量
    private int powderTimeCount = 1;

    // 粉剂每天服药总数
    private int powderDayTotal;

    // 单帖总价格
    private double oneTiePrice = 0;

    // 订单数据
    private SaveOrderEntity saveOrderEntity;

    // 药材数据访问
    private MedicineDao medicineDao;

    // 单帖成本价格
    private double oneTieCoseMoney;

    // 格式化工具
    private DecimalFormat format;

    // 返回按钮
    private Button backBtn;

    // 修改按钮
    private TextView modifyTv;

    // 预览按钮
    private Button previewBtn;

    private LinearLayout revisitLayout;

    private TextView revisitTv;

    private TextView titleTv;

    // 中药显示
    private LRecyclerViewAdapter adapter;
    private LRecyclerView recyclerView;
    private List<MedicineEntity> medicineList;

    // 丸剂
    private LinearLayout pillRootLayout;
    private TextView pillOneTieMoney;
    private TextView pillMedicineFrom;

    // 汤剂
    private LinearLayout soupRootLayout;
    private TextView soupOneTieMoney;
    private TextView soupMedicineFrom;
    private EditText soupTieCountEdit;

    // 颗粒剂
    private LinearLayout grainRootLayout;
    private TextView grainOneTieMoney;
    private TextView grainMedicineFrom;
    private EditText grainTieCountEdit;

    // 四季膏方
    private LinearLayout creamRootLayout;
    private TextView creamOneTieMoney;
    private TextView creamMedicineFrom;

    // 粉剂
    private LinearLayout powderRootLayout;
    private TextView powderOneTieMoney;
    private TextView powderMedicineFrom;

    // 医嘱
    private ScrollEditText adviceEdit;

    /**
     * Chooses which UserData store saveInfos writes to; also passed to the popup and the preview.
     */
    private boolean isJianYi = false;

    @Override
    protected void initInterFace() {
        // 添加中药显示
        MedicineDecoctAdapter medicineSuggestAdapter =

                new MedicineDecoctAdapter(mContext, medicineList, R.layout.adapter_medicine_decoct_item, false);
        adapter = new LRecyclerViewAdapter(medicineSuggestAdapter);
        // Medicines are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false); // 设置是否可以下拉刷新
        recyclerView.setLoadMoreEnabled(false); // 设置是否可以上拉刷新
    }

    /**
     * 初始化数据信息.
     */
    @Override
    protected void initData() {

        // First load passes true; the popup confirm and the request 100 result reload with false.
        initOrder(true);

    }

    @Override
    protected void initEvent() {

        // 返回按钮事件
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every exit and every navigation from this screen runs checkSoupMedicine first,
                // so a soup order can't leave with an empty or too-small tie count.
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
                if (!checkSoupMedicine()) {
                    return;
                }
                // Popup type differs from flag for pill and soup: flag 1 gives type 3 and flag 3
                // gives type 1, while 2, 4 and 5 keep their number. A flag outside 1..5 leaves
                // type and piece at 0.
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
                // All five source links open the same URL and title from the order; only the one
                // in the visible layout can be tapped.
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
                // Request 200 returns the chosen time in the "time" extra, read in
                // onActivityResult.
                startActivityForResult(new Intent(mContext, ChoiceRevisitTimeActivity.class), 200);
            }
        });

        // 预览事件
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each form has its own minimum: pill checks total medicine weight, cream checks
                // price of its single tie, powder checks weight times ties.
                if (flag == 1 && pillMedicineHeight < 500) {
                    showError("丸剂开方重量必须满500克");
                    return;
                }

                if (flag == 4 && oneTiePrice < 600) {
                    showError("开膏方药材费必须满600元");
                    return;
                }

                // Powder weight is per-tie weight times tie count in int arithmetic, e.g. 25 g × 7
                // = 175 blocks, 30 g × 7 = 210 passes.
                if (flag == 5 && oneTieHeight * powderTieCount < 200) {
                    showError("粉剂开方重量必须满200克");
                    return;
                }

                if (!checkSoupMedicine()) {
                    return;
                }
                Intent intent = new Intent(mContext, PreviewActivity.class);
                // Request 300 is matched in onActivityResult; isJianYi is passed on so the preview
                // works on the same store.
                intent.putExtra("jianyi", isJianYi);
                startActivityForResult(intent, 300);
            }
        });

    }

    /**
     * 显示修改中药方式的弹窗.
     * @param type 药品类型
     * @param piece 帖数
     */
    private void showModifyMedicineWindow(int type, int piece) {

        // Medicines go to the popup as JSON and the tie count as a string.
        ModifyMedicineTypeWindow popWin = new ModifyMedicineTypeWindow(mContext, medicineDao, type,
                JSON.toJSONString(saveOrderEntity.getMedicineList()), "" + piece, new ModifyMedicineTypeWindow.OnConfirmClickListener() {

            @Override
            public void onShowInfo(String errorInfo) {
                showError(errorInfo);
            }

            // Watchers are detached before initOrder(false) and attached again only after it, so
            // the reload's setText calls don't feed back into the counts. soupSwitchAble stays
            // false for the whole span and turns true only once the soup watcher is back.
            @Override
            public void onClick() {
                // 移除文本监听，避免重新加载时触发
                removePillTextWatch();
                removeCreamTextWatch();
                soupTieCountEdit.removeTextChangedListener(soupTieCountWatcher);
                soupSwitchAble = false;
                grainTieCountEdit.removeTextChangedListener(grainTieCountWatcher);

                // 重新加载所有配置
                removePowderTextWatch();
                initOrder(false);
                addPillTextWatch();
                addCreamTextWatch();
                addSoupTextWatch();
                soupSwitchAble = true;
                addGrainTextWatch();
                addPowderTextWatch();
            }
        }, saveOrderEntity, isJianYi);

        popWin.showAtLocation(((ViewGroup) findViewById(android.R.id.content))
                .getChildAt(0), Gravity.CENTER, 0, 0);
        // The activity window is dimmed to 0.6 alpha while the popup shows.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal restores full alpha.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // State is written on every pause, which includes opening the preview, revisit-time and
        // source screens on top of this one.
        saveInfos();
    }

    @Override
    public void onBackPressed() {
        if (!checkSoupMedicine()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With null data, results for requests 100 and 200 are ignored; the request 300 check
        // below still runs because it needs only the result code.
        if (data == null) {

        } else {
            // 来自修改走方配置
            if (requestCode == 100) {
                // 移除文本监听，避免重新加载时触发
                removePillTextWatch();
                removeCreamTextWatch();
                soupTieCountEdit.removeTextChangedListener(soupTieCountWatcher);
                soupSwitchAble = false;
                grainTieCountEdit.removeTextChangedListener(grainTieCountWatcher);

                // 重新加载所有配置
                initOrder(false);

                // All five price labels are refreshed; only the one in the visible layout is seen.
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
                String time = data.getStringExtra("time");
                revisitTv.setText(time);
            }
        }
        // Only a preview result of 200 closes this screen, passing 200 on to the caller.
        if (requestCode == 300 && resultCode == 200) {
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
        // Every form except soup passes unchecked.
        if (flag != 3) {

        } else {
            // An empty field is refilled with the minimum for the current soupReplace (1 gives 1,
            // anything else gives 3). It still returns false, so the user must repeat the action
            // after seeing the reset value.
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
            // Only soupReplace 0 enforces at least 3 ties; other values pass with any non-empty
            // count.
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
        // The first switch sets the type fields for the form, the shared fields follow, and the
        // second switch adds the form's counts.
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
                    // Powder flyType is 4 for pack type 1 whatever the use; otherwise it is 6 for
                    // internal and 5 for external use.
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
        // Hospital is taken from the factory name shown as medicine source.
        saveOrderEntity.setHospital(saveOrderEntity.getFactoryName());
        saveOrderEntity.setFlag(flag);
        saveOrderEntity.setOneTieMoney(oneTiePrice);
        saveOrderEntity.setCostUnit(oneTieCoseMoney);
        saveOrderEntity.setFollowUpTime(revisitTv.getText().toString());
        saveOrderEntity.setRemarks(adviceEdit.getText().toString());
        saveOrderEntity.setOnTieHeight(oneTieHeight);

        // Drug fee is the price of one tie times the tie count of the chosen form, e.g. 12.5 × 7 =
        // 87.5. Cream is always one tie, so its fee equals oneTiePrice and piece is "1".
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
                // Granules always record two takes, independent of any input.
                saveOrderEntity.setTakeNum("2");
                break;
            case 3:
                saveOrderEntity.setYaoFei(oneTiePrice * soupTieCount);
                saveOrderEntity.setPiece(soupTieCount + "");
                saveOrderEntity.setPacktype(soupPackType + "");
                // Soup takeNum depends on both soupReplace and soupPackType: with 0, pack 1 gives
                // "3" and others "2"; any other soupReplace swaps them.
                if (soupReplace == 0) {
                    saveOrderEntity.setTakeNum(soupPackType == 1 ? "3" : "2");
                } else {
                    saveOrderEntity.setTakeNum(soupPackType == 1 ? "2" : "3");
                }
                break;
            case 4:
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

        // The same JSON goes to one of two separate stores depending on isJianYi.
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
        // Exactly one of the five root layouts is visible afterwards; a flag outside 1..5 changes
        // nothing.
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

}
