/*
 * Shows a paged list of prescription orders, filtered by four status tabs, and lets the user open,
 * cancel, pay for, track, repeat or delete each one. doRefresh and doLoadMore both call
 * doctorDao.getAllRecordOrder on an XTaskHelper worker thread with a page size of 12 and the
 * selected tab position as the filter. They then update the shared list, the model and the
 * recycler on the UI thread in onSuccess. Refresh starts again at offset 0 and replaces the list,
 * while load-more appends from the offset carried by the last model. Repeating an order takes one
 * of two chains: patient detail, then type popup, then factory list, then a saved SaveOrderEntity
 * and DiagnosisExtractActivity; or call info, then CallChatActivity.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

/**
 * @describe:处方 订单 预览
 */
public class RecordOrderActivity extends MXBaseActivity {
    /**
     * Set to this activity in initObject and used for DAOs, intents, dialogs and UserData lookups.
     */
    private Context mContext;

    private Button backBtn;
    private TabLayout tabLayout;

    /**
     * Pull-to-refresh list; its refresh and load-more listeners route to doRefresh(true) and
     * doLoadMore.
     */
    private LRecyclerView recyclerView;

    /**
     * Made visible only when a successful refresh leaves the list empty; load-more never changes
     * it.
     */
    private RelativeLayout noDataLayout;

    /**
     * Binds rows straight from the list field, so changes to that list appear after
     * adapter.notifyDataSetChanged.
     */
    private RecordOrderAdapter recordOrderAdapter;

    /**
     * Wrapper installed on the recycler; its item-click positions are used directly as indexes
     * into list.
     */
    private LRecyclerViewAdapter adapter;

    private DoctorDao doctorDao;
    /**
     * Backing data for the rows: doRefresh clears and refills it, doLoadMore appends to it, and
     * click handlers read from it by position.
     */
    private List<RecordOrderEntity> list;
    /**
     * Last page result delivered on the UI thread; doLoadMore takes its next start index to
     * request the following page.
     */
    private Model<RecordOrderEntity> model;

    //搜索布局
    private LinearLayout searchLayout;

    /**
     * Result of the last cancel request, written on the worker thread and read in onSuccess.
     */
    private Model cancelModel;
    /**
     * Result of the last delete request, handled the same way as cancelModel.
     */
    private Model deleteModel;
    private PatientDao patientDao;

    private CallDao callDao;
    /**
     * Call details fetched for a repeat order by a non-famous doctor.
     */
    private Model<CallInfoEntity> callInfoModel;

    private MedicineDao medicineDao;
    /**
     * Factory list for the chosen prescription type; the factory dialog's confirm callback also
     * reads it later.
     */
    private Model<MedicineFactoryEntity> medicinesModel;
    /**
     * Patient detail used only to read the exclusive flag before the type popup opens.
     */
    private Model<PatientDetailEntity> exclusiveModel;
    /**
     * Order draft rebuilt by showKaiFangWindow and filled by getFactoryInfo before it is saved as
     * JSON.
     */
    private SaveOrderEntity saveOrderEntity;

