package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.library.util.XString;

/**
 * Screen for choosing decoction options: granule dose count, soup use, whether the soup is
 * decocted for the patient, pack type, and soup dose count. Every count starts at 7.
 */
public class DecoctingTypeActivity extends MXBaseActivity {

    private int pillTieCount = 7;

    private int grainTieCount = 7;

    // 0：内服  1：外用
    private int soupDrugUse = 0;

    private Context mContext;

    private LinearLayout grainTieCountJianIcon;
    private EditText grainTieCountEdit;
    private LinearLayout grainTieCountJiaIcon;

    private boolean soupSwitchAble = true;

    // 0:代煎包装剂量   1：不代煎包装剂量
    private int soupReplace = 0;

    private LinearLayout soupTieCountJianIcon;
    private EditText soupTieCountEdit;
    private LinearLayout soupTieCountJiaIcon;

    private int soupTieCount = 7;
    private SaveOrderEntity saveOrderEntity;
    private TextView neiFuTv;
    private TextView waiYongTv;

    private TextView daiJianTv;
    private TextView buDaiJianTv;
    private TextView soupReplaceDesc;
    private TextView soupPackOne;
    private TextView soupPackTwo;

    /**
     * 1 selects soupPackOne and 2 selects soupPackTwo. The two options are exclusive.
     */
    private int soupPackType = 1;

    // 初始化颗粒帖数事件
    private void initGrainEvent() {
        // 减号点击事件
        grainTieCountJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher is removed before setText so that this change made in code does not
                // reach it. It is added back at the end on every path.
                grainTieCountEdit.removeTextChangedListener(grainTieCountWatcher);
                if (grainTieCount > 1) {
                    grainTieCount--;
                    grainTieCountEdit.setText(grainTieCount + "");
                    // Keeps the cursor after the last digit once the text is replaced.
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
                // There is no upper limit on the count.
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
                if (!hasFocus) {
                    grainTieCountEdit.removeTextChangedListener(grainTieCountWatcher);
                    // A cleared field gets a default only when focus leaves it, so the user can
                    // delete and retype while editing.
                    if (XString.isEmpty(grainTieCountEdit.getText().toString())) {
                        grainTieCount = 7;
                        grainTieCountEdit.setText(pillTieCount + "");
                        grainTieCountEdit.setSelection(grainTieCountEdit.getText().length());
                    }
                    grainTieCountEdit.addTextChangedListener(grainTieCountWatcher);
                } else {
                    // On gaining focus the cursor goes to the end so digits can be edited from the
                    // right.
                    grainTieCountEdit.setSelection(grainTieCountEdit.getText().length());
                }
            }
        });
    }

    //添加中药文本变化监听器
    private void addGrainTextWatch() {
        grainTieCountEdit.addTextChangedListener(grainTieCountWatcher);
    }

    // 初始化汤剂事件
    private void initSoupEvent() {
        // 内服
        neiFuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                soupReplace = 0;
                daiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                daiJianTv.setBackgroundResource(R.drawable.decoct_select_corner);

                buDaiJianTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                buDaiJianTv.setBackgroundResource(R.drawable.decoct_normal_corner);
                // The two pack labels change with the mode: packs and doses per day when decocted,
                // doses per day only when not.
                soupReplaceDesc.setText("代煎包装剂量");
                soupPackOne.setText("100ml/包，一天 3次");
                soupPackTwo.setText("200ml/包，一天 2次");

                // Decocting needs at least 3 doses, so a lower count is raised to 3. The watcher
                // stays attached here, so it sees this text change.
                if (soupTieCount < 3) {
                    soupTieCount = 3;
                    soupTieCountEdit.setText(soupTieCount + "");
                }
                // The order's flyType follows soupReplace: 0 when decocted, 1 when not.
                saveOrderEntity.setFlyType(0);
            }
        });
        // 不代煎
        buDaiJianTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Returns early if this pack is already selected, so the styles are not set again.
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
                // The minus button's lower limit depends on the mode: 1 dose without decocting, 3
                // with it. At the limit it only shows a message.
                if (soupReplace == 1) {
                    if (soupTieCount > 1) {
                        soupTieCount--;
                        soupTieCountEdit.setText(soupTieCount + "");
                        soupTieCountEdit.setSelection(soupTieCountEdit.getText().length());
                    } else {
                        showInfo("帖数最小为1");
                    }
                } else {
                    // In decoct mode a count above 3 may go down by one. At 3 it stays, and the
                    // 3-dose minimum message is shown.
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
                // Like the granule plus button, this has no upper bound and detaches the watcher
                // around its own setText.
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
                if (!hasFocus) {
                    soupTieCountEdit.removeTextChangedListener(soupTieCountWatcher);
                    if (XString.isEmpty(soupTieCountEdit.getText().toString())) {
                        // Both modes reset an empty field to the same default of 7.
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
        soupTieCountEdit.addTextChangedListener(soupTieCountWatcher);
        // soupSwitchAble is set to true only after the soup watcher is attached.
        soupSwitchAble = true;
    }

}
