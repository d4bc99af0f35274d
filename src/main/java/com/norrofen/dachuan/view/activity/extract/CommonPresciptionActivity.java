/*
 * Lists the user's saved prescriptions with search, paging, pull-to-refresh and swipe-to-delete,
 * in one of two modes picked by the comeType extra. In mode 0 the add button is shown and a tapped
 * row opens AddPresciptionActivity with that entity; in any other mode a tapped row is returned to
 * the caller with result code 200. Refreshes from onResume, the pull gesture and the OptionSearch
 * callback load the first page and replace the list, while load-more appends later pages. A
 * refresh counter discards outdated refreshes, and loadGeneration, bumped by each applied refresh,
 * discards load-more results begun before it.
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
import com.norrofen.dachuan.view.adapter.CommonUseAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OptionSearch.IFinishListener so that search callbacks reload the first page.
 */
public class CommonPresciptionActivity extends MXBaseActivity implements OptionSearch.IFinishListener {

    private Button backBtn;
    private TextView titleTv;
    private TextView addTv;
    private RelativeLayout noDataLayout;
    private TextView nodataTv;
    private EditText keyWordInput;
    private LRecyclerView recyclerView;

    private CommonUseAdapter commonUseAdapter;
    private LRecyclerViewAdapter adapter;
    /**
     * Filled in place by the load callbacks; the adapter was constructed with this instance.
     */
    private List<PrescriptionEntity> list;
    private OptionSearch optionSearch;
    private Context mContext;
    private MedicineDao medicineDao;

