/*
 * Lets the user pick a fee from five preset amounts (0, 50, 100, 150, 200) or a custom amount
 * typed into a dialog, saves it through ClinicDao, and returns it to the calling activity. The
 * starting amount comes from the "zhenfei" intent extra. money holds the current choice and
 * firstMoney the starting value, so leaving the screen can detect an unsaved change. Row taps, the
 * custom dialog and the first render all go through initChoice, which redraws the selection from
 * money alone. A save runs modifyDefaultMoney through XTaskHelper and, on success, returns result
 * code 200 with the new amount under "zhenfei".
 */
package com.norrofen.dachuan.view.activity.clinic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.ClinicDao;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.view.widget.dialog.DismissDialog;
import com.norrofen.dachuan.view.widget.dialog.SetOnlineInquiryDialog;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XApp;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XSize;

public class ZhuanMoneyActivity extends MXBaseActivity {
    private Context mContext;

    private ClinicDao clinicDao;

    private Button backBtn;

    private TextView saveTv;

    private TextView titleTv;
    private TextView titleOneTv;
    private TextView onLineDescTv;

    private TextView freeTv;
    private TextView twentyTv;
    private TextView fiftyTv;
    private TextView eightyTv;
    private TextView hundredTv;
    private TextView customTv;

    private TextView customChoiceTv;

    private ImageView freeImg;
    private ImageView twentyImg;
    private ImageView fiftyImg;
    private ImageView eightyImg;
    private ImageView hundredImg;
    private ImageView customImg;

    private RelativeLayout freeLayout;
    private RelativeLayout twentyLayout;
    private RelativeLayout fiftyLayout;
    private RelativeLayout eightLayout;
    private RelativeLayout hunderdLayout;
    private RelativeLayout customLayout;

    /**
     * Written by the save task's doThread and read in its onSuccess, so it always holds the reply
     * to the most recent save.
     */
    private Model setModel;

    /**
     * Amount received from the intent. Back navigation compares it with money to decide whether to
     * ask before leaving.
     */
    private int firstMoney = 0;

    /**
     * Current selection, which is also the value saved and returned. initChoice decides which row
     * is marked from this value alone.
     */
    private int money = 0;

