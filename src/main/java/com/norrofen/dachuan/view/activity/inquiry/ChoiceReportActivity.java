/*
 * Lists a patient's earlier cases, lets the user check at most one, and then either opens the
 * follow-up form or starts a repeat prescription. The "flag" extra picks the path: 1 means
 * follow-up, and any other value, including the default 0, means prescription. getSquareList fills
 * mList, and the adapter's change listener keeps only one case checked. checkChoice turns that
 * state into currentIndex and enables or disables the confirm button, so confirm works only while
 * a case is checked. For a prescription, a popup picks the kind and getFactoryInfo loads matching
 * factories. One factory plus the patient and the chosen case go into a SaveOrderEntity, which is
 * stored as JSON through UserData before DiagnosisExtractActivity opens.
 */
package com.norrofen.dachuan.view.activity.inquiry;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.inquiry.SquareLastEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.adapter.ChoiceReportCaseAdapter;
import com.norrofen.dachuan.view.widget.dialog.MedicineFactoryChoiceDialog;
import com.norrofen.dachuan.view.widget.popupwindow.ExtractPopupWindow;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择报告
 */
public class ChoiceReportActivity extends MXBaseActivity {
    /**
     * onActivityResult answers this request code by returning 200 and closing.
     */
    public static final int REQUEST_REVISIT_ORDER_CODE = 3000;

    private Context mContext;
    private Button backBtn;
    private Button confirmBtn;
    private RelativeLayout noDataLayout;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;

    private InquiryDao inquiryDao;
    private MedicineDao medicineDao;
    private Model<SquareLastEntity> listModel;
    private Model<MedicineFactoryEntity> medicinesModel;
    private List<SquareLastEntity> mList;
    private ChoiceReportCaseAdapter caseAdapter;

