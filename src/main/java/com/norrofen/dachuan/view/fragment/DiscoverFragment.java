/*
 * Fragment for the discover tab, showing four entries with a new-content badge on three of them.
 * On each resume it fetches per-section counts through DiscoverDao. It turns those counts into the
 * badges and into one flag for the host's bottom-tab dot, which it reports through
 * DiscoverListener. Opening a section first saves the current time as that section's last-viewed
 * time in UserData, then starts the section's activity. The collection entry opens without saving
 * a time and has no badge.
 */
package com.norrofen.dachuan.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MBaseFragment;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.DiscoverDao;
import com.norrofen.dachuan.entity.discover.DisCountEntity;
import com.norrofen.dachuan.entity.discover.DiscoverTime;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.discover.ArticleActivity;
import com.norrofen.dachuan.view.activity.discover.CollectionActivity;
import com.norrofen.dachuan.view.activity.discover.LectureActivity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 发现：中医好文、名家医案、讲堂、我的收藏。新内容的红点按各栏目上次查看时间计算，
 * 打开栏目即记下查看时间。
 */
public class DiscoverFragment extends MBaseFragment<MainActivity> {

    /**
     * This is the host context cast in onAttach; the host must implement DiscoverListener or the
     * cast throws.
     */
    private DiscoverListener listener;
    private DiscoverDao discoverDao;
    /**
     * Written in the task's doThread and read in its onSuccess, so it carries the latest fetch
     * result from one to the other.
     */
    private Model<DisCountEntity> countModel;
    private View articleLayout, famousLayout, lectureLayout, collectionLayout;
    private View articleBadge, famousBadge, lectureBadge;

    public interface DiscoverListener {
        void showDiscoverRedDot(boolean show);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (DiscoverListener) context;
    }

    @Override
    protected void initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentName = "DiscoverFragment";
        fragmentView = inflater.inflate(R.layout.fragment_discover_layout, container, false);
    }

    @Override
    protected void initElements() {
        articleLayout = fragmentView.findViewById(R.id.article_layout);
        famousLayout = fragmentView.findViewById(R.id.famous_layout);
        lectureLayout = fragmentView.findViewById(R.id.lecture_layout);
        collectionLayout = fragmentView.findViewById(R.id.collection_layout);
        articleBadge = fragmentView.findViewById(R.id.article_badge);
        famousBadge = fragmentView.findViewById(R.id.famous_badge);
        lectureBadge = fragmentView.findViewById(R.id.lecture_badge);
    }

    @Override
    protected void initObject() {
        discoverDao = new DiscoverDao(parent, this);
    }

    @Override
    protected void initInterFace() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the fetch while there is no view, because the badge views come from it. Every
        // later return to the fragment refreshes the badges.
        if (fragmentView != null) getDiscoverCount();
    }

    @Override
    protected void initEvent() {
        articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read-modify-write of the stored times: only the article date changes, and saving
                // the whole object keeps the other sections' dates.
                DiscoverTime time = UserData.getInstance(parent).getDiscoverTime();
                time.setChineseDate(now());
                UserData.getInstance(parent).setDiscoverTime(time);
                // Type 0 opens the article list; the famous-case entry below opens the same
                // activity with type 1.
                openArticle(0);
            }
        });
        famousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoverTime time = UserData.getInstance(parent).getDiscoverTime();
                time.setFamousDate(now());
                UserData.getInstance(parent).setDiscoverTime(time);
                openArticle(1);
            }
        });
        lectureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoverTime time = UserData.getInstance(parent).getDiscoverTime();
                // The lecture badge covers both activities and courses, so both dates are stamped
                // together.
                time.setActivityDate(now());
                time.setCourseDate(now());
                UserData.getInstance(parent).setDiscoverTime(time);
                startActivity(new Intent(parent, LectureActivity.class));
            }
        });
        collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(parent, CollectionActivity.class));
            }
        });
    }

    private void openArticle(int type) {
        Intent intent = new Intent(parent, ArticleActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private String now() {
        // Uses a fixed locale so the stored time keeps the same digits and pattern whatever the
        // device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 各栏目自上次查看后的新内容数，决定栏目红点和底部"发现"红点
     */
    private void getDiscoverCount() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Needs a successful HTTP call, a success flag and a body, and the fragmentView
                // check stops updates once the view is gone. In any other case the badges keep
                // their previous state.
                if (countModel.getHttpSuccess() && countModel.getSuccess() && countModel.getBean() != null
                        && fragmentView != null) {
                    DisCountEntity count = countModel.getBean();
                    articleBadge.setVisibility(count.getChineseNum() > 0 ? View.VISIBLE : View.GONE);
                    famousBadge.setVisibility(count.getFamousNum() > 0 ? View.VISIBLE : View.GONE);
                    // Example: activityNum 0 with courseNum 3 still shows the lecture badge. The
                    // bottom dot is shown whenever any of the three badges is.
                    boolean lecture = count.getActivityNum() > 0 || count.getCourseNum() > 0;
                    lectureBadge.setVisibility(lecture ? View.VISIBLE : View.GONE);
                    listener.showDiscoverRedDot(count.getChineseNum() > 0 || count.getFamousNum() > 0 || lecture);
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                countModel = discoverDao.getDiscoverCount();
            }
        };
    }
}
