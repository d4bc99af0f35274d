/*
 * Shows one patient's header card and list of case rows, and from them opens the inquiry chat,
 * consultation call, prescription and report screens. Intent extras supply patientId, id and two
 * flags. initData fetches the patient detail and the exclusive mark, and onResume reloads the case
 * rows into the list shared with patientCaseAdapter. Most requests follow one pattern: an
 * XTaskHelper's doThread stores a DAO result in a Model field, and its onSuccess then checks
 * getHttpSuccess, then getSuccess, then the bean or list, showing getHttpMsg or getMsg on failure.
 * Many actions read detailModel, so they do nothing until the detail has loaded.
 */
package com.norrofen.dachuan.view.activity.report;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.car.CallInfoEntity;
import com.norrofen.dachuan.entity.car.CallPatientInfoEntity;
import com.norrofen.dachuan.entity.car.CallTimeStatusEntity;
import com.norrofen.dachuan.entity.car.DoctorCallStatusEntity;
import com.norrofen.dachuan.entity.doctor.CaseListEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
import com.norrofen.dachuan.view.activity.car.call.CallPatientInfoActivity;
import com.norrofen.dachuan.view.activity.car.call.CallWaitingActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.activity.patient.PatientDescEditActivity;
import com.norrofen.dachuan.view.activity.patient.PatientDetailActivity;
import com.norrofen.dachuan.view.adapter.PatientCaseAdapter;
import com.norrofen.dachuan.view.widget.dialog.DeletePatientDialog;
import com.norrofen.dachuan.view.widget.dialog.MedicineFactoryChoiceDialog;
import com.norrofen.dachuan.view.widget.popupwindow.ExtractPopupWindow;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PatientCaseActivity extends MXBaseActivity {
    /**
     * Request code for PatientDescEditActivity. onActivityResult acts only when it comes back
     * paired with MODIFY_PATIENT_DESC_RESULT_CODE and a non-null data Intent.
     */
    public static final int MODIFY_PATIENT_DESC_REQUEST_CODE = 1001;
    public static final int MODIFY_PATIENT_DESC_RESULT_CODE = 1002;

    private Context mContext;

    /**
     * Set from the fromChat extra. When it is true, a successful patient delete sets result code
     * 200 before the screen finishes, so the caller can tell the patient is gone.
     */
    private boolean isFromChat = false;
    private boolean isFromNewPatient = false; //是否是从新患者列表进入
    /**
     * patientId keys every patient, case and call request below. id comes from its own extra and
     * is read only by clearRedDot.
     */
    private String patientId, id; //患者id

    private Button backBtn;
    private TextView deleteTv;

    private TextView inquiryBtn, kaiFangOrHuJiaoBtn;

    private LRecyclerView recyclerView;
    /**
     * Backing rows for patientCaseAdapter. getPatientCase clears and refills this same instance,
     * so it must never be swapped for a new list, or the adapter would keep showing the old one.
     */
    private List<CaseListEntity> list;
    private PatientCaseAdapter patientCaseAdapter;
    /**
     * Wraps patientCaseAdapter so that headerView can sit above the rows. Row clicks are
     * registered on this wrapper, while the row buttons report through listeners on
     * patientCaseAdapter.
     */
    private LRecyclerViewAdapter adapter;

    private View headerView;
    //头部患者患者信息
    private RelativeLayout patientDetailLayout; //点击患者详情
    private ImageView patientIcon; //头像
    private TextView patientNameTv; //姓名
    private TextView patientTelTv; //电话号码
    private TextView patientGenderTv; //性别年龄
    private ImageView startIcon;

    private RelativeLayout editPatientLayout; //点击编辑病情描述
    private TextView patientDescTv; //患者病情描述

    /**
     * Shown when a successful case-list load returns no rows, and hidden when it returns at least
     * one.
     */
    private RelativeLayout noDataLayout;

    private InquiryDao inquiryDao;
    private PatientDao patientDao;
    private CallDao callDao;
    private MedicineDao medicineDao;

    /**
     * Each Model field holds the latest result of one request: doThread writes it and the matching
     * onSuccess reads it. Starting the same request again overwrites the field.
     */
    private Model cancelModel;
    private Model deleteOrderModel;
    private Model deleteModel;

    /**
     * detailModel also feeds later actions (detail page, chat, call, edit, prescription), while
     * exclusiveModel is only used to toggle startIcon.
     */
    private Model<PatientDetailEntity> detailModel, exclusiveModel;
    private Model<CaseListEntity> listModel;
    private Model<CallInfoEntity> callInfoModel;
    private Model<CallTimeStatusEntity> canCallModel;
    private Model<DoctorCallStatusEntity> normalStatusModel;

    /**
     * Factory list for one prescription type. getFactoryInfo and its choice dialog pick entries
     * from it by index.
     */
    private Model<MedicineFactoryEntity> medicinesModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_patient_case_layout);
    }

    @Override
    protected void initElements() {
        mContext = this;
        // All four extras are optional; both flags default to false when the caller leaves them
        // out.
        isFromNewPatient = getIntent().getBooleanExtra("new_patient", false);
        isFromChat = getIntent().getBooleanExtra("fromChat", false);
        id = getIntent().getStringExtra("id");
        patientId = getIntent().getStringExtra("patientId");

        backBtn = (Button) findViewById(R.id.back_btn);
        deleteTv = (TextView) findViewById(R.id.delete_tv);

        inquiryBtn = (TextView) findViewById(R.id.inquiry_btn);

        startIcon = (ImageView) findViewById(R.id.item_start_icon);

        kaiFangOrHuJiaoBtn = (TextView) findViewById(R.id.kaifang_or_hujiao_btn);

        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);

        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        // Inflated with a null parent and handed to the list wrapper in initObject. The patient
        // card views below are therefore looked up inside this header, not in the activity layout.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.patient_case_heard_layout, null, false);
        AutoUtils.autoSize(headerView);

        patientDetailLayout = (RelativeLayout) headerView.findViewById(R.id.patient_info_layout);
        editPatientLayout = (RelativeLayout) headerView.findViewById(R.id.patient_desc_layout);
        //患者信息
        patientIcon = (ImageView) headerView.findViewById(R.id.patient_icon);
        patientNameTv = (TextView) headerView.findViewById(R.id.patient_name);
        patientTelTv = (TextView) headerView.findViewById(R.id.patient_phone);
        patientGenderTv = (TextView) headerView.findViewById(R.id.patient_gender_age);
        patientDescTv = (TextView) headerView.findViewById(R.id.patient_desc_tv);
    }

    @Override
    protected void initObject() {
        // Each DAO gets the context and this activity. This step needs recyclerView and
        // headerView, which initElements has already found.
        inquiryDao = new InquiryDao(mContext, this);
        patientDao = new PatientDao(mContext, this);
        callDao = new CallDao(mContext, this);
        medicineDao = new MedicineDao(mContext, this);

        list = new ArrayList<>();
        // The adapter is given the list field itself, so later changes to that list show up after
        // notifyDataSetChanged.
        patientCaseAdapter = new PatientCaseAdapter(mContext, list, R.layout.adapter_patient_case_item);
        adapter = new LRecyclerViewAdapter(patientCaseAdapter);
        recyclerView.setAdapter(adapter);

        // The patient card becomes a header of the wrapper, so it scrolls together with the case
        // rows.
        adapter.addHeaderView(headerView);

    }

    @Override
    protected void initInterFace() {
        // The same isFamous check runs again in the bottom button's click handler. For a famous
        // doctor it opens the prescription menu; for anyone else it goes through the two call
        // checks.
        if (UserData.getInstance(mContext).isFamous()) {
            kaiFangOrHuJiaoBtn.setText("诊断开方");
        } else {
            kaiFangOrHuJiaoBtn.setText("呼叫名医");
        }
        // The divider between rows uses the screen background color. Both progress styles are set
        // to 0 even though refresh and load-more are turned off just below.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 0, R.color.m_screen_bg_color));
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);
        // With pull refresh and load-more off, the list reloads only through getPatientCase: in
        // onResume and after an order is cancelled or deleted.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
        // The red-dot clear runs only when the caller marked this as a new patient. It sends the
        // id extra, not patientId.
        if (isFromNewPatient) {
            clearRedDot();
        }
        // The detail and the exclusive mark are fetched once here. The case list is left to
        // onResume, so it also refreshes each time the user returns from a screen opened here.
        getPatientDetail();
        getPatientExclusive();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        patientDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail page, both chat entries and the edit page all open only once
                // detailModel holds a bean. Before the detail has loaded, or after it failed,
                // these taps do nothing.
                if (detailModel.getBean() != null) {
                    Intent intent = new Intent(mContext, PatientDetailActivity.class);
                    // The whole detail bean is passed as a Serializable extra, so
                    // PatientDetailActivity gets the copy loaded here and does not fetch it again
                    // by id.
                    intent.putExtra("patient", (Serializable) detailModel.getBean());
                    startActivity(intent);
                }
            }
        });

        // The prescription menu opens from two places. A row passes its own backvisit and
        // squareId, while the bottom button passes 0 and an empty squareId, which getFactoryInfo
        // then records as a first visit.
        patientCaseAdapter.setOnGoKaiFangClickListener(new PatientCaseAdapter.OnGoKaiFangClickListener() {
            @Override
            public void onClick(int backvisit, String squareId) {
                showKaiFangWindow(backvisit, squareId);
            }
        });
        patientCaseAdapter.setGoToInquiryListener(new PatientCaseAdapter.OnGoToInquiryListener() {
            @Override
            public void onClick() {
                if (detailModel.getBean() != null) {
                    Intent intent = new Intent(mContext, PatientChatActivity.class);
                    intent.putExtra("patientId", "" + detailModel.getBean().getId());
                    startActivity(intent);
                }
            }
        });

        // A row's call button passes false, so the patient info on the call screen cannot be
        // modified. The bottom button passes true.
        patientCaseAdapter.setGoToHuJiaoListener(new PatientCaseAdapter.OnGoToHuJiaoListener() {
            @Override
            public void onClick(int position) {
                checkCanCallStatus(false);
            }
        });
        // A row with a past call opens that call's chat. The row supplies callId and backvisit,
        // and getCalllHistoryInfo fetches the rest.
        patientCaseAdapter.setCallHistoryListener(new PatientCaseAdapter.OnCallHistoryListener() {
            @Override
            public void onClick(CaseListEntity entity) {
                getCalllHistoryInfo(entity);
            }
        });

        editPatientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailModel.getBean() != null) {
                    Intent intent = new Intent(mContext, PatientDescEditActivity.class);
                    // The edit screen receives the id as a long, so getId must hold numeric text.
                    // Its result returns through onActivityResult under
                    // MODIFY_PATIENT_DESC_REQUEST_CODE.
                    intent.putExtra("id", Long.parseLong(detailModel.getBean().getId()));
                    intent.putExtra("desc", detailModel.getBean().getDescStr());
                    startActivityForResult(intent, MODIFY_PATIENT_DESC_REQUEST_CODE);
                }
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Type 0 opens InquiryReportActivity and type 1 opens RevisitReportActivity, each
                // passing isFirst as canAction. Any other type opens SquareDetailActivity together
                // with all the rows of such types.
                CaseListEntity entity = list.get(position);
                if (entity.getType() == 0) {
                    Intent intent = new Intent(mContext, InquiryReportActivity.class);
                    intent.putExtra("squareId", entity.getSquareId());
                    intent.putExtra("canAction", entity.isFirst());
                    mContext.startActivity(intent);
                } else if (entity.getType() == 1) {
                    Intent intent = new Intent(mContext, RevisitReportActivity.class);
                    intent.putExtra("squareId", entity.getSquareId());
                    intent.putExtra("canAction", entity.isFirst());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, SquareDetailActivity.class);
                    // current is this row's index within getPatientCases, which is also the list
                    // sent as the cases JSON. Both calls read the same list here, so the index
                    // matches that JSON.
                    intent.putExtra("current", getCurrentCases(entity.getSquareId()));
                    intent.putExtra("cases", JSON.toJSONString(getPatientCases()));
                    intent.putExtra("patient", (Serializable) detailModel.getBean());
                    mContext.startActivity(intent);
                }
            }
        });
        patientCaseAdapter.setOnCancelClickListener(new PatientCaseAdapter.OnCancelClickListener() {
            @Override
            public void onClick(int type, String squareId) {
                // The adapter's type picks the request: 1 cancels the order and any other value
                // deletes it. Either one reloads the case list when it succeeds.
                if (type == 1) {
                    cancelOrder(squareId);
                } else {
                    deleteOrder(squareId);
                }
            }
        });
        inquiryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailModel.getBean() != null) {
                    Intent intent = new Intent(mContext, PatientChatActivity.class);
                    intent.putExtra("patientId", "" + detailModel.getBean().getId());
                    // isFromCase is what tells this chat launch apart from the row listener's
                    // launch, which sends only patientId.
                    intent.putExtra("isFromCase", true);
                    startActivity(intent);
                }
            }
        });
        kaiFangOrHuJiaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFamous is read again at click time rather than inferred from the label chosen
                // in initInterFace.
                if (UserData.getInstance(mContext).isFamous()) {
                    showKaiFangWindow(0, "");
                } else {
                    checkCanCallStatus(true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPatientCase();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is used only when data is non-null. A non-empty desc is shown at once, and
        // getPatientDetail then reloads the whole card, which sets the description again from the
        // server value.
        if (data != null) {
            if (requestCode == MODIFY_PATIENT_DESC_REQUEST_CODE) {
                if (resultCode == MODIFY_PATIENT_DESC_RESULT_CODE) {
                    String desc = data.getStringExtra("desc");
                    if (!XString.isEmpty(desc)) {
                        patientDescTv.setText(desc);
                    }
                    getPatientDetail();
                }
            }
        }
    }

    //删除患者
    private void showDeleteDialog() {
        // Dims this activity to alpha 0.6 while the dialog is open. The dismiss listener puts
        // alpha back to 1 and clears FLAG_DIM_BEHIND, so these two blocks must stay paired.
        DeletePatientDialog dialog = new DeletePatientDialog(mContext);
        // With both set to false, the back key and outside touches do not close the dialog; it
        // closes only through its own buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        dialog.setOnPrositiveClickListener(new DeletePatientDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                // Confirming only starts the server delete. The local chat data is removed only
                // after that delete succeeds.
                deletePatient();
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        // The dialog window is stretched to full width and wrapped in height; this is set on the
        // dialog's own window after show.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Deletes the patient on the server. On success it chains to deletePatientChat. On an HTTP or
     * server failure it shows the matching message and the screen stays open.
     */
    private void deletePatient() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // The three nested checks are HTTP success, the server's success flag and the
                // payload; each failure level shows its own message field.
                if (deleteModel.getHttpSuccess()) {
                    if (deleteModel.getSuccess()) {
                        deletePatientChat();
                    } else {
                        showError(deleteModel.getMsg());
                    }
                } else {
                    showError(deleteModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                deleteModel = patientDao.deletePatient(patientId);
            }
        };
    }

    //删除聊天记录
    private void deletePatientChat() {
        // Nothing is checked here: onSuccess reports the delete as done, waits 300 ms, sets result
        // 200 if the screen was opened from chat, and then finishes.
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                showSuccess("患者删除成功");
                new XDelay(300) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        if (isFromChat) {
                            setResult(200);
                        }
                        finish();
                    }
                };
            }

            @Override
            public void doThread() {
                super.doThread();
                // Both the records and the messages stored for patientId are removed through
                // inquiryDao.
                inquiryDao.deleteRecord(patientId);
                inquiryDao.deleteMsg(patientId);
            }
        };
    }

    //是否可以呼叫
    public void checkCanCallStatus(final boolean canModify) {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (canCallModel.getHttpSuccess()) {
                    if (canCallModel.getSuccess()) {
                        if (canCallModel.getBean() != null) {
                            if (canCallModel.getBean().isCallTime()) { //当前时段可以呼叫
                                checkNormalStatus(canModify);
                            } else { //不可在当前时段呼叫
                                // Outside calling hours, a notice embeds getStartTime and
                                // getEndTime from the same response. It has one confirm label and
                                // an empty second label.
                                XConfirm xConfirm = new XConfirm(mContext, "提示",
                                        "目前为非名医直通车会诊时间，请在会诊期早上" +
                                                canCallModel.getBean().getStartTime() +
                                                "至晚上" +
                                                canCallModel.getBean().getEndTime() +
                                                "内发起会诊呼叫。",
                                        "知道了", "") {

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

    //获取电话记录
    private void getCalllHistoryInfo(final CaseListEntity entity) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (callInfoModel.getHttpSuccess()) {
                    if (callInfoModel.getSuccess()) {
                        if (callInfoModel.getBean() != null) {
                            Intent intent = new Intent(mContext, CallChatActivity.class);
                            intent.putExtra("call_id", "" + entity.getCallId());
                            intent.putExtra("lineDoctorId", callInfoModel.getBean().getReceiveDoctorId());
                            intent.putExtra("isRevisit", entity.getBackvisit());
                            intent.putExtra("status", parseStatus(callInfoModel.getBean()));
                            startActivity(intent);
                        }
                    } else {
                        showError(callInfoModel.getMsg());
                    }
                } else {
                    showError(callInfoModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                callInfoModel = callDao.getCallInfo("" + entity.getCallId());
            }
        };

    }

    /**
     * Maps call info to a status for the chat screen: 0 when status is 1; otherwise 1 when
     * isSquare is empty, 2 when isSquare is set but prescriptionid is empty, and 3 when both are
     * set. Example: status 2 with a non-empty isSquare and an empty prescriptionid gives 2.
     */
    private int parseStatus(CallInfoEntity entity) {
        int status = 0;
        if (entity.getStatus() == 1) { //会诊中
            status = 0;
        } else {//会诊结束
            if (XString.isEmpty(entity.getIsSquare())) {
                status = 1;
            } else {
                if (XString.isEmpty(entity.getPrescriptionid())) {
                    status = 2;
                } else {
                    status = 3;
                }
            }
        }
        return status;
    }

    //检查当前状态是否可以呼叫
    private void checkNormalStatus(final boolean canModify) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (normalStatusModel.getHttpSuccess()) {
                    if (normalStatusModel.getSuccess()) {
                        if (normalStatusModel.getBean() != null) { //该医生已有正在进行的呼叫
                            if (normalStatusModel.getBean().getStatus() == 0) { //等待中
                                if (normalStatusModel.getBean().getPatientId().equals(patientId)) {
                                    Intent intent = new Intent(mContext, CallWaitingActivity.class);
                                    intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                    // old_callId is empty for a first visit (isRevisit 0) and
                                    // repeats call_id otherwise. Example: isRevisit 1 with callId
                                    // c sends c as both values.
                                    intent.putExtra("old_callId", normalStatusModel.getBean().getIsRevisit() == 0 ? "" : normalStatusModel.getBean().getCallId());
                                    intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                    intent.putExtra("isSelect", normalStatusModel.getBean().getCallDocSelect());
                                    startActivity(intent);
                                } else {
                                    showError("当前有呼叫等待的会诊");
                                }
                            } else if (normalStatusModel.getBean().getStatus() == 1) { //呼叫中
                                if (normalStatusModel.getBean().getPatientId().equals(patientId)) {
                                    Intent intent = new Intent(mContext, CallChatActivity.class);
                                    intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                    intent.putExtra("lineDoctorId", normalStatusModel.getBean().getReceiveDoctorId());
                                    intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                    startActivity(intent);
                                } else {
                                    showError("当前有正在呼叫的会诊");
                                }
                            }
                        } else if (detailModel.getBean() != null) {
                            // Built from the loaded detail. Numeric id and userId are turned into
                            // strings, and the caller's canModify decides whether the next screen
                            // lets the info be changed. If the detail has not loaded, nothing
                            // opens.
                            Intent intent = new Intent(mContext, CallPatientInfoActivity.class);
                            CallPatientInfoEntity entity = new CallPatientInfoEntity();
                            PatientDetailEntity detailEntity = detailModel.getBean();
                            entity.setPatientId("" + detailEntity.getId());
                            entity.setPatientName(detailEntity.getName());
                            entity.setPatientPhone(detailEntity.getTel());
                            entity.setUserId("" + detailEntity.getUserId());
                            entity.setPatientAge(detailEntity.getAge());
                            entity.setPatientSex(detailEntity.getSex());
                            entity.setCanModifyInfo(canModify);
                            intent.putExtra("patient", entity);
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

    //开方
    private void showKaiFangWindow(final int backvisit, final String squareId) {
        saveOrderEntity = new SaveOrderEntity();
        final ExtractPopupWindow popWin = new ExtractPopupWindow(this);
        popWin.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                Gravity.CENTER, 0, 0);
        popWin.setOnItemClickListener(new ExtractPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                int flag = 0;
                int type = 0;
                // The menu position maps to a factory type and an order flag: 1 gives 3/1, 2 gives
                // 2/2, 3 gives 1/3, 4 gives 5/5 and 5 gives 4/4. Any other position leaves both at
                // 0. Example: position 4 requests factories of type 5 and stores flag 5.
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
                }
                // The menu closes before the factory request starts, and the request keeps the
                // backvisit and squareId this window was opened with.
                popWin.dismiss();
                getFactoryInfo(backvisit, squareId, type, flag);
            }
        });
    }

    /**
     * Order draft shared by showKaiFangWindow and getFactoryInfo. It is null until
     * showKaiFangWindow has run at least once.
     */
    private SaveOrderEntity saveOrderEntity;

    /**
     * Dims the activity to alpha 0.5 while the factory dialog is open and restores it on dismiss.
     * After show, the dialog is sized to 266 dp wide with wrapped height.
     */
    private void showChoiceMedicineFactoryWindow(MedicineFactoryChoiceDialog.OnPrositiveClickListener listener, List<MedicineFactoryEntity> list) {
        MedicineFactoryChoiceDialog dialog = new MedicineFactoryChoiceDialog(mContext, list);
        dialog.setOnPrositiveClickListener(listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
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
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 266);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    //获取中药厂家信息
    public void getFactoryInfo(final int backvisit, final String squareId, final int type, final int flag) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (medicinesModel.getHttpSuccess()) {
                    if (medicinesModel.getSuccess()) {
                        if (medicinesModel.getListDatas() != null) {
                            if (medicinesModel.getListDatas().size() > 0 && detailModel.getBean() != null) {
                                // After the size > 0 check, size <= 1 means exactly one entry, so
                                // get(0) is within range.
                                if (medicinesModel.getListDatas().size() <= 1) {
                                    final MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(0);
                                    saveOrderEntity.setFlag(flag);
                                    saveOrderEntity.setGranula(factoryEntity.getGranula());
                                    saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                    saveOrderEntity.setUrl(factoryEntity.getUrl());
                                    saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());

                                    // Patient fields are copied as strings. backvisit 1 gets the
                                    // 复诊 label and any other value gets 初诊, and startPatient is
                                    // true only when isExclusive is 1.
                                    PatientDetailEntity detailEntity = detailModel.getBean();
                                    saveOrderEntity.setHuanzheid("" + detailEntity.getId());
                                    saveOrderEntity.setUserid("" + detailEntity.getUserId());
                                    saveOrderEntity.setStoreTel(detailEntity.getTel());
                                    saveOrderEntity.setName(detailEntity.getName());
                                    saveOrderEntity.setAge("" + detailEntity.getAge());
                                    saveOrderEntity.setSex("" + detailEntity.getSex());
                                    saveOrderEntity.setBackvisit(backvisit);
                                    saveOrderEntity.setBackvisitzw(backvisit == 1 ? "复诊" : "初诊");
                                    saveOrderEntity.setSquareId(squareId);
                                    saveOrderEntity.setStartPatient(detailEntity.getIsExclusive() == 1);

                                    // The draft is stored as JSON in UserData before
                                    // DiagnosisExtractActivity starts; the Intent itself carries
                                    // no extras.
                                    UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));

                                    Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                    startActivity(intent);
                                } else {
                                    showChoiceMedicineFactoryWindow(new MedicineFactoryChoiceDialog.OnPrositiveClickListener() {
                                        @Override
                                        public void onConfirmClick(int position) {
                                            // position picks from medicinesModel's list as it
                                            // stands when the user confirms. The same fields as in
                                            // the single-factory branch are then written to the
                                            // draft.
                                            final MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(position);

                                            saveOrderEntity.setFlag(flag);
                                            saveOrderEntity.setGranula(factoryEntity.getGranula());
                                            saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                            saveOrderEntity.setUrl(factoryEntity.getUrl());
                                            saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());

                                            PatientDetailEntity detailEntity = detailModel.getBean();
                                            saveOrderEntity.setHuanzheid("" + detailEntity.getId());
                                            saveOrderEntity.setUserid("" + detailEntity.getUserId());
                                            saveOrderEntity.setStoreTel(detailEntity.getTel());
                                            saveOrderEntity.setName(detailEntity.getName());
                                            saveOrderEntity.setAge("" + detailEntity.getAge());
                                            saveOrderEntity.setSex("" + detailEntity.getSex());
                                            saveOrderEntity.setBackvisit(backvisit);
                                            saveOrderEntity.setBackvisitzw(backvisit == 1 ? "复诊" : "初诊");
                                            saveOrderEntity.setSquareId(squareId);
                                            saveOrderEntity.setStartPatient(detailEntity.getIsExclusive() == 1);

                                            UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));

                                            Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                            startActivity(intent);
                                        }
                                    }, medicinesModel.getListDatas());
                                }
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
                medicinesModel = medicineDao.getFactoryList(type);
            }
        };
    }

    /**
     * Returns the rows whose type is neither 0 nor 1, in the reverse of list order. Example: list
     * [A type 2, B type 0, C type 3] gives [C, A].
     */
    public List<CaseListEntity> getPatientCases() {
        List<CaseListEntity> mList = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            CaseListEntity entity = list.get(i);
            if (entity.getType() != 0 && entity.getType() != 1) {
                mList.add(entity);
            }
        }
        return mList;
    }

    /**
     * Returns the first index in getPatientCases whose squareId equals the argument, or 0 when
     * none match, so an unknown id points at the first entry. Example: with [C, A] and A's
     * squareId, the result is 1.
     */
    public int getCurrentCases(String squareId) {
        int current = 0;
        List<CaseListEntity> mList = getPatientCases();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getSquareId().equals(squareId)) {
                current = i;
                break;
            }
        }
        return current;
    }

    //获取患者详情
    private void getPatientDetail() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (detailModel.getHttpSuccess()) {
                    if (detailModel.getSuccess()) {
                        if (detailModel.getBean() != null) {
                            //头像
                            if (String.valueOf(detailModel.getBean().getId()).equals(MUri.ZHU_LI_ID)) {
                                Glide.with(mContext)
                                        .load(R.mipmap.zhuli_icon)
                                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                                        .into(patientIcon);
                            } else {
                                Glide.with(mContext)
                                        .load(detailModel.getBean().getUserPic())
                                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                                        .into(patientIcon);
                            }
                            //姓名
                            patientNameTv.setText(detailModel.getBean().getName());
                            //手机号码
                            patientTelTv.setText(detailModel.getBean().getTel());

                            // Sex 0 shows 男 and any other value shows 女, followed by the age. An
                            // empty description shows 暂无.
                            patientGenderTv.setText((detailModel.getBean().getSex() == 0 ? "男" : "女") + "   " + detailModel.getBean().getAge() + " 岁");

                            patientDescTv.setText(XString.isEmpty(detailModel.getBean().getDescStr()) ? "暂无" : detailModel.getBean().getDescStr());

                            // The adapter receives the bean so its rows can use the loaded
                            // patient; this call repeats on every reload, for example after the
                            // description is edited.
                            patientCaseAdapter.setDetailEntity(detailModel.getBean());

                            XLogger.i("patient", detailModel.getBean().getName() + "--" + detailModel.getBean().getUserPic());

                        } else {
                            showError("患者已被删除");
                            new XDelay(500) {
                                @Override
                                public void doThread() {
                                    super.doThread();
                                    finish();
                                }
                            };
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
                detailModel = patientDao.getCasePatientDetail(patientId);
            }
        };
    }

    /**
     * Uses inquiryDao, not patientDao, with the same patientId, and reads only isExclusive: 1
     * shows startIcon and any other value hides it. A failure whose message equals the
     * deleted-patient text closes the screen after 500 ms. An empty failure message shows nothing.
     */
    private void getPatientExclusive() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (exclusiveModel.getHttpSuccess()) {
                    if (exclusiveModel.getSuccess()) {
                        if (exclusiveModel.getBean() != null) {
                            if (exclusiveModel.getBean().getIsExclusive() == 1) {
                                startIcon.setVisibility(View.VISIBLE);
                            } else {
                                startIcon.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (!XString.isEmpty(exclusiveModel.getMsg())) {
                            if (exclusiveModel.getMsg().equals("患者已被删除")) {
                                showError(exclusiveModel.getMsg());
                                new XDelay(500) {
                                    @Override
                                    public void doThread() {
                                        super.doThread();
                                        finish();
                                    }
                                };
                            } else {
                                showError(exclusiveModel.getMsg());
                            }
                        }
                    }
                } else {
                    showError(exclusiveModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                exclusiveModel = inquiryDao.getCasePatientDetail(patientId + "", true);
            }
        };
    }

    //获取患者病例列表
    private void getPatientCase() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        // Cleared before refilling so that no row from the previous load remains,
                        // and then the inner adapter is told the whole set changed.
                        list.clear();
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                            list.addAll(listModel.getListDatas());
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        patientCaseAdapter.notifyDataSetChanged();
                    } else {
                        showError(listModel.getMsg());
                    }
                } else {
                    showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                listModel = patientDao.getPatientCase(patientId);
            }
        };
    }

    /**
     * Cancels the order for squareId on the server and then reloads the case list, so the row
     * shows its new state.
     */
    private void cancelOrder(final String squareId) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (cancelModel.getHttpSuccess()) {
                    if (cancelModel.getSuccess()) {
                        showSuccess("订单已取消");
                        getPatientCase();
                    } else {
                        showError(cancelModel.getMsg());
                    }
                } else {
                    showError(cancelModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                cancelModel = patientDao.cancelOrder(squareId);
            }
        };
    }

    /**
     * Same flow as cancelOrder, but it deletes the order; the reload that follows drops the row.
     */
    private void deleteOrder(final String squareId) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (deleteOrderModel.getHttpSuccess()) {
                    if (deleteOrderModel.getSuccess()) {
                        showSuccess("订单已删除");
                        getPatientCase();
                    } else {
                        showError(deleteOrderModel.getMsg());
                    }
                } else {
                    showError(deleteOrderModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                deleteOrderModel = patientDao.deleteOrder(squareId);
            }
        };
    }

    /**
     * No onSuccess is overridden, so the result of clearNewRed is neither checked nor shown, and
     * no loading view appears.
     */
    private void clearRedDot() {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                patientDao.clearNewRed(id);
            }
        };
    }
}
