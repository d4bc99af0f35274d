/*
 * Lets the user pick one patient from a searchable list with a letter index and hands the choice
 * back to the calling screen. getAllPatients loads every patient through PatientDao into mList.
 * filterData then narrows mList by the search text, sorts the result with PatientComparator and
 * gives it to the adapter. It also posts the result to handler, which rebuilds the side bar from
 * it. The first load and pull-to-refresh share this path. Tapping a row returns that patient with
 * result code 200 and finishes.
 */
package com.norrofen.dachuan.view.activity.patient;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.dachuan.view.adapter.ChoicePatientAdapter;
import com.norrofen.dachuan.view.widget.sort.PatientComparator;
import com.norrofen.dachuan.view.widget.sort.PinyinUtils;
import com.norrofen.dachuan.view.widget.sort.SideBar;
import com.norrofen.dachuan.view.widget.sort.SideBarComparator;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;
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

public class ChoicePatientActivity extends MXBaseActivity {

    private Button backBtn;
    private TextView choiceDesc;
    private EditText searchEdit;
    private RelativeLayout sideBarContent;
    private TextView dialogTv;

    private LRecyclerView recyclerView;
    private LinearLayoutManager manager;
    private ChoicePatientAdapter patientAdapter;
    private LRecyclerViewAdapter adapter;

