/*
 * Runs the clinic settings screen: it loads the doctor's clinic settings through ClinicDao, shows
 * the two fees as "￥" amounts or "免费", and keeps the delivery values and welcome text in fields.
 * Each row opens its own editing screen, and the result comes back through onActivityResult. The
 * do-not-disturb and follow-up switches, and each confirmed pick in the two hour-and-minute
 * pickers, send a save request at once. Every request follows the same steps: showLoading, a
 * ClinicDao call in an XTaskHelper's doThread that stores its Model in a field, then onSuccess
 * closes the loading indicator and checks the HTTP result before the business result. The pickers
 * are built in initObject from the default times and built again after the settings load, so they
 * open at the loaded times.
 */
package com.norrofen.dachuan.view.activity.clinic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.ClinicDao;
import com.norrofen.dachuan.entity.ClinicSetEntity;
import com.norrofen.dachuan.view.widget.switchbtn.GreenSwitchButton;
import com.norrofen.dachuan.view.widget.switchbtn.IOnSwitchListener;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 诊所设置
 */

public class ClinicSetActivity extends MXBaseActivity {

    /**
     * Fee labels, filled both from the loaded settings and from sub-screen results, with the same
     * "￥" or "免费" rule in both places.
     */
    private TextView wenZhenTv, zhenFeiTv;
    private RelativeLayout wenZhenLayout, zhenFeiLayout, kuaiDiLayout, welcomeLayout, setStartLayout, setEndLayout;
    private LinearLayout contentLayout, setTimeLayout;
    private Button backBtn;
    /**
     * The switches' getCurrentStatus values are what the save requests send; status 1 is treated
     * as on.
     */
    private GreenSwitchButton mianDaRaoButton, suiFangButton;
    private TextView setStartTv, setEndTv;

    private Context mContext;
    //网络接口
    private ClinicDao clinicDao;
    /**
     * Each Model field is written in doThread and read in the matching onSuccess, so it is the
     * hand-off between the two halves of one request.
     */
    private Model<ClinicSetEntity> setInfoModel;
    private Model setMianDaSaoModel, setSuiFangModel;
    //开始和结束时间
    private TimePickerView startDateView, endDateView;
    /**
     * Times are kept as "HH:mm" text; the picker builders split them on the colon, and
     * setNoCallTime sends them as they stand.
     */
    private String startTime = "22:00";
    private String endTime = "08:00";
    //快递费
    private int kuaiDiMoney = 0;
    //包邮费
    private int baoYouMoney = 0;
    //欢迎语
    private String welcomeStr = "";
    //问诊费
    private int inquiryMoney = 0;
    //诊费
    private int zhenFeiMoney = 0;

