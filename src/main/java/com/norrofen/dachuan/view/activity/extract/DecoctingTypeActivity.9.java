package com.norrofen.dachuan.view.activity.extract;

import android.widget.EditText;
import android.widget.TextView;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.entity.medicine.MedicineUnitEntity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.log.XLogger;

import java.text.DecimalFormat;
import java.util.List;

public class DecoctingTypeActivity extends MXBaseActivity {
    private EditText powderTieCountEdit;
    private EditText powderDayTimesEdit;
    private EditText powderOneTimeNumEdit;
    private TextView powderOneTimeNumTv;
    private TextView powderOneTieMoney;
    private int powderDrugUse = 0;
    private int powderPackType = 1;
    private int powderTimeCount = 1;

    private TextView creamOneTieMoney;
    private TextView pillOneTieMoney;
    private TextView soupOneTieMoney;
    private TextView grainOneTieMoney;

    private DecimalFormat format;
    private MedicineDao medicineDao;
    private Model<MedicineUnitEntity> unitModel;
    private SaveOrderEntity saveOrderEntity;
    private int flag;
    private double oneTiePrice = 0;
    private List<MedicineEntity> medicineList;
    private double oneTieCoseMoney;

    // Shows the approximate capsule count per dose for oral capsule packing
    private void initJiaoNangCount() {
        // Only oral use (0) with capsule packing (2) shows a count; any other combination clears
        // the text so an old count is not left behind.
        if (powderDrugUse == 0 && powderPackType == 2) {
            // Capsule count is the dose divided by 0.4 and rounded up, so a dose of 1 gives 2.5,
            // shown as 3.
            int bagCount = (int) Math.ceil(powderTimeCount / 0.4);
            powderOneTimeNumTv.setText("每次服用约" + bagCount + "颗胶囊");
        } else {
            powderOneTimeNumTv.setText("");
        }
    }

    private void removePowderTextWatch() {
        powderTieCountEdit.removeTextChangedListener(powderTieCountWatcher);
        powderDayTimesEdit.removeTextChangedListener(powderDayTimesWatcher);
        powderOneTimeNumEdit.removeTextChangedListener(powderOneTimeWatcher);
    }

    /**
     * Adding a watcher that is already attached registers it a second time, so call this only
     * after removePowderTextWatch.
     */
    private void addPowderTextWatch() {
        powderTieCountEdit.addTextChangedListener(powderTieCountWatcher);
        powderDayTimesEdit.addTextChangedListener(powderDayTimesWatcher);
        powderOneTimeNumEdit.addTextChangedListener(powderOneTimeWatcher);
    }

    private void getUnits() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                unitModel = medicineDao.getMedicineUnit(getMedicineIds(), saveOrderEntity.getGranula());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (unitModel.getHttpSuccess()) {
                    if (unitModel.getSuccess()) {
                        // An empty or null list leaves oneTiePrice and the labels at their
                        // previous values.
                        if (unitModel.getListDatas() != null && unitModel.getListDatas().size() > 0) {
                            double money = 0.0d;
                            double cosetMoney = 0.0d;
                            for (MedicineUnitEntity entity : unitModel.getListDatas()) {
                                for (MedicineEntity entity1 : medicineList) {
                                    // A medicine whose id appears twice in medicineList is counted
                                    // twice. Each match adds unit price times maximal, e.g. 0.5 ×
                                    // 10 adds 5.0.
                                    if (entity.getId() == entity1.getMedicineId()) {
                                        money += entity.getUnit() * entity1.getMaximal();
                                        cosetMoney += entity.getCostUnit() * entity1.getMaximal();
                                        XLogger.i("getUnits", "money=" + money + "&unit" + entity.getUnit() + "&count=" + entity1.getMaximal());
                                    }
                                }
                            }
                            // The cost total is stored but never shown; only the price reaches the
                            // labels.
                            oneTiePrice = money;
                            oneTieCoseMoney = cosetMoney;
                            // When flag is 2, only the granule label is updated; otherwise the
                            // four other labels all get the same price.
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
     * Every id is followed by a comma, so ids 3 and 7 give "3,7,". An empty list gives "".
     */
    private String getMedicineIds() {
        String ids = "";
        for (MedicineEntity entity : medicineList) {
            ids += entity.getMedicineId() + ",";
        }
        return ids;
    }
}
