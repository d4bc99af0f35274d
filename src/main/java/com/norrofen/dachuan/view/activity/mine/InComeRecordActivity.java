/*
 * Shows one month's income records in a list and lets the user open a popup with the detail of a
 * record's square, then step left or right through the records that qualify for navigation.
 * initElements reads the title, year and month from the intent, and initObject builds the list
 * adapters and the popup. initData then loads the month's records in a task, filling both list and
 * orderList. Tapping a row's detail sets current to that record's index in orderList and fetches
 * the square detail into detailModel, which showPopupWindow then displays over a dimmed window.
 */
package com.norrofen.dachuan.view.activity.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.doctor.InComeMonthEntity;
import com.norrofen.dachuan.entity.inquiry.SquareDetailEntity;
import com.norrofen.dachuan.view.adapter.IncomeMonthAdapter;
import com.norrofen.dachuan.view.widget.popupwindow.ShouYiFenXiWindow;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class InComeRecordActivity extends MXBaseActivity {

    private Button backBtn;
    private TextView titleTv;
    private String title;
    private String year;
    private String month;
    private UserDao userDao;
    private LRecyclerView recyclerView;
    private List<InComeMonthEntity> list;
    private IncomeMonthAdapter incomeMonthAdapter;
    private LRecyclerViewAdapter adapter;
    private Model<InComeMonthEntity> model;
    private RelativeLayout noDataLayout;
    private ShouYiFenXiWindow popWin;
    /**
     * Records from list whose type is 1 and whose percentAge is above zero, kept in list order;
     * the popup's arrows move through this list only, indexed by current.
     */
    private List<InComeMonthEntity> orderList;
    private Model<SquareDetailEntity> detailModel;
    /**
     * Index into orderList of the record whose detail is shown; it stays unchanged if a tapped
     * record has no match in orderList.
     */
    private int current = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income_record_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        recyclerView = (LRecyclerView) findViewById(R.id.income_recyclerView);
        noDataLayout = (RelativeLayout)findViewById(R.id.no_data_layout);
        title = getIntent().getStringExtra("title");
        titleTv.setText(title);
        // Year and month are joined with a hyphen in getInComeRecord to form the period sent to
        // getIncomeMonth.
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
    }

    @Override
    protected void initObject() {
        userDao = new UserDao(this, this);
        list = new ArrayList<>();
        orderList = new ArrayList<>();
        incomeMonthAdapter = new IncomeMonthAdapter(this, list, R.layout.adapter_income_item);
        // The wrapper is the adapter set on the view, so data changes are notified through it,
        // while list stays shared with incomeMonthAdapter.
        adapter = new LRecyclerViewAdapter(incomeMonthAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 0.5f, R.color.split_line_color));
        recyclerView.setAdapter(adapter);
        initPopupWindow();
    }

    @Override
    protected void initInterFace() {
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);
        // Pull refresh and load more are off, so the records are loaded only by the single request
        // from initData.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
        getInComeRecord();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        incomeMonthAdapter.setOnDetailListener(new IncomeMonthAdapter.OnDetailListener() {
            @Override
            public void onClick(int postion) {
                // Searches orderList for the tapped record's squareId; with duplicate ids the last
                // match wins, e.g. matches at 0 and 2 leave current at 2.
                for (int i = 0; i < orderList.size(); i++) {
                    if (orderList.get(i).getSquareId().equals(list.get(postion).getSquareId())) {
                        current = i;
                    }
                }
                // The detail is fetched for the tapped row even when it is not in orderList, in
                // which case the arrows still start from the old current.
                getSquareDetail(list.get(postion).getSquareId());
            }
        });
    }

    private void initPopupWindow() {
        popWin = new ShouYiFenXiWindow(this);
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming applied in showPopupWindow by restoring full opacity and
                // clearing the dim flag.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        popWin.setListener(new ShouYiFenXiWindow.OnChangeLeftOrRightListener() {
            @Override
            public void onChange(boolean isLeft) {
                // Bounds rely on showPopupWindow hiding the left arrow at index 0 and the right
                // arrow at the last index.
                if (isLeft) {
                    current--;
                } else {
                    current++;
                }
                getSquareDetail(orderList.get(current).getSquareId());
            }
        });
    }

    private void showPopupWindow() {
        popWin.refreshOrder(detailModel.getBean());
        // With three entries in orderList, current 0 shows only the right arrow and current 2
        // shows only the left one.
        popWin.setLeftArrowLayoutShow(current > 0);
        popWin.setRightArrowLayoutShow(current < orderList.size() - 1);
        popWin.showAtLocation(
                ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window to 60 percent while the popup is shown; onDismiss reverses it.
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

    private void getSquareDetail(final String squareId) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // A transport failure shows the HTTP message and a server failure shows the server
                // message, while a success with a null bean shows nothing.
                if (detailModel.getHttpSuccess()) {
                    if (detailModel.getSuccess()) {
                        if (detailModel.getBean() != null) {
                            showPopupWindow();
                       }
                    } else {
                        showError(detailModel.getMsg());
                    }
                } else {
                    showError(detailModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // detailModel is assigned here and read by onSuccess, which depends on this
                // assignment having run first.
                detailModel = userDao.getSquareDetail(squareId, -1);
            }
        };
    }

    private void getInComeRecord() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        // An empty or null record list shows the no-data layout and leaves list
                        // and orderList unchanged.
                        if (model.getListDatas() != null && model.getListDatas().size() > 0) {
                            // Records are appended to the list shared with incomeMonthAdapter
                            // before the wrapper is notified, so the rows are redrawn from it.
                            list.addAll(model.getListDatas());
                            adapter.notifyDataSetChanged();
                            noDataLayout.setVisibility(View.GONE);
                            // Builds orderList from the same response, so its order matches the
                            // displayed rows.
                            for (InComeMonthEntity in : model.getListDatas()) {
                                if (in.getType() == 1 && in.getPercentAge() > 0) {
                                    orderList.add(in);
                                }
                            }
                        }else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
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
                // The period is sent as year, a hyphen, then month, exactly as they came from the
                // intent.
                model = userDao.getIncomeMonth(year + "-" + month);
            }
        };
    }

}
