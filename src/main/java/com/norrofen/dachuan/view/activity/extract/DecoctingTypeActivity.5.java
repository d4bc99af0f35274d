package com.norrofen.dachuan.view.activity.extract;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.library.util.XString;

/**
 * Screen for choosing how a paste prescription is decocted. The shown code keeps the paste fields
 * in step: the dose count, times per day and amount per dose drive the paste weight and the number
 * of days it lasts.
 */
public class DecoctingTypeActivity extends MXBaseActivity {

    /**
     * 膏方 start
     */
    private int oneTieHeight = 0;//一贴高度
    /**
     * Starting dose count. It is also the value an emptied dose field falls back to.
     */
    private int pillTieCount = 7;//贴数
    private double pillMedicineHeight = 0;//膏方高度（药品总量）
    private int pillHeight = 0;//膏方高度
    private int pillDayTimes = 2;//每日服用次数
    private int pillTimeCount = 1;//每次服用数量
    private int pillMaxDay;//可服用最大天数
    /**
     * The shown code always sets this from pillMaxDay. The same number fills both the days label
     * and the revisit label.
     */
    private int pillDayTotal = 1;//可服用天数
    /**
     * 膏方 end
     */
    private TextView revisitTv, pillHeightTv, medicineHeightTv, pillDayTotalTv;

    private EditText pillTieCountEdit, pillDayTimesEdit, pillOneTimeNumEdit;
    private LinearLayout pillTieCountJianIcon, pillTieCountJiaIcon, pillDayTimesJianIcon, pillDayTimesJiaIcon, pillOneTimeNumJianIcon, pillOneTimeNumJiaIcon;

    private void initPillEvent() {
        pillTieCountJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Watchers come off before the fields are written by code, so setText does not
                // re-enter them. Every path below must end in addPillTextWatch.
                removePillTextWatch();
                // The dose count never drops below 1.
                if (pillTieCount > 1) {
                    pillTieCount = pillTieCount - 1;
                    pillMedicineHeight = pillTieCount * oneTieHeight;
                    // The paste weight is 68% of the total herb weight. Example: 7 doses of 100 g
                    // give 700 g, and round(700 * 0.68) = 476 g.
                    pillHeight = (int) Math.round(pillMedicineHeight * 0.68);

                    // The division is between ints, so it already truncates and the floor adds
                    // nothing. Example: a paste of 476 g taken 2 times a day at 1 g each lasts 476
                    // / (2 * 1) = 238 days. Dividing by zero throws, so pillDayTimes and
                    // pillTimeCount must both stay at least 1.
                    pillMaxDay = (int) Math.floor(pillHeight / (pillDayTimes * pillTimeCount));
                    // A paste smaller than one day's intake would give 0 days, so the result is
                    // raised to 1.
                    if (pillMaxDay <= 0) {
                        pillMaxDay = 1;
                    }

                    medicineHeightTv.setText(pillMedicineHeight + " 克");

                    pillHeightTv.setText(Math.round(pillHeight) + " 克");

                    pillTieCountEdit.setText("" + pillTieCount);
                    // This keeps the cursor after the digits that were just written.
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
                // The count may go one past 50 here and is pulled back below. At 50, a click still
                // recalculates and redraws, and also shows the limit message.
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
                // On losing focus, an empty field goes back to the default of 7 doses. Any text
                // that is not empty is left as typed.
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
                    // On gaining focus, the cursor moves after the existing digits.
                    pillTieCountEdit.setSelection(pillTieCountEdit.getText().length());
                }
            }
        });
        /*服用次数*/
        pillDayTimesJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePillTextWatch();
                if (pillDayTimes > 1) {
                    pillDayTimes--;
                    pillDayTimesEdit.setText("" + pillDayTimes);
                    pillDayTimesEdit.setSelection(pillDayTimesEdit.getText().length());

                    // The herb weight does not change here. The paste weight is recomputed only so
                    // the days can be worked out from a current value.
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

                // The daily count is capped at 10, or lower when the paste cannot supply that many
                // doses. Example: 476 g at 100 g per dose allows 476 / 100 = 4 times a day. If the
                // paste is lighter than one dose, the cap is 0 and every increase is refused.
                int nowMaxCount = (int) Math.floor(pillHeight / pillTimeCount);
                if (nowMaxCount <= 10) {
                    if (pillDayTimes >= nowMaxCount) {
                        showInfo("每日服用次数最大为" + nowMaxCount + "次");
                        // This is an early return, so the watchers have to be re-added here too.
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
                    // An empty daily count goes back to 1, not to the field's starting value of 2.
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

                // One dose may be at most the paste weight split over the daily count. Example:
                // 476 / 2 = 238 g.
                int nowMaxCount = (int) Math.floor(pillHeight / pillDayTimes);
                if (pillTimeCount >= nowMaxCount) {
                    pillTimeCount = nowMaxCount;
                    showInfo("每次服用数量最大为" + nowMaxCount + "克");
                    // This branch returns without redrawing, so the watchers are re-added here as
                    // well.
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
                    // An empty amount per dose goes back to 1 g.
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
        pillTieCountEdit.removeTextChangedListener(pillTieCountWatcher);
        pillDayTimesEdit.removeTextChangedListener(pillDayTimesWatcher);
        pillOneTimeNumEdit.removeTextChangedListener(pillOneTimeNumWatcher);
    }

    /**
     * Puts back the watchers taken off by removePillTextWatch. Calling it without a prior removal
     * would register each watcher a second time, so every edit would be handled twice.
     */
    private void addPillTextWatch() {
        pillTieCountEdit.addTextChangedListener(pillTieCountWatcher);
        pillDayTimesEdit.addTextChangedListener(pillDayTimesWatcher);
        pillOneTimeNumEdit.addTextChangedListener(pillOneTimeNumWatcher);
    }
}