    private Context mContext;
    /**
     * Holds the full list from the last successful load. filterData always starts from it, so a
     * search never narrows a list that is already filtered.
     */
    private List<PatientListEntity> mList;
    private PatientDao patientDao;
    /**
     * Only doThread in getAllPatients assigns this, and onSuccess reads it.
     */
    private Model<PatientListEntity> listModel;
    private PatientComparator comparator;
    private SideBarComparator sideBarComparator;
    private LinearLayout startLayout;
    private TextView titleDescTv;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choice_patient);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        choiceDesc = (TextView) findViewById(R.id.choice_desc);
        searchEdit = (EditText) findViewById(R.id.search_input);
        startLayout = (LinearLayout) findViewById(R.id.start_layout);
        titleDescTv = (TextView) findViewById(R.id.title_desc_tv);
        sideBarContent = (RelativeLayout) findViewById(R.id.side_bar_content);
        dialogTv = (TextView) findViewById(R.id.dialog_tv);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void initObject() {
        choiceDesc.setText(getIntent().getStringExtra("desc"));
        mContext = this;
        patientDao = new PatientDao(mContext, this);
        mList = new ArrayList<>();
        comparator = new PatientComparator();
        sideBarComparator = new SideBarComparator();
        patientAdapter = new ChoicePatientAdapter(mContext);
        adapter = new LRecyclerViewAdapter(patientAdapter);
        manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        DividerLine decoration = DividerLine.getLine(mContext, 1, R.color.split_line_color);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        // Pull-to-refresh is the only way to reload once the screen is open. getAllPatients clears
        // and refills mList on each call.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
        getAllPatients(false);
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
                // Every keystroke filters the full mList again, so deleting characters widens the
                // results.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllPatients(true);
            }
        });

        patientAdapter.setOnItemClickListener(new ChoicePatientAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // The row is looked up in patientAdapter, which received the filtered list, not in
                // mList.
                intent.putExtra("patient", patientAdapter.getItem(position));
                // The caller gets result code 200 with the "patient" extra. The back button
                // finishes without setting any result.
                setResult(200, intent);
                finish();
            }
        });

    }

    /**
     * An empty query keeps every patient. Otherwise a patient matches when the query appears in
     * any of these: the name, the pinyin, PinyinUtils.getFirstSpell of the pinyin (as returned,
     * lower-cased or upper-cased), the phone, or getFirstSpell of the phone. For example, if
     * getFirstSpell returns "ZS", the query "zs" matches through the lower-cased check.
     */
    private void filterData(String filterStr) {
        List<PatientListEntity> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // With no query this is mList itself, not a new list, so the sort below reorders mList
            // in place.
            filterDateList = mList;
        } else {
            filterDateList.clear();
            for (final PatientListEntity patient : mList) {
                String name = patient.getName();
                String pingyin = patient.getPinYin();
                String phone = patient.getTel();

                // getName, getPinYin and getTel are called on every patient, so each of them needs
                // all three values to be non-null.
                if (name.contains(filterStr) || pingyin.contains(filterStr) || PinyinUtils.getFirstSpell(pingyin).contains(filterStr)
                        || PinyinUtils.getFirstSpell(pingyin).toLowerCase().contains(filterStr)
                        || PinyinUtils.getFirstSpell(pingyin).toUpperCase().contains(filterStr) || phone.contains(filterStr)
                        || PinyinUtils.getFirstSpell(phone).contains(filterStr)) {
                    filterDateList.add(patient);
                }

            }
        }

        Collections.sort(filterDateList, comparator);
        Message message = new Message();
        message.obj = filterDateList;
        // The side bar is rebuilt in a later message on the handler's thread, after this method
        // returns. The adapter update below happens at once.
        handler.sendMessage(message);

        patientAdapter.updateList(filterDateList);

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
     * Collects each patient's getfPinYin value and removes duplicates with a HashSet. It orders
     * the distinct values with SideBarComparator and shows them in a new SideBar that replaces the
     * previous one. For example, patients with the values "A", "B", "A" give two entries.
     */
    public void setSideBar(List<PatientListEntity> array) {
        List<String> list = new ArrayList<>();
        List<String> bb = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {
            list.add(array.get(i).getfPinYin());
        }

        Set<String> numSet = new HashSet<>();
        numSet.addAll(list);

        Iterator<String> iterator = numSet.iterator();
        // The loop runs once per distinct value, so next() never runs past the set. HashSet order
        // is arbitrary, which is why the list is sorted below.
        for (int i = 0; i < numSet.size(); i++) {
            bb.add(iterator.next());
        }

        Collections.sort(bb, sideBarComparator);
        final SideBar sideBar = new SideBar(mContext, bb);
        sideBar.setTextView(dialogTv);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched entry is looked up. A result of -1 means
                // no row belongs to that section, and the list stays where it is.
                int position = patientAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                }

            }
        });

        // Each call builds a new SideBar, so the old one is removed first to keep them from
        // stacking.
        if (sideBarContent.getChildCount() > 0) {
            sideBarContent.removeAllViews();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        sideBarContent.addView(sideBar, params);

    }

    /**
     * On success this replaces mList, updates the top banner and applies the current search text
     * again. An HTTP failure shows getHttpMsg and a server failure shows getMsg. In both failure
     * cases mList and the list on screen stay as they were.
     */
    private void getAllPatients(final boolean isRefresh) {

        if (!isRefresh) {
            showLoading();
        }

        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (isRefresh) {
                    // This ends the refresh animation, which only the pull-to-refresh path
                    // started.
                    recyclerView.refreshComplete(12);
                }
                if (listModel.getHttpSuccess()) {

                    if (listModel.getSuccess()) {
                        mList.clear();
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                            mList.addAll(listModel.getListDatas());
                            //设置是否显示顶部布局
                            setStartState();
                        } else {
                            // An empty or null result still leaves mList cleared, so the
                            // filterData call below empties the list on screen.
                            startLayout.setVisibility(View.GONE);
                        }
                        // This call trims the search text, while the TextWatcher passes it
                        // untrimmed.
                        filterData(searchEdit.getText().toString().trim());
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
                listModel = patientDao.getPatients();
            }
        };

    }

    /**
     * The top banner is shown only when at least one patient has getIsExclusive() == 1 and
     * UserData holds a non-empty patient list title. That title becomes the banner text. In every
     * other case the banner is hidden.
     */
    private void setStartState() {
        int count = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getIsExclusive() == 1) {
                count = count + 1;
            }
        }

        if (count > 0) {
            if (!XString.isEmpty(UserData.getInstance(this).getPatientListTitle())) {
                titleDescTv.setText(UserData.getInstance(this).getPatientListTitle());
                startLayout.setVisibility(View.VISIBLE);
            } else {
                startLayout.setVisibility(View.GONE);
            }
        } else {
            startLayout.setVisibility(View.GONE);
        }
    }
}