    private String keyword = "";
    /**
     * The most recently applied page response; doLoadMore reads its next start index.
     */
    private Model<PrescriptionEntity> listModel;
    /**
     * Result of the last delete, written in doThread and read in onSuccess of the same task.
     */
    private Model deleteModel;
    private int startIndex = 0;
    /**
     * Counts applied refreshes. A load-more remembers the value it started with and drops its page
     * if it changed; for example, a load starts at 3, a refresh lands and makes it 4, and the
     * returning page is not appended.
     */
    private int loadGeneration = 0;
    /** Incremented by each refresh; only the latest refresh's response is applied. */
    private int refreshId = 0;
    private int comeType = 0;   //0的时候正常展示   1:选择常用方

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_used_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        addTv = (TextView) findViewById(R.id.add_tv);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        nodataTv = (TextView) findViewById(R.id.no_data_text);
        keyWordInput = (EditText) findViewById(R.id.input_edit);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        // Mode 0 gets the first title and a visible add button; every other value gets the second
        // title and hides it.
        comeType=getIntent().getIntExtra("comeType",0);
        titleTv.setText(comeType==0?"常用药方":"选择常用方");
        addTv.setVisibility(comeType==0?View.VISIBLE:View.GONE);
    }

    @Override
    protected void initObject() {
        optionSearch=new OptionSearch(getMainLooper());
        mContext=this;
        list=new ArrayList<>();
        medicineDao=new MedicineDao(mContext,this);
        // The flag tells the adapter whether it is in mode 0.
        commonUseAdapter=new CommonUseAdapter(mContext, comeType==0, list);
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
                Intent intent=new Intent(mContext, AddPresciptionActivity.class);
                startActivity(intent);
            }
        });

        keyWordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed here, so whitespace-only input becomes an empty keyword; the reload
                // waits for the getKeyword callback.
                keyword=s.toString().trim();
                optionSearch.optionSearch(keyword);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        commonUseAdapter.setClickListener(new CommonUseAdapter.OnItemClickListener() {
            @Override
            public void onClick(final int position) {
                // Both branches put the entity under "common": mode 0 opens AddPresciptionActivity
                // with it, other modes return it with code 200 and close.
                if(comeType==0) {
                    Intent intent = new Intent(mContext, AddPresciptionActivity.class);
                    intent.putExtra("common", (Serializable) commonUseAdapter.getDataList().get(position));
                    startActivity(intent);
                }else{
                    Intent intent=new Intent();
                    intent.putExtra("common",(Serializable) commonUseAdapter.getDataList().get(position));
                    setResult(200,intent);
                    finish();
                }
            }
        });
        commonUseAdapter.setOnSwipeListener(new CommonUseAdapter.OnSwipeListener() {
            @Override
            public void onDelete(final int position) {
                // Nothing is deleted until the user confirms; the position captured at swipe time
                // is what deletePrescript uses.
                XConfirm confirm = new XConfirm(mContext, "确定要删除药方吗？") {
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        deletePrescript(position);
                    }
                };
                confirm.showDialog();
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
        // Reloads on each resume, so coming back from AddPresciptionActivity refreshes the list,
        // without the loading dialog.
        doRefresh(false);
    }

    /**
     * Loads the first page with type 0 and the captured keyword and replaces the list; isRefresh
     * is true only for a pull gesture. Only the response whose id still equals refreshId is
     * applied, and applying it bumps loadGeneration so any running load-more is discarded.
     */
    private void doRefresh(final boolean isRefresh) {
        if(isRefresh) {
            showLoading();
        }
        final int id = ++refreshId;
        final String key = keyword;
        new XTaskHelper(){
            private Model<PrescriptionEntity> model;

            @Override
            public void onSuccess() {
                super.onSuccess();
                // Dialog and pull indicator are closed before the staleness check, so an ignored
                // response still closes them.
                if(isRefresh) {
                    closeLoading();
                }
                if(isRefresh) {
                    recyclerView.refreshComplete(12);
                }
                if(id != refreshId) {
                    return;
                }
                listModel = model;
                loadGeneration++;
                if(listModel.getHttpSuccess()){
                    if(listModel.getSuccess()){
                        // Cleared only on success, so a failed refresh keeps the current rows.
                        list.clear();
                        if(listModel.getListDatas()!=null && listModel.getListDatas().size()>0){
                            if(listModel.getEnd()){
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                            list.addAll(listModel.getListDatas());
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            // The empty-state text depends on whether the keyword field is empty:
                            // no saved prescriptions versus no search match.
                            if(XString.isEmpty(keyword)) {
                                nodataTv.setText("还没有添加常用药方");
                            }else{
                                nodataTv.setText("未搜索到常用方");
                            }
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
                // Every refresh restarts at index 0.
                startIndex = 0;
                    model=medicineDao.getAllPrescriptions(0,key,0,12);
            }
        };
    }

    /**
     * Appends the page after the last applied response; the result is discarded if a refresh was
     * applied after this load began.
     */
    private void doLoadMore() {
        final int generation = loadGeneration;
        new XTaskHelper(){
            private Model<PrescriptionEntity> model;

            @Override
            public void onSuccess() {
                super.onSuccess();
                recyclerView.refreshComplete(12);
                if(generation != loadGeneration){
                    return;
                }
                listModel = model;
                if(listModel.getHttpSuccess()){
                    if(listModel.getSuccess()){
                        // An empty page changes nothing, leaving load-more and the no-data view as
                        // they were.
                        if(listModel.getListDatas()!=null && listModel.getListDatas().size()>0){
                            if(listModel.getEnd()){
                                recyclerView.setLoadMoreEnabled(false);
                            } else {
                                recyclerView.setLoadMoreEnabled(true);
                            }
                            list.addAll(listModel.getListDatas());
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
                // listModel and keyword are read when the task body runs, not when the load was
                // triggered.
                int nextIndex = listModel.getNextStartIndex();
                startIndex = nextIndex;
                    model=medicineDao.getAllPrescriptions(0,keyword,nextIndex,12);
            }
        };
    }

    /**
     * Deletes the prescription at position through MedicineDao, using the id of the adapter's
     * entry at that index, and removes the row only after the server reports success. When that
     * leaves the adapter empty, the no-data view is shown with the no-prescriptions text. Any
     * failure keeps the row and shows the message from deleteModel.
     */
    private void deletePrescript(final int position){
        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if(deleteModel.getHttpSuccess()){
                    if(deleteModel.getSuccess()){
                        showSuccess("删除常用方成功");
                        commonUseAdapter.remove(position);
                        if(commonUseAdapter.getListSize()==0){
                            nodataTv.setText("还没有添加常用药方");
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        showError(deleteModel.getMsg());
                    }
                }else{
                    showError(deleteModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                deleteModel=medicineDao.deletePrescription(commonUseAdapter.getDataList().get(position).getId());
            }
        };
    }

    @Override
    public void getKeyword(String keyword) {
        doRefresh(false);
    }
}
