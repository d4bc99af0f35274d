/*
 * Shows the four dosage forms a prescription can be made as: pill, soup, grain and cream. It shows
 * the per-tie drug cost and the making or shipping note for each, and writes the user's choice
 * back into the stored order. initObject loads the saved order, and which one depends on the
 * "jianyi" extra. initData then runs getMedicineTypeInfo, which fetches unit prices for both
 * granula lists and fills model. Its result drives parsePill, parseGrain and then getMakeMoney, in
 * that order. A click lands in setParams, which rewrites each medicine, saves the order as JSON
 * and returns flag and oneTieMoney with result code 200.
 */
package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.inquiry.MakeMoneyEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.medicine.ChoiceMedicineTypeEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.entity.medicine.MedicineUnitEntity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChoiceMedicineTypeActivity extends MXBaseActivity {

    /**
     * Log tags used by parsePill and parseGrain respectively.
     */
    private static final String TAG = "parsePill";
    private static final String TAGONE= "parseGrain";
    //模型
    private Model<ChoiceMedicineTypeEntity> model;
    //返回
    private Button backBtn;
    //丸剂信息
    private RelativeLayout pillLayout;
    private TextView pillStatus;
    private TextView pillDescTv;
    //汤剂信息
    private RelativeLayout soupLayout;
    private TextView soupStatus;
    private TextView soupDescTv;
    //颗粒剂信息
    private RelativeLayout grainLayout;
    private TextView grainStatus;
    private TextView grainDescTv;
    //膏方信息
    private RelativeLayout creamLayout;
    private TextView creamStatus;
    private TextView creamDescTv;
    //丸剂发货时间
    private TextView pillTimeTv;
    //汤剂发货时间
    private TextView soupTimeTv;
    //颗粒剂发货时间
    private TextView grainTimeTv;
    //膏方发货时间
    private TextView creamTimeTv;
    //数据访问
    private MedicineDao medicineDao;
    //上下文
    private Context mContext;

    //数据存储
    private SaveOrderEntity saveOrderEntity;
    /**
     * Current dosage form code of the order: 1 pill, 2 grain, 3 soup, 4 cream. The same numbering
     * is used by initObject's switch and by setParams.
     */
    private int flag = 0;
    /**
     * Per-tie cost summed from the granula 0 price list. It is also shown for soup and cream, and
     * it is the returned oneTieMoney for every choice except grain.
     */
    private double pillMoney = 0;
    private double grainMoney = 0;
    /**
     * Read from the saved order. Together with piece, it sets the extra pill making charge in
     * getMakeMoney.
     */
    private int oneTieHeight;
    private int piece;

    //专属处方
    private boolean isExclusive = false;

    private List<MedicineEntity> medicineList;

    private DecimalFormat format;

    /**
     * A non-empty text marks that form as unavailable: clicking it shows this text as a toast
     * instead of calling setParams.
     */
    private String pill_desc = "";
    private String grain_desc = "";
    private String cream_desc = "";

    private boolean isJianYi = false;
    private Model<MakeMoneyEntity> makeMoneyModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choice_medicine_type_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        pillLayout = (RelativeLayout) findViewById(R.id.pill_type_layout);
        pillStatus = (TextView) findViewById(R.id.pill_status_tv);
        pillDescTv = (TextView) findViewById(R.id.pill_desc_tv);
        soupLayout = (RelativeLayout) findViewById(R.id.soup_type_layout);
        soupStatus = (TextView) findViewById(R.id.soup_status_tv);
        soupDescTv = (TextView) findViewById(R.id.soup_desc_tv);
        grainLayout = (RelativeLayout) findViewById(R.id.grain_type_layout);
        grainStatus = (TextView) findViewById(R.id.grain_status_tv);
        grainDescTv = (TextView) findViewById(R.id.grain_desc_tv);
        creamLayout = (RelativeLayout) findViewById(R.id.cream_type_layout);
        creamStatus = (TextView) findViewById(R.id.cream_status_tv);
        creamDescTv = (TextView) findViewById(R.id.cream_desc_tv);
        pillTimeTv = (TextView) findViewById(R.id.pill_time_tv);
        soupTimeTv = (TextView) findViewById(R.id.soup_time_tv);
        grainTimeTv = (TextView) findViewById(R.id.grain_time_tv);
        creamTimeTv = (TextView) findViewById(R.id.cream_time_tv);
    }

    @Override
    protected void initObject() {
        isJianYi = getIntent().getBooleanExtra("jianyi",false);
        isExclusive = getIntent().getBooleanExtra("isExclusive", false);
        mContext = ChoiceMedicineTypeActivity.this;
        medicineList = new ArrayList<>();
        format = new DecimalFormat("######0.00");
        if (isJianYi){
            saveOrderEntity = UserData.getInstance(mContext).getAdviseOrder();
        }else {
            saveOrderEntity = UserData.getInstance(mContext).getOrder();
        }
        flag = saveOrderEntity.getFlag();
        oneTieHeight = saveOrderEntity.getOnTieHeight();
        // piece is stored as a string, so a non-numeric value throws NumberFormatException here.
        piece = Integer.parseInt(saveOrderEntity.getPiece());
        // Local copy of the order's medicines, used for ids and counts. modifyMedicine edits the
        // order's own list instead.
        medicineList.addAll(saveOrderEntity.getMedicineList());
        medicineDao = new MedicineDao(mContext,this);
        // Marks the order's current form as selected. A flag outside 1 to 4 leaves every status
        // view hidden.
        switch (flag) {
            case 1:
                pillStatus.setVisibility(View.VISIBLE);
                break;
            case 2:
                grainStatus.setVisibility(View.VISIBLE);
                break;
            case 3:
                soupStatus.setVisibility(View.VISIBLE);
                break;
            case 4:
                creamStatus.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {
        getMedicineTypeInfo();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceMedicineTypeActivity.this.finish();
            }
        });
        //选择丸剂
        pillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pill_desc is reset to empty in parsePill, so pill is always selectable once
                // prices have loaded.
                if (!XString.isEmpty(pill_desc)) {
                    showToast(pill_desc);
                } else {
                    setParams(1);
                }
            }
        });
        //选择汤剂
        soupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Soup has no blocking text, so it always goes straight to setParams.
                setParams(3);
            }
        });
        //选择颗粒剂
        grainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XString.isEmpty(grain_desc)) {
                    showToast(grain_desc);
                } else {
                    setParams(2);
                }
            }
        });
        //选择膏方
        creamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XString.isEmpty(cream_desc)) {
                    showToast(cream_desc);
                } else {
                    setParams(4);
                }
            }
        });
    }

    //设置参数并返回
    private void setParams(int choice) {
        // Does nothing when the user picks the form already in the order, or when no combined bean
        // exists because a price request failed.
        if(choice!=flag && model.getBean()!=null) {
            saveOrderEntity.setFlag(choice);
            // Only grain uses the granula 1 price list; pill, soup and cream all map to granula 0.
            if (choice == 2) {
                modifyMedicine(true);
            } else {
                modifyMedicine(false);
            }
            if (isJianYi){
                UserData.getInstance(mContext).saveAdviseExtractOrder(JSON.toJSONString(saveOrderEntity));
            }else {
                UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
            }
            Intent intent = new Intent();
            intent.putExtra("flag", choice);
            // For example, choosing 2 returns grainMoney, while choosing 1, 3 or 4 returns
            // pillMoney.
            intent.putExtra("oneTieMoney", choice == 2 ? grainMoney : pillMoney);
            setResult(200, intent);
            ChoiceMedicineTypeActivity.this.finish();
        }
    }

    /**
     * Matches each order medicine by name against the chosen price list. On a match it sets
     * granula to 0 or 1, moves the old medicineId into id, and takes the price entry's id as the
     * new medicineId. Grain is reachable only when checkNoGrain found no entry with id 0, so every
     * grain match carries a real id.
     */
    private void modifyMedicine(boolean isGrain) {
        if(model.getBean()!=null) {
            List<MedicineEntity> medicines = saveOrderEntity.getMedicineList();
            List<MedicineUnitEntity> granula;
            if (isGrain) {
                granula = model.getBean().getGranula1();
            } else {
                granula = model.getBean().getGranula0();
            }
            for (MedicineEntity medicineEntity : medicines) {
                for (MedicineUnitEntity medicineUnitEntity : granula) {
                    if (medicineEntity.getMedicinename().equals(medicineUnitEntity.getDcMedicineName())) {
                        medicineEntity.setGranula(isGrain ? 1 : 0);
                        medicineEntity.setId(medicineEntity.getMedicineId());
                        medicineEntity.setMedicineId(medicineUnitEntity.getId());
                    }
                }
            }
        }
    }

    /**
     * Fetches making charges and fills the four time notes. It is called only after unit prices
     * have parsed successfully.
     */
    private void getMakeMoney(){
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (makeMoneyModel.getHttpSuccess()) {
                    if (makeMoneyModel.getSuccess()) {
                        if (makeMoneyModel.getBean()!=null){
                            // The pill fee adds 40 for each started 1000 above 2000 of
                            // oneTieHeight times piece. For example, 3500 gives ceil(1500 /
                            // 1000.0) = 2, which adds 80. A total of 2000 or less adds nothing.
                            if ((oneTieHeight * piece)<=2000){
                                pillTimeTv.setText("需5至7天制作，制作费" + makeMoneyModel.getBean().getMakeCharges() + "元。");
                            }else {
                                double unit = Math.ceil(((oneTieHeight * piece) - 2000) / 1000.0);
                                pillTimeTv.setText("需5至7天制作，制作费" + (makeMoneyModel.getBean().getMakeCharges()+40*unit) + "元。");
                            }
                            soupTimeTv.setText("18点前付款当天发货");
                            grainTimeTv.setText("16:00前付款当天发货");
                            // Cream uses a separate charge, getMakeCharges3.
                            creamTimeTv.setText("约7天制作，药费需满600元，制作费" + makeMoneyModel.getBean().getMakeCharges3()+"元");
                        }
                    } else {
                        showError(makeMoneyModel.getMsg());
                    }
                } else {
                    showError(makeMoneyModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                makeMoneyModel = medicineDao.getMakeMoney();
            }
        };
    }

    /**
     * Shows loading and closes it in onSuccess. onSuccess reads the model that doThread assigns.
     */
    private void getMedicineTypeInfo() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        if(model.getBean()!=null){
                            parsePill(model.getBean().getGranula0());
                            parseGrain(model.getBean().getGranula1());
                            getMakeMoney();
                        }
                    } else {
                        showError(model.getMsg());
                    }
                } else {
                    showError(model.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // 单剂/颗粒（granula 0/1）的药品单价各取一次，合成本页的 bean
                Model<MedicineUnitEntity> pill = medicineDao.getMedicineUnit(getMedicineIds(), 0);
                // The grain list is requested only if the pill request succeeded at both the HTTP
                // and business level. Otherwise the pill result stands in, so its failure flags
                // and messages reach model.
                Model<MedicineUnitEntity> grain = pill.getHttpSuccess() && pill.getSuccess() ? medicineDao.getMedicineUnit(getMedicineIds(), 1) : pill;
                model = new Model<>();
                model.setHttpSuccess(grain.getHttpSuccess());
                model.setHttpMsg(grain.getHttpMsg());
                model.setSuccess(grain.getSuccess());
                model.setMsg(grain.getMsg());
                // The bean is set only when both requests succeeded, because a failed pill result
                // makes grain the same object. setParams and modifyMedicine check for this bean.
                if (grain.getHttpSuccess() && grain.getSuccess()) {
                    model.setBean(new ChoiceMedicineTypeEntity());
                    model.getBean().setGranula0(pill.getListDatas());
                    model.getBean().setGranula1(grain.getListDatas());
                }
            }
        };
    }

    //获取药品id
    private String getMedicineIds() {
        //5,6,7,
        String ids = "";
        // Every id is followed by a comma, so ids 5, 6 and 7 give "5,6,7," with a trailing comma,
        // and an empty list gives "".
        for (MedicineEntity entity : medicineList) {
            ids = ids + entity.getMedicineId() + ",";
        }
        return ids;
    }

    //根据药品名称来获取对应药品的数量
    private double getMedicineCount(String name) {
        double count = 0;
        // Has no early exit, so if two medicines share a name, the last one's maximal wins. A name
        // with no match gives 0.
        for (MedicineEntity entity : medicineList) {
            if (entity.getMedicinename().equals(name)) {
                count = entity.getMaximal();
            }
        }
        return count;
    }

    //解析丸剂信息
    private void parsePill(List<MedicineUnitEntity> list) {
        for (MedicineUnitEntity entity : list) {
            // Sums unit price times count. For example, unit 0.5 with count 10 plus unit 2 with
            // count 3 gives 11, shown as "11.00" through format.
            pillMoney = pillMoney + entity.getUnit() * getMedicineCount(entity.getDcMedicineName());
            XLogger.i(TAG,"pillMoney="+pillMoney+"&unit"+entity.getUnit()+"&count="+getMedicineCount(entity.getDcMedicineName()));
        }
        pillDescTv.setText("药费:" + format.format(pillMoney) + "元/帖");
        soupDescTv.setText("药费:" + format.format(pillMoney) + "元/帖");
        pill_desc = "";
        // Cream is blocked while the per-tie drug cost is under 600. The blocking text then serves
        // as both the label and the click toast.
        if (pillMoney < 600) {
            cream_desc = "该处方药材费未满600元";
            creamDescTv.setText(cream_desc);
        } else {
            cream_desc = "";
            creamDescTv.setText("药费:" + format.format(pillMoney) + "元/帖");
        }
    }

    //解析颗粒剂信息
    private void parseGrain(List<MedicineUnitEntity> list) {
        // Any entry with id 0 makes grain unavailable: no cost is summed, and grainMoney keeps its
        // earlier value.
        if (!XString.isEmpty(checkNoGrain(list))) {
            grain_desc = "该药厂无法提供药材:" + checkNoGrain(list);
            grainDescTv.setText(grain_desc);
        } else {
            grain_desc = "";
            for (MedicineUnitEntity entity : list) {
                grainMoney = grainMoney + entity.getUnit() * getMedicineCount(entity.getDcMedicineName());
                XLogger.i(TAGONE,"grainMoney="+grainMoney+"&unit"+entity.getUnit()+"&count="+getMedicineCount(entity.getDcMedicineName()));
            }
            grainDescTv.setText("药费:" + format.format(grainMoney) + "元/帖");
        }
    }

    //检查颗粒剂是否配不齐
    private String checkNoGrain(List<MedicineUnitEntity> list) {
        // For example, entries A and C with id 0 build ",A,C". The leading comma is then cut to
        // give "A,C". With no such entries the result stays empty.
        String name = "";
        for (MedicineUnitEntity entity : list) {
            if (entity.getId() == 0) {
                name = name + "," + entity.getDcMedicineName();
            }
        }
        if (!XString.isEmpty(name)) {
            name = name.substring(1);
        }
        return name;
    }

}
