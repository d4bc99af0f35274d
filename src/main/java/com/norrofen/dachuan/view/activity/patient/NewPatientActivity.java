/*
 * Lists newly added patients and opens PatientCaseActivity for the row that is tapped.
 * getNewPatients fetches the list through PatientDao.getNewPatients and, on success, clears and
 * refills mList, which was given to NewPatientAdapter when it was built. It then notifies the
 * wrapping LRecyclerViewAdapter. The list reloads on every onResume, with the loading dialog, and
 * on pull-to-refresh, without it. That is why initData is empty: onResume already does the first
 * load.
 */
package com.norrofen.dachuan.view.activity.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.dachuan.view.activity.report.PatientCaseActivity;
import com.norrofen.dachuan.view.adapter.NewPatientAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增患者
 */
public class NewPatientActivity extends MXBaseActivity {

    private Button backBtn;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    private RelativeLayout noDataLayout;

    private Context mContext;
    private PatientDao patientDao;
    /**
     * This list is passed to NewPatientAdapter when it is built. getNewPatients clears and refills
     * it but never reassigns the field.
     */
    private List<PatientListEntity> mList;
    private Model<PatientListEntity> listModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_patient_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void initObject() {
        mContext = this;
        patientDao = new PatientDao(mContext, this);
        mList = new ArrayList<>();
        NewPatientAdapter newPatientAdapter = new NewPatientAdapter(mContext, mList, R.layout.adapter_new_patient_item);
        adapter = new LRecyclerViewAdapter(newPatientAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerLine line = DividerLine.getLine(this, 0.5f, R.color.split_line_color);
        recyclerView.addItemDecoration(line);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setPullRefreshEnabled(true);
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

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNewPatients(true);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, PatientCaseActivity.class);
                // The "new_patient" flag tells PatientCaseActivity where it was opened from. The
                // "id" and "patientId" extras carry the same patient id.
                intent.putExtra("new_patient", true);
                // Joining with "" turns the id into a String, so the String version of putExtra is
                // used.
                intent.putExtra("id", "" + mList.get(position).getPatientId());
                intent.putExtra("patientId", "" + mList.get(position).getPatientId());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here also refreshes the list each time the user returns from
        // PatientCaseActivity.
        getNewPatients(false);
    }

    private void getNewPatients(final boolean isRefresh) {

        // A pull refresh shows its own indicator, so the dialog appears only for loads started in
        // onResume.
        if (!isRefresh) {
            showLoading();
        }

        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (isRefresh) {
                    // This ends the refresh animation, and it is called only on the
                    // pull-to-refresh path.
                    recyclerView.refreshComplete(12);
                }
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        // mList is cleared before the empty check, so an empty or null result
                        // empties the list and shows noDataLayout.
                        mList.clear();
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                            mList.addAll(listModel.getListDatas());
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        // This runs on every successful response, including an empty one, so old
                        // rows are removed.
                        adapter.notifyDataSetChanged();

                    } else {
                        // On failure mList and noDataLayout keep their previous state, and only an
                        // error message appears.
                        showError(listModel.getMsg());
                    }
                } else {
                    showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                listModel = patientDao.getNewPatients();
            }
        };
    }
}
