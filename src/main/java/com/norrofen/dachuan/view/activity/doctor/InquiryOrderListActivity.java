/*
 * Shows a doctor's inquiry orders as two paged lists, received and sent, under a two-tab header,
 * and lets the user open a received order's report or resend a sent order. Each load creates an
 * XTaskHelper whose doThread stores a DoctorDao result in a Model field and whose onSuccess reads
 * that field back to update the list, footer, tab label and empty view. A refresh (page start 0)
 * replaces a list; a load-more appends the next page and puts the previous Model back if the
 * request fails. currentIndex is shared state: it picks the visible list and empty view and sets
 * the list type that load-more requests. onResume reloads both lists with the loading dialog each
 * time the screen returns.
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
import com.norrofen.dachuan.entity.doctor.InquiryOrder;
import com.norrofen.dachuan.view.activity.inquiry.SendInquiryOrderActivity;
import com.norrofen.dachuan.view.activity.report.InquiryReportActivity;
import com.norrofen.dachuan.view.adapter.InquiryOrderReceiveAdapter;
import com.norrofen.dachuan.view.adapter.InquiryOrderSendAdapter;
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

public class InquiryOrderListActivity extends MXBaseActivity {

    private Context mContext;

    private Button backBtn;
    private TextView sendOrderTv;
    private TabLayout tabLayout;
    /**
     * Selected tab: 0 for received, 1 for sent. Load-more also sends it plus one as the list type.
     */
    private int currentIndex = 0;
    private RelativeLayout noDataLayout;
    /**
     * One list view per tab; onTabSelected shows only one at a time.
     */
    private LRecyclerView receiverRecyclerView,sendRecyclerView;
    /**
     * Footers shown under a list once its latest page reports getEnd() as true, meaning no more
     * pages.
     */
    private View receiverFootView,sendFootView;

    private DoctorDao doctorDao;

    /**
     * Passed to the adapters when they are built and later changed only by clear and addAll, never
     * reassigned, so the object the adapters received stays current.
     */
    private List<InquiryOrder> reciverList,sendList;
    /**
     * Latest page result for each list. Load-more reads getNextStartIndex() from it, and the tab
     * labels show its getDataCount().
     */
    private Model<InquiryOrder> reciverModel,sendModel;
    /**
     * Result of the last resend request, written in doThread and read in onSuccess.
     */
    private Model sendAgainModel;
    private InquiryOrderReceiveAdapter reciverOrderAdapter;
    private InquiryOrderSendAdapter sendOrderAdapter;
    private LRecyclerViewAdapter reciverRecyclerAdapter,sendRecyclerAdapter;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inquiry_order_list);
    }

    @Override
    protected void initElements() {
        backBtn = findViewById(R.id.back_btn);
        sendOrderTv = findViewById(R.id.send_order_tv);
        tabLayout = findViewById(R.id.tabLayout);
        receiverRecyclerView = findViewById(R.id.recycler_view_one);
        sendRecyclerView = findViewById(R.id.recycler_view_two);
        noDataLayout = findViewById(R.id.no_data_layout);
        receiverFootView = LayoutInflater.from(this).inflate(R.layout.inquiry_receiver_order_bottom_view,null,false);
        receiverFootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        sendFootView = LayoutInflater.from(this).inflate(R.layout.inquiry_send_order_bottom_view,null,false);
        sendFootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void initObject() {
        tabLayout.addTab(tabLayout.newTab().setText("我收到的"));
        tabLayout.addTab(tabLayout.newTab().setText("我发出的"));
        // The tab is selected after a 100 ms delay rather than at once, so the onTabSelected
        // listener from initEvent is in place if initEvent has run by then. That listener sets
        // which list and empty view are shown.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(currentIndex).select();
            }
        },100);

        // Set after the tabs but before the DAO, adapters and intents that use it.
        mContext = this;

        doctorDao = new DoctorDao(mContext,this);

        reciverList = new ArrayList<>();
        sendList = new ArrayList<>();

        reciverOrderAdapter = new InquiryOrderReceiveAdapter(mContext,reciverList,R.layout.inquiry_order_receive_item);
        reciverRecyclerAdapter = new LRecyclerViewAdapter(reciverOrderAdapter);
        receiverRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        receiverRecyclerView.addItemDecoration(DividerLine.getLine(this,3,R.color.m_screen_bg_color));
        receiverRecyclerView.setAdapter(reciverRecyclerAdapter);

        sendOrderAdapter = new InquiryOrderSendAdapter(mContext,sendList,R.layout.inquiry_order_send_item);
        sendRecyclerAdapter = new LRecyclerViewAdapter(sendOrderAdapter);
        sendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        sendRecyclerView.addItemDecoration(DividerLine.getLine(this,3,R.color.m_screen_bg_color));
        sendRecyclerView.setAdapter(sendRecyclerAdapter);
    }

    @Override
    protected void initInterFace() {
        receiverRecyclerView.setRefreshProgressStyle(0);
        receiverRecyclerView.setLoadingMoreProgressStyle(0);
        receiverRecyclerView.setPullRefreshEnabled(true);
        // Load-more stays off until a refresh returns a non-empty page with getEnd() false.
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
        // Both loads start together and both call showLoading and closeLoading. The first to
        // finish closes the loading dialog while the other may still be running.
        super.onResume();
        //刷新收到的单子
        doReciviceRefresh(false);
        //刷新发出去的单子
        doSendRefresh(false);
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendOrderTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SendInquiryOrderActivity.class);
                // Extra read by SendInquiryOrderActivity; its meaning is not set here.
                intent.putExtra("share",true);
                startActivity(intent);
            }
        });
        // Switching tabs swaps the visible list and rechecks the empty view against that tab's
        // list. This matters because the loaders update the empty view only for the tab selected
        // at the time.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentIndex = tab.getPosition();
                if(currentIndex == 0){
                    receiverRecyclerView.setVisibility(View.VISIBLE);
                    sendRecyclerView.setVisibility(View.GONE);
                    // An empty list shows noDataLayout, for example when this tab has not loaded
                    // yet or its last refresh returned no rows.
                    noDataLayout.setVisibility(reciverList.size() <= 0 ? View.VISIBLE : View.GONE);
                }else{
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
        //刷新和加载更多
        receiverRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                doReciviceRefresh(true);
            }
        });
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
        //适配器事件
        reciverOrderAdapter.setActionListener(new InquiryOrderReceiveAdapter.OnActionListener() {
            // The row action and a tap on the row do the same thing: open the report, passing the
            // order number under the key "squareId".
            @Override
            public void onAction(int position) {
                Intent intent = new Intent(mContext, InquiryReportActivity.class);
                intent.putExtra("squareId",reciverList.get(position).getOrderNo());
                startActivity(intent);
            }
        });
        reciverRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, InquiryReportActivity.class);
                intent.putExtra("squareId",reciverList.get(position).getOrderNo());
                startActivity(intent);

            }
        });
        // Resending uses the order number of the tapped sent row.
        sendOrderAdapter.setActionListener(new InquiryOrderSendAdapter.OnActionListener() {
            @Override
            public void onAction(int position) {
                sendOrderAgain(sendList.get(position).getOrderNo());
            }
        });
    }

    /**
     * On success both lists are reloaded. The received list reloads with the loading dialog, and
     * the sent list through its own pull-refresh via sendRecyclerView.refresh(). A server or HTTP
     * failure only shows the message and leaves both lists as they are.
     */
    private void sendOrderAgain(final String id){
        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if(sendAgainModel.getHttpSuccess()){
                    if(sendAgainModel.getSuccess()){
                        showSuccess("发送成功");
                        doReciviceRefresh(false);
                        sendRecyclerView.refresh();
                    }else{
                        showError(sendAgainModel.getMsg());
                    }
                }else{
                    showError(sendAgainModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                sendAgainModel = doctorDao.againSendInquiry(id);
            }
        };

    }

    //加载收到的问诊单
    private void doReciviceRefresh(final boolean isRefresh){
        // A pull-to-refresh already shows the list's own indicator, so the loading dialog is shown
        // only for other loads. closeLoading is still called either way.
        if(!isRefresh){
            showLoading();
        }
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if(isRefresh){
                    // 12 is the page size requested in doThread below.
                    receiverRecyclerView.refreshComplete(12);
                }
                if(reciverModel.getHttpSuccess()){
                    if(reciverModel.getSuccess()){
                        // The list is cleared only after a successful response, so a failed
                        // refresh leaves the old rows on screen.
                        reciverList.clear();
                        if(reciverModel.getListDatas() != null && reciverModel.getListDatas().size()>0){
                            // getEnd() true means this is the last page: load-more is turned off
                            // and the "end" footer is added. Otherwise load-more is turned on and
                            // the footer removed.
                            if(reciverModel.getEnd()){
                                receiverRecyclerView.setLoadMoreEnabled(false);
                                reciverRecyclerAdapter.addFooterView(receiverFootView);
                            }else{
                                receiverRecyclerView.setLoadMoreEnabled(true);
                                reciverRecyclerAdapter.removeFooterView();
                            }
                            reciverList.addAll(reciverModel.getListDatas());
                        }else{
                            // With an empty page only the footer is removed. The load-more setting
                            // is left as it was before this call.
                            reciverRecyclerAdapter.removeFooterView();
                        }
                        // The tab label shows the server's total count, not the rows loaded. For
                        // example, 30 orders with 12 loaded reads "我收到的(30)".
                        tabLayout.getTabAt(0).setText("我收到的("+reciverModel.getDataCount()+")");
                        reciverRecyclerAdapter.notifyDataSetChanged();
                        // The empty view changes only when this tab is showing. If it is not,
                        // onTabSelected checks it on the next switch.
                        if(currentIndex == 0){
                            noDataLayout.setVisibility(reciverList.size() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }else{
                        showError(reciverModel.getMsg());
                    }
                }else{
                    showError(reciverModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Start index 0 and page size 12. Type 1 asks for the received list, and
                // doSendRefresh asks for type 2.
                reciverModel = doctorDao.getInquiryOrder(0,12,1);
            }
        };
    }

    /**
     * There is no loading dialog here; only the list's own load-more indicator runs.
     */
    private void doReceiveLoadMore(){
        // doThread overwrites reciverModel before onSuccess runs. Keeping the previous page lets a
        // failed request be undone, so the next load-more asks again from the same
        // getNextStartIndex().
        final Model<InquiryOrder> lastModel = reciverModel;
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                receiverRecyclerView.refreshComplete(12);
                if(reciverModel.getHttpSuccess()){
                    if(reciverModel.getSuccess()){
                        if(reciverModel.getListDatas() != null && reciverModel.getListDatas().size()>0){
                            if(reciverModel.getEnd()){
                                receiverRecyclerView.setLoadMoreEnabled(false);
                                reciverRecyclerAdapter.addFooterView(receiverFootView);
                            }else{
                                receiverRecyclerView.setLoadMoreEnabled(true);
                                reciverRecyclerAdapter.removeFooterView();
                            }
                            // Unlike refresh, the label changes only when the new page has rows.
                            tabLayout.getTabAt(0).setText("我收到的("+reciverModel.getDataCount()+")");
                            // Appends without clearing. For example, the first page's 12 rows plus
                            // the next 12 give 24.
                            reciverList.addAll(reciverModel.getListDatas());
                        }else{
                            reciverRecyclerAdapter.removeFooterView();
                        }
                        reciverRecyclerAdapter.notifyDataSetChanged();
                    }else{
                        showError(reciverModel.getMsg());
                        reciverModel = lastModel;
                    }
                }else{
                    showError(reciverModel.getHttpMsg());
                    reciverModel = lastModel;
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The type comes from the selected tab. With the received tab showing,
                // currentIndex is 0, giving type 1, the same as doReciviceRefresh.
                reciverModel = doctorDao.getInquiryOrder(reciverModel.getNextStartIndex(),12,currentIndex + 1);
            }
        };
    }

    //加载发出的问诊单
    private void doSendRefresh(final boolean isRefresh){
        // Mirrors doReciviceRefresh for the sent list: the same dialog rule, clear-on-success, end
        // footer and empty-view check, this time for tab 1.
        if(!isRefresh){
            showLoading();
        }
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if(isRefresh){
                    sendRecyclerView.refreshComplete(12);
                }
                if(sendModel.getHttpSuccess()){
                    if(sendModel.getSuccess()){
                        sendList.clear();
                        if(sendModel.getListDatas() != null && sendModel.getListDatas().size()>0){
                            if(sendModel.getEnd()){
                                sendRecyclerView.setLoadMoreEnabled(false);
                                sendRecyclerAdapter.addFooterView(sendFootView);
                            }else{
                                sendRecyclerView.setLoadMoreEnabled(true);
                                sendRecyclerAdapter.removeFooterView();
                            }
                            sendList.addAll(sendModel.getListDatas());
                        }else{
                            sendRecyclerAdapter.removeFooterView();
                        }
                        // Tab 1 label, for example "我发出的(5)" when the server reports 5 sent
                        // orders.
                        tabLayout.getTabAt(1).setText("我发出的("+sendModel.getDataCount()+")");
                        sendRecyclerAdapter.notifyDataSetChanged();
                        // The empty view is updated only while the sent tab is selected.
                        if(currentIndex == 1){
                            noDataLayout.setVisibility(sendList.size() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }else{
                        showError(sendModel.getMsg());
                    }
                }else{
                    showError(sendModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Type 2 asks for the sent list, starting at index 0 with page size 12.
                sendModel = doctorDao.getInquiryOrder(0,12,2);
            }
        };
    }

    private void doSendLoadMore(){
        // Snapshot restored on failure, the same as in doReceiveLoadMore, so the next attempt
        // reuses the previous start index.
        final Model<InquiryOrder> lastModel = sendModel;
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                sendRecyclerView.refreshComplete(12);
                if(sendModel.getHttpSuccess()){
                    if(sendModel.getSuccess()){
                        if(sendModel.getListDatas() != null && sendModel.getListDatas().size()>0){
                            if(sendModel.getEnd()){
                                sendRecyclerView.setLoadMoreEnabled(false);
                                sendRecyclerAdapter.addFooterView(sendFootView);
                            }else{
                                sendRecyclerView.setLoadMoreEnabled(true);
                                sendRecyclerAdapter.removeFooterView();
                            }
                            // Appends the new page after the rows already loaded.
                            sendList.addAll(sendModel.getListDatas());
                        }else{
                            sendRecyclerAdapter.removeFooterView();
                        }
                        // Here the label is updated even when the page is empty, unlike
                        // doReceiveLoadMore, which updates it only for a non-empty page.
                        tabLayout.getTabAt(1).setText("我发出的("+sendModel.getDataCount()+")");
                        sendRecyclerAdapter.notifyDataSetChanged();
                    }else{
                        showError(sendModel.getMsg());
                        sendModel = lastModel;
                    }
                }else{
                    showError(sendModel.getHttpMsg());
                    sendModel = lastModel;
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // With the sent tab selected, currentIndex 1 gives type 2, the same as
                // doSendRefresh.
                sendModel = doctorDao.getInquiryOrder(sendModel.getNextStartIndex(),12,currentIndex + 1);
            }
        };
    }
}
