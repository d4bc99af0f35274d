/*
 * Lists the user's messages in a pull-to-refresh list loaded page by page from UserDao, and lets
 * the user open, mark read and swipe-delete them. doRefresh reloads from start index 0 and
 * replaces the adapter data. doLoadMore requests the page after the one held in listModel and
 * appends it. Both store the latest page in listModel and enable load-more only while the server
 * reports more data. Every server call runs in an XTaskHelper, whose onSuccess reads what its
 * doThread stored.
 */
package com.norrofen.dachuan.view.activity.system;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.msg.MessageEntity;
import com.norrofen.dachuan.view.adapter.MessageAdapter;
import com.norrofen.dachuan.view.widget.dialog.MessageDetailDialog;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * 消息中心
 */

public class MessageCenterActivity extends MXBaseActivity {

    private Button backBtn;
    private RelativeLayout noDataLayout;

    private Context mContext;

    private UserDao userDao;

    /**
     * Latest page received by either refresh or load-more. Load-more is enabled only after a page
     * has arrived and been stored here, so listModel is set before doLoadMore can read it.
     */
    private Model<MessageEntity> listModel;
    private Model deleteModel;
    private Model readModel;

    private LRecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    private LRecyclerViewAdapter adapter;

    // 页码
    private int startIndex = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_center_layout);
    }

    @Override
    protected void initElements() {

        backBtn = findViewById(R.id.back_btn);
        noDataLayout = findViewById(R.id.no_data_layout);
        recyclerView = findViewById(R.id.message_recyclerView);

    }

    @Override
    protected void initObject() {

        mContext = this;
        userDao = new UserDao(mContext, this);
        messageAdapter = new MessageAdapter(mContext);
        adapter = new LRecyclerViewAdapter(messageAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 5, R.color.split_line_color));
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initInterFace() {

        // Load-more starts disabled and is turned on only when a received page reports that more
        // data follows.
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(false);

    }

    @Override
    protected void initData() {

        // false shows the blocking loading indicator for the first load; pull-to-refresh passes
        // true because the list already shows its own indicator.
        doRefresh(false);

    }

    @Override
    protected void initEvent() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageAdapter.setClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // position indexes the adapter's own data list, the same list that refresh
                // replaces and load-more appends to.
                showContentView(position,messageAdapter.getDataList().get(position).getMessagecontent());
            }
        });

        messageAdapter.setOnSwipeListener(new MessageAdapter.OnSwipeListener() {
            @Override
            public void onDelete(int position) {
                deleteMessage(position);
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

    /**
     * 获取列表
     */
    private void doRefresh(boolean isRefresh) {
        if (!isRefresh){
            showLoading();
        }

        new XTaskHelper() {
            private Model<MessageEntity> result;
            @Override
            public void onSuccess() {
                super.onSuccess();
                listModel = result;
                closeLoading();
                // Ends the refresh animation before the result is checked, so it also stops when
                // the request fails.
                recyclerView.refreshComplete(12);

                // getHttpSuccess covers the transport and getSuccess the server's own verdict;
                // each failure shows its own message and leaves the current list untouched.
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        // A successful reply with a null or empty list is treated as no messages:
                        // the data is cleared, load-more is turned off and the empty-state layout
                        // is shown.
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0){
                            messageAdapter.setDataList(listModel.getListDatas());

                            // When getEnd is true no further page exists, so load-more is turned
                            // off; otherwise the footer may request the next page.
                            if (listModel.getEnd()){
                                recyclerView.setLoadMoreEnabled(false);
                            }else{
                                recyclerView.setLoadMoreEnabled(true);
                            }
                            noDataLayout.setVisibility(View.GONE);
                        }else{
                            messageAdapter.setDataList(null);
                            recyclerView.setLoadMoreEnabled(false);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }

                        // Notifies the LRecyclerViewAdapter wrapper, because the list view is
                        // bound to the wrapper rather than directly to messageAdapter.
                        adapter.notifyDataSetChanged();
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
                // Resetting to 0 makes every refresh reload from the first page, which discards
                // any pages appended by earlier load-more calls.
                startIndex = 0;
                result = userDao.getMessageList(startIndex);
            }
        };
    }

    /**
     * 加载更多
     */
    private void doLoadMore() {
        new XTaskHelper() {
            private Model<MessageEntity> result;
            @Override
            public void onSuccess() {
                super.onSuccess();
                listModel = result;
                recyclerView.refreshComplete(12);

                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        // An empty page only stops further paging; it keeps the rows already shown
                        // and does not show the empty-state layout.
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0){

                            if (listModel.getEnd()){
                                recyclerView.setLoadMoreEnabled(false);
                            }else{
                                recyclerView.setLoadMoreEnabled(true);
                            }

                            // Appends rather than replaces, so rows from earlier pages stay in the
                            // list below the new ones.
                            messageAdapter.addAll(listModel.getListDatas());
                            noDataLayout.setVisibility(View.GONE);
                        }else{
                            recyclerView.setLoadMoreEnabled(false);
                        }

                        adapter.notifyDataSetChanged();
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
                // The next start index is read from the previous page held in listModel; the new
                // page replaces it once it is delivered.
                startIndex = listModel.getNextStartIndex();
                result = userDao.getMessageList(startIndex);
            }
        };
    }

    /**
     * 设置消息已读状态
     */
    private void setMessageRead(final long id){
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                if (readModel.getHttpSuccess()) {
                    if (readModel.getSuccess()) {

                        // After a message is marked read, the whole list is reloaded from the
                        // first page so its new state shows, which also drops pages loaded beyond
                        // the first.
                        doRefresh(false);

                    } else {
                        showError(readModel.getMsg());
                    }
                } else {
                    showError(readModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                readModel = userDao.setMessageRead(id);
            }
        };
    }

    /**
     * 显示消息内容
     */
    private void showContentView(final int position, String desc){

        MessageDetailDialog dialog = new MessageDetailDialog(mContext,desc);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Undoes the dimming applied before the dialog was shown, restoring full opacity;
                // without this the activity would stay dim after the dialog closes.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        dialog.setListener(new MessageDetailDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                // Only messages whose state is 0 are sent to setMessageRead, so confirming any
                // other message makes no server call and no reload.
                if (messageAdapter.getDataList().get(position).getState() == 0){
                    setMessageRead(messageAdapter.getDataList().get(position).getId());
                }
            }
        });

        //设置背景
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;// 设置透明度
        // The activity window is dimmed here and restored in the dismiss listener above, so these
        // two blocks must change together.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);

        dialog.show();

        // The size is applied to the dialog's window after show, making the dialog span the full
        // width and take the height of its content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * 删除消息
     */
    private void deleteMessage(final int position){

        // The loading indicator covers the screen until the delete result arrives, and onSuccess
        // closes it before checking the outcome.
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (deleteModel.getHttpSuccess()) {
                    if (deleteModel.getSuccess()) {

                        showSuccess("消息删除成功");
                        // The row is removed locally only after the server confirms the delete;
                        // the list is not reloaded.
                        messageAdapter.remove(position);

                    } else {
                        showError(deleteModel.getMsg());
                    }
                } else {
                    showError(deleteModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The id is looked up by position when the request runs, from the same adapter
                // list that the row is later removed from.
                deleteModel = userDao.deleteMessage(messageAdapter.getDataList().get(position).getId());
            }
        };


    }

}
