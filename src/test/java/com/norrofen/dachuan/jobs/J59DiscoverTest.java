/*
 * Robolectric test of the Discover tab for doctor 1001. It opens the article list, reads the
 * second article and collects it, checking both the label and the stored click count. It then
 * signs up for the training lecture, first with a missing name and then in full, and checks the
 * stored application. Last, it finds the collected article under today's group in the collections
 * and checks that it opens as collected.
 */
package com.norrofen.dachuan.jobs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.discover.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import host.*;

import static org.junit.Assert.*;

/** J59: the Discover tab: reading and collecting an article, signing up for a lecture, the collections. */
@RunWith(RobolectricTestRunner.class)
public class J59DiscoverTest {

    @Test
    public void readCollectAndSignUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Ui.logIn("13800000001", "123456")).setup().get();
        Steps.clickTab(main, R.id.main_tabs_c);
        Ui.click(main, R.id.article_layout);
        ArticleActivity articles = Steps.next(main, ArticleActivity.class);
        RecyclerView list = Steps.loaded(articles, R.id.recycler_view);
        // Row 0 holds the newest article, so the read and collect below use row 1, article id 2.
        assertTrue(Steps.texts(Steps.row(list, 0)).contains("三伏贴的适用人群与注意事项"));   // newest first
        Steps.row(list, 1).performClick();
        DetailActivity article = Steps.next(articles, DetailActivity.class);
        assertEquals("脾胃虚弱者的日常饮食宜忌", Steps.text(article, R.id.title_tv));
        // the screen's own look-up of the collection state lands first; landing after the tap,
        // it would set the label back
        Ui.settle(500);
        Ui.click(article, R.id.collect_tv);
        Steps.toast("收藏成功");
        assertEquals("已收藏", Steps.text(article, R.id.collect_tv));
        // Opening the detail adds one read to the stored count, which becomes 87.
        assertEquals(87, Steps.stored("articles", "id", 2).getIntValue("clickNum"));   // read once more

        Ui.click(main, R.id.lecture_layout);
        LectureActivity lectures = Steps.next(main, LectureActivity.class);
        Steps.row(Steps.loaded(lectures, R.id.recycler_view), 1).performClick();   // the training class, open for sign-up
        DetailActivity lecture = Steps.next(lectures, DetailActivity.class);
        assertEquals("基层医生中医适宜技术培训班（线下）", Steps.text(lecture, R.id.title_tv));
        Ui.click(lecture, R.id.sign_up_btn);
        SignUpActivity signUp = Steps.next(lecture, SignUpActivity.class);
        Ui.type(signUp, R.id.phone_edit, "13911112222");
        // With only the phone filled in, the commit is refused for the missing name and nothing is
        // stored.
        Ui.click(signUp, R.id.commit_btn);
        Steps.toast("请填写您的姓名");
        Ui.type(signUp, R.id.name_edit, "张明远");
        Ui.type(signUp, R.id.hospital_edit, "杭州市中医院");
        Ui.click(signUp, R.id.commit_btn);
        Steps.toast("报名成功");
        // The application is stored against lecture 101, the one opened from row 1.
        JSONObject apply = Steps.stored("activityApplies", "activityId", 101);
        assertEquals("张明远 杭州市中医院", apply.getString("patientName") + " " + apply.getString("hospital"));

        Ui.click(main, R.id.collection_layout);
        CollectionActivity collections = Steps.next(main, CollectionActivity.class);
        // Collections are grouped, and row 0 is today's group; the articles sit in a nested
        // RecyclerView inside that row.
        View today = Steps.row(Steps.loaded(collections, R.id.recycler_view), 0);
        assertTrue(Steps.texts(today).contains("脾胃虚弱者的日常饮食宜忌"));
        Steps.row((RecyclerView) today.findViewById(R.id.recycler_view), 0).performClick();
        // Opened from the collection, the detail looks the state up again, so the label is awaited
        // rather than read at once.
        Steps.awaitText(Steps.next(collections, DetailActivity.class), R.id.collect_tv, "已收藏");
    }
}
