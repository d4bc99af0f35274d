/*
 * Shows a patient's inquiry report, fetched with the square id from the launching intent, and
 * offers the follow-up actions for it. When the report arrives in model, its patient and inquiry
 * data fill the text views and two image grids, and a second request loads the patient detail to
 * set isExclusive. The action button depends on whether the user is a famous doctor. Famous
 * doctors pick a prescription kind in a popup, which leads to a factory list, an optional factory
 * dialog, an order stored as JSON and the extract screen; other doctors go through a call-time
 * check and a current-call check that lead to the waiting, chat or call-setup screen. Each request
 * fills a Model field in doThread, and onSuccess reads it, checking HTTP success, then business
 * success, then the bean, and showing the matching message on failure.
 */
package com.norrofen.dachuan.view.activity.report;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.car.CallPatientInfoEntity;
import com.norrofen.dachuan.entity.car.CallTimeStatusEntity;
import com.norrofen.dachuan.entity.car.DoctorCallStatusEntity;
import com.norrofen.dachuan.entity.inquiry.InquiryReportEntity;
import com.norrofen.dachuan.entity.inquiry.ReportInquiryEntity;
import com.norrofen.dachuan.entity.inquiry.ReportPatientEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
import com.norrofen.dachuan.view.activity.car.call.CallPatientInfoActivity;
import com.norrofen.dachuan.view.activity.car.call.CallWaitingActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.adapter.CaseImageAdapter;
import com.norrofen.dachuan.view.widget.MGridView;
import com.norrofen.dachuan.view.widget.dialog.MedicineFactoryChoiceDialog;
import com.norrofen.dachuan.view.widget.popupwindow.ExtractPopupWindow;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.XConfirm;

import java.util.ArrayList;
import java.util.List;

/**
 * Results live in fields because the anonymous task and listener classes below write them and
 * later steps read them back; the chat, call and order paths read model.getBean() and so assume
 * the report has loaded.
 */
public class InquiryReportActivity extends MXBaseActivity {

    private Button backBtn;
    private ImageView deleteIcon;
    /**
     * inquiryBtn either closes this screen or opens the patient chat; kaiFangBtn's label and
     * action both depend on the famous-doctor flag.
     */
    private TextView inquiryBtn, kaiFangBtn;

    private TextView nameTv, genderTv, ageTv, HeightTv, weightTv,
            symptomTv, lastMedicineTv, historyTv, allergyTv, otherTv, timeTv,noTougueTv,noPlaceTv;
    /**
     * Each grid is fed with image paths split from one comma-separated string, and is hidden in
     * favour of noTougueTv or noPlaceTv when that string is empty.
     */
    private MGridView tongueGridView, placeGridView;
    /**
     * Shown only when the inquiry status is 1, so the action buttons exist only for reports in
     * that state.
     */
    private LinearLayout bottomLayout;

    private PatientDao patientDao;
    private InquiryDao inquiryDao;
    /**
     * Report for squareId, set by getInquiryReportInfo and read by the click handlers, the call
     * check and the order builder, so those need it non-null with a bean.
     */
    private Model<InquiryReportEntity> model;
    private Model<CallTimeStatusEntity> canCallModel;
    private Model<PatientDetailEntity> detailModel;
    private Model<DoctorCallStatusEntity> normalStatusModel;
    /**
     * A new one is created each time the prescription popup opens and is filled by getFactoryInfo,
     * which therefore needs showKaiFangWindow to have run first.
     */
    private SaveOrderEntity saveOrderEntity;
    private MedicineDao medicineDao;

    /**
     * The multi-factory dialog callback indexes this list by the chosen position, so the field
     * must not be replaced while that dialog is open.
     */
    private Model<MedicineFactoryEntity> medicinesModel;

