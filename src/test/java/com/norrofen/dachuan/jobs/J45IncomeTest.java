/*
 * Walks from the Mine tab to the income screen and checks the balance, the lifetime total and the
 * month rows, then opens February's records and the revenue-split popup of one order.
 * MineFlow.text finds a view by its text, and its result is then clicked or used as a starting
 * point. The row helper climbs from a matched label to its RecyclerView row so that the row's own
 * query button can be found. The popup is read through the application's shadow, which tracks the
 * latest PopupWindow.
 */
package com.norrofen.dachuan.jobs;

import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.mine.DoctorInComeActivity;
import com.norrofen.dachuan.view.activity.mine.InComeRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.MineFlow;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J45: the doctor reads the income by month and opens the revenue split of an order. */
@RunWith(RobolectricTestRunner.class)
public class J45IncomeTest {

    @Test
    public void readsAMonthAndTheRevenueOfItsOrder() {
        StandIn.ensureStarted();
        MainActivity main = MineFlow.mineTab();
        Ui.click(main, R.id.mine_shouru_layout);
        DoctorInComeActivity income = MineFlow.next(main, DoctorInComeActivity.class);
        // earned 30 + 50 + 26.6 + 100, less 110 withdrawn
        MineFlow.shows(income, R.id.income_account_tv, "96.6");
        MineFlow.shows(income, R.id.total_money_tv, "历史总收入: 206.6 元");
        View root = income.findViewById(R.id.income_recyclerView);
        MineFlow.text(root, "2024 年");
        MineFlow.text(root, "1 月收入: 50.0 元");
        ((View) MineFlow.text(root, "2 月收入: 126.6 元").getParent()).performClick();

        // Clicking the parent of February's label opens that month's records, titled with the year
        // and a zero-padded month.
        InComeRecordActivity month = MineFlow.next(income, InComeRecordActivity.class);
        assertEquals("2024-02", ((android.widget.TextView) month.findViewById(R.id.title_tv)).getText().toString());
        View rows = month.findViewById(R.id.income_recyclerView);
        MineFlow.text(rows, "邀请医生奖励");
        MineFlow.text(rows, "订单号:202402100001");
        // Several rows share the query button's id, so the search starts from the row that holds
        // the clinic-prescription label.
        row(MineFlow.text(rows, "诊所开方收益")).findViewById(R.id.tixian_adapter_item_query).performClick();
        // The popup is polled instead of asserted at once, because it may open only after the
        // click's work finishes.
        Ui.until("the revenue split opens", new Ui.Condition() {
            public boolean holds() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing();
            }
        });
        View split = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        MineFlow.text(split, "订单号: 202402100001");
        // The split shows the order's 26.6 with two decimals, while the month totals use one.
        assertEquals("26.60 元", ((android.widget.TextView) split.findViewById(R.id.jingshouyi_value_tv)).getText().toString());
    }

    /** The list row that holds the view. */
    private static View row(View view) {
        // Climbs parent by parent until the next parent is the RecyclerView; the view must sit
        // inside one, otherwise the climb runs past the root.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
