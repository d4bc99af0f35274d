/*
 * Shows VIVS orders in two tabs, received and sent. Each tab has its own LRecyclerView, wrapped
 * adapter, item list, footer and last server response. onResume reloads the first page of both
 * lists, pull-to-refresh reloads one list, and load-more appends the next page using the start
 * index carried in the previous response. Each request runs through an XTaskHelper: doThread
 * stores the DoctorDao result in a model field, and onSuccess reads that field to update the list,
 * footer, load-more switch, tab count and empty-state layout. Cancel and resend actions on sent
 * orders call the DAO and then reload.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.doctor.VivsOrder;
import com.norrofen.dachuan.view.activity.inquiry.SendRevisitOrderActivity;
import com.norrofen.dachuan.view.activity.report.RevisitReportActivity;
import com.norrofen.dachuan.view.adapter.VivsOrderReceiveAdapter;
import com.norrofen.dachuan.view.adapter.VivsOrderSendAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * VIVS订单列表界面
 *
 */

public class VivsOrderListActivity extends MXBaseActivity {

    /**
     * Position of the selected tab, 0 for received and 1 for sent. Refresh callbacks check it
     * before touching noDataLayout, and load-more builds its request type from it as currentIndex
     * + 1.
     */
    private int currentIndex = 0;
    private Context mContext;
    private Button backBtn;
    private TextView sendOrderTv;
    private TabLayout tabLayout;
    private RelativeLayout noDataLayout;

    private LRecyclerView receiverRecyclerView;
    private VivsOrderReceiveAdapter reciverOrderAdapter;
    private LRecyclerViewAdapter reciverRecyclerAdapter;
    /**
     * Backing list read directly by reciverOrderAdapter and indexed by click positions. It is
     * cleared and refilled on refresh and appended on load-more, and each change is followed by
     * notifyDataSetChanged on the wrapping adapter.
     */
    private List<VivsOrder> reciverList;
    /**
     * Footer shown under the received list once a response reports the end of the data. It is
     * added and removed through reciverRecyclerAdapter.
     */
    private View receiverFootView;

    private LRecyclerView sendRecyclerView;
    private VivsOrderSendAdapter sendOrderAdapter;
    private LRecyclerViewAdapter sendRecyclerAdapter;
    /**
     * Backing list for the sent tab; positions from the send adapter's action listener index into
     * it to find the order to cancel or resend.
     */
    private List<VivsOrder> sendList;
    private View sendFootView;

