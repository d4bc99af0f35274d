/*
 * Shows a searchable, pull-to-refresh list of prescriptions fetched through MedicineDao for the
 * category given by the launching intent, and hands the tapped one back to the caller. Refreshes
 * come from onResume, the pull gesture and the OptionSearch callback; each one requests from index
 * 0 and replaces the list. Load-more appends the next page, starting at the index reported by the
 * last applied Model. The list is changed only inside onSuccess callbacks, each followed by
 * notifyDataSetChanged. Outdated responses are dropped by comparing a refresh counter, or the
 * Model a load started from.
 */
package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.inquiry.PrescriptionEntity;
import com.norrofen.dachuan.utils.search.OptionSearch;
import com.norrofen.dachuan.view.adapter.ClassicAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OptionSearch.IFinishListener so that search callbacks start a fresh first-page load.
 */
public class ClassicPresciptionActivity extends MXBaseActivity implements OptionSearch.IFinishListener {

    private Button backBtn;
    private RelativeLayout noDataLayout;
    private TextView titleTv;
    private EditText keyWordInput;
    private LRecyclerView recyclerView;

    private ClassicAdapter commonUseAdapter;
    private LRecyclerViewAdapter adapter;
    /**
     * The adapter is built on this same instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<PrescriptionEntity> list;
    private OptionSearch optionSearch;
    private Context mContext;
    private MedicineDao medicineDao;
    /**
     * The last applied response; load-more reads its next start index and compares its identity to
     * detect a refresh that landed in between.
     */
    private Model<PrescriptionEntity> listModel;
    /**
     * Trimmed search text passed to the DAO; it stays empty until the user types.
     */
    private String keyword = "";
    /**
     * Category sent with every request, taken from the "type" extra with 1 as the default.
     */
    private int type=1;
    private boolean isGrain = false;
    private int startIndex = 0;
    /** Incremented by each refresh; only the latest refresh's response is applied. */
    private int refreshId = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_classic_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        titleTv = (TextView) findViewById(R.id.title_tv);
        keyWordInput = (EditText) findViewById(R.id.input_edit);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);

        titleTv.setText(getIntent().getStringExtra("title"));
        type=getIntent().getIntExtra("type",1);
    }

    @Override
    protected void initObject() {
        optionSearch=new OptionSearch(getMainLooper());
        mContext=this;
        list=new ArrayList<>();
        medicineDao=new MedicineDao(mContext,this);
        commonUseAdapter=new ClassicAdapter(mContext,list,R.layout.adapter_classic_item);
        adapter=new LRecyclerViewAdapter(commonUseAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 1.0F, R.color.split_line_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        optionSearch.setListener(this);
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(true);
        // Load-more stays off until a refresh returns a non-empty page whose Model is not at its
        // end.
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

        keyWordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming first means whitespace-only input searches with an empty keyword; the
                // reload itself waits for the getKeyword callback.
                keyword=s.toString().trim();
                optionSearch.optionSearch(keyword);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent=new Intent();
                // Returns the tapped entity under "classic" with result code 200; position is used
                // directly as an index into list.
                intent.putExtra("classic",(Serializable) list.get(position));
                setResult(200,intent);
                finish();
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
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

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume without the loading dialog; false also skips refreshComplete,
        // because no pull gesture is in progress.
        doRefresh(false);
    }

    /**
     * Loads the first page for the current type and keyword and replaces the list; isRefresh is
     * true only for a pull, which also drives the dialog and the pull indicator. Example: a resume
     * takes refreshId from 0 to 1 and a search callback takes it to 2; when response 1 arrives, 1
     * != 2, so it is ignored and only response 2 fills the list.
     */
    private void doRefresh(final boolean isRefresh) {
        if(isRefresh) {
            showLoading();
        }
        final int id = ++refreshId;
        // Captured now so the request matches the search that started it, even if typing
        // continues.
        final String key = keyword;
        new XTaskHelper(){
            private Model<PrescriptionEntity> result;

            @Override
            public void onSuccess() {
                super.onSuccess();
                // The dialog and indicator are wound down before the staleness check, so even an
                // ignored response closes them.
                if(isRefresh) {
                    closeLoading();
                }
                if(isRefresh) {
                    recyclerView.refreshComplete(12);
                }
                if(id != refreshId) {
                    return;
                }
                listModel = result;
                if(listModel.getHttpSuccess()){
                    if(listModel.getSuccess()){
                        // Cleared only on a successful response, so a failed refresh keeps the old
                        // rows and just shows the error.
                        list.clear();
                        if(listModel.getListDatas()!=null && listModel.getListDatas().size()>0){
                            list.addAll(listModel.getListDatas());
                            if(listModel.getEnd()){
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            // An empty first page shows the no-data view and leaves the load-more
                            // setting as it was.
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        commonUseAdapter.notifyDataSetChanged();
                    }else{
                        showError(listModel.getMsg());
                    }
                }else{
                    showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                startIndex = 0;
                result=medicineDao.getAllPrescriptions(type,key,0,12);
            }
        };
    }

    /**
     * Appends the next page. Staleness is checked by identity: base is the Model this page
     * continues, and if anything has replaced listModel since, the result is dropped. Example: a
     * load starts with base M1, then a search refresh applies M2; on return base != listModel, so
     * M1's next page is not appended to M2's rows.
     */
    private void doLoadMore() {
        final Model<PrescriptionEntity> base = listModel;
        final String key = keyword;
        new XTaskHelper(){
            private Model<PrescriptionEntity> result;

            @Override
            public void onSuccess() {
                super.onSuccess();
                // Called before the staleness check, as in doRefresh, so the footer state is
                // closed out for dropped results too.
                recyclerView.refreshComplete(12);
                if(base != listModel) {
                    return;
                }
                listModel = result;
                if(listModel.getHttpSuccess()){
                    if(listModel.getSuccess()){
                        if(listModel.getListDatas()!=null && listModel.getListDatas().size()>0){
                            if(listModel.getEnd()){
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                            list.addAll(listModel.getListDatas());
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            // An empty page ends paging; the no-data view appears only if nothing
                            // was loaded before.
                            recyclerView.setLoadMoreEnabled(false);
                            noDataLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                        commonUseAdapter.notifyDataSetChanged();
                    }else{
                        showError(listModel.getMsg());
                    }
                }else{
                    showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Reads from base rather than listModel, so the request continues exactly the
                // response it is checked against.
                int start = base.getNextStartIndex();
                startIndex = start;
                result=medicineDao.getAllPrescriptions(type,key,start,12);
            }
        };
    }

    @Override
    public void getKeyword(String keyword) {
        doRefresh(false);
    }

}
