/*
 * Shows one revisit report, looked up by the square id passed in the launching intent, and fills
 * the patient's basic data, change and feedback text, and two image grids. When the report
 * arrives, the activity starts a second request for the patient's case detail, which only sets the
 * exclusivity flag used later when building an order. The bottom buttons either open the patient
 * chat or, depending on UserData.isFamous(), start a prescription flow or a call-history lookup.
 * The prescription flow goes popup choice, then factory list request, then a factory chosen
 * (directly or by dialog), then a SaveOrderEntity stored as JSON in UserData before
 * DiagnosisExtractActivity opens. The report model is the shared state: every button action and
 * follow-up request reads model.getBean(), so they assume getRevisitReportInfo has already filled
 * it.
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
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.car.CallInfoEntity;
import com.norrofen.dachuan.entity.car.CallTimeStatusEntity;
import com.norrofen.dachuan.entity.car.DoctorCallStatusEntity;
import com.norrofen.dachuan.entity.inquiry.ReportPatientEntity;
import com.norrofen.dachuan.entity.inquiry.ReportRevisitEntity;
import com.norrofen.dachuan.entity.inquiry.RevisitReportEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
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

import java.util.ArrayList;
import java.util.List;

public class RevisitReportActivity extends MXBaseActivity
{
    private Button backBtn;
    private ImageView deleteIcon;
    private TextView inquiryBtn;
    private TextView kaiFangBtn;

    private TextView nameTv;
    private TextView genderTv;
    private TextView ageTv;
    private TextView HeightTv;
    private TextView weightTv;

    private TextView changeTv;
    private TextView feedBackTv;
    private MGridView tongueGridView;
    private MGridView placeGridView;
    private TextView noTougueTv;
    private TextView noPlaceTv;

    private LinearLayout bottomLayout;

    /**
     * Read from the "squareId" intent extra and used only as the key for the revisit report
     * request.
     */
    private String squareId;//复诊单号
    /**
     * Filled by the task in getRevisitReportInfo; the click handlers, getPatientDetail,
     * getCalllHistoryInfo and getFactoryInfo all read its bean, so they depend on this request
     * having succeeded first.
     */
    private Model<RevisitReportEntity> model;
    private boolean canAction;
    private Context mContext;
    private PatientDao patientDao;
    private InquiryDao inquiryDao;
    private CallDao callDao;
    /**
     * Overwritten on each press of the call-history button.
     */
    private Model<CallInfoEntity> callInfoModel;//接诊信息model

    /**
     * Stays false until getPatientDetail receives a bean whose isExclusive equals 1; its current
     * value is copied into each order built in getFactoryInfo.
     */
    private boolean isExclusive = false;//是否为专属患者
    /**
     * Recreated each time the prescription popup opens and filled in getFactoryInfo once a factory
     * is known.
     */
    private SaveOrderEntity saveOrderEntity;

    private MedicineDao medicineDao;
    /**
     * Replaced on every getFactoryInfo call; the factory dialog's confirm callback indexes into
     * this same field, so the position it gets refers to the list that was shown.
     */
    private Model<MedicineFactoryEntity> medicinesModel;//厂家列表
    /**
     * Taken from the "from" extra; decides whether the inquiry button closes this screen or opens
     * a new chat screen.
     */
    private boolean isFromInquiry = false;//是否从inquiry IM返回
    private Model<DoctorCallStatusEntity> normalStatusModel;
    private Model<CallTimeStatusEntity> canCallModel;
    /**
     * Only its bean's isExclusive value is used, to set isExclusive.
     */
    private Model<PatientDetailEntity> detailModel;//病历详情

    @Override
    protected void initContentView(Bundle savedInstanceState)
    {
        // Every view looked up in initElements must exist in this layout.
        setContentView(R.layout.activity_revisit_report);
    }

    @Override
    protected void initElements()
    {
        backBtn = (Button) findViewById(R.id.back_btn);
        deleteIcon = (ImageView) findViewById(R.id.delete_icon);
        inquiryBtn = (TextView) findViewById(R.id.inquiry_btn);
        kaiFangBtn = (TextView) findViewById(R.id.kaifang_or_hujiao_btn);

        nameTv = (TextView) findViewById(R.id.patient_name);
        genderTv = (TextView) findViewById(R.id.patient_gender);
        ageTv = (TextView) findViewById(R.id.patient_age);
        HeightTv = (TextView) findViewById(R.id.patient_height);
        weightTv = (TextView) findViewById(R.id.patient_weight);

        changeTv = (TextView) findViewById(R.id.change_desc);
        feedBackTv = (TextView) findViewById(R.id.feedback_desc);
        tongueGridView = (MGridView) findViewById(R.id.tongue_grid_view);
        placeGridView = (MGridView) findViewById(R.id.place_grid_view);
        noTougueTv = (TextView) findViewById(R.id.no_tongue_image);

        noPlaceTv = (TextView) findViewById(R.id.no_place_image);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
    }

    @Override
    protected void initObject()
    {
        // Missing extras give a null squareId and false for both boolean flags.
        this.squareId = getIntent().getStringExtra("squareId");
        this.canAction = getIntent().getBooleanExtra("canAction", false);
        this.isFromInquiry = getIntent().getBooleanExtra("from",false);

        mContext = this;
        // Each DAO gets this activity both as its context and as its second argument.
        patientDao = new PatientDao(mContext, this);
        inquiryDao = new InquiryDao(mContext, this);
        callDao = new CallDao(mContext, this);
        medicineDao = new MedicineDao(mContext, this);

    }

    @Override
    protected void initInterFace()
    {
        // The label is chosen with the same isFamous check the click handler uses, so the button
        // text and its action stay matched.
        if (UserData.getInstance(mContext).isFamous())//名醫身份
        {
            kaiFangBtn.setText("复诊开方");
        }
        else
        {
            kaiFangBtn.setText("会诊记录");
        }
    }

    @Override
    protected void initData()
    {
        // Loading starts here; the patient-detail request is chained from this request's success
        // path, not started separately.
        getRevisitReportInfo();
    }

    @Override
    protected void initEvent()
    {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                RevisitReportActivity.this.finish();
            }
        });

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                RevisitReportActivity.this.showToast("删除");
            }
        });

        inquiryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // When this screen was opened from the chat, finishing returns to that chat
                // instead of starting another PatientChatActivity on top.
                if (isFromInquiry)
                {
                    finish();
                }
                else
                {
                    Intent intent = new Intent(mContext, PatientChatActivity.class);
                    // The patient id is turned into a string by concatenation and comes from the
                    // loaded report.
                    intent.putExtra("patientId", "" + model.getBean().getPatient().getId());
                    startActivity(intent);
                }
            }
        });

        kaiFangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Users where isFamous is true get the prescription popup; all others fetch the
                // call record for this revisit.
                if (UserData.getInstance(mContext).isFamous())//名醫身份
                {
                    showKaiFangWindow();
                }
                else
                {
                    getCalllHistoryInfo();
                }
            }
        });
    }

    private void showKaiFangWindow()
    {
        // Started empty here; getFactoryInfo sets all its fields before it is saved.
        saveOrderEntity = new SaveOrderEntity();

        final ExtractPopupWindow popWin = new ExtractPopupWindow(this);
        // The popup is centred over the first child of the activity's content view.
        popWin.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                Gravity.CENTER, 0, 0);

        popWin.setOnItemClickListener(new ExtractPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position)
            {
                // Maps the popup position to a factory request type and an order flag: position 1
                // gives type 3 and flag 1, 2 gives 2 and 2, 3 gives 1 and 3, 4 gives 5 and 5, and
                // 5 gives 4 and 4. Any other position leaves both at 0, and getFactoryInfo is
                // still called with those zeros.
                int type = 0;
                int flag = 0;
                switch (position)
                {
                    case 1:
                    {
                        type = 3;
                        flag = 1;
                    }
                    break;

                    case 2:
                    {
                        type = 2;
                        flag = 2;
                    }
                    break;

                    case 3:
                    {
                        type = 1;
                        flag = 3;
                    }
                    break;

                    case 4:
                    {
                        type = 5;
                        flag = 5;
                    }
                    break;

                    case 5:
                    {
                        type = 4;
                        flag = 4;
                    }
                    break;

                    default:
                        break;
                }
                // The popup is closed before the factory request starts, so it is gone while
                // loading shows.
                popWin.dismiss();

                getFactoryInfo(type, flag);
            }
        });
    }

    /**
     * Dims this activity by setting window alpha to 0.5 with FLAG_DIM_BEHIND while the factory
     * dialog is up; the dismiss listener puts alpha back to 1 and clears the flag, so every way of
     * closing the dialog undoes the dimming.
     */
    private void showChoiceMedicineFactoryWindow(MedicineFactoryChoiceDialog.OnPrositiveClickListener listener, List<MedicineFactoryEntity> list)
    {
        final MedicineFactoryChoiceDialog dialog = new MedicineFactoryChoiceDialog(mContext,
                list);
        dialog.setOnPrositiveClickListener(listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);

        // The dialog's window attributes are changed after show(): width becomes 266 dp converted
        // to pixels and height wraps its content.
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 266);//定义宽度

        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;//定义高度

        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Loads the factory list for the given type and then finishes the order with the chosen
     * factory and the given flag. The type and flag come from showKaiFangWindow, and the patient
     * and revisit data come from model.
     */
    public void getFactoryInfo(final int type, final int flag)
    {
        showLoading();

        new XTaskHelper() {
            @Override
            public void doThread()
            {
                super.doThread();
                medicinesModel = medicineDao.getFactoryList(type);
            }

            @Override
            public void onSuccess()
            {
                super.onSuccess();
                closeLoading();
                // Checks run in three levels: an HTTP failure shows getHttpMsg, a service failure
                // shows getMsg, and a successful reply with a null or empty list does nothing and
                // shows no message.
                if (medicinesModel.getHttpSuccess())
                {
                    if (medicinesModel.getSuccess())
                    {
                        if (medicinesModel.getListDatas() != null &&
                                medicinesModel.getListDatas().size() > 0)
                        {
                            // The list is non-empty at this point, so this branch means exactly
                            // one factory, which is used without asking the user.
                            if (medicinesModel.getListDatas().size() <= 1)
                            {
                                MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(0);
                                saveOrderEntity.setFlag(flag);
                                saveOrderEntity.setGranula(factoryEntity.getGranula());
                                saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                saveOrderEntity.setUrl(factoryEntity.getUrl());
                                saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());

                                // Patient fields are turned into strings by concatenation, so an
                                // id of 42 is stored as "42".
                                ReportPatientEntity detailEntity = model.getBean().getPatient();
                                saveOrderEntity.setHuanzheid("" + detailEntity.getId());
                                saveOrderEntity.setUserid("" + detailEntity.getUserid());
                                saveOrderEntity.setStoreTel(detailEntity.getTel());
                                saveOrderEntity.setName(detailEntity.getName());
                                saveOrderEntity.setAge("" + detailEntity.getAge());
                                saveOrderEntity.setSex("" + detailEntity.getSex());
                                saveOrderEntity.setStartPatient(isExclusive);
                                // Backvisit is always 1 here, with the matching label, because
                                // this screen only builds revisit orders.
                                saveOrderEntity.setBackvisit(1);//复诊
                                saveOrderEntity.setBackvisitzw("复诊");

                                ReportRevisitEntity inquiryEntity = model.getBean().getRevisit();
                                // The order's squareId is the revisit's prescription id, not the
                                // squareId this activity received.
                                saveOrderEntity.setSquareId("" + inquiryEntity.getPrescriptId());
                                saveOrderEntity.setCallId(inquiryEntity.getCallId());

                                // The order reaches the next screen as JSON saved in UserData;
                                // DiagnosisExtractActivity is started with no extras.
                                UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));

                                Intent intent = new Intent(mContext,
                                        DiagnosisExtractActivity.class);
                                startActivity(intent);
                            }
                            else
                            {
                                // With two or more factories the user picks one; the confirm
                                // callback fills the order exactly as the single-factory branch
                                // does, using the picked position.
                                showChoiceMedicineFactoryWindow(new MedicineFactoryChoiceDialog.OnPrositiveClickListener() {
                                    @Override
                                    public void onConfirmClick(int position)
                                    {
                                        MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(position);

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
                                        saveOrderEntity.setStartPatient(isExclusive);
                                        saveOrderEntity.setBackvisit(1);//复诊
                                        saveOrderEntity.setBackvisitzw("复诊");

                                        ReportRevisitEntity inquiryEntity = model.getBean().getRevisit();
                                        saveOrderEntity.setSquareId("" + inquiryEntity.getPrescriptId());
                                        saveOrderEntity.setCallId(inquiryEntity.getCallId());

                                        UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));

                                        Intent intent = new Intent(mContext,
                                                DiagnosisExtractActivity.class);
                                        startActivity(intent);
                                    }
                                }, medicinesModel.getListDatas());

                            }
                        }

                    }
                    else
                    {
                        // The request reached the server, but the service reported failure.
                        showError(medicinesModel.getMsg());
                    }
                }
                else
                {
                    showError(medicinesModel.getHttpMsg());
                }
            }
        };
    }


    /**
     * 获取复诊报告
     */
    private void getRevisitReportInfo()
    {
        // Fetches the report for squareId and fills the screen; the later flows depend on the
        // model it assigns.
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread()
            {
                super.doThread();
                model = patientDao.getRevisitReport(squareId);

            }

            @Override
            public void onSuccess()
            {
                super.onSuccess();
                closeLoading();

                if (model.getHttpSuccess())
                {
                    if (model.getSuccess())
                    {
                        if (model.getBean() != null)
                        {
                            // Started before the views are filled; it reads model, which is
                            // already set here, and shows its own loading indicator.
                            getPatientDetail();

                            RevisitReportEntity entity = model.getBean();
                            nameTv.setText(entity.getPatient().getName());
                            // Sex 0 is shown as male; any other value, including unexpected ones,
                            // is shown as female.
                            genderTv.setText(entity.getPatient().getSex() == 0 ? "男" : "女");
                            ageTv.setText(entity.getPatient().getAge() + " 岁");
                            HeightTv.setText(entity.getPatient().getHeight() + " cm");
                            weightTv.setText(entity.getPatient().getWeight() + " kg");

                            changeTv.setText(entity.getRevisit().getIsChange());
                            feedBackTv.setText(entity.getRevisit().getRemark());

                            // The bottom buttons appear only when the revisit status is 1; for any
                            // other status the whole bar, both buttons included, is hidden.
                            if (entity.getRevisit().getStatus() == 1)
                            {
                                bottomLayout.setVisibility(View.VISIBLE);
                                //只有普通医生 会诊记录
                                if (!UserData.getInstance(mContext).isFamous())
                                {
                                    //需要去判断会诊的状态
                                    if (!XString.isEmpty(entity.getRevisit().getCallId()))
                                    {
                                        // For users where isFamous is false the callId decides the
                                        // second button: an empty id shows it, a parsed value of
                                        // zero or less hides it, and a positive value leaves it as
                                        // the layout set it. Users where isFamous is true keep it
                                        // unchanged.
                                        if (Integer.parseInt(entity.getRevisit().getCallId()) > 0)
                                        {

                                        }
                                        else
                                        {
                                            kaiFangBtn.setVisibility(View.GONE);
                                        }
                                    }
                                    else
                                    {
                                        kaiFangBtn.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                            else
                            {
                                bottomLayout.setVisibility(View.GONE);
                            }

                            // Tongue images arrive as one comma-separated string; empty pieces are
                            // dropped, so "a.jpg,,b.jpg" yields two paths.
                            if (!XString.isEmpty(entity.getRevisit().getTongueImages()))
                            {
                                List<String> pics = new ArrayList<>();
                                String[] images = entity.getRevisit().getTongueImages().split(",");
                                for (String path : images)
                                {
                                    if (!XString.isEmpty(path))
                                        pics.add(path);
                                }
                                CaseImageAdapter imageAdapter = new CaseImageAdapter(mContext, pics,
                                        R.layout.adapter_case_picture_item);
                                tongueGridView.setAdapter(imageAdapter);
                            }
                            else
                            {
                                // With no tongue images the grid is hidden and the placeholder
                                // text shown in its place.
                                tongueGridView.setVisibility(View.GONE);
                                noTougueTv.setVisibility(View.VISIBLE);
                            }

                            // Same parsing as the tongue images, applied to the other image list
                            // and its own grid and placeholder.
                            if (!XString.isEmpty(entity.getRevisit().getImages()))
                            {
                                List<String> pics = new ArrayList<>();
                                String[] images = entity.getRevisit().getImages().split(",");
                                for (String path : images)
                                {
                                    if (!XString.isEmpty(path))
                                        pics.add(path);
                                }
                                CaseImageAdapter imageAdapter = new CaseImageAdapter(mContext, pics,
                                        R.layout.adapter_case_picture_item);
                                placeGridView.setAdapter(imageAdapter);
                            }
                            else
                            {
                                placeGridView.setVisibility(View.GONE);
                                noPlaceTv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else
                    {
                        // Shown when the service answered but reported failure; the screen keeps
                        // its empty layout.
                        showError(model.getMsg());
                    }
                }
                else
                {
                    showError(model.getHttpMsg());
                }

            }
        };
    }

    /**
     * 获取病历详情
     */
    private void getPatientDetail()
    {
        // Runs only after a successful report load, and uses the patient id from that report.
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread()
            {
                super.doThread();
                detailModel = patientDao.getCasePatientDetail("" + model.getBean().getPatient().getId());

            }

            @Override
            public void onSuccess()
            {
                super.onSuccess();
                closeLoading();
                if (detailModel.getHttpSuccess())
                {
                    if (detailModel.getSuccess())
                    {
                        if (detailModel.getBean() != null)
                        {
                            // Only a value of exactly 1 makes the patient exclusive; a null bean
                            // leaves the flag as it was, which is false on first load.
                            isExclusive = detailModel.getBean().getIsExclusive() == 1;

                        }
                    }
                    else
                    {
                        // Errors here only show a message; isExclusive keeps its previous value,
                        // so an order built afterwards records a non-exclusive patient.
                        showError(detailModel.getMsg());
                    }
                }
                else
                {
                    showError(detailModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * Looks up the call record linked to this revisit and opens its chat; nothing opens if the
     * reply has no bean.
     */
    private void getCalllHistoryInfo()
    {
        showLoading();

        new XTaskHelper() {
            @Override
            public void doThread()
            {
                super.doThread();
                // The call id comes from the loaded report's revisit and is passed unchanged to
                // the request.
                callInfoModel = callDao.getCallInfo(model.getBean().getRevisit().getCallId());
            }

            @Override
            public void onSuccess()
            {
                super.onSuccess();
                closeLoading();

                if (callInfoModel.getHttpSuccess())
                {
                    if (callInfoModel.getSuccess())
                    {
                        if (callInfoModel.getBean() != null)
                        {
                            Intent intent = new Intent(mContext, CallChatActivity.class);
                            // The call id and receiving doctor id come from the fetched call
                            // record, not from the report.
                            intent.putExtra("call_id", callInfoModel.getBean().getCallId());
                            intent.putExtra("lineDoctorId", callInfoModel.getBean().getReceiveDoctorId());
                            intent.putExtra("isRevisit", callInfoModel.getBean().getIsRevisit());//是否为复诊
                            // The chat screen gets a status number worked out from the call record
                            // by parseStatus.
                            intent.putExtra("status", parseStatus(callInfoModel.getBean()));

                            startActivity(intent);
                        }

                    }
                    else
                    {
                        showError(callInfoModel.getMsg());
                    }
                }
                else
                {
                    showError(callInfoModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * Reduces a call record to one of four numbers: status 0 gives 0. Otherwise an empty isSquare
     * gives 1; with isSquare set, an empty prescriptionid gives 2, and a non-empty one gives 3.
     * For example, status 2, isSquare "1" and prescriptionid "" returns 2.
     */
    private int parseStatus(CallInfoEntity entity)
    {
        // Every path below sets status, so this starting 0 is only a default for the compiler.
        int status = 0;
        if (entity.getStatus() == 0)//新会诊
        {
            status = 0;
        }
        else
        {
            if (XString.isEmpty(entity.getIsSquare()))//未开复诊
            {
                status = 1;
            }
            else
            {
                if (XString.isEmpty(entity.getPrescriptionid()))
                {
                    status = 2;//未开方
                }
                else
                {
                    status = 3;//已开方
                }
            }
        }

        return status;
    }

}
