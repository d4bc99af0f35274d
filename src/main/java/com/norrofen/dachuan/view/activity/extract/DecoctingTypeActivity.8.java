package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.library.util.XString;

/**
 * Lets the user choose how a powder prescription is used and packed. It keeps the estimated days
 * of use and the revisit text in step with the three dose counters.
 */
public class DecoctingTypeActivity extends MXBaseActivity {
    private Context mContext;
    private TextView revisitTv;//复诊日期
    private TextView neiFuPowderTv;//内服
    private TextView waiYongPowderTv;//外用
    private TextView powderPackDescTv;//包装说明
    // 打粉、打细粉
    private TextView powderPackOne;
    // 胶囊、打粗粉
    private TextView powderPackTwo;
    /**
     * Only 0 (internal use) and 1 (external use) are ever set by the click handlers.
     */
    private int powderDrugUse = 0;// 内服
    /**
     * 1 selects the first pack button and 2 the second. Switching the use always resets this to 1.
     */
    private int powderPackType = 1;//打粉
    /**
     * The minus button never lowers this below 1.
     */
    private int powderTimeCount = 1;//单次服用数量

    /**
     * Wires the use and pack toggles and the three counters. Every counter change recomputes
     * powderDayTotal as floor(oneTieHeight * powderTieCount * 0.8 / (powderDayTimes *
     * powderTimeCount)). For example, oneTieHeight 100, 7 tie, 2 times a day and 1 per dose gives
     * floor(560 / 2) = 280 days.
     */
    private void initPowderEvent() {
        neiFuPowderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected use does nothing, so the current pack choice and
                // per-dose text are kept.
                if (powderDrugUse != 0) {
                    powderDrugUse = 0;
                    neiFuPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                    neiFuPowderTv.setBackgroundResource(R.drawable.decoct_select_corner);
                    waiYongPowderTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    waiYongPowderTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                    // Switching the use relabels both pack buttons. The first button is then
                    // forced back to selected so the highlight matches powderPackType = 1.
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
                if (powderPackType != 1) {
                    powderPackType = 1;
                    powderPackOne.setTextColor(ContextCompat.getColor(mContext, R.color.m_white_color));
                    powderPackOne.setBackgroundResource(R.drawable.decoct_select_corner);
                    powderPackTwo.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    powderPackTwo.setBackgroundResource(R.drawable.decoct_normal_corner);
                    // The description depends on both choices. Internal use with the first button
                    // shows none, and external use shows the bag text for either button.
                    if (powderDrugUse == 0) {
                        powderPackDescTv.setText("");
                    } else {
                        powderPackDescTv.setText("无纺布小袋装");
                    }
                    // Re-run after every pack type change, and also after every per-dose count
                    // change below.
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
                // The text watcher is detached while the field is set from code, so the setText is
                // not handled as typed input. It is attached again at the end.
                removePowderTextWatch();
                if (powderTieCount > 1) {
                    powderTieCount--;
                    powderTieCountEdit.setText("" + powderTieCount);
                    // Moves the cursor to the end of the new number.
                    powderTieCountEdit.setSelection(powderTieCountEdit.getText().length());
                    powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                    powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                    // The revisit text reuses the same day count as the estimate.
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
                    if (XString.isEmpty(powderTieCountEdit.getText().toString())) {
                        // An emptied tie field falls back to 7, the same as the field's starting
                        // value. A non-empty value is not re-read here.
                        powderTieCount = 7;
                        powderTieCountEdit.setText("" + powderTieCount);
                        powderTieCountEdit.setSelection(powderTieCountEdit.getText().length());
                        powderDayTotal = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes * powderTimeCount));
                        powderDayTotalTv.setText("约可用" + powderDayTotal + "天左右");
                        revisitTv.setText("" + powderDayTotal + "天后");
                    }
                    addPowderTextWatch();
                } else {
                    // On gaining focus, the cursor is moved to the end of the current text.
                    powderTieCountEdit.setSelection(powderTieCountEdit.getText().length());
                }
            }
        });

        powderDayTimesJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePowderTextWatch();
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
                // The daily count is capped at the smaller of 10 and floor(oneTieHeight *
                // powderTieCount * 0.8 / powderTimeCount). For example, 1, 7 and 1 give floor(5.6)
                // = 5 times a day. When oneTieHeight is 0 the cap is 0 and no increase is allowed.
                int nowMaxCount = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / powderTimeCount);
                if (nowMaxCount <= 10) {
                    if (powderDayTimes >= nowMaxCount) {
                        showInfo("每日服用次数最大为" + nowMaxCount + "次");
                        return;
                    }
                } else {
                    if (powderDayTimes >= 10) {
                        showInfo("每日服用次数最大为10次");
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
        powderDayTimesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    removePowderTextWatch();
                    if (XString.isEmpty(powderDayTimesEdit.getText().toString())) {
                        // An emptied daily count falls back to 1, not to the starting value of 2.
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
                // The per-dose cap is floor(oneTieHeight * powderTieCount * 0.8 / powderDayTimes).
                // For example, 10, 7 and 2 give floor(56 / 2) = 28. It uses the current tie and
                // daily counts, so changing those later can leave powderTimeCount above a newly
                // computed cap.
                int nowMaxCount = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / powderDayTimes);
                if (powderTimeCount >= nowMaxCount) {
                    showError("每次服用数量最大为" + nowMaxCount);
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
                    // An empty field becomes 1. A typed value at or above the cap is replaced by
                    // the cap and reported.
                    if (XString.isEmpty(powderOneTimeNumEdit.getText().toString())) {
                        powderTimeCount = 1;
                    } else {
                        powderTimeCount = Integer.parseInt(powderOneTimeNumEdit.getText().toString());
                        int nowMaxCount = (int) Math.floor((oneTieHeight * powderTieCount * 0.8) / (powderDayTimes));
                        if (powderTimeCount >= nowMaxCount) {
                            showError("每次服用数量最大为" + nowMaxCount);
                            powderTimeCount = nowMaxCount;
                        }
                    }
                    // The normalized value is written back even when it is unchanged, so the field
                    // and powderTimeCount agree before the day total is recomputed.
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

    private EditText powderTieCountEdit;// 帖数

    private LinearLayout powderTieCountJianIcon;
    private LinearLayout powderTieCountJiaIcon;
    private EditText powderDayTimesEdit;// 每日次数
    private LinearLayout powderDayTimesJianIcon;
    private LinearLayout powderDayTimesJiaIcon;
    private LinearLayout powderOneTimeNumJianIcon;
    private LinearLayout powderOneTimeNumJiaIcon;
    private TextView powderDayTotalTv;//约可用xxx天左右
    private TextView powderDayTotalTitleTv;
    private TextView powderOneTimeNumTv;

    /**
     * Scales the day total and both caps. While it stays 0, the day total is 0 and neither the
     * daily count nor the per-dose count can be increased.
     */
    private int oneTieHeight = 0;// 一帖的高度
    /**
     * Starting tie count. An emptied tie field is reset to this same 7.
     */
    private int powderTieCount = 7;// 帖数
    /**
     * Starting daily count. An emptied field is reset to 1, not to this value.
     */
    private int powderDayTimes = 2;// 次数
    private int powderDayTotal;// 服用天数
    private EditText powderOneTimeNumEdit;// 数量
}
