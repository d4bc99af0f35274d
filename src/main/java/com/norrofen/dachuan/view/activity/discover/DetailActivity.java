/*
 * Shows an article or lecture page in a WebView, built from Intent extras, and keeps the collect
 * label in line with the server. The base activity's init steps read the extras, load the URL,
 * send a click count and query the collection state. Each XTaskHelper fills a Model field in
 * doThread and reads that field in onSuccess. isCollected is set by the first query and flipped
 * locally after each successful toggle.
 */
package com.norrofen.dachuan.view.activity.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DiscoverDao;
import com.norrofen.dachuan.entity.doctor.CollectionItemEntity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;

/**
 * 文章/讲堂详情：网页显示内容，记一次点击，可收藏/取消收藏，活动类讲堂可报名。
 * type：0 中医好文，1 名家医案，2 讲堂活动（可报名），3 讲堂课程
 */
public class DetailActivity extends MXBaseActivity {
    private Context mContext;
    private Button backBtn, signUpBtn;
    private TextView titleTv, collectTv;
    private WebView webView;
    private DiscoverDao discoverDao;
    private Model<CollectionItemEntity> collectionModel;
    /**
     * Holds the result of the latest toggle request; onSuccess reads it after doThread has filled
     * it.
     */
    private Model collectModel;

    private int type;
    private long id;
    private String pic, title, url;
    private boolean isCollected = false;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_discover_detail_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        collectTv = (TextView) findViewById(R.id.collect_tv);
        signUpBtn = (Button) findViewById(R.id.sign_up_btn);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initObject() {
        mContext = this;
        discoverDao = new DiscoverDao(mContext, this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes links open inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initInterFace() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        // 各列表放入的id类型不一，按数字读取
        Object idExtra = intent.getExtras() == null ? null : intent.getExtras().get("id");
        // An int 12 and a String "12" both give 12L. A missing id gives 0, and a non-numeric
        // string throws NumberFormatException.
        id = idExtra instanceof Number ? ((Number) idExtra).longValue() : idExtra != null ? Long.parseLong(idExtra.toString()) : 0;
        pic = intent.getStringExtra("pic");
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        titleTv.setText(title == null ? "" : title);
        signUpBtn.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // 点击数 +1，结果不影响页面
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                // Types 2 and 3 use the lecture click count; every other type, including unknown
                // ones, is counted as an article. The call's result is not read.
                if (type == 2 || type == 3) {
                    discoverDao.setLectureClick(id);
                } else {
                    discoverDao.setArticleClick(id);
                }
            }
        };
        getCollectionState();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        collectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCollection();
            }
        });
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SignUpActivity.class);
                // SignUpActivity receives the id as a long under "lectureId".
                intent.putExtra("lectureId", id);
                startActivity(intent);
            }
        });
    }

    /**
     * 查询是否已收藏：有收藏记录即已收藏
     */
    private void getCollectionState() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // If the request fails, isCollected and the label keep their previous values.
                if (collectionModel.getHttpSuccess() && collectionModel.getSuccess()) {
                    // A null bean means there is no collection record for this id and type.
                    isCollected = collectionModel.getBean() != null;
                    collectTv.setText(isCollected ? "已收藏" : "收藏");
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                collectionModel = discoverDao.getCollectionById(id, type);
            }
        };
    }

    /**
     * 收藏/取消收藏（同一个接口切换）
     */
    private void changeCollection() {
        // The commit view is shown before the request and closed first thing in onSuccess,
        // whatever the outcome.
        showCommitView();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeCommitView();
                if (collectModel.getHttpSuccess()) {
                    if (collectModel.getSuccess()) {
                        // The new state comes from flipping the local flag, not from asking the
                        // server again.
                        isCollected = !isCollected;
                        collectTv.setText(isCollected ? "已收藏" : "收藏");
                        showSuccess(isCollected ? "收藏成功" : "已取消收藏");
                    } else {
                        showError(collectModel.getMsg());
                    }
                } else {
                    showError(collectModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                collectModel = discoverDao.chageCollection(id, type, pic, title);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown so its resources are
        // released.
        webView.destroy();
        super.onDestroy();
    }
}
