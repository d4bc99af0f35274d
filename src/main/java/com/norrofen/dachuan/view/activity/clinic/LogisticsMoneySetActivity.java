/*
 * Lets the user view and edit two whole-number amounts: a delivery charge and a free-shipping
 * medicine price (per the dialog titles). It then saves both through ClinicDao and returns them to
 * the caller. The starting values come from the "kuaidi" and "baoyou" intent extras, and copies
 * are kept so the back button can tell whether anything changed. Two nearly identical input
 * dialogs write into the money and freeMoney fields and refresh their labels, but nothing is sent
 * until the save text is tapped. A successful save, or leaving with no changes, finishes with
 * result code 200 and both values as extras.
 */
package com.norrofen.dachuan.view.activity.clinic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.norrofen.library.util.XString;

/**
 * 快递费设置界面
 */

public class LogisticsMoneySetActivity extends MXBaseActivity {

    private Button backBtn;

    private TextView saveTv;

    private RelativeLayout kuaiDiLayout;

    private RelativeLayout baoYouLayout;

    private TextView kuaiDiTv;

    private TextView baoYouTv;

    //快递费标题
    private TextView kuaiDiTitle;

    private TextView kuaiDiOneTitle;

    private TextView kuaiDiDescTv;

    private TextView kuaiDiDescOneTv;

    private Context mContext;

    private ClinicDao clinicDao;

    /**
     * Holds the response of the last save. It is written in the task's doThread and read in its
     * onSuccess, so it only has a value once that call has returned.
     */
    private Model setKuaiDiModel;

    /**
     * Snapshot of money taken in initObject. The back button compares against it to decide between
     * leaving directly and asking to discard edits.
     */
    private int firstMoney = 0;

    private int firstFreeMoney = 0;

    /**
     * The default 100 is replaced in initObject by the "baoyou" extra, which also falls back to
     * 100 when the extra is absent.
     */
    private int freeMoney = 100;

    /**
     * The default 12 is replaced in initObject by the "kuaidi" extra, which also falls back to 12
     * when the extra is absent.
     */
    private int money = 12;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logistics_money_set_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        saveTv = (TextView) findViewById(R.id.save_tv);
        kuaiDiLayout = (RelativeLayout) findViewById(R.id.inquiry_money_layout);
        baoYouLayout = (RelativeLayout) findViewById(R.id.zhaunjia_zhenfei_layout);
        kuaiDiTv = (TextView) findViewById(R.id.inquiry_money);
        baoYouTv = (TextView) findViewById(R.id.zhaunjia_money);

        //快递费标题
        kuaiDiTitle = (TextView) findViewById(R.id.kuaidi_title);
        // setFakeBoldText makes the paint draw synthetic bold, so the title looks bold without
        // needing a bold typeface.
        kuaiDiTitle.getPaint().setFakeBoldText(true);

        kuaiDiOneTitle = (TextView) findViewById(R.id.kuaidi_one_title);
        kuaiDiOneTitle.getPaint().setFakeBoldText(true);

        kuaiDiDescTv = (TextView) findViewById(R.id.kuaidi_desc_tv);

        kuaiDiDescOneTv = (TextView) findViewById(R.id.kuaidi_desc_one_tv);

        kuaiDiDescTv.setText(getString(R.string.kuaidifei_desc_text));

