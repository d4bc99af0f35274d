package com.norrofen.dachuan.jobs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.discover.ArticleActivity;
import com.norrofen.dachuan.view.activity.discover.CollectionActivity;
import com.norrofen.dachuan.view.activity.discover.DetailActivity;
import com.norrofen.dachuan.view.activity.discover.LectureActivity;
import com.norrofen.dachuan.view.activity.discover.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.StandIn;
import host.Steps;
import host.Ui;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J59: the Discover tab: articles, a lecture sign-up, collections. */
@RunWith(RobolectricTestRunner.class)
public class J59DiscoverTest {

    @Test
    public void readCollectAndSignUp() {
        StandInServer server = StandIn.ensureStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Ui.logIn("13800000001", "123456")).setup().get();
        Steps.clickTab(main, R.id.main_tabs_c);

        Ui.click(main, R.id.article_layout);
        ArticleActivity articles = Steps.next(main, ArticleActivity.class);
        RecyclerView list = loaded(articles);
        assertTrue(Steps.texts(Steps.row(list, 0)).contains("三伏贴的适用人群与注意事项"));
        Steps.row(list, 1).performClick();
        final DetailActivity article = Steps.next(articles, DetailActivity.class);
        assertEquals("脾胃虚弱者的日常饮食宜忌", Steps.text(article, R.id.title_tv));
        assertEquals(View.GONE, article.findViewById(R.id.sign_up_btn).getVisibility());
        Ui.click(article, R.id.collect_tv);
        Steps.toast("收藏成功");
        assertEquals("已收藏", Steps.text(article, R.id.collect_tv));
        synchronized (server.store()) {
            assertEquals(87, server.store().find("articles", 2).getIntValue("clickNum"));
        }

        Ui.click(main, R.id.lecture_layout);
        LectureActivity lectures = Steps.next(main, LectureActivity.class);
        RecyclerView lectureList = loaded(lectures);
        Steps.row(lectureList, 1).performClick(); // the training class (an activity, still open)
        DetailActivity lecture = Steps.next(lectures, DetailActivity.class);
        assertEquals("基层医生中医适宜技术培训班（线下）", Steps.text(lecture, R.id.title_tv));
        Ui.click(lecture, R.id.sign_up_btn);
        SignUpActivity signUp = Steps.next(lecture, SignUpActivity.class);
        Ui.type(signUp, R.id.phone_edit, "13911112222");
        Ui.click(signUp, R.id.commit_btn);
        Steps.toast("请填写您的姓名");
        Ui.type(signUp, R.id.name_edit, "张明远");
        Ui.type(signUp, R.id.hospital_edit, "杭州市中医院");
        Ui.click(signUp, R.id.commit_btn);
        Steps.toast("报名成功");
        synchronized (server.store()) {
            JSONObject apply = server.store().first("activityApplies", "activityId", 101);
            assertEquals("张明远", apply.getString("patientName"));
            assertEquals("杭州市中医院", apply.getString("hospital"));
        }

        Ui.click(main, R.id.collection_layout);
        CollectionActivity collections = Steps.next(main, CollectionActivity.class);
        View day = Steps.row(loaded(collections), 0);
        assertTrue(Steps.texts(day).contains("脾胃虚弱者的日常饮食宜忌"));
        Steps.row((RecyclerView) day.findViewById(R.id.recycler_view), 0).performClick();
        final DetailActivity again = Steps.next(collections, DetailActivity.class);
        Steps.await("the detail knows it is collected", new Ui.Condition() {
            public boolean holds() {
                return "已收藏".equals(Steps.text(again, R.id.collect_tv));
            }
        });
    }

    /** Waits until the screen's list has rows. */
    private static RecyclerView loaded(android.app.Activity screen) {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        Steps.await("the list loads", new Ui.Condition() {
            public boolean holds() {
                return list.getAdapter().getItemCount() > 1;
            }
        });
        return list;
    }
}