    /**
     * Last custom amount, restored when the custom row is tapped. It is set by the dialog or, on
     * the first render, by a non-preset incoming amount, and stays 0 until one of those happens.
     */
    private int customMoney = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zhuan_money_set_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);

        saveTv = (TextView) findViewById(R.id.save_tv);

        freeTv = (TextView) findViewById(R.id.free_tv);
        twentyTv = (TextView) findViewById(R.id.twenty_tv);
        fiftyTv = (TextView) findViewById(R.id.fifty_tv);
        eightyTv = (TextView) findViewById(R.id.eight_tv);
        hundredTv = (TextView) findViewById(R.id.hundred_tv);
        customTv = (TextView) findViewById(R.id.custom_tv);

        customChoiceTv = (TextView) findViewById(R.id.custom_choice_tv);

        freeImg = (ImageView) findViewById(R.id.free_right);
        twentyImg = (ImageView) findViewById(R.id.twenty_right);
        fiftyImg = (ImageView) findViewById(R.id.fifty_right);
        eightyImg = (ImageView) findViewById(R.id.eight_right);
        hundredImg = (ImageView) findViewById(R.id.hundred_right);
        customImg = (ImageView) findViewById(R.id.custom_right);

        freeLayout = (RelativeLayout) findViewById(R.id.free_layout);
        twentyLayout = (RelativeLayout) findViewById(R.id.twenty_layout);
        fiftyLayout = (RelativeLayout) findViewById(R.id.fifty_layout);
        eightLayout = (RelativeLayout) findViewById(R.id.eighty_layout);
        hunderdLayout = (RelativeLayout) findViewById(R.id.hundred_layout);
        customLayout = (RelativeLayout) findViewById(R.id.custom_layout);

        titleTv = (TextView) findViewById(R.id.title_text);
        titleTv.getPaint().setFakeBoldText(true);

        titleOneTv = (TextView) findViewById(R.id.title_one_tv);
        titleOneTv.getPaint().setFakeBoldText(true);

        onLineDescTv = (TextView) findViewById(R.id.desc_tv);
        String kuaidi=getString(R.string.zhuanjia_text);
        SpannableString spanString = new SpannableString(kuaidi);
        onLineDescTv.setText(spanString);
    }

    @Override
    protected void initObject() {
        mContext = this;

        // The activity is passed both as context and as the DAO's second argument.
        clinicDao = new ClinicDao(mContext, this);

        // A missing extra gives 0, which marks the free row.
        money = getIntent().getIntExtra("zhenfei", 0);

        // Snapshot of the starting amount, so any later selection that differs counts as an
        // unsaved change.
        firstMoney = money;
    }

    @Override
    protected void initInterFace() {
        // Passing true lets a non-preset incoming amount seed customMoney. initChoice needs
        // mContext and money from initObject and the views from initElements before it runs.
        initChoice(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same decision as the hardware back key in onKeyDown: a changed amount asks for
                // confirmation, and an unchanged one returns the original amount.
                if (firstMoney != money) {
                    showDismissDialog();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("zhenfei", money);
                    // Result code 200 with the unchanged amount, so the caller receives the same
                    // value it sent.
                    setResult(200, intent);
                    finish();
                }
            }
        });

        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever money currently holds, preset or custom, even if it equals
                // firstMoney.
                setZhuanMoney();
            }
        });

        freeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the redraw when this row is already selected.
                if (money != 0) {
                    money = 0;
                    initChoice(false);
                }
            }
        });

        // This row sets money to 50, and the next three rows set 100, 150 and 200. These are the
        // values initChoice matches as presets.
        twentyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (money != 50) {
                    money = 50;
                    initChoice(false);
                }
            }
        });

        fiftyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (money != 100) {
                    money = 100;
                    initChoice(false);
                }
            }
        });

        eightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (money != 150) {
                    money = 150;
                    initChoice(false);
                }
            }
        });

        hunderdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (money != 200) {
                    money = 200;
                    initChoice(false);
                }
            }
        });

        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No guard here. The row reapplies customMoney, and if that equals a preset, for
                // example 100, initChoice marks the preset row and hides the custom row again.
                money = customMoney;
                initChoice(false);
            }
        });

        customChoiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the amount-entry dialog. Its confirm path is the only place a new custom
                // amount is created.
                showDialog();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Returning true consumes the back key, so the default finish does not run. Any other key
        // is passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (firstMoney != money) {
                showDismissDialog();
            } else {
                Intent intent = new Intent();
                intent.putExtra("zhenfei", money);
                setResult(200, intent);
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Confirmation before leaving with an unsaved change. Confirming calls finish without
     * setResult, so the caller gets RESULT_CANCELED and no "zhenfei" extra. Back presses and
     * outside taps cannot close the dialog.
     */
    private void showDismissDialog() {
        DismissDialog dialog = new DismissDialog(mContext);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPrositiveClickListener(new DismissDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                finish();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Undoes the dimming applied before show(), whichever way the dialog closes.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        // Dims the activity window to 0.6 alpha while the dialog is up. The dismiss listener above
        // restores it to 1.0.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);

        dialog.show();
        // The dialog is sized to 270 by 186 dp, converted to pixels with XSize, after show() has
        // been called.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 270.0f);
        lp.height = XSize.dp2Px(mContext, 186.0f);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Custom-amount entry. It uses the same dimming, non-cancelable setup and 270 by 186 dp size
     * as showDismissDialog, and opens the keyboard once the delay passes.
     */
    private void showDialog() {
        final SetOnlineInquiryDialog mDialog = new SetOnlineInquiryDialog(mContext, "设置自定义诊费", "");
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnPrositiveClickListener(new SetOnlineInquiryDialog.OnPrositiveClickListener() {

            @Override
            public void onConfirmClick(String name) {
                new XDelay(300) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        XApp.hideKeyboard(ZhuanMoneyActivity.this);
                        // Worked example: typing 120 sets money and customMoney to 120, and
                        // initChoice takes its default branch, marking the custom row as ￥120.
                        // Typing 50 instead hits case 50, which hides the custom row again while
                        // customMoney stays 50.
                        money = Integer.parseInt(mDialog.getMoneyEdit().getText().toString());
                        customMoney = money;
                        // Shown before the redraw so a non-preset amount appears in the custom
                        // row. The preset cases in initChoice hide it again.
                        customLayout.setVisibility(View.VISIBLE);
                        initChoice(false);
                    }
                };
            }

            @Override
            public void onCancelClick() {
                new XDelay(300) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        // Cancel only hides the keyboard. money and customMoney keep their
                        // previous values.
                        XApp.hideKeyboard(ZhuanMoneyActivity.this);
                    }
                };
            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);

        mDialog.show();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 270.0f);
        lp.height = XSize.dp2Px(mContext, 186.0f);
        mDialog.getWindow().setAttributes(lp);

        // Moves the cursor to the end of any existing text in the edit field, then opens the
        // keyboard for it after the delay.
        new XDelay(300) {
            @Override
            public void doThread() {
                super.doThread();
                mDialog.getMoneyEdit().setSelection(mDialog.getMoneyEdit().getText().length());
                KeyBoardUtils.showKeyBoard(mContext, mDialog.getMoneyEdit());
            }
        };
    }

    /**
     * Shows a loading indicator, sends money in the task's doThread, then handles the stored reply
     * in onSuccess. The loading indicator is closed before the result is checked.
     */
    private void setZhuanMoney() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // Two checks: first the HTTP call itself, then the server's own success flag. Each
                // failure shows its own message, from getHttpMsg or getMsg.
                if (setModel.getHttpSuccess()) {
                    if (setModel.getSuccess()) {
                        showSuccess("诊费设置成功");
                        // Leaves the success message on screen for the delay, then returns result
                        // code 200 with the saved amount and finishes.
                        new XDelay(500) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                Intent intent = new Intent();
                                intent.putExtra("zhenfei", money);
                                setResult(200, intent);
                                finish();
                            }
                        };
                    } else {
                        showError(setModel.getMsg());
                    }
                } else {
                    showError(setModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The amount is sent as a decimal string, for example 150 becomes "150".
                setModel = clinicDao.modifyDefaultMoney(money + "");
            }
        };
    }

    /**
     * Marks the row that matches money: its text gets main_color and its check image is shown,
     * while every other row gets the content color and an invisible image. Any value other than 0,
     * 50, 100, 150 or 200 falls to the custom branch.
     */
    private void initChoice(boolean first) {
        switch (money) {
            case 0:
                freeTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                customTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));

                freeImg.setVisibility(View.VISIBLE);
                twentyImg.setVisibility(View.INVISIBLE);
                fiftyImg.setVisibility(View.INVISIBLE);
                eightyImg.setVisibility(View.INVISIBLE);
                hundredImg.setVisibility(View.INVISIBLE);
                customImg.setVisibility(View.INVISIBLE);

                // Every preset case hides the custom row, so once a preset is picked the custom
                // row can only reappear through the dialog.
                customLayout.setVisibility(View.GONE);
                break;
            case 50:
                freeTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                customTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));

                freeImg.setVisibility(View.INVISIBLE);
                twentyImg.setVisibility(View.VISIBLE);
                fiftyImg.setVisibility(View.INVISIBLE);
                eightyImg.setVisibility(View.INVISIBLE);
                hundredImg.setVisibility(View.INVISIBLE);
                customImg.setVisibility(View.INVISIBLE);

                customLayout.setVisibility(View.GONE);
                break;
            case 100:
                freeTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                customTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));

                freeImg.setVisibility(View.INVISIBLE);
                twentyImg.setVisibility(View.INVISIBLE);
                fiftyImg.setVisibility(View.VISIBLE);
                eightyImg.setVisibility(View.INVISIBLE);
                hundredImg.setVisibility(View.INVISIBLE);
                customImg.setVisibility(View.INVISIBLE);

                customLayout.setVisibility(View.GONE);
                break;
            case 150:
                freeTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                customTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));

                freeImg.setVisibility(View.INVISIBLE);
                twentyImg.setVisibility(View.INVISIBLE);
                fiftyImg.setVisibility(View.INVISIBLE);
                eightyImg.setVisibility(View.VISIBLE);
                hundredImg.setVisibility(View.INVISIBLE);
                customImg.setVisibility(View.INVISIBLE);

                customLayout.setVisibility(View.GONE);
                break;
            case 200:
                freeTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                customTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));

                freeImg.setVisibility(View.INVISIBLE);
                twentyImg.setVisibility(View.INVISIBLE);
                fiftyImg.setVisibility(View.INVISIBLE);
                eightyImg.setVisibility(View.INVISIBLE);
                hundredImg.setVisibility(View.VISIBLE);
                customImg.setVisibility(View.INVISIBLE);

                customLayout.setVisibility(View.GONE);
                break;
            default:
                // Only on the first render does a non-preset incoming amount become customMoney.
                // Later calls rely on the dialog having already set it. For example, an incoming
                // 80 sets customMoney to 80, so the custom row can restore it after a preset is
                // tapped.
                if (first) {
                    customMoney = money;
                }
                // The custom row label is always money prefixed with a currency sign, for example
                // ￥80.
                customTv.setText("￥" + money);

                freeTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                customTv.setTextColor(ContextCompat.getColor(mContext, R.color.main_color));

                freeImg.setVisibility(View.INVISIBLE);
                twentyImg.setVisibility(View.INVISIBLE);
                fiftyImg.setVisibility(View.INVISIBLE);
                eightyImg.setVisibility(View.INVISIBLE);
                hundredImg.setVisibility(View.INVISIBLE);
                customImg.setVisibility(View.VISIBLE);

                customTv.setText("￥" + money);

                // Needed on the first render because a non-preset incoming amount would otherwise
                // have no row to show it.
                customLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