        // The colour span covers the five characters that end ten from the end of the text; for a
        // 40-character string it spans indices 25 to 29. The resource must be at least 15
        // characters long, or setSpan gets a negative start and throws. SPAN_EXCLUSIVE_INCLUSIVE
        // means text inserted right after the span would take the colour too.
        String kuaidi = getString(R.string.kuaidifei_desc_one_text);
        //创建一个 SpannableString对象
        SpannableString spanString = new SpannableString(kuaidi);
        //创建字体颜色
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_color));

        //设置选中的字体颜色
        spanString.setSpan(span, kuaidi.length() - 15, kuaidi.length() - 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //显示部分着色的文字
        kuaiDiDescOneTv.setText(spanString);
    }

    @Override
    protected void initObject() {
        mContext = this;
        clinicDao = new ClinicDao(mContext, this);
        // Both extras are read before the snapshot below, so firstMoney and firstFreeMoney equal
        // exactly what the caller passed in.
        money = getIntent().getIntExtra("kuaidi", 12);
        freeMoney = getIntent().getIntExtra("baoyou", 100);
        firstMoney = money;
        firstFreeMoney = freeMoney;

    }

    @Override
    protected void initInterFace() {
        // Amounts are shown as whole numbers after the yuan sign, e.g. 12 becomes "￥12".
        kuaiDiTv.setText("￥" + money);
        baoYouTv.setText("￥" + freeMoney);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are compared, not edit history, so typing the original 12 back in counts
                // as unchanged and leaves directly with result 200. Any real difference opens the
                // discard dialog instead.
                if (firstMoney == money && firstFreeMoney == freeMoney) {
                    Intent intent = new Intent();
                    intent.putExtra("kuaidi", money);
                    intent.putExtra("baoyou", freeMoney);
                    setResult(200, intent);
                    finish();
                } else showDismissDialog();

            }
        });
        // Saving is the only path that sends values to the server; the dialogs change only the
        // local fields.
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setKuaiDiMoney();
            }
        });
        kuaiDiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        baoYouLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBaoYouDialog();
            }
        });
    }

    private void showDismissDialog() {
        // Its confirm button finishes without calling setResult, so the caller gets the default
        // canceled result and the edits are dropped.
        final DismissDialog mDialog = new DismissDialog(mContext);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setOnPrositiveClickListener(new DismissDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                finish();
            }
        });

        // Restores full opacity and clears the dim flag; because it runs on dismiss, the window
        // recovers however the dialog closes.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        // Dims the activity window to 60% opacity before showing; the dismiss listener above
        // undoes this.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);

        mDialog.show();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // The dialog window is sized after show(), at 270 by 186 dp converted to pixels for the
        // screen density.
        lp.width = XSize.dp2Px(mContext, 270);
        lp.height =  XSize.dp2Px(mContext, 186);
        mDialog.getWindow().setAttributes(lp);
    }

    /**
     * 显示设置快递费的弹窗
     */
    private void showDialog() {
        // The edit is seeded with the current money as text, so it opens showing, e.g., "12".
        final SetOnlineInquiryDialog mDialog = new SetOnlineInquiryDialog(mContext, "设置快递费用", money + "");
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setOnPrositiveClickListener(new SetOnlineInquiryDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick(String name) {
                // Keyboard hiding and the update run inside an XDelay of 300 rather than directly
                // in the click callback.
                new XDelay(300) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        XApp.hideKeyboard(LogisticsMoneySetActivity.this);
                        // The value is read from the dialog's money edit, not from the name
                        // argument. An empty edit yields 0, and other text is parsed as a decimal
                        // int, so the field must hold digits only.
                        if (!XString.isEmpty(mDialog.getMoneyEdit().getText().toString())) {
                            money = Integer.parseInt(mDialog.getMoneyEdit().getText().toString());
                        } else {
                            money = 0;
                        }
                        kuaiDiTv.setText("￥" + money);
                    }
                };
            }

            @Override
            public void onCancelClick() {
                // Cancel only hides the keyboard; money keeps its previous value.
                new XDelay(300) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        XApp.hideKeyboard(LogisticsMoneySetActivity.this);
                    }
                };
            }

        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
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

        lp.width = XSize.dp2Px(mContext, 270);
        lp.height =  XSize.dp2Px(mContext, 186);
        mDialog.getWindow().setAttributes(lp);

        // Started after show(), this moves the cursor to the end of the prefilled text and opens
        // the soft keyboard on the edit.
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
     * 显示设置包邮药费的弹窗
     */
    private void showBaoYouDialog() {
        // Mirrors showDialog but is bound to freeMoney and baoYouTv, so a change to one dialog's
        // flow likely belongs in the other too.
        final SetOnlineInquiryDialog mDialog = new SetOnlineInquiryDialog(mContext, "设置包邮药费价格", freeMoney + "");
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setOnPrositiveClickListener(new SetOnlineInquiryDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick(String name) {
                new XDelay(300) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        XApp.hideKeyboard(LogisticsMoneySetActivity.this);
                        if (!XString.isEmpty(mDialog.getMoneyEdit().getText().toString())) {
                            // An empty edit sets freeMoney to 0 and the label to "￥0".
                            freeMoney = Integer.parseInt(mDialog.getMoneyEdit().getText().toString());
                        } else {
                            freeMoney = 0;
                        }
                        baoYouTv.setText("￥" + freeMoney);
                    }
                };
            }

            @Override
            public void onCancelClick() {
                new XDelay(300) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        XApp.hideKeyboard(LogisticsMoneySetActivity.this);
                    }
                };
            }

        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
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

        lp.width = XSize.dp2Px(mContext, 270);
        lp.height =  XSize.dp2Px(mContext, 186);
        mDialog.getWindow().setAttributes(lp);

        new XDelay(300) {
            @Override
            public void doThread() {
                super.doThread();
                mDialog.getMoneyEdit().setSelection(mDialog.getMoneyEdit().getText().length());
                KeyBoardUtils.showKeyBoard(mContext, mDialog.getMoneyEdit());
            }
        };
    }

    //设置快递费
    private void setKuaiDiMoney() {
       // The loading indicator is closed at the start of onSuccess, so it disappears on both the
       // saved and the error paths.
       showLoading();
        // doThread performs the DAO call and assigns setKuaiDiModel; onSuccess depends on that
        // assignment having happened first.
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // A transport failure shows getHttpMsg, and a transport success with a rejected
                // request shows getMsg. Only when both checks pass is the save treated as done.
                if (setKuaiDiModel.getHttpSuccess()) {
                    if (setKuaiDiModel.getSuccess()) {
                        showSuccess("购药快递费设置成功");
                        // After the success message, an XDelay of 500 precedes returning result
                        // 200 with both saved values, the same extras as the unchanged back path.
                        new XDelay(500) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                Intent intent = new Intent();
                                intent.putExtra("kuaidi", money);
                                intent.putExtra("baoyou", freeMoney);
                                setResult(200, intent);
                                finish();
                            }
                        };
                    } else {
                        showError(setKuaiDiModel.getMsg());
                    }
                } else {
                    showError(setKuaiDiModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Both amounts are sent as decimal strings; money 12 and freeMoney 100 become "12"
                // and "100".
                setKuaiDiModel = clinicDao.modifyKuaidiMoney("" + money, "" + freeMoney);
            }
        };
    }
}
