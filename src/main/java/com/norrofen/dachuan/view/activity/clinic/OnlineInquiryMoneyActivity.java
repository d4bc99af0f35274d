/*
 * Lets the user pick an online-inquiry fee from fixed amounts (0, 20, 50, 80, 100) or from a
 * custom amount typed into a dialog, saves it through ClinicDao on a background task, and returns
 * the chosen amount to the calling screen. The starting amount arrives as the "inquiry" int extra
 * and is kept both in money, the live selection, and in firstMoney, the baseline. Every tap on a
 * row rewrites money and then calls initChoice, which repaints the highlight from money alone. The
 * base-class hooks must have run initObject, which sets mContext and money, before initInterFace
 * paints the first selection. Leaving by the back button or back key compares money with
 * firstMoney: an unchanged value returns result 200 at once, while a changed one asks for
 * confirmation first.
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

public class OnlineInquiryMoneyActivity extends MXBaseActivity {

    private Button backBtn;
    private TextView saveTv,titleTv,titleOneTv;

    private TextView onLineDescTv;
    private TextView freeTv,twentyTv,fiftyTv,eightyTv,hundredTv,customTv,customChoiceTv;

    private ImageView freeImg,twentyImg,fiftyImg,eightyImg,hundredImg,customImg;

    private RelativeLayout freeLayout,twentyLayout,fiftyLayout,eightLayout,hunderdLayout,customLayout;

    private Model setModel;
    private ClinicDao clinicDao;

    /**
     * Amount received on entry. It is never changed afterwards and serves only as the baseline for
     * detecting an unsaved edit.
     */
    private int firstMoney = 0;
    /**
     * Currently selected fee in whole units. It is the single source initChoice switches on, and
     * it is what both the save request and the returned result carry.
     */
    private int money = 0;
    /**
     * Last custom amount, restored when the custom row is tapped. It stays 0 until either the
     * dialog supplies a value or the first initChoice finds a non-preset starting amount.
     */
    private int customMoney = 0;

    /**
     * Assigned in initObject. initChoice and both dialogs use it for colours and sizes, so none of
     * them may run before that hook.
     */
    private Context mContext;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_online_inquiry_money_set_layout);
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

        titleTv = (TextView) findViewById(R.id.title_tv);
        // setFakeBoldText makes the paint draw strokes heavier, giving a bold look without needing
        // a bold typeface.
        titleTv.getPaint().setFakeBoldText(true);

        titleOneTv = (TextView) findViewById(R.id.title_one_tv);
        titleOneTv.getPaint().setFakeBoldText(true);

        onLineDescTv = (TextView) findViewById(R.id.online_desc_text);
        String kuaidi=getString(R.string.online_inquiry_text);
        // The string is wrapped without any spans attached, so it displays exactly like the plain
        // resource text.
        SpannableString spanString = new SpannableString(kuaidi);
        onLineDescTv.setText(spanString);

    }

    @Override
    protected void initObject() {
        mContext = OnlineInquiryMoneyActivity.this;
        clinicDao = new ClinicDao(mContext,this);

        // A missing extra yields 0, so the screen then opens with the free row selected.
        money = getIntent().getIntExtra("inquiry",0);
        firstMoney = money;
    }

    @Override
    protected void initInterFace() {
        // Passing true lets the default branch copy a non-preset starting amount, e.g. 35, into
        // customMoney, so tapping the custom row later restores it.
        initChoice(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the screen was entered with 20 and 50 was tapped, so 20 != 50 and the
                // confirmation dialog appears. Had nothing changed, the unchanged amount is
                // returned with code 200.
                if(firstMoney != money){
                    showDismissDialog();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("inquiry",money);
                    // Result code 200 is used on every path that returns an amount: this one, the
                    // back key and a successful save. The caller presumably checks for it.
                    setResult(200,intent);
                    finish();
                }

            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInquiryMoney();
            }
        });

        freeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard skips a repaint when the row is already selected. The custom row below
                // has no such guard because its amount can vary.
                if(money != 0){
                    money = 0;
                    initChoice(false);
                }
            }
        });

        twentyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(money != 20){
                    money = 20;
                    initChoice(false);
                }
            }
        });

        fiftyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(money != 50){
                    money = 50;
                    initChoice(false);
                }
            }
        });

        eightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(money != 80){
                    money = 80;
                    initChoice(false);
                }
            }
        });

        hunderdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(money != 100){
                    money = 100;
                    initChoice(false);
                }
            }
        });

        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no custom amount was ever set, customMoney is 0, so this falls to the free
                // case. If the custom amount equals a preset such as 80, the preset row is
                // highlighted instead and the custom row is hidden.
                money = customMoney;
                initChoice(false);
            }
        });

        customChoiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

    }

    /**
     * The back key is consumed (true) in both branches, so the system's default finish never runs.
     * All other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(firstMoney != money){
                showDismissDialog();
            }else{
                Intent intent = new Intent();
                intent.putExtra("inquiry",money);
                setResult(200,intent);
                finish();
            }
            returnValue = true;
        }else{
            returnValue = super.onKeyDown(keyCode,event);
        }
        return returnValue;
    }

    /**
     * Confirming calls finish() without setResult, so the edited amount is not handed back. The
     * caller receives the activity's default result rather than code 200.
     */
    private void showDismissDialog(){
        DismissDialog mDialog = new DismissDialog(mContext);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnPrositiveClickListener(new DismissDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                finish();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        // The activity window is dimmed to alpha 0.6 before showing, and the dismiss listener
        // above restores alpha 1 and clears the dim flag. The two must stay paired or the screen
        // remains faded.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        mDialog.show();
        // The dialog's size, 270×186 dp converted to pixels, is applied to its window after show()
        // rather than before.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext,270);
        lp.height = XSize.dp2Px(mContext,186);
        mDialog.getWindow().setAttributes(lp);
    }

    private void showDialog(){
        final SetOnlineInquiryDialog mDialog = new SetOnlineInquiryDialog(mContext,"设置自定义问诊费用","");
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        // Both buttons defer their work through XDelay(300) and hide the keyboard that was opened
        // when the dialog appeared.
        mDialog.setOnPrositiveClickListener(new SetOnlineInquiryDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick(String content) {
                new XDelay(300){
                    @Override
                    public void doThread() {
                        super.doThread();
                        XApp.hideKeyboard(OnlineInquiryMoneyActivity.this);
                        // The amount is parsed from the dialog's edit field itself rather than
                        // from the content string passed to the callback.
                        money = Integer.parseInt(mDialog.getMoneyEdit().getText().toString());
                        customMoney = money;
                        // The custom row is made visible before repainting. For a non-preset value
                        // such as 35, the default case keeps it visible. For a preset such as 50,
                        // the 50 case hides it again and highlights the fifty row.
                        customLayout.setVisibility(View.VISIBLE);
                        initChoice(false);
                    }
                };
            }

            @Override
            public void onCancelClick() {
                new XDelay(300){
                    @Override
                    public void doThread() {
                        super.doThread();
                        XApp.hideKeyboard(OnlineInquiryMoneyActivity.this);
                    }
                };
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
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
        lp.width = XSize.dp2Px(mContext,270);
        lp.height = XSize.dp2Px(mContext,186);
        mDialog.getWindow().setAttributes(lp);

        // Runs 300 ms after show(), once the edit field is on screen. It puts the cursor after any
        // existing text and then raises the soft keyboard for that field.
        new XDelay(300){
            @Override
            public void doThread() {
                super.doThread();
                mDialog.getMoneyEdit().setSelection(mDialog.getMoneyEdit().getText().length());
                KeyBoardUtils.showKeyBoard(mContext,mDialog.getMoneyEdit());
            }
        };

    }

    /**
     * Shows a loading indicator, then XTaskHelper runs doThread, which stores the ClinicDao
     * response in setModel, and onSuccess reads that field. Errors are checked in two layers:
     * transport failure reports getHttpMsg, and a server-side rejection reports getMsg. Only when
     * both succeed is the result returned.
     */
    private void setInquiryMoney(){
        showLoading();
        new XTaskHelper(){

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // closeLoading runs before any branch, so the indicator is removed on failure as
                // well as success.
                if(setModel.getHttpSuccess()){
                    if(setModel.getSuccess()){
                        showSuccess("在线问诊费用设置成功");
                        // The 500 ms delay leaves the success message on screen before the
                        // activity finishes with code 200 and the saved amount.
                        new XDelay(500){
                            @Override
                            public void doThread() {
                                super.doThread();
                                Intent intent = new Intent();
                                intent.putExtra("inquiry",money);
                                setResult(200,intent);
                                finish();
                            }
                        };
                    }else{
                        showError(setModel.getMsg());
                    }
                }else{
                    showError(setModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The amount sent is whatever money holds when the task body runs, so a row tapped
                // while the request is in flight can differ from what is finally returned.
                setModel = clinicDao.setOnlineInquiryMoney(money);
            }
        };
    }

    /**
     * Each case colours exactly one label with main_color and the rest with the content colour,
     * and shows exactly one check image. The preset cases (0, 20, 50, 80, 100) hide the custom
     * row, and any other value falls to default, which shows it. The first flag only matters in
     * default.
     */
    private void initChoice(boolean first){
        switch (money){
            case 0:
                freeTv.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                customTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));

                freeImg.setVisibility(View.VISIBLE);
                twentyImg.setVisibility(View.INVISIBLE);
                fiftyImg.setVisibility(View.INVISIBLE);
                eightyImg.setVisibility(View.INVISIBLE);
                hundredImg.setVisibility(View.INVISIBLE);
                customImg.setVisibility(View.INVISIBLE);

                // Hiding the custom row does not clear customMoney, so the custom amount survives
                // switching to a preset. The row itself reappears only through the dialog or a
                // non-preset value.
                customLayout.setVisibility(View.GONE);
                break;
            case 20:
                freeTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                customTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));

                freeImg.setVisibility(View.INVISIBLE);
                twentyImg.setVisibility(View.VISIBLE);
                fiftyImg.setVisibility(View.INVISIBLE);
                eightyImg.setVisibility(View.INVISIBLE);
                hundredImg.setVisibility(View.INVISIBLE);
                customImg.setVisibility(View.INVISIBLE);

                customLayout.setVisibility(View.GONE);
                break;
            case 50:
                freeTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                customTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));

                freeImg.setVisibility(View.INVISIBLE);
                twentyImg.setVisibility(View.INVISIBLE);
                fiftyImg.setVisibility(View.VISIBLE);
                eightyImg.setVisibility(View.INVISIBLE);
                hundredImg.setVisibility(View.INVISIBLE);
                customImg.setVisibility(View.INVISIBLE);

                customLayout.setVisibility(View.GONE);
                break;
            case 80:
                freeTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                customTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));

                freeImg.setVisibility(View.INVISIBLE);
                twentyImg.setVisibility(View.INVISIBLE);
                fiftyImg.setVisibility(View.INVISIBLE);
                eightyImg.setVisibility(View.VISIBLE);
                hundredImg.setVisibility(View.INVISIBLE);
                customImg.setVisibility(View.INVISIBLE);

                customLayout.setVisibility(View.GONE);
                break;
            case 100:
                freeTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));
                customTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));

                freeImg.setVisibility(View.INVISIBLE);
                twentyImg.setVisibility(View.INVISIBLE);
                fiftyImg.setVisibility(View.INVISIBLE);
                eightyImg.setVisibility(View.INVISIBLE);
                hundredImg.setVisibility(View.VISIBLE);
                customImg.setVisibility(View.INVISIBLE);

                customLayout.setVisibility(View.GONE);
                break;
            default:
                // Only the initial call seeds customMoney. Later calls reach default after money
                // was already taken from customMoney or from the dialog, which also sets
                // customMoney. Example: entering with 35 sets customMoney to 35 and shows "￥35".
                if(first){
                    customMoney = money;
                }
                // The label shows the currency sign followed by the integer amount, e.g. money 120
                // gives "￥120". The same text is written again at the end of this case.
                customTv.setText("￥"+money);
                freeTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                twentyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                fiftyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                eightyTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                hundredTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                customTv.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));

                freeImg.setVisibility(View.INVISIBLE);
                twentyImg.setVisibility(View.INVISIBLE);
                fiftyImg.setVisibility(View.INVISIBLE);
                eightyImg.setVisibility(View.INVISIBLE);
                hundredImg.setVisibility(View.INVISIBLE);
                customImg.setVisibility(View.VISIBLE);

                customLayout.setVisibility(View.VISIBLE);
                customTv.setText("￥"+money);
                break;
        }
    }

}
