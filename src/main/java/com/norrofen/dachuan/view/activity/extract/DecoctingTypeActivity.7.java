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

public class DecoctingTypeActivity extends MXBaseActivity {

    /**
     * 膏方设置
     */
    private EditText creamDayTimesEdit;    //每日服用次数
    private LinearLayout creamDayTimesJianIcon;  //每日次数-
    private LinearLayout creamDayTimesJiaIcon;  //每日次数+
    private EditText creamDayTotalEdit;   //总天数
    private LinearLayout creamDayTotalJianIcon;  //总天数-
    private LinearLayout creamDayTotalJiaIcon;  //总天数+
    private TextView creamPackOne;  //分装方式一 (约20克)
    private TextView creamPackTwo;  //分装方式二 (约10克)
    private TextView creamTimeTv;   //每次服用几克
    private TextView revisitTv;     //几天后复诊

    /**
     * Pack type 1 goes with 20 grams per dose and type 2 with 10, so creamPackType and
     * creamTimeCount must change together.
     */
    private int creamPackType = 1;
    private int creamDayTimes = 2;
    private int creamTimeCount = 20;
    private int creamDayTotal = 30;

    private Context mContext;

    private void initCreamEvent() {
        creamPackOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the option that is already selected does nothing, so the colors and dose
                // text are not reset.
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

                    creamTimeCount = 10;
                    creamTimeTv.setText("每次服用一袋 (约 10 克)");
                }
            }
        });

        creamDayTimesJianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText fires every TextWatcher attached to the field. The watchers are detached
                // first so this programmatic change doesn't reach them, and they are reattached on
                // every path, including when the limit message is shown.
                removeCreamTextWatch();
                //服用小于1的话，提示
                if (creamDayTimes > 1) {
                    creamDayTimes--;
                    creamDayTimesEdit.setText(creamDayTimes + "");
                    // Keeps the cursor after the last digit once the text has been replaced.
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
                // Daily doses stay between 1 and 10. The minus button enforces the lower bound.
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
                    // On gaining focus, the cursor moves to the end so typing appends to the
                    // current number.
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
                    creamDayTotal--;
                    creamDayTotalEdit.setText(creamDayTotal + "");
                    creamDayTotalEdit.setSelection(creamDayTotalEdit.getText().length());
                    // The revisit label always mirrors creamDayTotal, so 30 days shows "30天后".
                    // Every path that changes the total updates it.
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
                // This button checks no upper bound. Only the minus button keeps the total at 1 or
                // more.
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
                        creamDayTotal = 1;
                        creamDayTotalEdit.setText(creamDayTotal + "");
                        creamDayTotalEdit.setSelection(creamDayTotalEdit.getText().length());
                        revisitTv.setText(creamDayTotal + "天后");
                    } else {
                        // Re-parsing normalizes the typed text, so "030" is rewritten as "30".
                        // Integer.parseInt throws NumberFormatException for text that isn't a
                        // plain int, such as a value over 2147483647.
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
     * Always paired with addCreamTextWatch, so each watcher is attached at most once between
     * updates.
     */
    private void removeCreamTextWatch() {
        creamDayTimesEdit.removeTextChangedListener(creamDayTimesWatcher);
        creamDayTotalEdit.removeTextChangedListener(creamDayTotalWatcher);
    }

    private void addCreamTextWatch() {
        creamDayTimesEdit.addTextChangedListener(creamDayTimesWatcher);
        creamDayTotalEdit.addTextChangedListener(creamDayTotalWatcher);
    }
}
