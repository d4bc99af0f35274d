/*
 * Lists every case record for one patient and opens the detail screen for a tapped record. The
 * patient ID comes from the launching Intent and is passed to inquiryDao.getPatientCases. The
 * result replaces the contents of mList, which backs caseAdapter; caseAdapter is wrapped in an
 * LRecyclerViewAdapter that the LRecyclerView displays. The list is fetched in onResume rather
 * than in initData, so it reloads each time the screen comes back to the foreground, for example
 * after the detail screen closes.
 */
package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.entity.inquiry.SquareLastEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.inquiry.ExtractDetailActivity;
import com.norrofen.dachuan.view.adapter.ChoiceVivsReportCaseAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.norrofen.library.widget.adapter.RMCommandAdapter;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：查看患者所有病历
 */
public class VivsChoiceReportActivity extends MXBaseActivity {

    /**
     * Whenever a result arrives with this request code, the screen sets 200 and finishes, ignoring
     * the resultCode and data it received.
     */
    public static final int REQUEST_REVISIT_ORDER_CODE = 3000;      // requestCode-复诊开方
    /**
     * The same list object is given to caseAdapter and read by the click handler, so it is cleared
     * and refilled in place rather than reassigned.
     */
    private List<SquareLastEntity> mList;           // 加载的list
    private ChoiceVivsReportCaseAdapter caseAdapter;    // 适配器
    /**
     * Change notifications go to this wrapper, not to caseAdapter directly, because the wrapper is
     * what the RecyclerView holds.
     */
    private LRecyclerViewAdapter adapter;
    private Context mContext;
    private InquiryDao inquiryDao;
    private Model<SquareLastEntity> listModel;

    private String patientId;               // 前一页传递过来的患者ID
    private PatientDetailEntity detailEntity;

    private Button backBtn;
    private RelativeLayout noDataLayout;    // 没有数据
    private LRecyclerView recyclerView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choice_vivs_report_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);

        // patientId drives the list request and is forwarded to the detail screen on each click.
        patientId = getIntent().getStringExtra("patientId");
        detailEntity = (PatientDetailEntity) getIntent().getSerializableExtra("patient");
    }

    @Override
    protected void initObject() {
        mContext = this;
        inquiryDao = new InquiryDao(mContext, this);
        mList = new ArrayList<>();
        // The adapter keeps the mList reference, so rows change only after the later clear and
        // addAll calls followed by notifyDataSetChanged.
        caseAdapter = new ChoiceVivsReportCaseAdapter(mContext, mList, R.layout.adapter_choice_report_item);
        adapter = new LRecyclerViewAdapter(caseAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 5.0F, R.color.m_screen_bg_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        // With pull-to-refresh and load-more off, one request returns the whole list and there is
        // no paging state to track.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling this here also makes the first load happen on the initial resume, which is why
        // initData is left empty.
        getSquareList();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        caseAdapter.setOnItemClickListener(new RMCommandAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                Intent i = new Intent(VivsChoiceReportActivity.this, ExtractDetailActivity.class);
                // The adapter position is one ahead of the mList index, so a tap at position 1
                // opens mList.get(0). The order number is concatenated onto "" before being passed
                // as squareId.
                i.putExtra("squareId", "" + mList.get(position - 1).getOrderNo());
                i.putExtra("patientId", patientId);
                startActivity(i);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REVISIT_ORDER_CODE) {
            setResult(200);
            finish();
        }
    }

    // ***************************** 加载患者所有开的方列表 *****************************

    /**
     * 获取方列表
     */
    private void getSquareList() {
        // The loading indicator stays up until onSuccess closes it, and every onResume starts a
        // new request.
        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        // mList is cleared on every successful response and refilled when the
                        // result is non-empty. An empty or null list shows noDataLayout with no
                        // rows left in mList.
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                            mList.clear();
                            noDataLayout.setVisibility(View.GONE);
                            mList.addAll(listModel.getListDatas());
                            adapter.notifyDataSetChanged();
                        } else {
                            mList.clear();
                            adapter.notifyDataSetChanged();
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On a failed response, mList and the no-data layout keep whatever the
                        // previous load left.
                        showError(listModel.getMsg());
                    }
                } else {
                    showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // 请求网络
                listModel = inquiryDao.getPatientCases(patientId);
            }
        };
    }

}
