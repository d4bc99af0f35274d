/*
 * Seeds twelve five-star evaluations from patient 2003 (王芳) to doctor 1001, dated on consecutive
 * days, then opens the evaluation list from the home screen. The first page must hold exactly
 * those twelve, newest first. The older evaluation 医生很耐心，药效很好。 must be absent until scrolling to
 * the end fetches the next page, after which the first page's rows remain.
 */
package com.norrofen.dachuan.jobs;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.doctor.EvaluateListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.DoctorHome;
import host.StandIn;
import host.Ui;

import server.Store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J23: patients' evaluations, newest first, twelve to a page, the rest when scrolled to the end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J23EvaluationsTest {

    @Test
    public void readEvaluationsPageByPage() {
        Store store = StandIn.ensureStarted().store();
        synchronized (store) {
            // Dates grow with i, so the entry with i = 12 is the newest and should head the list.
            for (int i = 1; i <= 12; i++) {
                store.insert("evaluations", new JSONObject().fluentPut("doctorId", 1001).fluentPut("patientId", 2003)
                        .fluentPut("type", 1).fluentPut("star", 5).fluentPut("content", "第" + i + "次复诊，效果不错")
                        .fluentPut("isRead", 0).fluentPut("createTime", String.format("2025-01-%02d 10:00:00", i)));
            }
        }
        MainActivity main = DoctorHome.open();
        DoctorHome.see(main, "张明远中医诊所");
        Ui.click(main, R.id.pinglun_icon);
        final EvaluateListActivity list = DoctorHome.follow(main, EvaluateListActivity.class);
        DoctorHome.see(list, "第12次复诊，效果不错");
        assertTrue(DoctorHome.shows(list, "王芳"));
        assertTrue(DoctorHome.shows(list, "第1次复诊，效果不错"));
        // The twelve seeded rows fill one page, which pushes this older evaluation onto the
        // second.
        assertFalse(DoctorHome.shows(list, "医生很耐心，药效很好。"));

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        Ui.settle(200);
        // Delivering the idle scroll state by hand, with the last row in view, is how the test
        // asks for the next page.
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        DoctorHome.see(list, "医生很耐心，药效很好。");
        assertTrue(DoctorHome.shows(list, "回复及时。"));
        // The first page stays in place above the appended rows.
        assertTrue(DoctorHome.shows(list, "第12次复诊，效果不错"));
    }
}
