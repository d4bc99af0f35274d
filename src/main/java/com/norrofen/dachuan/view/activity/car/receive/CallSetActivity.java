/*
 * A settings screen for one call switch with a start and end time, plus a second on/off switch
 * named shiPin. On start it builds both time pickers from the default times, then loads the saved
 * setting through CallDao on an XTaskHelper background task. Each task has the same shape:
 * showLoading, a doThread that fills a model field, and an onSuccess that closes loading and reads
 * it. The startTime and endTime strings are shared by the pickers, the labels and every request.
 * canSetValue stays false until a saved setting has loaded.
 */
package com.norrofen.dachuan.view.activity.car.receive;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.entity.car.CallSetEntity;
import com.norrofen.dachuan.view.widget.switchbtn.IOnSwitchListener;
import com.norrofen.dachuan.view.widget.switchbtn.SwitchButton;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CallSetActivity extends MXBaseActivity {

    private Button backBtn;
    private SwitchButton switchButton;
    private SwitchButton shiPinSwitchButton;
    private LinearLayout setTimeLayout;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView startTv;
    private TextView endTv;
    /**
     * Defaults in "HH:mm" form; they seed the pickers until the server returns times, and are kept
     * only where the server gives an empty value.
     */
    private String startTime = "22:00";
    private String endTime = "08:00";

    private TimePickerView startDateView;
    private TimePickerView endDateView;

    /**
     * Each model field is written in doThread and read in the matching onSuccess.
     */
    private Model<CallSetEntity> statusModel;
    private Model setModel;
    private Model shiPinSetModel;
    private CallDao callDao;
    /**
     * While false, changes to the main switch send nothing and leave the time layout as it is;
     * only a loaded, non-null status bean sets it to true.
     */
    private boolean canSetValue = false;
    private Context mContext;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_receive_set_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
        shiPinSwitchButton = (SwitchButton) findViewById(R.id.shipin_switch_button);
        setTimeLayout = (LinearLayout) findViewById(R.id.set_time_layout);
        startTimeLayout = (RelativeLayout) findViewById(R.id.set_start_time_layout);
        endTimeLayout = (RelativeLayout) findViewById(R.id.set_end_time_layout);
        startTv = (TextView) findViewById(R.id.set_start_time_tv);
        endTv = (TextView) findViewById(R.id.set_end_time_tv);
    }

    @Override
    protected void initObject() {
        // Must be assigned before the pickers are built, because both use mContext for the divider
        // colour.
        mContext = this;
        callDao = new CallDao(mContext, this);
        initStartDateView();
        initEndDateView();
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {
        getCallSetStatus();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        switchButton.setOnSwitchListener(new IOnSwitchListener() {
            @Override
            public void onSwitchChange(int nowState) {
                // Once enabled, every flip sends the whole setting (switch state, start and end
                // time), and the time rows show only when the new state is 1.
                if (canSetValue) {
                    setNoCallTime();
                    setTimeLayout.setVisibility(nowState == 1 ? View.VISIBLE : View.GONE);
                }
            }
        });
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateView.show();
            }
        });
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDateView.show();
            }
        });
        // This switch is not gated by canSetValue, so every change goes straight to the server;
        // setShiPinStatus flips it back if the request fails.
        shiPinSwitchButton.setOnSwitchListener(new IOnSwitchListener() {
            @Override
            public void onSwitchChange(int currentState) {
                //状态改变时回调的方法
                setShiPinStatus();
            }
        });
    }

    /**
     * Parses startTime into today's Calendar so the picker opens on it, e.g. "22:00" gives hour 22
     * and minute 0. A string without a colon leaves the current time, and a non-numeric part makes
     * Integer.parseInt throw NumberFormatException. It runs again after loading so the picker
     * opens on the saved time.
     */
    private void initStartDateView() {
        Calendar selectedDate = Calendar.getInstance();
        if (!XString.isEmpty(startTime)) {
            String[] times = startTime.split(":");
            if (times.length > 1) {
                String hour = times[0];
                String minute = times[1];
                selectedDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                selectedDate.set(Calendar.MINUTE, Integer.parseInt(minute));
            }
        }
        startDateView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Formats the pick in 24-hour form, e.g. 9:05 pm becomes "21:05", then sends the
                // setting at once, even before canSetValue is set.
                startTime = new SimpleDateFormat("HH:mm").format(date);
                startTv.setText(startTime);
                setNoCallTime();
            }
        }).setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData makes the builder call onTimeSelect with the wheel values;
                        // cancel below only dismisses, so startTime is left unchanged.
                        startDateView.returnData();
                        startDateView.dismiss();
                    }
                });
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDateView.dismiss();
                    }
                });
            }
        })
                .setDate(selectedDate)
                .setContentTextSize(18)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                .setDividerColor(ContextCompat.getColor(mContext, R.color.split_line_color))
                .build();
    }

    /**
     * Same steps as the start picker, for endTime. No order between the two times is checked, so a
     * window such as 22:00 to 08:00 is sent as given.
     */
    private void initEndDateView() {
        Calendar selectedDate = Calendar.getInstance();
        if (!XString.isEmpty(endTime)) {
            String[] times = endTime.split(":");
            if (times.length > 1) {
                String hour = times[0];
                String minute = times[1];
                selectedDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                selectedDate.set(Calendar.MINUTE, Integer.parseInt(minute));
            }
        }
        endDateView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                endTime = new SimpleDateFormat("HH:mm").format(date);
                endTv.setText(endTime);
                setNoCallTime();
            }
        }).setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endDateView.returnData();
                        endDateView.dismiss();
                    }
                });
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
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                .setDividerColor(ContextCompat.getColor(mContext, R.color.split_line_color))
                .build();
    }

    /**
     * Checks are nested: a transport failure shows getHttpMsg and a server rejection shows getMsg.
     * A null bean only hides the time rows. In all three cases canSetValue stays false, so the
     * main switch stays inert.
     */
    private void getCallSetStatus() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (statusModel.getHttpSuccess()) {
                    if (statusModel.getSuccess()) {
                        if (null != statusModel.getBean()) {
                            // When the status is 0 the switch is closed and the rows are hidden,
                            // but non-empty saved times are still adopted, so turning the switch
                            // on later sends them.
                            if (statusModel.getBean().getDoNotStatus() == 0) {
                                switchButton.closeButton();
                                setTimeLayout.setVisibility(View.GONE);
                                if (!XString.isEmpty(statusModel.getBean().getDoNotStartTime())) {
                                    startTime = statusModel.getBean().getDoNotStartTime();
                                }
                                if (!XString.isEmpty(statusModel.getBean().getDoNotEndTime())) {
                                    endTime = statusModel.getBean().getDoNotEndTime();
                                }
                            } else {
                                // Here the saved times are copied even if empty; an empty string
                                // then makes the rebuilt picker skip parsing and open on the
                                // current time.
                                switchButton.openButton();
                                setTimeLayout.setVisibility(View.VISIBLE);
                                startTv.setText(statusModel.getBean().getDoNotStartTime());
                                startTime = statusModel.getBean().getDoNotStartTime();
                                endTv.setText(statusModel.getBean().getDoNotEndTime());
                                endTime = statusModel.getBean().getDoNotEndTime();
                            }
                            // Enables the switch listener only after the switch has been set, then
                            // rebuilds both pickers so they open on the loaded times.
                            canSetValue = true;
                            initStartDateView();
                            initEndDateView();
                        } else {
                            setTimeLayout.setVisibility(View.GONE);
                        }
                    } else {
                        showError(statusModel.getMsg());
                    }
                } else {
                    showError(statusModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                statusModel = callDao.getCallSetInfo();
            }
        };
    }

    /**
     * Sends the switch state with both times. On failure only an error is shown, and the switch
     * and the stored times keep their new values.
     */
    private void setNoCallTime() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (setModel.getHttpSuccess()) {
                    if (setModel.getSuccess()) {
                        // The labels are refreshed only while the switch reads 1, since the rows
                        // are hidden otherwise.
                        if (switchButton.getCurrentStatus() == 1) {
                            startTv.setText(startTime);
                            endTv.setText(endTime);
                        }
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
                // The switch state is read on the worker thread when the request is made, not when
                // the task was created.
                setModel = callDao.setCallTime(switchButton.getCurrentStatus(), startTime, endTime);
            }
        };
    }

    /**
     * On an HTTP failure or a server rejection, the switch goes back to its previous position
     * without a message. For example, turning it on gives state 1; if the request then fails,
     * closeButton returns it to 0.
     */
    private void setShiPinStatus() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (!shiPinSetModel.getHttpSuccess() || !shiPinSetModel.getSuccess()) {
                    if (shiPinSwitchButton.getCurrentStatus() == 0) {
                        shiPinSwitchButton.openButton();
                    } else {
                        shiPinSwitchButton.closeButton();
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                shiPinSetModel = callDao.setShiPinOpenOrClose(shiPinSwitchButton.getCurrentStatus());
            }
        };
    }
}
