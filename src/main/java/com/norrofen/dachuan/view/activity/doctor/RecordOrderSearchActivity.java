/*
 * Runs a keyword search over the doctor's record orders and lets the doctor act on each result
 * row. Typing, the keyboard search key, pull-to-refresh, returning to the screen and finishing a
 * cancel or delete all go through doRefresh, which fetches the first page of 12. doLoadMore
 * appends later pages using the start index kept in model. The counters searchSeq and loadedSeq
 * tag each request, so a reply that arrives after the text changed or after a newer request is
 * dropped. Row actions open detail, payment, logistics or chat screens, confirm a cancel or
 * delete, or start a new prescription by checking exclusivity, then picking a factory, then saving
 * an order draft.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.car.CallInfoEntity;
import com.norrofen.dachuan.entity.doctor.RecordOrderEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.extract.QuicyPayActivity;
import com.norrofen.dachuan.view.activity.inquiry.ExtractDetailActivity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.dachuan.view.adapter.RecordOrderAdapter;
import com.norrofen.dachuan.view.widget.dialog.MedicineFactoryChoiceDialog;
import com.norrofen.dachuan.view.widget.popupwindow.ExtractPopupWindow;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XPreferences;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecordOrderSearchActivity extends MXBaseActivity {

    private Button backBtn;
    private TextView cancelTv;
    private EditText searchEdit;
    private RelativeLayout noDataLayout;

    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;

    /**
     * Rows on screen; click handlers index into it with the row position, and every change is
     * followed by notifyDataSetChanged on the wrapping adapter.
     */
    private List<RecordOrderEntity> list;
    private RecordOrderAdapter recordOrderAdapter;

    /**
     * Offset of the page being fetched, written inside doThread: 0 for a new search, or the
     * previous reply's next start index for load more.
     */
    private int startIndex = 0;
    /**
     * Raised by every new search, by clearing the text and by each accepted load-more page; a
     * reply whose captured number no longer equals it is ignored. Example: typing "a" then "ab"
     * starts requests 1 and 2, so if request 1 answers last it is dropped.
     */
    private int searchSeq = 0;
    /**
     * Sequence number of the search that produced the rows now shown; doLoadMore captures it, so
     * its reply is accepted only if no search or clear happened in between.
     */
    private int loadedSeq = 0;

    private Context mContext;
    private DoctorDao doctorDao;
    /**
     * Last accepted reply, either a first page or a load-more page; doLoadMore reads its next
     * start index from here.
     */
    private Model<RecordOrderEntity> model;
    private Model<MedicineFactoryEntity> medicinesModel;

    /**
     * Draft order rebuilt for each prescription popup and filled in by the factory step before it
     * is saved as JSON.
     */
    private SaveOrderEntity saveOrderEntity;
    private PatientDao patientDao;
    private Model<PatientDetailEntity> exclusiveModel;
    private Model cancelModel;
    private Model<CallInfoEntity> callInfoModel;
    private CallDao callDao;
    private MedicineDao medicineDao;
    private  Model deleteModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_record_order_layout);
        isAutoVisibleKeyBord = false;
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
        searchEdit = (EditText) findViewById(R.id.search_edit);

        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        // Shown at start because no search has run yet; doRefresh hides it once a page has rows.
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initObject() {
        mContext = this;
        doctorDao = new DoctorDao(mContext, this);
        patientDao = new PatientDao(mContext, this);
        callDao = new CallDao(mContext, this);
        medicineDao = new MedicineDao(mContext, this);

        list = new ArrayList<>();
        // The adapter gets this same list instance, so changing list and notifying the wrapper is
        // enough to update the rows.
        recordOrderAdapter = new RecordOrderAdapter(mContext, list, R.layout.record_order_item_layout);
        adapter = new LRecyclerViewAdapter(recordOrderAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 1f, R.color.split_line_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(true);
        // Load more stays off until doRefresh accepts a page whose end flag is false, so model is
        // always set before doLoadMore reads it.
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the search on return, e.g. from the detail or payment screen, so changed orders
        // show their new state; false skips refreshComplete because no pull gesture is active. On
        // first start the text is empty, so nothing runs.
        if (!XString.isEmpty(searchEdit.getText().toString())) {
            doRefresh(false);
        }
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (XString.isEmpty(s.toString())) {
                    // Invalidates any search still in flight so its reply cannot refill the list
                    // cleared here; loadedSeq is left behind, so a pending load-more is dropped
                    // too.
                    searchSeq++;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    noDataLayout.setVisibility(View.VISIBLE);
                    // Pull refresh is turned off while the text is empty, since a refresh would
                    // search with an empty keyword.
                    recyclerView.setPullRefreshEnabled(false);
                } else {
                    // Each edit starts a new first-page search; replies to earlier edits fail the
                    // sequence check.
                    doRefresh(false);
                    recyclerView.setPullRefreshEnabled(true);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //处理事件
                    if (!XString.isEmpty(searchEdit.getText().toString())) {
                        // true makes the reply call refreshComplete, as a pull refresh would.
                        doRefresh(true);
                    }
                }
                // Returning false leaves the action unconsumed, so default handling still runs.
                return false;
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XString.isEmpty(searchEdit.getText().toString())) {
                    // Clearing the text goes through afterTextChanged, which empties the list and
                    // drops pending replies.
                    searchEdit.setText("");
                }
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, ExtractDetailActivity.class);
                // The order id is sent as a string under squareId, while patientId keeps its own
                // type.
                intent.putExtra("squareId", list.get(position).getId() + "");
                intent.putExtra("patientId", list.get(position).getPatientId());
                startActivity(intent);
            }
        });

        recordOrderAdapter.setOnActionListener(new RecordOrderAdapter.OnActionLisener() {
            @Override
            public void doAction(int type, final int position) {
                // The row is captured here so the confirm callbacks below act on this entity even
                // if the list is replaced while a dialog is open.
                final RecordOrderEntity entity = list.get(position);

                // Action codes from RecordOrderAdapter: 0 detail, 1 cancel, 2 pay, 3 logistics, 4
                // new prescription, 5 delete; any other code does nothing.
                switch (type) {
                    case 0:
                        Intent intent = new Intent(mContext, ExtractDetailActivity.class);
                        intent.putExtra("squareId", entity.getId() + "");
                        intent.putExtra("patientId", entity.getPatientId());
                        startActivity(intent);
                        break;
                    case 1:
                        // The cancel request is sent only after the user confirms.
                        XConfirm confirm = new XConfirm(mContext, "确定要取消订单吗？") {
                            @Override
                            public void onClickOK() {
                                super.onClickOK();
                                cancelOrder(entity, position);
                            }
                        };
                        confirm.showDialog();
                        break;
                    case 2:
                        Intent intent2 = new Intent(mContext, QuicyPayActivity.class);
                        intent2.putExtra("squareId", entity.getId() + "");
                        intent2.putExtra("name", entity.getName());
                        // Total cost is passed to the payment screen as text.
                        intent2.putExtra("money", entity.getTotalcost() + "");
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(mContext, WebSiteActivity.class);
                        // The logistics page gets the order id, the user id from UserData, and the
                        // doctor id and verify code read from preferences as query parameters.
                        intent3.putExtra("url", MUri.QUERY_LOGISTICE_URL + "?squareId=" + entity.getId() + "&doctorId=" + UserData.getInstance(mContext).getUid() + "&doctorid=" + XPreferences.readSharedString(mContext, "doctor_id") + "&verifyCode=" + XPreferences.readSharedString(mContext, "verify_code"));
                        intent3.putExtra("title", "物流信息");
                        startActivity(intent3);
                        break;
                    case 4:
                        // Famous doctors first fetch the patient's exclusive flag and then choose
                        // a prescription type; other doctors reopen the call linked to this order.
                        if (UserData.getInstance(mContext).isFamous()) {
                            getPatientExclusive(entity);
                        } else {
                            getCalllHistoryInfo(entity);
                        }
                        break;
                    case 5:
                        XConfirm confirmDelete = new XConfirm(mContext, "确定要删除订单吗？") {
                            @Override
                            public void onClickOK() {
                                super.onClickOK();
                                deleteOrder(entity, position);
                            }
                        };
                        confirmDelete.showDialog();
                        break;
                    default:
                        break;
                }
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from the first page.
                doRefresh(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                doLoadMore();
            }
        });
    }

    /**
     * Opens the prescription-type popup centred over the content view and turns the picked row
     * into a factory type and flag. The draft is replaced on each call, so values from an earlier
     * pick do not carry over.
     */
    private void showKaiFangWindow(final RecordOrderEntity entity) {
        saveOrderEntity = new SaveOrderEntity();
        final ExtractPopupWindow popWin = new ExtractPopupWindow(this);

        popWin.showAtLocation(((ViewGroup) findViewById(android.R.id.content))
                .getChildAt(0), Gravity.CENTER, 0, 0);
        popWin.setOnItemClickListener(new ExtractPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Rows 1 to 5 map to type/flag pairs, e.g. row 1 gives type 3 and flag 1, row 3
                // gives type 1 and flag 3; any other row leaves both at 0.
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
                    default:
                        break;
                }
                // The popup is dismissed before the factory request starts.
                popWin.dismiss();
                getFactoryInfo(type, flag, entity);
            }
        });
    }

    /**
     * Shows the factory picker over a dimmed activity; the dim is undone in the dismiss listener,
     * so any way of closing the dialog restores full opacity.
     */
    private void showChoiceMedicineFactoryWindow(MedicineFactoryChoiceDialog.OnPrositiveClickListener listener,
                                                 List<MedicineFactoryEntity> list) {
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

        // The activity window is dimmed to half alpha before the dialog appears.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        // The dialog's size is set after show(), fixing its width at 266 dp.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 266);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//记得的dialog的高度一定要设置
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Loads the factories for the chosen type behind a loading indicator, then fills the draft
     * from one factory and opens DiagnosisExtractActivity. With exactly one factory it is used at
     * once; with several the user picks one in the dialog; with an empty or missing list only the
     * indicator is closed.
     */
    public void getFactoryInfo(final int type, final int flag, final RecordOrderEntity entity) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // A transport failure shows the HTTP message; a failed server result shows the
                // body message.
                if (medicinesModel.getHttpSuccess()) {
                    if (medicinesModel.getSuccess()) {
                        if ((medicinesModel.getListDatas() != null && medicinesModel.getListDatas().size() > 0)) {
                            // The list is known to be non-empty here, so this branch is the
                            // single-factory case.
                            if (medicinesModel.getListDatas().size() <= 1) {
                                MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(0);

                                saveOrderEntity.setFlag(flag);
                                saveOrderEntity.setGranula(factoryEntity.getGranula());
                                saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                saveOrderEntity.setUrl(factoryEntity.getUrl());
                                saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                saveOrderEntity.setHuanzheid(entity.getPatientId() + "");
                                saveOrderEntity.setUserid(entity.getUserid() + "");
                                saveOrderEntity.setStoreTel(entity.getStoreTel());
                                saveOrderEntity.setName(entity.getName());
                                saveOrderEntity.setAge(entity.getAge() + "");
                                // Sex is sent as a code: "男" becomes "0", anything else "1".
                                saveOrderEntity.setSex(entity.getSex().equals("男") ? "0" : "1");
                                saveOrderEntity.setSquareId(entity.getId() + "");
                                // Marks the draft as a follow-up visit with the label "复诊".
                                saveOrderEntity.setBackvisit(1);
                                saveOrderEntity.setBackvisitzw("复诊");
                                // startPatient follows the exclusive flag that getPatientExclusive
                                // copied into the row.
                                saveOrderEntity.setStartPatient(entity.getIsExclusive() == 1);

                                // The draft is stored as JSON in UserData before the next screen
                                // starts.
                                UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                startActivity(intent);
                            } else {

                                showChoiceMedicineFactoryWindow(new MedicineFactoryChoiceDialog.OnPrositiveClickListener() {

                                    @Override
                                    public void onConfirmClick(int position) {
                                        // The dialog position indexes the same list that was
                                        // handed to the dialog, read again from medicinesModel
                                        // when the user confirms.
                                        MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(position);
                                        saveOrderEntity.setFlag(flag);
                                        saveOrderEntity.setGranula(factoryEntity.getGranula());
                                        saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                        saveOrderEntity.setUrl(factoryEntity.getUrl());
                                        saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                                        saveOrderEntity.setHuanzheid(entity.getPatientId() + "");
                                        saveOrderEntity.setUserid(entity.getUserid() + "");
                                        saveOrderEntity.setStoreTel(entity.getStoreTel());
                                        saveOrderEntity.setName(entity.getName());
                                        saveOrderEntity.setAge(entity.getAge() + "");
                                        saveOrderEntity.setSex(entity.getSex().equals("男") ? "0" : "1");
                                        saveOrderEntity.setSquareId(entity.getId() + "");
                                        saveOrderEntity.setBackvisit(1);
                                        saveOrderEntity.setBackvisitzw("复诊");
                                        saveOrderEntity.setStartPatient(entity.getIsExclusive() == 1);
                                        UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                        Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);
                                        startActivity(intent);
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
                // type is the mapped factory type chosen in showKaiFangWindow.
                medicinesModel = medicineDao.getFactoryList(type);
            }
        };
    }

    /**
     * 查询患者专属权限
     *
     * @param entity
     */
    private void getPatientExclusive(final RecordOrderEntity entity) {
        // No loading indicator is shown here. On success the fetched exclusive flag is written
        // into the row's entity, which is the object held in list, and then the type popup opens;
        // a null bean does nothing.
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (exclusiveModel.getHttpSuccess()) {
                    if (exclusiveModel.getSuccess()) {
                        if (exclusiveModel.getBean() != null) {
                            entity.setIsExclusive(exclusiveModel.getBean().getIsExclusive());
                            showKaiFangWindow(entity);
                        }
                    } else {
                        showError(exclusiveModel.getMsg());
                    }
                } else {
                    showError(exclusiveModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                exclusiveModel = patientDao.getCasePatientDetail(entity.getPatientId());
            }
        };
    }

    /**
     * Cancels the order by id after confirmation, and on success reloads the first page so the row
     * shows its new state.
     */
    private void cancelOrder(final RecordOrderEntity entity, final int position) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (cancelModel.getHttpSuccess()) {
                    if (cancelModel.getSuccess()) {
                        showSuccess("订单已取消");
                        // The list is reloaded from the server instead of editing the row locally;
                        // true also ends any refresh indicator.
                        doRefresh(true);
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
                cancelModel = patientDao.cancelOrder(entity.getId() + "");
            }
        };
    }

    /**
     * Same flow as cancelOrder, but calls the delete endpoint.
     */
    private void deleteOrder(final RecordOrderEntity entity, final int position) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (deleteModel.getHttpSuccess()) {
                    if (deleteModel.getSuccess()) {
                        showSuccess("订单已删除");
                        doRefresh(true);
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
                deleteModel = patientDao.deleteOrder(entity.getId() + "");
            }
        };
    }

    /**
     * Fetches the call behind this order and, when a bean comes back, opens the chat screen as a
     * revisit with a status worked out by parseStatus.
     */
    private void getCalllHistoryInfo(final RecordOrderEntity entity) {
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
                            intent.putExtra("call_id", entity.getCallId());
                            intent.putExtra("lineDoctorId", "" + entity.getDoctorid());
                            intent.putExtra("isRevisit", 1);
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
                callInfoModel = callDao.getCallInfo(entity.getCallId());
            }
        };
    }

    /**
     * Maps call info to a status code by the first rule that matches: server status 1 gives 0;
     * otherwise an empty isSquare gives 1; otherwise an empty prescription id gives 2; otherwise
     * 3. Example: status 2, isSquare "1", empty prescription id gives 2.
     */
    private int parseStatus(CallInfoEntity entity){
        int status;
        if (entity.getStatus() == 1) {
            status = 0;
        } else if (XString.isEmpty(entity.getIsSquare())) {
            status = 1;
        } else if (XString.isEmpty(entity.getPrescriptionid())) {
            status = 2;
        } else {
            status = 3;
        }
        return status;
    }

    /**
     * 搜索
     *
     * @param isRefresh
     */
    private void doRefresh(final boolean isRefresh) {
        // The pre-increment both claims a new sequence number and makes every earlier request
        // stale; the keyword is captured now, so the request uses the text as it is at the moment
        // of the call.
        final int seq = ++searchSeq;
        final String keyword = searchEdit.getText().toString();
        new XTaskHelper() {
            // Kept per task so overlapping requests cannot overwrite each other's reply before the
            // sequence check; only an accepted reply is copied into model.
            private Model<RecordOrderEntity> result;

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (isRefresh) {
                    // Called before the stale check so the refresh indicator stops even when the
                    // reply is dropped; 12 matches the page size requested below.
                    recyclerView.refreshComplete(12);
                }
                if (seq != searchSeq) {
                    return;
                }
                model = result;
                // Records which search the shown list belongs to, so doLoadMore can tag its
                // request.
                loadedSeq = seq;
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        // The list is cleared only after a successful reply, so an error keeps the
                        // old rows on screen.
                        list.clear();
                        if ((model.getListDatas() != null && model.getListDatas().size() > 0)) {
                            // The end flag decides whether more pages can be loaded; an empty page
                            // leaves the load-more setting unchanged.
                            if (model.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                            list.addAll(model.getListDatas());
                        }

                        if (list.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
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

                // A new search always restarts from offset 0.
                startIndex = 0;
                result = doctorDao.searchRecordOrder(startIndex, 12, keyword);
            }
        };
    }

    /**
     * Appends the next page for the current keyword. It needs model to be non-null, which holds
     * because load more is enabled only after doRefresh has accepted a page.
     */
    private void doLoadMore() {
        // Tags the request with the search that produced the shown list; any search or clear
        // started since then makes the tags differ.
        final int seq = loadedSeq;
        final int nextIndex = model.getNextStartIndex();
        // Uses the current text; a keyword change would already have started a new search and made
        // this reply stale.
        final String keyword = searchEdit.getText().toString();
        new XTaskHelper() {
            private Model<RecordOrderEntity> result;

            @Override
            public void onSuccess() {
                super.onSuccess();

                // Runs before the stale check so the indicator stops even when the reply is
                // dropped.
                recyclerView.refreshComplete(12);

                if (seq != searchSeq) {
                    return;
                }
                model = result;
                // Raising searchSeq makes any other load-more started from the same page stale, so
                // a page is not appended twice. Example: with loadedSeq and searchSeq at 3, two
                // load-more calls both capture 3; the first to return moves both counters to 4 and
                // the second is dropped.
                loadedSeq = ++searchSeq;

                if (model.getHttpSuccess()) {

                    if (model.getSuccess()) {
                        if ((model.getListDatas() != null && model.getListDatas().size() > 0)) {

                            if (model.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                            // Rows are appended and never cleared, since this continues the shown
                            // list.
                            list.addAll(model.getListDatas());
                        }

                        adapter.notifyDataSetChanged();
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
                // The offset comes from the previous page's reply, captured before the task
                // started.
                startIndex = nextIndex;
                result = doctorDao.searchRecordOrder(startIndex, 12, keyword);
            }
        };
    }

}
