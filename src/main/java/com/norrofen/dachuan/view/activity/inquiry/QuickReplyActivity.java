/*
 * Lets the user browse quick replies of three types, add new ones, delete them, and pick one to
 * hand back to the calling screen. The radio group sets the current type and reloads the list, and
 * onResume and a returning AddQuickReplyActivity also reload it. Each load is an XTaskHelper whose
 * doThread calls InquiryDao.getQuickReplys(type) and whose onSuccess fills the adapter; a sequence
 * counter makes sure only the newest request's result reaches the list. Tapping a row returns its
 * content with result code 200, and a swipe asks for confirmation before deleting on the server
 * and removing the row.
 */
package com.norrofen.dachuan.view.activity.inquiry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.entity.inquiry.QuickReplyEntity;
import com.norrofen.dachuan.view.adapter.QuickReplyAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * 快捷回复，分为3个类型，每个类型下面设置多个常用回复
 */
public class QuickReplyActivity extends MXBaseActivity{

    /**
     * Matched in onActivityResult so that only results from AddQuickReplyActivity trigger a
     * reload.
     */
    private static final int ADD_QUICK_REPLY_REQUESTCODE = 100;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_quick_reply_layout);
    }

    private Context mContext;

    //用于向服务器请求数据
    private InquiryDao inquiryDao;

    //-------ui控件----------
    private Button backBtn;
    private RadioGroup radioGroup;
    private LRecyclerView recyclerView;
    private LinearLayout addLayout;

    //--------adapter----------
    private QuickReplyAdapter replyAdapter;
    private LRecyclerViewAdapter adapter;

    //header
    private View header;

    @Override
    protected void initElements() {
        mContext = this;

        backBtn = (Button)findViewById(R.id.back_btn);
        radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        recyclerView = (LRecyclerView)findViewById(R.id.reply_recyclerView);

        // The header is inflated without a parent, so it gets no usable layout params from its
        // XML; the params set below supply them.
        header = LayoutInflater.from(mContext).inflate(R.layout.header_quick_reply_layout,null,false);
        addLayout = (LinearLayout)header.findViewById(R.id.quick_add_layout);

        // The add bar is the screen width minus 90dp wide and 60dp high; for example, a 1080px
        // screen at density 3 gives 1080 - 270 = 810px by 180px.
        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(XSize.screenWidth(mContext) - XSize.dp2Px(mContext,90),
                XSize.dp2Px(mContext,60));
        addParams.gravity = Gravity.CENTER;
        addLayout.setLayoutParams(addParams);
    }

    @Override
    protected void initObject() {
        inquiryDao = new InquiryDao(mContext,this);

        replyAdapter = new QuickReplyAdapter(mContext);
        // LRecyclerViewAdapter wraps replyAdapter so the header view can sit above the reply rows.
        adapter = new LRecyclerViewAdapter(replyAdapter);

        recyclerView.addItemDecoration(DividerLine.getLine(this, 1, R.color.split_line_color));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.addHeaderView(header);
    }

    @Override
    protected void initInterFace() {
        // The whole list for a type comes from one request, so pull-to-refresh and load-more
        // paging are turned off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {

    }

    /**
     * Read by the list request in doThread and passed to AddQuickReplyActivity as the "type"
     * extra, so new replies land in the tab being viewed.
     */
    private int type = 1; //快捷回复类型，对应三个单选按钮
    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickReplyActivity.this.finish();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the three buttons leaves type unchanged, but the list is still
                // reloaded.
                switch (checkedId){
                    case R.id.common_btn:
                        type = 1;
                        break;
                    case R.id.zixun_btn:
                        type = 2;
                        break;
                    case R.id.advice_btn:
                        type = 3;
                        break;
                }

                getQuickData();
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,AddQuickReplyActivity.class);
                intent.putExtra("type",type);
                startActivityForResult(intent,ADD_QUICK_REPLY_REQUESTCODE);
            }
        });

        replyAdapter.setClickListener(new QuickReplyAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("content",replyAdapter.getDataList().get(position).getContent());
                // The caller receives the chosen reply text under "content" with result code 200.
                QuickReplyActivity.this.setResult(200,intent);

                QuickReplyActivity.this.finish();
            }
        });

        replyAdapter.setOnSwipeListener(new QuickReplyAdapter.OnSwipeListener() {
            @Override
            public void onDelete(final int position) {
                // Deletion only starts after the user confirms; the captured position is the one
                // that was swiped.
                XConfirm confirm = new XConfirm(mContext,"确认删除该条记录吗?"){
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        deleteReply(position);
                    }
                };
                confirm.showDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes to the front, including the first start, so the list is
        // loaded here rather than in initData.
        getQuickData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returning add screen that sets no data intent causes no reload here; onResume still
        // reloads when the screen comes back.
        if (data != null && requestCode == ADD_QUICK_REPLY_REQUESTCODE){
            getQuickData();
        }
    }

    /**
     * Set in onSuccess on the main thread from the result of the newest list request.
     */
    private Model<QuickReplyEntity> listModel;
    /**
     * Incremented by each getQuickData call; a response whose captured seq no longer matches is
     * dropped. For example, switching to type 2 and then type 3 gives seq 1 and 2, so if the type
     * 2 response arrives last, 1 != 2 and it is ignored.
     */
    private int quickReplySeq;
    /**
     * 获取快捷回复列表
     */
    private void getQuickData(){
        showLoading();
        final int seq = ++quickReplySeq;
        new XTaskHelper(){
            // Each task keeps its own result, so overlapping requests cannot overwrite each
            // other's model before the sequence check.
            private Model<QuickReplyEntity> taskModel;
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Closed before the staleness check so that the loading shown by every call, even
                // a stale one, is closed.
                closeLoading();
                if (seq != quickReplySeq){
                    return;
                }
                listModel = taskModel;
                // The HTTP-level failure and the server's business failure are reported with
                // different messages.
                if (listModel.getHttpSuccess()){
                    if (listModel.getSuccess()){
                        // A null list keeps the rows that are already shown.
                        if (listModel.getListDatas() != null){
                            replyAdapter.setDataList(listModel.getListDatas());
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        showError(listModel.getMsg());
                    }
                }else {
                    showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                taskModel = inquiryDao.getQuickReplys(type);
            }
        };
    }

    private Model deleteModel;
    /**
     * 删除
     */
    private void deleteReply(final int position){
        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // A failed delete leaves the row in place and shows no message.
                if (deleteModel.getHttpSuccess() && deleteModel.getSuccess()){
                    replyAdapter.remove(position);
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The id is looked up by the swiped position before the server call; the same
                // position is removed on success.
                deleteModel = inquiryDao.deleteReply(replyAdapter.getDataList().get(position).getId());
            }
        };
    }
}
