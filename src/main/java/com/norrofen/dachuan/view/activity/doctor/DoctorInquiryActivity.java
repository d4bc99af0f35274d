/*
 * Shows the doctor's clinic entries in a pull-to-refresh list and opens the edit screen to add or
 * change one. Every onResume reloads the list through DoctorDao, and a pull refresh does the same
 * without the loading dialog. Both paths go through getDoctorInquiryInfo: the DAO call runs in the
 * XTaskHelper's doThread, and onSuccess applies the result it stored in listModel. The list field
 * backs DoctorInquiryAdapter, which LRecyclerViewAdapter wraps, so loads change that list in place
 * and notify the wrapper. The add text opens DoctorInquiryEditActivity empty, while tapping an
 * item passes that entry under the "edit" extra.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.doctor.DoctorInquiryEntity;
import com.norrofen.dachuan.view.adapter.DoctorInquiryAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class DoctorInquiryActivity extends MXBaseActivity {

    private Context mContext;
    private Button backBtn;
    private TextView addTv;
    private RelativeLayout noDataLayout;
    private LRecyclerView recyclerView;

    private DoctorDao doctorDao;
    private Model<DoctorInquiryEntity> listModel;
    /**
     * The same list instance is handed to DoctorInquiryAdapter in initObject; loads clear and
     * refill it in place rather than replacing it, so the adapter keeps seeing current data.
     */
    private List<DoctorInquiryEntity> list;
    private DoctorInquiryAdapter inquiryAdapter;
    private LRecyclerViewAdapter adapter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doctor_inquiry_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        addTv = (TextView) findViewById(R.id.add_tv);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        recyclerView = (LRecyclerView) findViewById(R.id.inquiry_recyclerView);
    }

    @Override
    protected void initObject() {
        mContext = this;
        doctorDao = new DoctorDao(mContext, this);
        list = new ArrayList<>();
        inquiryAdapter = new DoctorInquiryAdapter(mContext, list, R.layout.adapter_inquiry_item);
        // Change notifications go to this wrapper, because it is the adapter set on the recycler
        // view.
        adapter = new LRecyclerViewAdapter(inquiryAdapter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 5, R.color.split_line_color));
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(true);
        // Paging is off, so each load replaces the whole list with one response.
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DoctorInquiryEditActivity.class);
                startActivity(intent);
            }
        });
        inquiryAdapter.setContentClickListener(new DoctorInquiryAdapter.ContentClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(mContext, DoctorInquiryEditActivity.class);
                // The position is reduced by one before indexing list, so position 1 opens
                // list.get(0). The entry travels as the "edit" extra, which the edit screen reads
                // to switch into modify mode.
                intent.putExtra("edit", list.get(position - 1));
                startActivity(intent);
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDoctorInquiryInfo(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also shows entries added, changed or deleted on the edit
        // screen once it finishes.
        getDoctorInquiryInfo(false);
    }

    private void getDoctorInquiryInfo(final boolean isRefresh) {
        // A pull refresh has its own indicator, which refreshComplete below ends, so the loading
        // dialog is only used for the onResume load.
        if (!isRefresh) {
            showLoading();
        }
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (isRefresh) {
                    recyclerView.refreshComplete(12);
                }
                // A transport failure reports getHttpMsg and a failed server result reports
                // getMsg; in both cases the list already shown stays as it was.
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        // Clearing before the size check means an empty or null result removes the
                        // old rows and shows the no-data layout instead.
                        list.clear();
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                            list.addAll(listModel.getListDatas());
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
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
                // Stored in a field so that onSuccess can read what this call returned.
                listModel = doctorDao.getInquiryList();
            }
        };
    }
}