    private DoctorDao doctorDao;
    /**
     * Last response for the received tab. Besides holding the page just loaded, it is the cursor
     * whose next start index the following load-more request uses.
     */
    private Model<VivsOrder> reciverModel;
    /**
     * Last response for the sent tab, used the same way as reciverModel, as both page data and
     * load-more cursor.
     */
    private Model<VivsOrder> sendModel;
    /**
     * Results of the resend and cancel calls, written in doThread and read in onSuccess of the
     * same task.
     */
    private Model sendAgainModel;
    private Model cancelVivsModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vivs_order_list);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        sendOrderTv = (TextView) findViewById(R.id.send_order_tv);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        receiverRecyclerView = (LRecyclerView) findViewById(R.id.recycler_view_one);
        sendRecyclerView = (LRecyclerView) findViewById(R.id.recycler_view_two);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);

        // Inflated without a parent, so the XML root's layout params are not applied; the explicit
        // MATCH_PARENT width makes the footer span the list.
        receiverFootView = LayoutInflater.from(this).inflate(R.layout.vivs_receiver_order_bottom_view, null, false);
        receiverFootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sendFootView = LayoutInflater.from(this).inflate(R.layout.vivs_send_order_bottom_view, null, false);
        sendFootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void initObject() {
        tabLayout.addTab(tabLayout.newTab().setText("我收到的"));
        tabLayout.addTab(tabLayout.newTab().setText("我发出的"));
        // Selection is posted with a 100 ms delay rather than done at once. currentIndex is still
        // 0 here, so the first tab gets selected, and once the tab listener is attached,
        // onTabSelected decides which list and empty layout show.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(currentIndex).select();
            }
        }, 100);

        mContext = this;
        doctorDao = new DoctorDao(mContext, this);
        reciverList = new ArrayList<>();
        sendList = new ArrayList<>();
        // The inner adapter draws rows from reciverList; the LRecyclerViewAdapter wrapper is what
        // the view uses, and footers are added and removed through it.
        reciverOrderAdapter = new VivsOrderReceiveAdapter(mContext, reciverList, R.layout.vivs_order_receive_item);
        reciverRecyclerAdapter = new LRecyclerViewAdapter(reciverOrderAdapter);
        receiverRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        receiverRecyclerView.addItemDecoration(DividerLine.getLine(this, 3f, R.color.m_screen_bg_color));
        receiverRecyclerView.setAdapter(reciverRecyclerAdapter);

        sendOrderAdapter = new VivsOrderSendAdapter(mContext, sendList, R.layout.vivs_order_send_item);
        sendRecyclerAdapter = new LRecyclerViewAdapter(sendOrderAdapter);
        sendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        sendRecyclerView.addItemDecoration(DividerLine.getLine(this, 3f, R.color.m_screen_bg_color));
        sendRecyclerView.setAdapter(sendRecyclerAdapter);
    }

    @Override
    protected void initInterFace() {
        // Pull-to-refresh is on from the start, while load-more stays off until a response arrives
        // whose end flag is false.
        receiverRecyclerView.setRefreshProgressStyle(0);
        receiverRecyclerView.setLoadingMoreProgressStyle(0);
        receiverRecyclerView.setPullRefreshEnabled(true);
        receiverRecyclerView.setLoadMoreEnabled(false);

        sendRecyclerView.setRefreshProgressStyle(0);
        sendRecyclerView.setLoadingMoreProgressStyle(0);
        sendRecyclerView.setPullRefreshEnabled(true);
        sendRecyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page of both tabs, with the loading dialog, every time the activity
        // returns to the foreground. This includes coming back from the send or report screens
        // opened here, so counts and rows reflect changes made there.
        doReciviceRefresh(false);
        doSendRefresh(false);
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VivsOrderListActivity.this.finish();
            }
        });

        sendOrderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SendRevisitOrderActivity.class);
                intent.putExtra("share", true);
                startActivity(intent);
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only one list is visible at a time, and the shared empty-state layout follows
                // the size of the list now shown; e.g. an empty sendList shows it on tab 1 even if
                // reciverList has items.
                currentIndex = tab.getPosition();
                if (currentIndex == 0) {
                    receiverRecyclerView.setVisibility(View.VISIBLE);
                    sendRecyclerView.setVisibility(View.GONE);

                    noDataLayout.setVisibility(reciverList.size() <= 0 ? View.VISIBLE : View.GONE);
                } else {
                    receiverRecyclerView.setVisibility(View.GONE);
                    sendRecyclerView.setVisibility(View.VISIBLE);

                    noDataLayout.setVisibility(sendList.size() <= 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Pull-to-refresh reloads only the list it was pulled on, without the loading dialog.
        receiverRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                doReciviceRefresh(true);
            }
        });

        // Fires only after a response has switched load-more on for this list.
        receiverRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                doReceiveLoadMore();
            }
        });

        sendRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                doSendRefresh(true);
            }
        });

        sendRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                doSendLoadMore();
            }
        });

        reciverOrderAdapter.setActionListener(new VivsOrderReceiveAdapter.OnActionListener() {
            @Override
            public void onAction(int position) {
                Intent intent = new Intent(mContext, RevisitReportActivity.class);
                // Both the row action and a click on the row open the report screen for the same
                // order number, passed under the key squareId.
                intent.putExtra("squareId", reciverList.get(position).getOrderNo());
                startActivity(intent);
            }
        });

        reciverRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, RevisitReportActivity.class);
                intent.putExtra("squareId", reciverList.get(position).getOrderNo());
                startActivity(intent);
            }
        });

        sendOrderAdapter.setActionListener(new VivsOrderSendAdapter.OnActionListener() {
            @Override
            public void onAction(int type, int position) {
                // Any type other than 1 resends. Cancel identifies the order by its prescription
                // id converted to a string, while resend uses its order number.
                if (type == 1) { //取消
                    cancelVivs(sendList.get(position).getPrescriptId() + "");
                } else { //重新发送
                    sendOrderAgain(sendList.get(position).getOrderNo());
                }
            }
        });

    }

    /**
     * On success both lists are reloaded. A failed call closes the dialog and shows the error.
     */
    private void sendOrderAgain(final String id) {
        // The loading dialog shown here is closed in onSuccess before the result is checked.
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();

                // getHttpSuccess covers the transport and getSuccess the server's own result;
                // whichever check fails first decides which message is shown. The list methods
                // below use the same two-level check.
                if (sendAgainModel.getHttpSuccess()) {
                    if (sendAgainModel.getSuccess()) {
                        showSuccess("发送成功");
                        doReciviceRefresh(false);
                        sendRecyclerView.refresh();
                    } else {
                        showError(sendAgainModel.getMsg());
                    }
                } else {
                    showError(sendAgainModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                sendAgainModel = doctorDao.againSendVisit(id);
            }
        };
    }

    /**
     * Mirrors sendOrderAgain step for step, differing only in the DAO call and the success text.
     */
    private void cancelVivs(final String id) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();

                if (cancelVivsModel.getHttpSuccess()) {
                    if (cancelVivsModel.getSuccess()) {
                        showSuccess("取消成功");
                        doReciviceRefresh(false);
                        sendRecyclerView.refresh();
                    } else {
                        showError(cancelVivsModel.getMsg());
                    }
                } else {
                    showError(cancelVivsModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                cancelVivsModel = doctorDao.cancelSendVisit(id);
            }
        };
    }

    /**
     * Loads the first page of received orders (start 0, 12 items, type 1) and replaces reciverList
     * with it. isRefresh is true after a pull, when the list's own refresh header is showing
     * instead of the loading dialog; refreshComplete ends that header, and closeLoading runs
     * either way.
     */
    private void doReciviceRefresh(final boolean isRefresh) {
        if (!isRefresh) {
            showLoading();
        }

        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if(isRefresh){
                    // Passes the page size 12, the same count requested in doThread.
                    receiverRecyclerView.refreshComplete(12);
                }

                if (reciverModel.getHttpSuccess()) {
                    if (reciverModel.getSuccess()) {
                        // Cleared only after a successful response, so a failed refresh leaves the
                        // old rows in place.
                        reciverList.clear();
                        if (reciverModel.getListDatas() != null && reciverModel.getListDatas().size() > 0) {
							// The end flag drives both footer and load-more. For example, a first
							// page of 12 with end false turns load-more on and hides the footer. A
							// later page with end true turns it off and shows the footer.
							if (reciverModel.getEnd()) {
								receiverRecyclerView.setLoadMoreEnabled(false);
								reciverRecyclerAdapter.addFooterView(receiverFootView);
							} else {
								receiverRecyclerView.setLoadMoreEnabled(true);
								reciverRecyclerAdapter.removeFooterView();
							}
							reciverList.addAll(reciverModel.getListDatas());
                        } else {
                            // An empty first page drops the footer but leaves the load-more switch
                            // as it was.
                            reciverRecyclerAdapter.removeFooterView();
                        }

                        // The count is the server's total, not the list size; e.g. 12 rows shown
                        // with a total of 30 reads 我收到的(30).
                        tabLayout.getTabAt(0).setText("我收到的(" + reciverModel.getDataCount() + ")");

                        reciverRecyclerAdapter.notifyDataSetChanged();
                        // noDataLayout is shared by both tabs, so it is only updated while this
                        // tab is visible; onTabSelected updates it on switching.
                        if (currentIndex == 0)
                            noDataLayout.setVisibility(reciverList.size() > 0 ? View.GONE : View.VISIBLE);
                    } else {
                        showError(reciverModel.getMsg());
                    }
                } else {
                    showError(reciverModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                reciverModel = doctorDao.getVisitsOrder(0, 12, 1);
            }
        };
    }

    /**
     * Appends the next page of received orders. Unlike refresh, it neither shows the loading
     * dialog nor clears the list. lastModel keeps the previous response for rollback.
     */
    private void doReceiveLoadMore() {
        final Model<VivsOrder> lastModel = reciverModel;
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Runs whether or not the page loaded, so the load-more indicator always stops.
                receiverRecyclerView.refreshComplete(12);
                if (reciverModel.getHttpSuccess()) {
                    if (reciverModel.getSuccess()) {
                        if (reciverModel.getListDatas() != null && reciverModel.getListDatas().size() > 0) {
							if (reciverModel.getEnd()) {
								receiverRecyclerView.setLoadMoreEnabled(false);
								reciverRecyclerAdapter.addFooterView(receiverFootView);
							} else {
								receiverRecyclerView.setLoadMoreEnabled(true);
								reciverRecyclerAdapter.removeFooterView();
							}
							tabLayout.getTabAt(0).setText("我收到的(" + reciverModel.getDataCount() + ")");
							// Rows are appended after the existing ones; e.g. 12 shown plus a page
							// of 5 gives 17.
							reciverList.addAll(reciverModel.getListDatas());
                        } else {
                            reciverRecyclerAdapter.removeFooterView();
                        }

                        reciverRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        showError(reciverModel.getMsg());
                        reciverModel = lastModel;
                    }
                } else {
                    showError(reciverModel.getHttpMsg());
                    reciverModel = lastModel;
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The next page starts where the previous response said to. A failed response
                // is replaced by the previous one, so the next load retries the same start index.
                reciverModel = doctorDao.getVisitsOrder(
                        reciverModel.getNextStartIndex(), 12, currentIndex + 1);
            }
        };
    }

    /**
     * Same steps as doReciviceRefresh for the sent tab: request type 2, sendList, sendFootView,
     * the tab 1 label, and noDataLayout updated only while tab 1 is selected.
     */
    private void doSendRefresh(final boolean isRefresh) {
        if (!isRefresh) {
            showLoading();
        }

        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if(isRefresh){
                    sendRecyclerView.refreshComplete(12);
                }
                if (sendModel.getHttpSuccess()) {
                    if (sendModel.getSuccess()) {
                        sendList.clear();
                        if (sendModel.getListDatas() != null && sendModel.getListDatas().size() > 0) {
							if (sendModel.getEnd()) {
								sendRecyclerView.setLoadMoreEnabled(false);
								sendRecyclerAdapter.addFooterView(sendFootView);
							} else {
								sendRecyclerView.setLoadMoreEnabled(true);
								sendRecyclerAdapter.removeFooterView();
							}
							sendList.addAll(sendModel.getListDatas());
                        } else {
                            sendRecyclerAdapter.removeFooterView();
                        }

                        tabLayout.getTabAt(1).setText("我发出的(" + sendModel.getDataCount() + ")");

                        sendRecyclerAdapter.notifyDataSetChanged();

                        if (currentIndex == 1)
                            noDataLayout.setVisibility(sendList.size() > 0 ? View.GONE : View.VISIBLE);
                    } else {
                        showError(sendModel.getMsg());
                    }
                } else {
                    showError(sendModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                sendModel = doctorDao.getVisitsOrder(0, 12, 2);
            }
        };
    }

    /**
     * Same rollback scheme as doReceiveLoadMore for the sent tab. Here the tab 1 label is updated
     * even when the page comes back empty.
     */
    private void doSendLoadMore() {
        final Model<VivsOrder> lastModel = sendModel;
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Ends the load-more indicator before the result is checked, with the same page
                // size of 12.
                sendRecyclerView.refreshComplete(12);
                if (sendModel.getHttpSuccess()) {
                    if (sendModel.getSuccess()) {
                        if (sendModel.getListDatas() != null && sendModel.getListDatas().size() > 0) {
							if (sendModel.getEnd()) {
								sendRecyclerView.setLoadMoreEnabled(false);
								sendRecyclerAdapter.addFooterView(sendFootView);
							} else {
								sendRecyclerView.setLoadMoreEnabled(true);
								sendRecyclerAdapter.removeFooterView();
							}
							sendList.addAll(sendModel.getListDatas());
                        } else {
                            sendRecyclerAdapter.removeFooterView();
                        }

                        tabLayout.getTabAt(1).setText("我发出的(" + sendModel.getDataCount() + ")");

                        sendRecyclerAdapter.notifyDataSetChanged();

                    } else {
                        showError(sendModel.getMsg());
                        sendModel = lastModel;
                    }
                } else {
                    showError(sendModel.getHttpMsg());
                    sendModel = lastModel;
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Start index comes from the previous sent response; with the second tab selected,
                // currentIndex + 1 is 2, the type doSendRefresh uses.
                sendModel = doctorDao.getVisitsOrder(
                        sendModel.getNextStartIndex(), 12, currentIndex + 1);
            }
        };
    }
}
