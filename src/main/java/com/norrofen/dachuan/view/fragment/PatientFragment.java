/*
 * Shows the patient list screen. On every resume it loads all patients and the new-patient count
 * from PatientDao in XTaskHelper tasks, then sorts and filters the list by the search text.
 * filterData turns the unfiltered mList into the shown list and passes that list both to the
 * adapter and, through the handler, to setSideBar, which rebuilds the alphabetical index. A
 * swipe-delete asks for confirmation, calls the DAO, and removes the row from the adapter only
 * when the server reports success.
 */
package com.norrofen.dachuan.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MBaseFragment;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.patient.NewPatientActivity;
import com.norrofen.dachuan.view.activity.report.PatientCaseActivity;
import com.norrofen.dachuan.view.adapter.PatientAdapter;
import com.norrofen.dachuan.view.widget.sort.PatientComparator;
import com.norrofen.dachuan.view.widget.sort.PinyinUtils;
import com.norrofen.dachuan.view.widget.sort.SideBar;
import com.norrofen.dachuan.view.widget.sort.SideBarComparator;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PatientFragment extends MBaseFragment<MainActivity> {

    private PatientDao patientDao;
    /**
     * Set in onAttach from the host context, and told in getNewPatients whether any new patients
     * exist.
     */
    private NewPatientListener listener;
    private LRecyclerView recyclerView;
    /**
     * Full unfiltered patient list. It is cleared and refilled on each successful load, and
     * filterData reads it as the source for every search.
     */
    private List<PatientListEntity> mList;
    private PatientComparator comparator;
    private SideBarComparator sideBarComparator;
    private PatientAdapter patientAdapter;
    private LRecyclerViewAdapter adapter;
    private LinearLayoutManager manager;
    /**
     * Assigned inside doThread and read inside the matching onSuccess, so each result is only
     * valid after its own task's doThread has run.
     */
    private Model<PatientListEntity> listModel,newListModel;
    private Model deleteModel;
    private TextView titleTv, newPatientCount,titleDescTv, dialogTv;
    private EditText searchEdit;
    private RelativeLayout newPatientLayout, sideBarContent;
    private LinearLayout startLayout;

    /**
     * Implemented by the host; the argument is true when at least one new patient was returned and
     * false when none were.
     */
    public interface NewPatientListener {
        void showPatientRedDot(boolean isRefresh);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement
        // NewPatientListener.
        listener = (NewPatientListener) context;
    }

    @Override
    protected void initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentName = "PatientFragment";
        fragmentView = inflater.inflate(R.layout.fragment_patient_layout, container, false);
    }

    @Override
    protected void initElements() {
        titleTv = (TextView) fragmentView.findViewById(R.id.title_tv);
        newPatientCount = (TextView) fragmentView.findViewById(R.id.new_patient_tv);
        startLayout = (LinearLayout) fragmentView.findViewById(R.id.start_layout);
        titleDescTv = (TextView) fragmentView.findViewById(R.id.title_desc_tv);
        dialogTv = (TextView) fragmentView.findViewById(R.id.dialog_tv);
        newPatientLayout = (RelativeLayout) fragmentView.findViewById(R.id.new_patient_layout);
        searchEdit = (EditText) fragmentView.findViewById(R.id.search_input);
        sideBarContent = (RelativeLayout) fragmentView.findViewById(R.id.side_bar_content);
        recyclerView = (LRecyclerView) fragmentView.findViewById(R.id.recycler_view);
    }

    @Override
    protected void initObject() {
        patientDao = new PatientDao(parent, this);
        mList = new ArrayList<>();
        comparator = new PatientComparator();
        sideBarComparator = new SideBarComparator();
        patientAdapter = new PatientAdapter(parent);
        // The LRecyclerViewAdapter wraps patientAdapter and adds its own positions, so the side
        // bar listener must convert indexes before scrolling.
        adapter = new LRecyclerViewAdapter(patientAdapter);
        manager = new LinearLayoutManager(parent);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(DividerLine.getLine(parent, 1.0F, R.color.split_line_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setPullRefreshEnabled(true);
        // Pull-to-refresh reloads the whole list; load-more stays off because getPatients returns
        // every patient in one call.
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from NewPatientActivity or PatientCaseActivity
        // refreshes both the list and the new-patient badge.
        getAllPatients();
        getNewPatients();
    }

    @Override
    protected void initEvent() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters on every keystroke, using the untrimmed text.
                filterData(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        newPatientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(parent, NewPatientActivity.class));
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads only the full list, not the new-patient count.
                getAllPatients();
            }
        });
        patientAdapter.setOnItemClickListener(new PatientAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(parent, PatientCaseActivity.class);
                // Both ids are passed as strings by concatenating them with an empty string.
                intent.putExtra("id", "" + (patientAdapter.getItem(position).getId()));
                intent.putExtra("patientId", "" + patientAdapter.getItem(position).getPatientId());
                startActivity(intent);
            }
        });
        patientAdapter.setOnSwipeListener(new PatientAdapter.OnSwipeListener() {
            @Override
            public void onDelete(final int position) {
                // The confirmed delete uses the adapter position captured at swipe time.
                XConfirm confirm = new XConfirm(parent, "是否确认删除患者？") {
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        deletePatient(position);
                    }
                };
                confirm.showDialog();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<PatientListEntity> array = (List<PatientListEntity>) msg.obj;
            setSideBar(array);
        }
    };

    /**
     * An empty filter reuses mList itself rather than a copy, so the sort below reorders mList in
     * place. Otherwise a patient matches if the filter occurs in the name, the pinyin, the pinyin
     * initials (as-is, lower- or upper-case), the phone, or getFirstSpell of the phone. Every
     * patient must have a non-null name, pinyin and phone, because each one is dereferenced.
     */
    private void filterData(String filterStr) {
        List<PatientListEntity> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mList;
        } else {
            filterDateList.clear();
            for (PatientListEntity patient : mList) {
                String name = patient.getName();//姓名
                String pingyin = patient.getPinYin();
                String phone = patient.getTel();
                if (name.contains(filterStr) || pingyin.contains(filterStr) || PinyinUtils.getFirstSpell(pingyin).contains(filterStr) ||
                        PinyinUtils.getFirstSpell(pingyin).toLowerCase().contains(filterStr) || PinyinUtils.getFirstSpell(pingyin).toUpperCase().contains(filterStr)
                        || phone.contains(filterStr) || PinyinUtils.getFirstSpell(phone).contains(filterStr)) {
                    filterDateList.add(patient);
                }
            }
        }
        // Sorting happens after filtering, so the adapter and the side bar both receive the
        // comparator's order.
        Collections.sort(filterDateList, comparator);
        Message message = new Message();
        message.obj = filterDateList;
        // The side bar is rebuilt from the filtered list, so it offers only the letters that are
        // currently shown.
        handler.sendMessage(message);
        patientAdapter.updateList(filterDateList);
    }

    /**
     * Collects each patient's getfPinYin value and removes duplicates with a HashSet. It then
     * sorts the result, because HashSet iteration order is arbitrary. For example, the values A,
     * C, A become the set {A, C}, which sorts to [A, C]. A new SideBar is created on every call
     * and replaces the old one.
     */
    public void setSideBar(List<PatientListEntity> array) {
        List<String> list = new ArrayList<>();
        List<String> bb = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            list.add(array.get(i).getfPinYin());
        }
        Set<String> numSet = new HashSet<String>();
        numSet.addAll(list);
        Iterator<String> iter = numSet.iterator();
        // Looping numSet.size() times calls iter.next() exactly once for each distinct letter.
        for (int i = 0; i < numSet.size(); i++) {
            bb.add(iter.next());
        }
        Collections.sort(bb, sideBarComparator);
        SideBar sideBar = new SideBar(parent, bb);
        sideBar.setTextView(dialogTv);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = patientAdapter.getPositionForSection(s.charAt(0));
                // A value of -1 means no row starts with that letter, so the list does not scroll.
                if (position != -1) {
                    // getAdapterPosition maps the inner patientAdapter index to the wrapper's
                    // index before scrolling.
                    manager.scrollToPositionWithOffset(adapter.getAdapterPosition(false, position), 0);
                }
            }
        });
        // Clears the previous side bar so that only one is shown after repeated filtering.
        if (sideBarContent.getChildCount() > 0) {
            sideBarContent.removeAllViews();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        sideBarContent.addView(sideBar, params);
    }

    /**
     * The server request runs in doThread, and onSuccess reads the listModel it assigned, so
     * onSuccess depends on doThread having run first.
     */
    private void getAllPatients() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Called before any result checks, so the pull-to-refresh indicator stops even
                // when the load fails.
                recyclerView.refreshComplete(1000);
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        // Cleared before the null check, so a successful response with null data
                        // leaves mList empty, and filterData then shows an empty list.
                        mList.clear();
                        // Any non-null list takes this branch, including an empty one; that case
                        // shows the title "全部患者(0)".
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() >= 0) {
                            titleTv.setText("全部患者(" + listModel.getListDatas().size() + ")");
                            mList.addAll(listModel.getListDatas());
                            // setStartState only counts flags, so it does not matter that it runs
                            // before the sort.
                            setStartState();
                            Collections.sort(mList, comparator);
                        } else {
                            startLayout.setVisibility(View.GONE);
                        }
                        // Reapplies the current trimmed search text, so a reload keeps the user's
                        // filter.
                        filterData(searchEdit.getText().toString().trim());
                    } else {
                        // On an HTTP or business failure, mList and the adapter keep their
                        // previous contents.
                        parent.showError(listModel.getMsg());
                    }
                } else {
                    parent.showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                listModel = patientDao.getPatients();
            }
        };
    }

    /**
     * The banner is shown only when at least one patient has isExclusive equal to 1 and the stored
     * title is non-empty. For example, three patients with one flagged plus a saved title make it
     * visible with that title. With zero flagged patients, or an empty title, it is hidden.
     */
    private void setStartState(){
        int count =0;
        for(int i=0;i<mList.size();i++){
            if(mList.get(i).getIsExclusive()==1){
                count+=1;
            }
        }
        if(count>0){
            if(!XString.isEmpty(UserData.getInstance(parent).getPatientListTitle())){
                titleDescTv.setText(UserData.getInstance(parent).getPatientListTitle());
                startLayout.setVisibility(View.VISIBLE);
            }else{
                startLayout.setVisibility(View.GONE);
            }
        }else{
            startLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the size of the returned list is used. On an HTTP or business failure nothing is
     * updated, so the badge and the red dot keep their previous state.
     */
    private void getNewPatients() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (newListModel.getHttpSuccess()) {
                    if (newListModel.getSuccess()) {
                        // A null or empty list hides the count and clears the red dot.
                        if (newListModel.getListDatas() != null && newListModel.getListDatas().size() > 0) {
                            newPatientCount.setText(newListModel.getListDatas().size() + "人");
                            newPatientCount.setVisibility(View.VISIBLE);
                            listener.showPatientRedDot(true);
                        } else {
                            newPatientCount.setVisibility(View.GONE);
                            listener.showPatientRedDot(false);
                        }
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                newListModel = patientDao.getNewPatients();
            }
        };
    }

    /**
     * The loading indicator is shown before the task starts and closed at the top of onSuccess,
     * whatever the result. mList is not changed here; the next getAllPatients call reloads it from
     * the server.
     */
    private void deletePatient(final int position) {
        parent.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                parent.closeLoading();
                if (deleteModel.getHttpSuccess()) {
                    if (deleteModel.getSuccess()) {
                        parent.showSuccess("患者删除成功");
                        // Removal uses the same position that doThread used to read the patient
                        // id, so the adapter's data must not shift while the request is running.
                        patientAdapter.remove(position);
                    } else {
                        parent.showError(deleteModel.getMsg());
                    }
                } else {
                    parent.showError(deleteModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The position is looked up in the adapter's current data list when the background
                // task runs, not when the swipe happened.
                deleteModel = patientDao.deletePatient("" + patientAdapter.getDataList().get(position).getPatientId());
            }
        };
    }
}
