/*
 * Lets the user pick a follow-up time for the extract order and returns it as the "time" extra
 * with result code 200. Each preset row returns a fixed label, and "不设随访" is returned as a label
 * too. The custom row opens SetRevisitimeDialog and dims this window while the dialog is up. After
 * 300 ms it focuses the dialog's input and shows the keyboard. On confirm it hides the keyboard
 * and, after another 300 ms, returns the entered text followed by "天后".
 */
package com.norrofen.dachuan.view.activity.extract;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.view.widget.dialog.SetRevisitimeDialog;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XSize;

public class ChoiceRevisitTimeActivity extends MXBaseActivity {
    //返回
    private Button backBtn;
    //自定义
    private LinearLayout selfSetLayout;
    //一周后
    private LinearLayout oneWeekLayout;
    //两周后
    private LinearLayout twoWeekLayout;
    //三周后
    private LinearLayout threeWeekLayout;
    //一个月
    private LinearLayout oneMouthLayout;
    //两个月
    private LinearLayout twoMonthLayout;
    //三个月
    private LinearLayout threeMonthLayout;
    //不设随访
    private LinearLayout noSetLayout;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choice_revisit_time_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        selfSetLayout = (LinearLayout) findViewById(R.id.self_set_layout);
        oneWeekLayout = (LinearLayout) findViewById(R.id.one_week_layout);
        twoWeekLayout = (LinearLayout) findViewById(R.id.two_week_layout);
        threeWeekLayout = (LinearLayout) findViewById(R.id.three_week_layout);
        oneMouthLayout = (LinearLayout) findViewById(R.id.one_month_layout);
        twoMonthLayout = (LinearLayout) findViewById(R.id.two_month_layout);
        threeMonthLayout = (LinearLayout) findViewById(R.id.three_month_layout);
        noSetLayout = (LinearLayout) findViewById(R.id.no_set_layout);
    }

    @Override
    protected void initObject() {

    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceRevisitTimeActivity.this.finish();
            }
        });
        selfSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelfTime();
            }
        });
        oneWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParams("一周后");
            }
        });
        twoWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParams("两周后");
            }
        });
        threeWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParams("三周后");
            }
        });
        oneMouthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParams("一个月后");
            }
        });
        twoMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParams("两个月后");
            }
        });
        threeMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParams("三个月后");
            }
        });
        noSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParams("不设随访");
            }
        });
    }

    /**
     * The caller reads the time text from the "time" extra. The activity finishes right after
     * setting the result.
     */
    private void setParams(String time) {
        Intent intent = new Intent();
        intent.putExtra("time", time);
        setResult(200, intent);
        finish();
    }

    private void setSelfTime() {
        // Neither the back key nor a touch outside cancels this dialog.
        final SetRevisitimeDialog dialog = new SetRevisitimeDialog(ChoiceRevisitTimeActivity.this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPrositiveClickListener(new SetRevisitimeDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick(final String name) {
                // The keyboard is hidden first, and the result is sent 300 ms later. For example,
                // entering "10" returns "10天后". The text is passed on unchanged, with no check
                // here.
                KeyBoardUtils.hideKeyBoard(ChoiceRevisitTimeActivity.this, dialog.getNameEdit());
                new XDelay(300) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        setParams(name+"天后");
                    }
                };
            }
        });
        // Undoes the dimming below whenever the dialog closes, restoring alpha 1 and clearing
        // FLAG_DIM_BEHIND.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        // Dims this activity's own window to 60 percent opacity while the dialog is shown.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        // The dialog's window size of 270 by 186 dp is applied after show().
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(ChoiceRevisitTimeActivity.this,270);
        lp.height = XSize.dp2Px(ChoiceRevisitTimeActivity.this,186);
        dialog.getWindow().setAttributes(lp);
        // After 300 ms, moves the cursor to the end of any text already in the field and opens the
        // keyboard on it.
        new XDelay(300) {
            @Override
            public void doThread() {
                super.doThread();
                dialog.getNameEdit().setSelection(dialog.getNameEdit().getText().length());
                KeyBoardUtils.showKeyBoard(ChoiceRevisitTimeActivity.this,dialog.getNameEdit());
            }
        };
    }

}