    /**
     * The four request codes are distinct, so onActivityResult can tell which sub-screen returned.
     */
    private static final int REQUEST_INQUIRY_MONEY_CODE = 1000;//问诊费
    private static final int REQUEST_ZHENFEI_MONEY_CODE = 2000;//诊费
    private static final int REQUEST_KUAIDI_MONEY_CODE = 3000;//快递费
    private static final int REQUEST_WELCOME_CODE = 4000;//欢迎语

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clinic_set_layout);
    }

    @Override
    protected void initElements() {
        contentLayout = (LinearLayout) findViewById(R.id.content_view);
        backBtn = (Button) findViewById(R.id.back_btn);
        wenZhenLayout = (RelativeLayout) findViewById(R.id.inquiry_money_layout);
        zhenFeiLayout = (RelativeLayout) findViewById(R.id.zhaunjia_zhenfei_layout);
        kuaiDiLayout = (RelativeLayout) findViewById(R.id.kuaidi_fei_layout);
        welcomeLayout = (RelativeLayout) findViewById(R.id.huanyingyu_layout);
        wenZhenTv = (TextView) findViewById(R.id.inquiry_money);
        zhenFeiTv = (TextView) findViewById(R.id.zhaunjia_money);
        mianDaRaoButton = (GreenSwitchButton) findViewById(R.id.darao_switch_button);
        suiFangButton = (GreenSwitchButton) findViewById(R.id.fuzhen_switch_button);
        setTimeLayout = (LinearLayout) findViewById(R.id.set_time_layout);
        setStartLayout = (RelativeLayout) findViewById(R.id.set_start_time_layout);
        setEndLayout = (RelativeLayout) findViewById(R.id.set_end_time_layout);
        setStartTv = (TextView) findViewById(R.id.set_start_time_tv);
        setEndTv = (TextView) findViewById(R.id.set_end_time_tv);
    }

    @Override
    protected void initObject() {
        // mContext has to be set before the pickers are built, because their builders read it for
        // the divider color.
        mContext = this;
        // Every request method goes through this clinicDao.
        clinicDao = new ClinicDao(mContext, this);
        // These first pickers start from the default 22:00 and 08:00.
        initStartDateView();
        initEndDateView();
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {
        // Loading the settings also rebuilds both pickers, once the server times are copied.
        getDoctorClinicSetInfo();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //问诊费
        wenZhenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current fee goes out under the same key that onActivityResult reads back, so
                // the sub-screen can start from it.
                Intent intent = new Intent(mContext, OnlineInquiryMoneyActivity.class);
                intent.putExtra("inquiry",inquiryMoney);
                startActivityForResult(intent, REQUEST_INQUIRY_MONEY_CODE);
            }
        });
        //诊费
        zhenFeiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ZhuanMoneyActivity.class);
                intent.putExtra("zhenfei",zhenFeiMoney);
                startActivityForResult(intent, REQUEST_ZHENFEI_MONEY_CODE);
            }
        });
        //快递费
        kuaiDiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both delivery values go out together and come back together under the "kuaidi"
                // and "baoyou" keys.
                Intent intent = new Intent(mContext, LogisticsMoneySetActivity.class);
                intent.putExtra("kuaidi",kuaiDiMoney);
                intent.putExtra("baoyou",baoYouMoney);
                startActivityForResult(intent, REQUEST_KUAIDI_MONEY_CODE);
            }
        });
        //欢迎语
        welcomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // welcomeStr may be null here if an earlier result intent lacked the "welcome"
                // extra.
                Intent intent = new Intent(mContext, WelcomeSetActivity.class);
                intent.putExtra("welcome",welcomeStr);
                startActivityForResult(intent, REQUEST_WELCOME_CODE);
            }
        });
        //免打扰设置
        mianDaRaoButton.setOnSwitchListener(new IOnSwitchListener() {
            @Override
            public void onSwitchChange(int currentState) {
                //状态改变的时候，立即调用接口修改
                setNoCallTime();
                // The same status value decides whether the time rows show and, in setNoCallTime,
                // whether the labels are refreshed.
                if(currentState == 1){
                    setTimeLayout.setVisibility(View.VISIBLE);
                }else{
                    setTimeLayout.setVisibility(View.GONE);
                }
            }
        });
        //开始和结束的时间
        setStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the field at click time, so after the settings load it opens the
                // rebuilt picker.
                startDateView.show();
            }
        });
        setEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDateView.show();
            }
        });
        //自动 随访
        suiFangButton.setOnSwitchListener(new IOnSwitchListener() {
            @Override
            public void onSwitchChange(int currentState) {
                //状态改变的时候，立即调用接口修改
                setAutoSend();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //基本判断
        if(data == null){
            // Only a null intent is filtered; resultCode is never checked, so any intent that
            // comes back is applied.
            return;
        }

        // Each branch returns early, because the request codes are exclusive.
        if (requestCode == REQUEST_INQUIRY_MONEY_CODE) {
            inquiryMoney = data.getIntExtra("inquiry",0);
            // A returned 30 shows "￥30"; 0 or a negative value shows "免费".
            wenZhenTv.setText(inquiryMoney > 0 ? "￥" + inquiryMoney : "免费");
            return;
        }

        if (requestCode == REQUEST_ZHENFEI_MONEY_CODE) {
            zhenFeiMoney = data.getIntExtra("zhenfei",0);
            zhenFeiTv.setText(zhenFeiMoney > 0 ? "￥" + zhenFeiMoney : "免费");
            return;
        }

        // The delivery values have no label here; they are only kept so the next launch of that
        // screen starts from them.
        if (requestCode == REQUEST_KUAIDI_MONEY_CODE) {
            kuaiDiMoney = data.getIntExtra("kuaidi",0);
            baoYouMoney = data.getIntExtra("baoyou",0);
            return;
        }

        if (requestCode == REQUEST_WELCOME_CODE) {
            // Like the delivery values, the welcome text is not shown or saved by this screen.
            welcomeStr = data.getStringExtra("welcome");
            return;
        }
    }

    /**
     * 设置开始时间
     */
    private void initStartDateView() {
        // Only the hour and minute are replaced, and the picker shows just those two columns, so
        // the date part of now does not matter.
        Calendar selectedDate = Calendar.getInstance();
        if (!XString.isEmpty(startTime)) {
            String[] startTimeList = startTime.split(":");
            // For "22:00" the split gives {"22", "00"}, setting hour 22 and minute 0; a value with
            // no colon leaves the current hour and minute.
            if (startTimeList.length > 1) {
                String hour = startTimeList[0];
                String minute = startTimeList[1];
                selectedDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                selectedDate.set(Calendar.MINUTE, Integer.parseInt(minute));
            }
        }
        // This listener runs only when the finish button calls returnData; it stores the pick and
        // saves both times with the switch state.
        startDateView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The format gives two-digit 24-hour text, for example 9:05 pm becomes "21:05",
                // the same shape the split above expects.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                startTime = sdf.format(date);
                setStartTv.setText(startTime);
                //状态改变的时候，立即调用接口修改
                setNoCallTime();
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        //完成视图上
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the picker's current time to onTimeSelect
                                // before the dialog closes.
                                startDateView.returnData();
                                startDateView.dismiss();
                            }
                        });
                        //关闭视图上
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only closes the dialog, so startTime and the label keep
                                // their old values.
                                startDateView.dismiss();
                            }
                        });
                    }
                })
                .setDate(selectedDate)
                .setContentTextSize(18)
                .setType(new boolean[]{false, false, false, true, true, false})// 只显示时和分
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                .setDividerColor(ContextCompat.getColor(mContext, R.color.split_line_color))
                .isDialog(true)
                .build();

        // The dialog is only restyled when the picker actually has one.
        Dialog startMDialog = startDateView.getDialog();
        if (startMDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;

            // A full-width container with zero side margins, pinned to the bottom, makes the
            // picker a bottom sheet.
            startDateView.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = startMDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }


    /**
     * 设置结束时间
     */
    private void initEndDateView() {
        // Mirrors initStartDateView, using endTime, endDateView and the end label.
        Calendar selectedDate = Calendar.getInstance();
        if (!XString.isEmpty(endTime)) {
            String[] endTimeList = endTime.split(":");
            if (endTimeList.length > 1) {
                String hour = endTimeList[0];
                String minute = endTimeList[1];
                // For the default "08:00" this sets hour 8 and minute 0.
                selectedDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                selectedDate.set(Calendar.MINUTE, Integer.parseInt(minute));
            }
        }
        // A confirmed pick here also sends the start time with it, since setNoCallTime always
        // sends both.
        endDateView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                endTime = sdf.format(date);
                setEndTv.setText(endTime);//设置结束的时间
                //状态改变的时候，立即调用接口修改
                setNoCallTime();
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        //完成视图上
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same as the start picker: returnData fires onTimeSelect, then
                                // the dialog closes.
                                endDateView.returnData();
                                endDateView.dismiss();
                            }
                        });
                        //关闭视图上
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                endDateView.dismiss();
                            }
                        });
                    }
                })
                .setDate(selectedDate)
                .setContentTextSize(18)
                .setType(new boolean[]{false, false, false, true, true, false})// 只显示时和分
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                .setDividerColor(ContextCompat.getColor(mContext, R.color.split_line_color))
                .isDialog(true)
                .build();

        // Same bottom-sheet restyling as the start picker.
        Dialog endMDialog = endDateView.getDialog();
        if (endMDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;

            endDateView.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = endMDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

    /**
     * 获取诊所的设置
     */
    private void getDoctorClinicSetInfo() {
        // The loading indicator is closed only in onSuccess.
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                // The result is held in setInfoModel for onSuccess to read.
                setInfoModel = clinicDao.getClinicSetInfo();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // A transport failure shows getHttpMsg; a response that arrives but reports
                // failure shows getMsg.
                if (setInfoModel.getHttpSuccess()) {
                    if (setInfoModel.getSuccess()) {
                        //问诊费
                        inquiryMoney = setInfoModel.getBean().getInquiryFee();
                        // These fees are also stored in fields, because the sub-screen intents
                        // send them.
                        zhenFeiMoney = setInfoModel.getBean().getDoctorFee();
                        wenZhenTv.setText(setInfoModel.getBean().getInquiryFee() > 0 ? ("￥" + setInfoModel.getBean().getInquiryFee()) : "免费");
                        zhenFeiTv.setText(setInfoModel.getBean().getDoctorFee() > 0 ? ("￥" + setInfoModel.getBean().getDoctorFee()) : "免费");
                        // baoYouMoney is filled from getDrugPrice.
                        kuaiDiMoney = setInfoModel.getBean().getDeliverycost();
                        baoYouMoney = setInfoModel.getBean().getDrugPrice();
                        //欢迎语
                        welcomeStr = setInfoModel.getBean().getWelcomeSpeech();
                        //免打扰时间
                        if(setInfoModel.getBean().getDoNotStatus() == 0){
                            // Copied before the switch closes, because closing it saves the times
                            // at once.
                            if(!XString.isEmpty(setInfoModel.getBean().getDoNotStartTime())){
                                startTime = setInfoModel.getBean().getDoNotStartTime();
                            }
                            if(!XString.isEmpty(setInfoModel.getBean().getDoNotEndTime())){
                                endTime = setInfoModel.getBean().getDoNotEndTime();
                            }
                            mianDaRaoButton.closeButton();
                            // Labels are not set in this branch, so the time rows, though hidden,
                            // keep their earlier text.
                            setTimeLayout.setVisibility(View.GONE);
                        }else{
                            // When the switch is on, the server times are copied as they are, even
                            // if empty. The picker build then skips parsing any value that is
                            // empty or has no colon. They are copied before the switch opens,
                            // because opening it saves the times at once.
                            startTime = setInfoModel.getBean().getDoNotStartTime();
                            endTime = setInfoModel.getBean().getDoNotEndTime();
                            mianDaRaoButton.openButton();
                            setTimeLayout.setVisibility(View.VISIBLE);
                            // The labels show the server strings directly, even if they are empty.
                            setStartTv.setText(setInfoModel.getBean().getDoNotStartTime());
                            setEndTv.setText(setInfoModel.getBean().getDoNotEndTime());
                        }
                        //设置时间
                        initStartDateView();
                        // Rebuilding the pickers after the times are copied makes them open at the
                        // loaded values; the click listeners read the fields, so they use these
                        // new instances.
                        initEndDateView();

                        //是否回访
                        if(setInfoModel.getBean().getFollowUp() == 0){
                            // A follow-up value of 0 means off; any other value turns the switch
                            // on.
                            suiFangButton.closeButton();
                        }else{
                            suiFangButton.openButton();
                        }
                    } else {
                        showError(setInfoModel.getMsg());
                    }
                } else {
                    showError(setInfoModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * 设置不打扰时间
     */
    private void setNoCallTime() {
        // Called on every switch change and every confirmed pick, each call a separate request
        // with the values current at that moment.
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                // The switch status is read inside doThread, when the request runs, not when the
                // change happened.
                setMianDaSaoModel = clinicDao.setNoCallTime(mianDaRaoButton.getCurrentStatus(), startTime, endTime);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (setMianDaSaoModel.getHttpSuccess()) {
                    if (setMianDaSaoModel.getSuccess()) {
                        //判断当前的状态
                        if(mianDaRaoButton.getCurrentStatus() == 1){
                            // The labels are refreshed only when the switch is on; when it is off
                            // the hidden rows keep their text.
                            setStartTv.setText(startTime);
                            setEndTv.setText(endTime);
                        }
                    } else {
                        // On either failure the switch and the time fields keep their new local
                        // values; only a message is shown.
                        showError(setMianDaSaoModel.getMsg());
                    }
                } else {
                    showError(setMianDaSaoModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * 自动随访
     */
    private void setAutoSend() {
        // Sends only the follow-up switch status; nothing else on the screen depends on it.
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                // As in setNoCallTime, the status is read when the request runs.
                setSuiFangModel = clinicDao.setAutoSendSuiFang(suiFangButton.getCurrentStatus());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (setSuiFangModel.getHttpSuccess()) {
                    // A successful save needs no screen update, because the switch already shows
                    // the new state.
                    if (setSuiFangModel.getSuccess()) {

                    } else {
                        // On failure the switch keeps its new state; only the message is shown.
                        showError(setSuiFangModel.getMsg());
                    }
                } else {
                    showError(setSuiFangModel.getHttpMsg());
                }
            }
        };
    }

}