    /**
     * Selected tab position (0–3), sent as the third argument of getAllRecordOrder to filter by
     * order status.
     */
    private int currentIndex = 0;
    /**
     * Offset of the page being requested: 0 on refresh, the model's next start index on load-more.
     */
    private int startIndex = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_order_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
    }

    @Override
    protected void initObject() {
        // The tab order matters because a tab's position becomes currentIndex for the server
        // query: 0 all, 1 awaiting payment, 2 in production, 3 shipped.
        tabLayout.addTab(tabLayout.newTab().setText("全部"));
        tabLayout.addTab(tabLayout.newTab().setText("待付款"));
        tabLayout.addTab(tabLayout.newTab().setText("制作中"));
        tabLayout.addTab(tabLayout.newTab().setText("已发货"));

        //延迟选中当前标签
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(currentIndex).select();
            }
        }, 100);

        mContext = this;
        doctorDao = new DoctorDao(mContext, this);
        patientDao = new PatientDao(mContext, this);
        callDao = new CallDao(mContext, this);
        medicineDao = new MedicineDao(mContext, this);
        list = new ArrayList<>();
        // The adapter receives the same list instance, so later clear and addAll calls on list
        // change what it shows.
        recordOrderAdapter = new RecordOrderAdapter(mContext, list, R.layout.record_order_item_layout);
        adapter = new LRecyclerViewAdapter(recordOrderAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 3, R.color.m_screen_bg_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        // Load-more starts off and is switched on only when a page arrives with getEnd() false.
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page, with the loading dialog, each time the screen comes back to the
        // front, including after returning from pay or detail screens.
        doRefresh(false);
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RecordOrderSearchActivity.class));
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored before refresh() so that the refresh listener's doRefresh(true) queries
                // with the new tab's filter.
                currentIndex = tab.getPosition();
                // Shows the refresh header and fires the OnRefreshListener registered below, which
                // calls doRefresh(true).
                recyclerView.refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the same detail screen as action 0, with the id converted to a string for
                // squareId.
                Intent intent = new Intent(mContext, ExtractDetailActivity.class);
                intent.putExtra("squareId", "" + list.get(position).getId());
                intent.putExtra("patientId", list.get(position).getPatientId());
                startActivity(intent);
            }
        });

        recordOrderAdapter.setOnActionListener(new RecordOrderAdapter.OnActionLisener() {
            @Override
            public void doAction(int type, final int position) {
                // Captured as final so the confirm dialogs can still use the row after the click
                // handler returns.
                final RecordOrderEntity entity = list.get(position);
                // Action codes from RecordOrderAdapter: 0 detail, 1 cancel, 2 pay, 3 logistics, 4
                // repeat order, 5 delete.
                switch (type) {
                    case 0://查看详情
                        Intent intent = new Intent(mContext, ExtractDetailActivity.class);
                        intent.putExtra("squareId", "" + entity.getId());
                        intent.putExtra("patientId", entity.getPatientId());
                        startActivity(intent);
                        break;
                    case 1://取消订单
                        // The cancel request is sent only after the user confirms; super.onClickOK
                        // keeps the base dialog's own OK handling.
                        XConfirm confirm = new XConfirm(mContext, "确定要取消订单吗？") {
                            @Override
                            public void onClickOK() {
                                super.onClickOK();
                                cancelOrder(entity, position);
                            }
                        };
                        confirm.showDialog();
                        break;
                    case 2://去付款
                        // Sends the order id, patient name and total cost as strings to the
                        // quick-pay screen.
                        Intent payIntent = new Intent(mContext, QuicyPayActivity.class);
                        payIntent.putExtra("squareId", "" + entity.getId());
                        payIntent.putExtra("name", entity.getName());
                        payIntent.putExtra("money", "" + entity.getTotalcost());
                        startActivity(payIntent);
                        break;
                    case 3://物流信息
                        Intent webIntent = new Intent(mContext, WebSiteActivity.class);
                        // The logistics page URL gets squareId, doctorId from UserData's uid, and
                        // doctorid and verifyCode read from shared preferences.
                        webIntent.putExtra("url", MUri.QUERY_LOGISTICE_URL + "?squareId=" + entity.getId()
                                + "&doctorId=" + UserData.getInstance(mContext).getUid()
                                + "&doctorid=" + XPreferences.readSharedString(mContext, "doctor_id")
                                + "&verifyCode=" + XPreferences.readSharedString(mContext, "verify_code"));

                        webIntent.putExtra("title", "物流信息");
                        startActivity(webIntent);
                        break;
                    case 4://再来一单
                        // Famous doctors go through the prescription-type popup and factory
                        // selection; all others reopen the original consultation chat.
                        if(UserData.getInstance(mContext).isFamous()){
                            // 如果是知名医生，获取患者详情中的专属标记，然后开方
                            getPatientExclusive(entity);
                        }else{
                            // 非知名医生，根据问诊记录获取问诊详情
                            getCalllHistoryInfo(entity);
                        }
                        break;
                    case 5://删除订单
                        // Deletion is sent only after confirmation, mirroring the cancel flow.
                        XConfirm confirmDelete = new XConfirm(mContext, "确定要删除订单吗？") {
                            @Override
                            public void onClickOK() {
                                super.onClickOK();
                                deleteOrder(entity, position);
                            }
                        };

                        confirmDelete.showDialog();
                        break;
                }
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull refresh passes true, so no loading dialog is shown and the refresh header
                // is closed when the page arrives.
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
     * 显示开方类型选择窗口
     */
    private void showKaiFangWindow(final RecordOrderEntity entity) {
        // A new draft each time prevents fields from an earlier repeat order carrying over; it
        // must exist before getFactoryInfo fills it from the popup callback.
        saveOrderEntity = new SaveOrderEntity();
        final ExtractPopupWindow popWin = new ExtractPopupWindow(this);
        // Anchored to the first child of the content view and centred on screen.
        popWin.showAtLocation(((ViewGroup) findViewById(android.R.id.content))
                .getChildAt(0), Gravity.CENTER, 0, 0);
        popWin.setOnItemClickListener(new ExtractPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Maps the popup row to a factory-list type and an order flag: row 1 gives type 3
                // and flag 1, and row 4 gives type 5 and flag 5; any unlisted row leaves both at
                // 0.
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

                // The popup closes before the factory request starts its loading dialog.
                popWin.dismiss(); //关闭选择
                getFactoryInfo(type, flag, entity);
            }
        });
    }

    /**
     * Dims the activity window to alpha 0.5 behind the factory dialog and sets the dialog to a
     * width of 266 dp.
     */
    private void showChoiceMedicineFactoryWindow(MedicineFactoryChoiceDialog.OnPrositiveClickListener listener, List<MedicineFactoryEntity> list) {
        MedicineFactoryChoiceDialog dialog = new MedicineFactoryChoiceDialog(mContext, list);
        dialog.setOnPrositiveClickListener(listener);

        // Restoring full alpha in the dismiss listener undims the window however the dialog is
        // closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams lp1 = getWindow().getAttributes();
                lp1.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp1);
            }
        });

        WindowManager.LayoutParams lp1 = getWindow().getAttributes();
        lp1.alpha = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp1);

        dialog.show();
        // The dialog window's size is set after show(); the height wraps its content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 266);
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 获取药厂列表 根据药厂数量判断是否需要进一步选择
     */
    public void getFactoryInfo(final int type, final int flag, final RecordOrderEntity entity) {
        showLoading();

        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                // Runs on the worker thread; the result stays in a field because the factory
                // dialog's confirm callback reads it later.
                medicinesModel = medicineDao.getFactoryList(type);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (medicinesModel.getHttpSuccess()) {
                    if (medicinesModel.getSuccess()) {
                        if (medicinesModel.getListDatas() != null && medicinesModel.getListDatas().size() > 0) {
                            // With more than one factory the user picks one in a dialog; with
                            // exactly one it is used directly. An empty or missing list does
                            // nothing and shows no message.
                            if (medicinesModel.getListDatas().size() > 1) {
                                showChoiceMedicineFactoryWindow(new MedicineFactoryChoiceDialog.OnPrositiveClickListener() {
                                    @Override
                                    public void onConfirmClick(int position) {
                                        // The dialog position indexes the same list that was
                                        // handed to the dialog.
                                        MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(position);
                                        saveOrderEntity.setFlag(flag);
                                        saveOrderEntity.setGranula(factoryEntity.getGranula());
                                        saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                        saveOrderEntity.setUrl(factoryEntity.getUrl());
                                        saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());

                                        // Patient data comes from the order row. Sex "男" becomes
                                        // "0" and any other value becomes "1". The draft is marked
                                        // as a revisit, and startPatient is true only when
                                        // isExclusive equals 1.
                                        saveOrderEntity.setHuanzheid("" + entity.getPatientId());
                                        saveOrderEntity.setUserid("" + entity.getUserid());
                                        saveOrderEntity.setStoreTel(entity.getStoreTel());
                                        saveOrderEntity.setName(entity.getName());
                                        saveOrderEntity.setAge("" + entity.getAge());
                                        saveOrderEntity.setSex(entity.getSex().equals("男") ? "0" : "1");
                                        saveOrderEntity.setSquareId("" + entity.getId());
                                        saveOrderEntity.setBackvisit(1);
                                        saveOrderEntity.setBackvisitzw("复诊");
                                        saveOrderEntity.setStartPatient(entity.getIsExclusive() == 1);

                                        // The draft is stored as JSON through UserData before the
                                        // prescribing screen opens; the intent itself carries no
                                        // extras.
                                        UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                        Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);

                                        startActivity(intent);
                                    }
                                }, medicinesModel.getListDatas());
                            } else {
                                // Fills the same fields as the dialog branch, so both branches
                                // must be changed together.
                                MedicineFactoryEntity factoryEntity = medicinesModel.getListDatas().get(0);

                                saveOrderEntity.setFlag(flag);
                                saveOrderEntity.setGranula(factoryEntity.getGranula());
                                saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                                saveOrderEntity.setUrl(factoryEntity.getUrl());
                                saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());

                                saveOrderEntity.setHuanzheid("" + entity.getPatientId());
                                saveOrderEntity.setUserid("" + entity.getUserid());
                                saveOrderEntity.setStoreTel(entity.getStoreTel());
                                saveOrderEntity.setName(entity.getName());
                                saveOrderEntity.setAge("" + entity.getAge());
                                saveOrderEntity.setSex(entity.getSex().equals("男") ? "0" : "1");
                                saveOrderEntity.setSquareId("" + entity.getId());
                                saveOrderEntity.setBackvisit(1);
                                saveOrderEntity.setBackvisitzw("复诊");
                                saveOrderEntity.setStartPatient(entity.getIsExclusive() == 1);

                                UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                                Intent intent = new Intent(mContext, DiagnosisExtractActivity.class);

                                startActivity(intent);
                            }
                        }
                    } else {
                        // The request reached the server but was refused; the server's message is
                        // shown.
                        showError(medicinesModel.getMsg());
                    }
                } else {
                    // The HTTP call itself failed; the transport message is shown.
                    showError(medicinesModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * 获取患者详情中的专属标记，然后显示开方窗口
     */
    private void getPatientExclusive(final RecordOrderEntity entity) {
        // Looks up the patient by the order's patientId; no loading dialog is shown for this
        // request.
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                exclusiveModel = patientDao.getCasePatientDetail(entity.getPatientId());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (exclusiveModel.getHttpSuccess()) {
                    if (exclusiveModel.getSuccess()) {
                        if (exclusiveModel.getBean() != null) {
                            // Writes the exclusive flag onto the row's own entity, which
                            // getFactoryInfo later turns into startPatient.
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
        };
    }

    /**
     * 取消订单
     */
    private void cancelOrder(final RecordOrderEntity entity, final int position) {
        // On success the first page is reloaded through doRefresh(true) instead of removing the
        // row locally, which also resets startIndex to 0.
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                cancelModel = patientDao.cancelOrder("" + entity.getId());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (cancelModel.getHttpSuccess()) {
                    if (cancelModel.getSuccess()) {
                        showSuccess("订单已取消");
                        doRefresh(true);
                    } else {
                        showError(cancelModel.getMsg());
                    }

                } else {
                    showError(cancelModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * 删除订单
     */
    private void deleteOrder(final RecordOrderEntity entity, final int position) {
        // Same flow as cancelOrder, using the delete endpoint with the order id.
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                deleteModel = patientDao.deleteOrder("" + entity.getId());
            }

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
        };
    }

    /**
     * 再来一单：根据问诊id获取问诊详情，然后进入问诊聊天
     */
    private void getCalllHistoryInfo(final RecordOrderEntity entity) {
        showLoading();

        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                // Fetches the consultation by the order's callId so its state can be turned into a
                // status for the chat screen.
                callInfoModel = callDao.getCallInfo(entity.getCallId());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (callInfoModel.getHttpSuccess()) {
                    if (callInfoModel.getSuccess()) {
                        if (callInfoModel.getBean() != null) {
                            // The chat opens with the call id, the order's doctor id as a string,
                            // isRevisit set to 1 and the status from parseStatus.
                            Intent intent = new Intent(RecordOrderActivity.this, CallChatActivity.class);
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
        };
    }

    /**
     * Reduces call info to a status code. getStatus() == 1 gives 0. Otherwise an empty isSquare
     * gives 1, a set isSquare with an empty prescriptionid gives 2, and both set gives 3. Example:
     * status 0 with isSquare set and no prescriptionid returns 2.
     */
    private int parseStatus(CallInfoEntity entity) {
        int status = 0;
        if (entity.getStatus() == 1) {
            status = 0;
        } else {
            if (XString.isEmpty(entity.getIsSquare())) { // 未开方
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

    /**
     * false comes from onResume and shows the loading dialog; true comes from a pull refresh and
     * closes the header with refreshComplete instead.
     */
    private void doRefresh(final boolean isRefresh) {
        if (!isRefresh) {
            showLoading();
        }

        new XTaskHelper() {
            // The page is held in a task-local field and is copied to model only in onSuccess on
            // the UI thread.
            private Model<RecordOrderEntity> result;
            @Override
            public void doThread() {
                super.doThread();
                // Starts again at offset 0 with a page size of 12; currentIndex is read when the
                // worker thread runs.
                startIndex = 0;
                result = doctorDao.getAllRecordOrder(startIndex, 12, currentIndex);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                model = result;
                closeLoading();
                if (isRefresh) {
                    // Closes the pull-refresh header; 12 matches the requested page size.
                    recyclerView.refreshComplete(12);
                }
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        // Cleared on every successful response, so an empty page leaves an empty
                        // list and the empty-state view.
                        list.clear();
                        if (model.getListDatas() != null && model.getListDatas().size() > 0) {
                            // getEnd() true means no more pages, so load-more is turned off; with
                            // no data the load-more setting stays as it was.
                            if (model.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }

                            list.addAll(model.getListDatas());
                        }

                        // Shows the empty-state layout only when nothing was loaded.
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
        };
    }

    /**
     * Appends the next 12 rows for the current tab and leaves the empty-state view as it is.
     */
    private void doLoadMore() {
        new XTaskHelper() {
            private Model<RecordOrderEntity> result;
            @Override
            public void doThread() {
                super.doThread();
                // Continues from the offset returned with the previous page. Because model is
                // replaced once the new page is delivered, each load-more depends on the one
                // before it.
                startIndex = model.getNextStartIndex();
                result = doctorDao.getAllRecordOrder(startIndex, 12, currentIndex);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                model = result;
                // Closes the load-more footer whatever the outcome of the request.
                recyclerView.refreshComplete(12);
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        if (model.getListDatas() != null && model.getListDatas().size() > 0) {
                            if (model.getEnd()) {
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }

                            // New rows are appended after the existing ones; the list is never
                            // cleared here.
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
        };
    }
}