    /**
     * Always this activity; showKaiFangWindow casts it back to InquiryReportActivity.
     */
    private Context mContext;
    private String squareId;
    private boolean canAction;
    /**
     * Stays false until the patient detail returns with isExclusive 1; it is copied into the
     * order's startPatient, so an order built before that reply carries false.
     */
    private boolean isExclusive = false;
    /**
     * Read from the "from" extra; true makes the inquiry button just close the screen.
     */
    private boolean isFromInquiry = false;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inquiry_report);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        deleteIcon = (ImageView) findViewById(R.id.delete_icon);
        inquiryBtn = (TextView) findViewById(R.id.inquiry_btn);
        kaiFangBtn = (TextView) findViewById(R.id.kaifang_or_hujiao_btn);

        nameTv = (TextView) findViewById(R.id.patient_name);
        genderTv = (TextView) findViewById(R.id.patient_gender);
        ageTv = (TextView) findViewById(R.id.patient_age);
        HeightTv = (TextView) findViewById(R.id.patient_height);
        weightTv = (TextView) findViewById(R.id.patient_weight);

        symptomTv = (TextView) findViewById(R.id.symptom_desc);
        lastMedicineTv = (TextView) findViewById(R.id.last_medicine_desc);
        historyTv = (TextView) findViewById(R.id.history_desc);
        allergyTv = (TextView) findViewById(R.id.allergy_desc);
        otherTv = (TextView) findViewById(R.id.other_desc);
        timeTv = (TextView) findViewById(R.id.inquiry_fill_in_time);

        tongueGridView = (MGridView) findViewById(R.id.tongue_grid_view);
        placeGridView = (MGridView) findViewById(R.id.place_grid_view);
        noTougueTv=(TextView)findViewById(R.id.no_tongue_image);
        noPlaceTv=(TextView)findViewById(R.id.no_place_image);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
    }

    @Override
    protected void initObject() {
        // Passed unchanged to getInquiryReport; a missing extra gives null.
        squareId = getIntent().getStringExtra("squareId");
        canAction = getIntent().getBooleanExtra("canAction", false);
        isFromInquiry = getIntent().getBooleanExtra("from", false);
        mContext = this;
        // The DAOs take both the context and this activity and must exist before
        // getInquiryReportInfo and the later requests use them.
        patientDao = new PatientDao(mContext, this);
        inquiryDao = new InquiryDao(mContext, this);
        medicineDao = new MedicineDao(mContext, this);
    }

    @Override
    protected void initInterFace() {
        // Reads mContext, so it relies on initObject having assigned it; the same check in
        // initEvent keeps the label and the click action in step.
        if (UserData.getInstance(mContext).isFamous()) {
            kaiFangBtn.setText("诊断开方");
        } else {
            kaiFangBtn.setText("呼叫名医");
        }
    }

    @Override
    protected void initData() {
        // Starts the load chain: the report first, then the patient detail from the report's
        // onSuccess.
        getInquiryReportInfo();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InquiryReportActivity.this.finish();
            }
        });
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows a toast; no request is sent.
                showToast("删除");
            }
        });
        inquiryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When opened from the inquiry flow, the button returns by finishing; otherwise it
                // opens PatientChatActivity for the report's patient.
                if (isFromInquiry) {
                    InquiryReportActivity.this.finish();
                } else {
                    Intent intent = new Intent(mContext, PatientChatActivity.class);
                    // The patient id is turned into a string by concatenation with "", because the
                    // chat screen reads it as a string extra.
                    intent.putExtra("patientId", "" + model.getBean().getPatient().getId());
                    startActivity(intent);
                }
            }
        });
        kaiFangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserData.getInstance(mContext).isFamous()) {
                    showKaiFangWindow();
                } else {
                    checkCanCallStatus();
                }
            }
        });
    }

    /**
     * Loads the detail of the report's patient only to set isExclusive; it is called from
     * getInquiryReportInfo once a bean exists, so model is filled by then.
     */
    private void getPatientDetail() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (detailModel.getHttpSuccess()) {
                    if (detailModel.getSuccess()) {
                        if(detailModel.getBean()!=null){
                            // Only a value of 1 sets true; any other value sets false, and a null
                            // bean leaves the previous value.
                            isExclusive=(detailModel.getBean().getIsExclusive()==1);
                        }
                    } else {
                        showError(detailModel.getMsg());
                    }
                } else {
                    showError(detailModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                detailModel = patientDao.getCasePatientDetail("" + model.getBean().getPatient().getId());
            }
        };
    }

    /**
     * Asks whether calls are allowed now, with no loading indicator; a null bean ends the flow
     * silently.
     */
    public void checkCanCallStatus() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (canCallModel.getHttpSuccess()) {
                    if (canCallModel.getSuccess()) {
                        if (canCallModel.getBean() != null) {
                            // Inside the call window the flow moves on to checkNormalStatus;
                            // outside it, a confirm dialog shows the server's start and end times
                            // with a single button.
                            if (canCallModel.getBean().isCallTime()) {
                                checkNormalStatus();
                            } else {
                                XConfirm xConfirm = new XConfirm(mContext, "提示",
                                        "目前为非名医直通车会诊时间，请在会诊期早上" + canCallModel.getBean().getStartTime() + "至晚上"
                                                + canCallModel.getBean().getEndTime() + "内发起会诊呼叫。", "知道了", "") {

                                };
                                xConfirm.showDialog();
                            }
                        }
                    } else {
                        showError(canCallModel.getMsg());
                    }
                } else {
                    showError(canCallModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                canCallModel = inquiryDao.getCanCallStatus();
            }
        };
    }

    /**
     * Asks for the doctor's current call; a null bean means none exists and a new call is set up,
     * status 0 resumes in CallWaitingActivity, status 1 in CallChatActivity, and any other status
     * does nothing.
     */
    private void checkNormalStatus() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (normalStatusModel.getHttpSuccess()) {
                    if (normalStatusModel.getSuccess()) {
                        if (normalStatusModel.getBean() != null) {
                            if (normalStatusModel.getBean().getStatus() == 0) {
                                // The call's patient id is compared with equals against the
                                // report's patient id; only the same patient resumes, otherwise an
                                // error is shown and the screen stays.
                                if (normalStatusModel.getBean().getPatientId()
                                        .equals(model.getBean().getPatient().getId())) {
                                    Intent intent = new Intent(mContext, CallWaitingActivity.class);
                                    intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                    // old_callId is empty when isRevisit is 0, otherwise it equals
                                    // call_id; for isRevisit 1 and call id c7 both extras are c7.
                                    intent.putExtra("old_callId",normalStatusModel.getBean().getIsRevisit()==0?
                                            "":normalStatusModel.getBean().getCallId());
                                    intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                    intent.putExtra("isSelect", normalStatusModel.getBean().getCallDocSelect());
                                    startActivity(intent);
                                } else {
                                    // Another patient's call is waiting, so no new call can start
                                    // from this report.
                                    showError("当前有呼叫等待的会诊");
                                }
                            } else if (normalStatusModel.getBean().getStatus() == 1) {
                                if (normalStatusModel.getBean().getPatientId()
                                        .equals(model.getBean().getPatient().getId())) {
                                    Intent intent = new Intent(mContext, CallChatActivity.class);
                                    intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                    intent.putExtra("lineDoctorId", normalStatusModel.getBean().getReceiveDoctorId());
                                    intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                    startActivity(intent);
                                } else {
                                    showError("当前有正在呼叫的会诊");
                                }
                            }
                        } else {
                            // No call exists: a CallPatientInfoEntity is built from the report's
                            // patient and inquiry, with an empty old call id and both image
                            // strings passed unsplit.
                            Intent intent = new Intent(mContext, CallPatientInfoActivity.class);
                            CallPatientInfoEntity infoEntity = new CallPatientInfoEntity();
                            ReportPatientEntity detailEntity = model.getBean().getPatient();
                            infoEntity.setPatientId("" + detailEntity.getId());
                            infoEntity.setPatientName(detailEntity.getName());
                            infoEntity.setPatientPhone(detailEntity.getTel());
                            infoEntity.setUserId("" + detailEntity.getUserid());
                            infoEntity.setPatientAge(detailEntity.getAge());
                            infoEntity.setPatientSex(detailEntity.getSex());
                            infoEntity.setOldCallId("");
                            ReportInquiryEntity inquiryEntity = model.getBean().getInquiry();
                            infoEntity.setPatientDescribe(inquiryEntity.getDescript());
                            infoEntity.setPatientFurPic(inquiryEntity.getTongueImages());
                            infoEntity.setPatientOtherPic(inquiryEntity.getImages());
                            intent.putExtra("patient", infoEntity);
                            startActivity(intent);
                        }
                    } else {
                        showError(normalStatusModel.getMsg());
                    }
                } else {
                    showError(normalStatusModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                normalStatusModel = inquiryDao.getCallBeforStatus();
            }
        };
    }

    /**
     * 开方窗口
     */
    private void showKaiFangWindow() {
        // A fresh order replaces any order built when the popup was last opened.
        saveOrderEntity = new SaveOrderEntity();
        final ExtractPopupWindow popWin = new ExtractPopupWindow(mContext);
        // The popup is centred over the first child of the content view; the cast works only
        // because mContext is this activity.
        popWin.showAtLocation(
                ((ViewGroup) ((InquiryReportActivity) mContext).findViewById(android.R.id.content))
                        .getChildAt(0),
                Gravity.CENTER, 0, 0);
        popWin.setOnItemClickListener(new ExtractPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                int type = 0;
                int flag = 0;
                // Maps the popup position to a factory-list type and an order flag: position 1
                // gives type 3 and flag 1, position 3 gives type 1 and flag 3, position 2 gives 2
                // and 2, and positions 4 and 5 give 5/5 and 4/4; any other position leaves both at
                // 0 and still fetches.
                switch (position) {
                    case 1:
                        type = 3;
                        flag = 1;
                        break;
                    case 2:
                        type = 2;
                        flag = 2;
                        break;
                    case 3:
                        type = 1;
                        flag = 3;
                        break;
                    case 4:
                        type = 5;
                        flag = 5;
                        break;
                    case 5:
                        type = 4;
                        flag = 4;
                        break;
                    default:
                        break;
                }
                // The popup is closed before the factory request starts, and type and flag are
                // handed on as final values for the task.
                popWin.dismiss();
                getFactoryInfo(type, flag);
            }
        });
    }

    /**
     * 工厂选择
     */
    private void showChoiceMedicineFactoryWindow(MedicineFactoryChoiceDialog.OnPrositiveClickListener listener, List<MedicineFactoryEntity> list) {
        // Shows the factory list in a dialog; the listener receives the chosen position, which
        // indexes the same list.
        MedicineFactoryChoiceDialog dialog = new MedicineFactoryChoiceDialog(mContext, list);
        dialog.setOnPrositiveClickListener(listener);
        // Undoes the dimming set below by restoring alpha 1 and clearing FLAG_DIM_BEHIND, so the
        // screen is restored whether the dialog is confirmed or cancelled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        // The activity window is dimmed to half opacity before the dialog shows.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        // The dialog window gets a 266 dp width, converted by XSize.dp2Px, and a wrapped height;
        // these are applied after show().
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 266);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Fetches the factories for type and fills saveOrderEntity from the chosen one; flag is stored
     * in the order as is, and a null or empty list ends the flow with no message.
     */
    public void getFactoryInfo(final int type, final int flag) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (medicinesModel.getHttpSuccess()) {
                    if (medicinesModel.getSuccess()) {
                        if (medicinesModel.getListDatas() != null
                                && medicinesModel.getListDatas().size() > 0) {
                            // With exactly one factory (size above 0 and at most 1) the order is
                            // built at once without asking.
                            if (medicinesModel.getListDatas().size() <= 1) {  //只有一个工厂直接飞
                                MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(0);
                                // The order merges the factory's fields, the report patient's id,
                                // user id, phone, name, age and sex as strings, the first-visit
                                // marker 0 with its label, and isExclusive.
                                saveOrderEntity.setFlag(flag);
                                saveOrderEntity.setGranula(factoryEntity.getGranula());
                                saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                saveOrderEntity.setUrl(factoryEntity.getUrl());
                                saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                ReportPatientEntity detailEntity = model.getBean().getPatient();
                                saveOrderEntity.setHuanzheid("" + detailEntity.getId());
                                saveOrderEntity.setUserid("" + detailEntity.getUserid());
                                saveOrderEntity.setStoreTel(detailEntity.getTel());
                                saveOrderEntity.setName(detailEntity.getName());
                                saveOrderEntity.setAge("" + detailEntity.getAge());
                                saveOrderEntity.setSex("" + detailEntity.getSex());
                                saveOrderEntity.setBackvisit(0);
                                saveOrderEntity.setBackvisitzw("初诊");
                                saveOrderEntity.setStartPatient(isExclusive);

                                // The order is serialized with fastjson and saved through
                                // UserData; the intent to DiagnosisExtractActivity carries no
                                // extras.
                                UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                mContext.startActivity(intent);
                            } else {   //有多个工厂进行选择
                                showChoiceMedicineFactoryWindow(new MedicineFactoryChoiceDialog.OnPrositiveClickListener() {
                                    @Override
                                    public void onConfirmClick(int position) {
                                        // The index is read at confirm time from medicinesModel's
                                        // current list.
                                        MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(position);
                                        // Sets the same fields as the single-factory branch; a
                                        // field added there has to be added here too.
                                        saveOrderEntity.setFlag(flag);
                                        saveOrderEntity.setGranula(factoryEntity.getGranula());
                                        saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                        saveOrderEntity.setUrl(factoryEntity.getUrl());
                                        saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                        ReportPatientEntity detailEntity = model.getBean().getPatient();
                                        saveOrderEntity.setHuanzheid("" + detailEntity.getId());
                                        saveOrderEntity.setUserid("" + detailEntity.getUserid());
                                        saveOrderEntity.setStoreTel(detailEntity.getTel());
                                        saveOrderEntity.setName(detailEntity.getName());
                                        saveOrderEntity.setAge("" + detailEntity.getAge());
                                        saveOrderEntity.setSex("" + detailEntity.getSex());
                                        saveOrderEntity.setBackvisit(0);
                                        saveOrderEntity.setBackvisitzw("初诊");
                                        saveOrderEntity.setStartPatient(isExclusive);
                                        UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                        Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                        mContext.startActivity(intent);
                                    }
                                }, medicinesModel.getListDatas());
                            }
                        }
                    } else {
                        showError(medicinesModel.getMsg());
                    }
                } else {
                    showError(medicinesModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // type chooses which factory list the server returns.
                medicinesModel = medicineDao.getFactoryList(type);
            }
        };
    }

    /**
     * 获取问诊单详情
     */
    private void getInquiryReportInfo() {
        // Loads the report for squareId and fills the screen; an empty bean leaves the views as
        // laid out.
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        if (model.getBean() != null) {
                            // The detail request starts before the views are filled, so
                            // isExclusive changes only when it returns.
                            getPatientDetail();
                            InquiryReportEntity entity = model.getBean();
                            nameTv.setText(entity.getPatient().getName());
                            // Sex 0 shows the first label, and any other value the second.
                            genderTv.setText(entity.getPatient().getSex() == 0 ? "男" : "女");
                            // Numbers are shown with a unit suffix, so an age of 35 shows as 35
                            // followed by a space and the unit.
                            ageTv.setText(entity.getPatient().getAge() + " 岁");
                            HeightTv.setText(entity.getPatient().getHeight() + " cm");
                            weightTv.setText(entity.getPatient().getWeight() + " kg");
                            symptomTv.setText(entity.getInquiry().getDescript());
                            // An empty medication shows a placeholder rather than a blank line.
                            if (!XString.isEmpty(entity.getInquiry().getMedication())) {
                                lastMedicineTv.setText(entity.getInquiry().getMedication());
                            } else {
                                lastMedicineTv.setText("未填写");
                            }
                            // History and allergy each fall back to a default text; allergy is
                            // taken from the patient's remark.
                            historyTv.setText(!XString.isEmpty(entity.getPatient().getDiseaseRecord())
                                    ? entity.getPatient().getDiseaseRecord() : "无既往病史");
                            allergyTv.setText(!XString.isEmpty(entity.getPatient().getRemark()) ? entity.getPatient().getRemark() : "无");
                            // The other-description view is set only when there is text and
                            // otherwise keeps its layout text.
                            if (!XString.isEmpty(entity.getInquiryDesc())) {
                                otherTv.setText(entity.getInquiryDesc());
                            }
                            timeTv.setText("填写时间:" + entity.getInquiry().getCreateTime());
                            // Any status other than 1 hides the bottom buttons.
                            if (entity.getInquiry().getStatus() == 1) {
                                bottomLayout.setVisibility(View.VISIBLE);
                            } else {
                                bottomLayout.setVisibility(View.GONE);
                            }
                            // Paths are split on commas and empty pieces are dropped, so
                            // "a.jpg,,b.jpg" gives a.jpg and b.jpg; a value of only commas gives
                            // an empty list, leaving the grid visible with no items and the
                            // placeholder hidden.
                            if(!XString.isEmpty(entity.getInquiry().getTongueImages())){
                                List<String> pics = new ArrayList<>();
                                String[] images = entity.getInquiry().getTongueImages().split(",");
                                for (String path : images) {
                                    if (!XString.isEmpty(path)) {
                                        pics.add(path);
                                    }
                                }
                                CaseImageAdapter imageAdapter = new CaseImageAdapter(mContext, pics, R.layout.adapter_case_picture_item);
                                tongueGridView.setAdapter(imageAdapter);
                            }else{
                                // An empty tongue-image string hides the grid and shows its
                                // placeholder instead.
                                tongueGridView.setVisibility(View.GONE);
                                noTougueTv.setVisibility(View.VISIBLE);
                            }
                            // Same split and filtering as above, for the other images and
                            // placeGridView.
                            if(!XString.isEmpty(entity.getInquiry().getImages())){
                                List<String> pics = new ArrayList<>();
                                String[] images = entity.getInquiry().getImages().split(",");
                                for (String path : images) {
                                    if (!XString.isEmpty(path)) {
                                        pics.add(path);
                                    }
                                }
                                CaseImageAdapter imageAdapter = new CaseImageAdapter(mContext, pics, R.layout.adapter_case_picture_item);
                                placeGridView.setAdapter(imageAdapter);
                            }else{
                                placeGridView.setVisibility(View.GONE);
                                noPlaceTv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        showError(model.getMsg());
                    }
                } else {
                    showError(model.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                model = patientDao.getInquiryReport(squareId);
            }
        };
    }


    /**
     * Parses data as a JSON object and joins six keys in fixed order: first and second unlabelled,
     * three to six each preceded by its own label.
     */
    private String paseDesc(String data) {
        JSONObject object = JSON.parseObject(data);
        StringBuilder builder = new StringBuilder();
        // Keys with empty values add nothing; for first A and four B the result is A followed by
        // the four label and B, with no separator between parts.
        String result = builder.append(!XString.isEmpty(object.getString("first")) ? object.getString("first") : "")
                .append(!XString.isEmpty(object.getString("second")) ? object.getString("second") : "")
                .append(!XString.isEmpty(object.getString("three")) ? "附带症状:" + object.getString("three") : "")
                .append(!XString.isEmpty(object.getString("four")) ? "头面:" + object.getString("four") : "")
                .append(!XString.isEmpty(object.getString("five")) ? "四肢:" + object.getString("five") : "")
                .append(!XString.isEmpty(object.getString("six")) ? "胸腰腹:" + object.getString("six") : "")
                .toString();
        return result;
    }

}
