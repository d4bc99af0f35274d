/*
 * Opens the Me tab, waits until its share row is on screen, and tries sharing the app to 新浪微博 and
 * then to 朋友圈. Each attempt must end with a toast reading exactly the target's name followed by
 * 分享失败.
 */
package com.norrofen.dachuan.jobs;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.DoctorHome;
import host.Ui;

/** J27: sharing the app from "Me": the share information is fetched, and no sharing app is installed. */
@RunWith(RobolectricTestRunner.class)
public class J27ShareAppTest {

    @Test
    public void shareTheAppIsRefusedWithoutAnApp() {
        MainActivity main = DoctorHome.open();
        DoctorHome.see(main, "张明远中医诊所");
        DoctorHome.tap(main, "我的");
        // Right after the tab is tapped, the share row may not yet exist or be visible, so both
        // are checked while polling.
        Ui.until("the Me tab", () -> main.findViewById(R.id.mine_share_layout) != null
                && main.findViewById(R.id.mine_share_layout).isShown());
        Ui.click(main, R.id.mine_share_layout);
        DoctorHome.tap(DoctorHome.dialogRoot(), "新浪微博");
        Ui.until("the share is refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals("新浪微博分享失败"));
        // Each share goes through a fresh dialog, so the row is tapped again before the second
        // target.
        Ui.click(main, R.id.mine_share_layout);
        DoctorHome.tap(DoctorHome.dialogRoot(), "朋友圈");
        Ui.until("the share is refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals("朋友圈分享失败"));
    }
}