    /**
     * Position in mList of the checked case, or -1 when none is checked; sendRevisitOrder and
     * getFactoryInfo read mList at this index.
     */
    private int currentIndex = -1;
    private int flag;
    private String patientId;
    private PatientDetailEntity detailEntity;
    /**
     * Draft order, recreated each time the prescription popup opens and filled in getFactoryInfo
     * once a factory is known.
     */
    private SaveOrderEntity saveOrderEntity;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choice_report_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);

        flag = getIntent().getIntExtra("flag", 0);
        patientId = getIntent().getStringExtra("patientId");
        detailEntity = (PatientDetailEntity) getIntent().getSerializableExtra("patient");

        // The same flag that picks the click path also sets the button label, so the two stay
        // consistent.
        confirmBtn.setText(flag == 1 ? "发送随访单" : "复诊开方");
    }

    @Override
    protected void initObject() {
        mContext = this;
        inquiryDao = new InquiryDao(mContext, this);
        medicineDao = new MedicineDao(mContext, this);
        mList = new ArrayList<>();
        caseAdapter = new ChoiceReportCaseAdapter(mContext, mList, R.layout.adapter_choice_report_item);
        // The list view gets this wrapper; full refreshes go to the wrapper, while per-row changes
        // in the listener go to caseAdapter.
        adapter = new LRecyclerViewAdapter(caseAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 5, R.color.m_screen_bg_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        // Pull-to-refresh and load-more are both off, so the list is loaded once, from initData.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
        getSquareList();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag == 1) {
                    sendRevisitOrder();
                } else {
                    showKaiFangWindow();
                }
            }
        });
        caseAdapter.setOnChangedListener(new ChoiceReportCaseAdapter.OnCheckedChangedListener() {
            @Override
            public void onChange(boolean isSelect, int choicePosition) {
                // The loop walks a copy while writing entries back into mList by index, so mList
                // is never iterated while it is being changed.
                List<SquareLastEntity> tempList = new ArrayList<>();
                tempList.addAll(mList);
                for (int i = 0; i < tempList.size(); i++) {
                    SquareLastEntity squareLastEntity = tempList.get(i);
                    // Example with three cases where case 0 is checked and the user checks case 2:
                    // case 2 becomes checked, case 0 is cleared, and both rows are refreshed.
                    // checkChoice then finds case 2, so currentIndex becomes 2 and confirm is
                    // enabled.
                    if (i == choicePosition) {
                        squareLastEntity.setChecked(isSelect);
                        mList.set(i, squareLastEntity);
                        caseAdapter.notifyItemChanged(i);
                    } else {
                        // Other rows are cleared only when a row is being checked; unchecking
                        // leaves them as they are, so after any change at most one case stays
                        // checked.
                        if (squareLastEntity.isChecked() && isSelect) {
                            squareLastEntity.setChecked(!isSelect);
                            mList.set(i, squareLastEntity);
                            caseAdapter.notifyItemChanged(i);
                        }
                    }
                }
                // currentIndex and the button are recomputed from the checked flags after every
                // change, not tracked step by step.
                checkChoice();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return for this request code sets result 200 and closes, whatever resultCode and
        // data hold.
        if (requestCode == REQUEST_REVISIT_ORDER_CODE) {
            setResult(200);
            finish();
        }
    }

    /************************获取患者病例列表***************************/
    private void getSquareList() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                // doThread stores the cases in listModel and onSuccess reads that field.
                listModel = inquiryDao.getPatientCases(patientId);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        // A null or empty list shows the no-data layout and disables confirm,
                        // leaving currentIndex at -1.
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            mList.addAll(listModel.getListDatas());
                            adapter.notifyDataSetChanged();
                            // currentIndex 0 is only provisional: the checkChoice call right after
                            // resets it to -1 and disables confirm unless a loaded case already
                            // arrives checked.
                            currentIndex = 0;
                            checkChoice();
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            setSaveBtnState(false);
                        }
                    } else {
                        // The server rejected the request, so its message is shown; the
                        // HTTP-failure branch below shows the transport message instead.
                        showError(listModel.getMsg());
                    }
                } else {
                    showError(listModel.getHttpMsg());
                }
            }
        };
    }

    /**********************选择回调****************************/
    private void checkChoice() {
        // Despite the name this holds an index, not a count; it ends as the last checked position,
        // or -1 when nothing is checked.
        int selectCount = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChecked()) {
                selectCount = i;
            }
        }
        if (selectCount != -1) {
            currentIndex = selectCount;
            setSaveBtnState(true);
        } else {
            currentIndex = -1;
            setSaveBtnState(false);
        }
    }

    /**********************设置保存按钮状态******************/
    private void setSaveBtnState(boolean isSelect) {
        // Background and enabled state always change together, so a disabled button also looks
        // inactive.
        if (isSelect) {
            confirmBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            confirmBtn.setEnabled(true);
        } else {
            confirmBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            confirmBtn.setEnabled(false);
        }
    }

    /********************发送随访单***************************/
    private void sendRevisitOrder() {
        Intent intent = new Intent(mContext, SendRevisitOrderActivity.class);
        // Concatenating with "" turns each id into a string, and a null patientId becomes the text
        // "null"; prescriptId carries the chosen case's order number.
        intent.putExtra("userId", "" + detailEntity.getUserId());
        intent.putExtra("patientId", "" + patientId);
        intent.putExtra("prescriptId",
                String.valueOf(mList.get(currentIndex).getOrderNo()));
        intent.putExtra("firstOrderNo",
                String.valueOf(mList.get(currentIndex).getFirstOrderNo()));
        intent.putExtra("callId",
                String.valueOf(mList.get(currentIndex).getCallId()));
        // The form is opened with startActivity, and this screen closes right after.
        startActivity(intent);
        finish();
    }

    /*******************开方界面*******************/
    private void showKaiFangWindow() {
        // A fresh entity each time the popup opens, so nothing from an earlier factory choice
        // carries into the new draft.
        saveOrderEntity = new SaveOrderEntity();
        ExtractPopupWindow popWin = new ExtractPopupWindow(this);
        // The popup is centred over the first child of the activity's content view.
        popWin.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                Gravity.CENTER, 0, 0);
        popWin.setOnItemClickListener(new ExtractPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // These locals shadow the field flag. Popup positions map to (type, flag) pairs;
                // for example position 1 gives type 3 and flag 1, and position 4 gives type 5 and
                // flag 5. Any position outside 1 to 5 leaves both at 0, and those zeros are passed
                // on as they are.
                int type = 0;
                int flag = 0;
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
                // The popup is dismissed before the factory request starts.
                popWin.dismiss();
                getFactoryInfo(type, flag);
            }
        });
    }

    /**********************选择药厂弹出框****************************/
    private void showChoiceMedicineFactoryWindow(MedicineFactoryChoiceDialog.OnPrositiveClickListener listener,
                                                 List<MedicineFactoryEntity> list) {
        MedicineFactoryChoiceDialog dialog = new MedicineFactoryChoiceDialog(mContext, list);
        dialog.setOnPrositiveClickListener(listener);
        // Dismissing the dialog, by confirm or by cancel, restores full opacity and removes the
        // dim flag, undoing the dimming applied below.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        // While the dialog is up, the activity window is dimmed to half opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        dialog.show();
        // The dialog is sized after show(): a width of 266 dp converted to pixels by XSize, with
        // the height wrapping its content.
        WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
        windowLayoutParams.width = XSize.dp2Px(mContext, 266);
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(windowLayoutParams);
    }

    /***************************************获取药厂***************************************/
    public void getFactoryInfo(int type, final int flag) {
        // type chooses which factories the DAO returns; flag is the value stored in the draft, and
        // it must be final because the dialog callback below captures it.
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                // doThread stores the factory list in medicinesModel, and both the single-factory
                // branch and the dialog callback read it later.
                medicinesModel = medicineDao.getFactoryList(type);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (medicinesModel.getHttpSuccess()) {
                    if (medicinesModel.getSuccess()) {
                        // A null or empty factory list does nothing beyond closing the loading
                        // indicator, and the screen stays open.
                        if (medicinesModel.getListDatas() != null && medicinesModel.getListDatas().size() > 0) {
                            // With size already above 0, this branch means exactly one factory,
                            // which is used at once without asking.
                            if (medicinesModel.getListDatas().size() <= 1) {
                                MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(0);
                                // Flag from the popup, then the chosen factory's granule,
                                // signature image, url and name.
                                saveOrderEntity.setFlag(flag);
                                //药厂信息
                                saveOrderEntity.setGranula(factoryEntity.getGranula());
                                saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                saveOrderEntity.setUrl(factoryEntity.getUrl());
                                saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                //患者信息
                                saveOrderEntity.setHuanzheid("" + detailEntity.getId());
                                // Patient fields come from detailEntity, the "patient" extra; ids,
                                // age and sex are turned into strings by concatenating with "".
                                saveOrderEntity.setUserid("" + detailEntity.getUserId());
                                saveOrderEntity.setStoreTel(detailEntity.getTel());
                                saveOrderEntity.setName(detailEntity.getName());
                                saveOrderEntity.setAge("" + detailEntity.getAge());
                                saveOrderEntity.setSex("" + detailEntity.getSex());
                                //复诊信息
                                saveOrderEntity.setSquareId("" + mList.get(currentIndex).getOrderNo());
                                // The revisit fields mark the draft as a revisit of the checked
                                // case, whose order number goes into squareId; startPatient is
                                // true only when isExclusive equals 1.
                                saveOrderEntity.setBackvisit(1);
                                saveOrderEntity.setBackvisitzw("复诊");
                                saveOrderEntity.setStartPatient(detailEntity.getIsExclusive() == 1);
                                // The draft is serialised with fastjson and saved through UserData
                                // before DiagnosisExtractActivity starts, and this screen then
                                // closes.
                                UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                showChoiceMedicineFactoryWindow(new MedicineFactoryChoiceDialog.OnPrositiveClickListener() {
                                    @Override
                                    public void onConfirmClick(int index) {
                                        // The index from the dialog picks the factory. The draft
                                        // is filled exactly as in the single-factory branch, so
                                        // any change to one branch must be repeated in the other.
                                        MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(index);
                                        saveOrderEntity.setFlag(flag);
                                        //药厂信息
                                        saveOrderEntity.setGranula(factoryEntity.getGranula());
                                        saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                        saveOrderEntity.setUrl(factoryEntity.getUrl());
                                        saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                        //患者信息
                                        saveOrderEntity.setHuanzheid("" + detailEntity.getId());
                                        saveOrderEntity.setUserid("" + detailEntity.getUserId());
                                        saveOrderEntity.setStoreTel(detailEntity.getTel());
                                        saveOrderEntity.setName(detailEntity.getName());
                                        saveOrderEntity.setAge("" + detailEntity.getAge());
                                        saveOrderEntity.setSex("" + detailEntity.getSex());
                                        //复诊信息
                                        saveOrderEntity.setSquareId("" + mList.get(currentIndex).getOrderNo());
                                        saveOrderEntity.setBackvisit(1);
                                        saveOrderEntity.setBackvisitzw("复诊");
                                        saveOrderEntity.setStartPatient(detailEntity.getIsExclusive() == 1);
                                        UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                        Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, medicinesModel.getListDatas());
                            }
                        }
                    } else {
                        // The server rejected the request, so its message is shown and no draft is
                        // written.
                        showError(medicinesModel.getMsg());
                    }
                } else {
                    // The HTTP call failed, so the transport message is shown and the screen stays
                    // open.
                    showError(medicinesModel.getHttpMsg());
                }
            }
        };
    }
}
