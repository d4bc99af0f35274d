/*
 * Shows the doctor's balance and total income above a list of income grouped by year, and links to
 * the cash withdrawal and monthly record screens. Every onResume starts two XTaskHelper requests
 * through UserDao: one for the balance and total, one for the yearly list. Each stores its result
 * in its own model field, which its onSuccess then reads. When the yearly list is non-empty,
 * setData builds a grouped adapter whose groups are the list entries and whose children are each
 * entry's income items. Tapping a child opens InComeRecordActivity for that item.
 */
package com.norrofen.dachuan.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.doctor.InComeEntity;
import com.norrofen.dachuan.entity.doctor.InComeItemEntity;
import com.norrofen.dachuan.entity.doctor.InComeListEntity;
import com.norrofen.dachuan.view.holder.InComeItemHolder;
import com.norrofen.dachuan.view.holder.InComeTitleHolder;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.githang.groundrecycleradapter.GroupItemDecoration;
import com.githang.groundrecycleradapter.GroupRecyclerAdapter;
import com.githang.groundrecycleradapter.OnChildClickListener;
import com.githang.groundrecycleradapter.OnGroupClickListener;

/**
 * 收入收益
 *
 */
public class DoctorInComeActivity extends MXBaseActivity {

    private Button backBtn;
    private TextView drawCashTv;
    private TextView balanceTv;
    private TextView totalMoneyTv;
    private RecyclerView recyclerView;

    private Model<InComeEntity> inComeModel;
    private Model<InComeListEntity> inComeListModel;
    private LayoutInflater layoutInflater;
    private UserDao userDao;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income_layout);
        statusColor = R.color.main_color;
        statusDark = false;
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        drawCashTv = (TextView) findViewById(R.id.income_cash_tv);
        balanceTv = (TextView) findViewById(R.id.income_account_tv);
        totalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
        recyclerView = (RecyclerView) findViewById(R.id.income_recyclerView);
    }

    @Override
    protected void initObject() {
        layoutInflater = LayoutInflater.from(this);
        userDao = new UserDao(this, this);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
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

        drawCashTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DoctorInComeActivity.this, GetCashActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, not only the first, so the balance and list refresh
        // after returning from GetCashActivity or InComeRecordActivity. They run independently,
        // and each onSuccess touches only its own model and views.
        getDoctorInCome();
        getDoctorInComeYear();
    }

    /**
     * 获取余额和总收入
     */
    private void getDoctorInCome() {
        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (inComeModel.getHttpSuccess()) {
                    if (inComeModel.getSuccess()) {
                        if (inComeModel.getBean() != null) {
                            // The balance is shown as a bare number through string concatenation;
                            // the total is wrapped as "历史总收入: X 元".
                            balanceTv.setText("" + inComeModel.getBean().getBalance());
                            totalMoneyTv.setText("历史总收入: " + inComeModel.getBean().getTotalMoney() + " 元");
                        }
                    } else {
                        showError(inComeModel.getMsg());
                    }
                } else {
                    showError(inComeModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                inComeModel = userDao.getDoctorInCome();
            }
        };
    }

    /**
     * 获取每年数据
     */
    private void getDoctorInComeYear() {
        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (inComeListModel.getHttpSuccess()) {
                    if (inComeListModel.getSuccess()) {
                        // A missing or empty list skips setData, so the recycler keeps whatever
                        // adapter it already had, or stays empty on the first load.
                        if (inComeListModel.getListDatas() != null && inComeListModel.getListDatas().size() > 0) {
                            setData();
                        }
                    } else {
                        showError(inComeListModel.getMsg());
                    }
                } else {
                    showError(inComeListModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                inComeListModel = userDao.getDoctorInComeYear();
            }
        };
    }

    /**
     * Builds a fresh GroupRecyclerAdapter over the current yearly list on each call and sets it on
     * the recycler, replacing any earlier adapter.
     */
    private void setData() {
        final GroupRecyclerAdapter<InComeListEntity, InComeTitleHolder, InComeItemHolder> recyclerAdapter =
                new GroupRecyclerAdapter<InComeListEntity, InComeTitleHolder, InComeItemHolder>(inComeListModel.getListDatas()) {
                    @Override
                    protected InComeTitleHolder onCreateGroupViewHolder(ViewGroup parent) {
                        return new InComeTitleHolder(layoutInflater.inflate(R.layout.income_title_item, parent, false));
                    }

                    @Override
                    protected InComeItemHolder onCreateChildViewHolder(ViewGroup parent) {
                        return new InComeItemHolder(layoutInflater.inflate(R.layout.income_item_item, parent, false));
                    }

                    @Override
                    protected void onBindGroupViewHolder(InComeTitleHolder holder, int groupPosition) {
                        holder.update(getGroup(groupPosition));
                    }

                    @Override
                    protected void onBindChildViewHolder(InComeItemHolder holder, int groupPosition, int childPosition) {
                        // A child row is found by group position first, then by child position
                        // within that group's income items.
                        holder.update(getGroup(groupPosition).getInComeItems().get(childPosition));
                    }

                    @Override
                    protected int getChildCount(InComeListEntity group) {
                        // Each group contributes as many child rows as its income item list holds.
                        return group.getInComeItems().size();
                    }
                };

        final GroupItemDecoration decoration = new GroupItemDecoration(recyclerAdapter);
        decoration.setGroupDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_height_line_1px, null));
        decoration.setTitleDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_height_line_1px, null));
        decoration.setChildDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_white_header, null));

        recyclerView.addItemDecoration(DividerLine.getLine(this, 0.5f, R.color.split_line_color));

        recyclerView.setAdapter(recyclerAdapter);

        // group点击
        recyclerAdapter.setOnGroupClickListener(new OnGroupClickListener() {
            // Tapping a year title does nothing.
            @Override
            public void onGroupItemClick(View itemView, int groupPosition) {

            }
        });

        // child点击
        recyclerAdapter.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public void onChildClick(View itemView, int groupPosition, int childPosition) {
                // The tapped item is read back from the adapter's own group data, so it matches
                // the row that was displayed.
                InComeListEntity title = recyclerAdapter.getGroup(groupPosition);
                InComeItemEntity item = title.getInComeItems().get(childPosition);

                Intent intent = new Intent(DoctorInComeActivity.this, InComeRecordActivity.class);
                // The item's year and month go in the "year" and "month" extras, and its happen
                // time in the "title" extra.
                intent.putExtra("year", item.getYear());
                intent.putExtra("month", item.getMonth());
                intent.putExtra("title", item.getHappenTime());
                startActivity(intent);
            }
        });
    }
}
