/*
 * Tests doctor 1003's side of the chat on a call he has taken. The test seeds the call and its
 * t=15 accept notice, connects, and opens ReceiveChatActivity with doctor 1001 as the line doctor.
 * It checks the banner, the disabled send button and the video toast. It then exchanges texts with
 * a peer logged in as 1001, and receives a voice message whose file does not exist. Starting
 * advice with granules must open DiagnosisExtractActivity and store an advise order for the call's
 * patient. Finishing sends t=13 with msgType 22, closes the screen and sets the status to 2.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.view.activity.car.receive.ReceiveChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.CallDesk;
import host.StandIn;
import host.Ui;
import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J55: the famous doctor's chat: texts both ways, a voice message in, starting an advice prescription for the call's patient, finishing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J55ReceiveChatTest {

    @Test
    public void chatAdviseAndFinish() throws Exception {
        StandInServer server = StandIn.ensureStarted();
        final Store store = server.store();
        CallDesk.logIn("13800000003");
        final JSONObject call;
        synchronized (store) { // a call 1003 took (J54); the app pulls the accept notice when its socket connects
            call = store.insert("calls", JSONObject.parseObject("{\"callDoctorId\":1001,\"receiveDoctorId\":\"1003\",\"userId\":\"3001\","
                    + "\"patientId\":\"2001\",\"patientName\":\"王小明\",\"patientSex\":0,\"patientAge\":35,\"patientPhone\":\"13900000001\","
                    + "\"patientDescribe\":\"胃脘胀痛三月\",\"status\":1,\"isRevisit\":0,\"payStatus\":1,\"createTimeLong\":" + store.now() + "}"));
            store.insert("callMsgs", JSONObject.parseObject("{\"t\":15,\"callId\":\"" + call.getString("id") + "\",\"userId\":\"3001\","
                    + "\"sendUserId\":\"1003\",\"receiveUserId\":\"1003\",\"msgType\":15,\"msgContent\":\"\",\"status\":1,\"createTime\":" + store.now() + "}"));
        }
        CallDesk.connect(server);
        CallDesk.Peer caller = new CallDesk.Peer(server, "1001");
        Intent intent = new Intent();
        intent.putExtra("call_id", call.getString("id"));
        // The line doctor here is the calling doctor, 1001, the reverse of the extras in J51.
        intent.putExtra("lineDoctorId", "1001");
        intent.putExtra("oldCallId", "");
        final ReceiveChatActivity chat = Robolectric.buildActivity(ReceiveChatActivity.class, intent).setup().get();
        CallDesk.onTop(chat);
        View list = chat.findViewById(R.id.recycler_view);
        // The banner shows the calling doctor's name, so it waits until the pulled notice and the
        // call's data are loaded.
        CallDesk.shown(list, "您已成功连线张明远医生");
        assertTrue(CallDesk.texts(chat.findViewById(R.id.doctor_info_tv)).contains("张明远"));

        // no empty message, no video call
        assertFalse(chat.findViewById(R.id.send_btn).isEnabled());
        Ui.click(chat, R.id.car_shipin_layout);
        assertEquals("系统升级,敬请期待", ShadowToast.getTextOfLatestToast());

        caller.send(JSONObject.parseObject("{\"t\":11,\"callId\":\"" + call.getString("id") + "\",\"msgType\":1,\"msgContent\":\"王老师好，舌苔白腻，请指导\"}"));
        caller.await(11); // his own copy
        CallDesk.shown(list, "王老师好，舌苔白腻，请指导");
        Ui.type(chat, R.id.input_edit, "脾虚湿阻，我开个建议方");
        Ui.click(chat, R.id.send_btn);
        assertEquals("脾虚湿阻，我开个建议方", caller.await(11).getString("msgContent"));
        CallDesk.shown(list, "脾虚湿阻，我开个建议方");
        // a voice message whose file can't be fetched still shows, and plays from its address
        caller.send(JSONObject.parseObject("{\"t\":11,\"callId\":\"" + call.getString("id") + "\",\"msgType\":3,\"msgContent\":\""
                + MUri.ROOT_URL + "/upload/none.amr?x?4\"}"));
        // The echo of the voice message is consumed in the same way as the text's.
        caller.await(11);
        CallDesk.shown(list, "4\"");

        // advice: granules from the one granule pharmacy; the prescription screen opens on the call's patient
        Ui.click(chat, R.id.car_advice_layout);
        // The pharmacy window is found by the granule label, and the same label is then tapped
        // inside it.
        CallDesk.tap(CallDesk.window("颗粒剂"), "颗粒剂");
        Intent extract = CallDesk.next(chat);
        assertTrue(extract.getComponent().getClassName().endsWith("DiagnosisExtractActivity"));
        // The jianyi extra is true, which marks the opened screen as advice.
        assertTrue(extract.getBooleanExtra("jianyi", false));
        // The advise order is read from UserData, so the click must have saved it before
        // DiagnosisExtractActivity was started.
        SaveOrderEntity advice = UserData.getInstance(chat).getAdviseOrder();
        assertEquals(call.getString("id"), advice.getCallId());
        assertEquals("2001", advice.getHuanzheid());
        assertTrue(advice.isJianYiFang());

        // finishing: t=13 to the caller, the call ends
        Ui.click(chat, R.id.control_layout);
        CallDesk.tap(CallDesk.window("确定结束本次会诊吗"), "结束");
        // Finishing reaches the caller as t=13 with msgType 22; unlike J51, this screen only
        // finishes and no MainActivity intent is checked.
        assertEquals(22, caller.await(13).getIntValue("msgType"));
        assertTrue(chat.isFinishing());
        synchronized (store) {
            assertEquals(2, call.getIntValue("status"));
        }
        caller.close();
    }
}
