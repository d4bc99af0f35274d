package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.dachuan.view.activity.car.receive.ReceiveEnableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.CallDesk;
import host.StandIn;
import host.Ui;
import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J54: the famous doctor (1003) takes a waiting consultation from the home list; a call already gone fails; a new call shows live. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J54ReceiveEnableTest {

    @Test
    public void waitingCallIsTakenAndAGoneOneFails() throws Exception {
        StandInServer server = StandIn.ensureStarted();
        final Store store = server.store();
        final JSONObject gone;
        synchronized (store) { // besides seed call 2 (doctor 1005's 刘洋), a paid call of 1001 that its caller places later and then cancels
            gone = store.insert("calls", JSONObject.parseObject("{\"callDoctorId\":1001,\"receiveDoctorId\":\"\",\"userId\":\"3001\","
                    + "\"patientId\":\"2001\",\"patientName\":\"王小明\",\"patientSex\":0,\"patientAge\":35,\"patientDescribe\":\"咳嗽痰多一周\","
                    + "\"status\":-1,\"isRevisit\":0,\"payStatus\":1,\"createTimeLong\":" + store.now() + "}"));
        }
        MainActivity main = CallDesk.logIn("13800000003");
        CallDesk.connect(server);
        View home = main.getWindow().getDecorView();
        CallDesk.shown(home, "症状:失眠多梦两月，心烦易怒，口苦");
        // the sign-in's waiting-list refresh finishes first: a load still running when the call
        // comes in would replace the list without it
        Ui.settle(1000);
        CallDesk.Peer caller = new CallDesk.Peer(server, "1001");
        caller.send(JSONObject.parseObject("{\"t\":9,\"msgType\":9,\"msgContent\":{\"callId\":\"" + gone.getString("id") + "\"}}"));
        View live = CallDesk.row(CallDesk.shown(home, "症状:咳嗽痰多一周"));
        assertTrue(CallDesk.texts(live), CallDesk.texts(live).contains("患者:王小明"));

        // the caller cancels while 1003 looks at it: taking it fails
        CallDesk.tap(home, "症状:咳嗽痰多一周");
        ReceiveEnableActivity late = Robolectric.buildActivity(ReceiveEnableActivity.class, CallDesk.next(main)).setup().get();
        synchronized (store) {
            gone.put("status", 3);
        }
        Ui.click(late, R.id.hujiao_gift_icon);
        CallDesk.tap(CallDesk.window("接诊失败"), "确定");
        assertTrue(late.isFinishing());

        // seed call 2: the caller's doctor and the patient show; taking it opens the chat
        CallDesk.tap(home, "症状:失眠多梦两月，心烦易怒，口苦");
        final ReceiveEnableActivity enable = Robolectric.buildActivity(ReceiveEnableActivity.class, CallDesk.next(main)).setup().get();
        CallDesk.onTop(enable);
        final TextView doctor = enable.findViewById(R.id.doctor_info_tv);
        Ui.until("the calling doctor shows", new Ui.Condition() {
            public boolean holds() {
                return doctor.getText().toString().contains("赵志刚");
            }
        });
        assertTrue(((TextView) enable.findViewById(R.id.patient_info)).getText().toString().contains("刘洋"));
        Ui.click(enable, R.id.hujiao_gift_icon);
        Intent chat = CallDesk.next(enable);
        assertTrue(chat.getComponent().getClassName().endsWith("ReceiveChatActivity"));
        assertEquals("2", chat.getStringExtra("call_id"));
        assertEquals("1005", chat.getStringExtra("lineDoctorId"));
        synchronized (store) {
            JSONObject taken = store.find("calls", "2");
            assertEquals(1, taken.getIntValue("status"));
            assertEquals("1003", taken.getString("receiveDoctorId"));
        }
        caller.close();
    }
}
