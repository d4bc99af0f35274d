/*
 * Follows a doctor from login to an offline message on the home tab, across the StandIn server,
 * the app's per-user SQLite database and NettyService. After Ui.logIn the test opens the database
 * for uid 1001 and waits for the bootstrap's seed rows. It then queues a chat from patient 2001 in
 * the server store, starts NettyService and waits until the hub reports the doctor online and the
 * message is in t_hm_msg. Only then is MainActivity built from the intent logIn returned, so the
 * home tab reads tables that already hold the message.
 */
package com.norrofen.dachuan.jobs;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.service.NettyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.StandIn;
import host.Ui;
import server.Chat;
import server.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * J3: after login the bootstrap seeds the assistant chat and quick replies, NettyService connects to
 * the chat socket and pulls what a patient sent while the doctor was away, and the home tab lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class J03BootstrapTest {

    @Test
    public void offlineMessageReachesTheHomeTab() {
        StandInServer server = StandIn.ensureStarted();
        Intent toMain = Ui.logIn("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = DBHelper.get(app).conn("1001");
        // The assistant conversation is the t_hm_char_list row with patientId 222; any count other
        // than exactly one keeps the wait going.
        Ui.until("the assistant chat and quick replies are seeded",
                () -> count(db, "select count(*) from t_hm_char_list where patientId='222'") == 1
                        && count(db, "select count(*) from t_hm_reply") > 0);

        // The message is written while holding the store's monitor, the same lock the tests take
        // around every store read and write.
        synchronized (server.store()) {
            Chat.send(server.store(), server.hub(), "2001", "1001", "3001", 1, 1, "医生，药已经吃完了");
        }
        Robolectric.buildService(NettyService.class).create().startCommand(0, 1);
        Ui.until("the doctor is online", () -> server.hub().isOnline("1001"));
        Ui.until("the offline message is stored", () -> count(db,
                "select count(*) from t_hm_msg where msgContent='医生，药已经吃完了'") == 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        RecyclerView chats = main.findViewById(R.id.recycler_view);
        Ui.until("the home tab lists the conversation", () -> {
            // Scrolling to the last item makes the RecyclerView bind it; a row that was never
            // bound has no TextView for shows to find.
            chats.scrollToPosition(chats.getAdapter().getItemCount() - 1);
            return shows(chats, "医生，药已经吃完了");
        });
    }

    private static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            // An empty result maps to 0, so a query that finds nothing reads as "not there yet"
            // instead of failing.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    static boolean shows(View view, String text) {
        // A TextView with the exact text counts only if isShown, meaning it and all its ancestors
        // are visible and attached; a hidden match returns false at once.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
