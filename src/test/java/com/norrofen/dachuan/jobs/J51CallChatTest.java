/*
 * Tests the caller's chat with doctor 1003 on a call that is already accepted. The test seeds the
 * call and its accept notice, connects, and waits until the app's local CallDao holds a chat row
 * for the call before it opens the chat screen. It then checks the header and the disabled send
 * button, and the video button's toast. It sends a text, which reaches the peer as t=11, and
 * receives a reply. Finally, it ends the consultation through the dialog: the peer gets t=13 with
 * msgType 22, MainActivity is started, and the call's status becomes 2.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

/** J51: the caller's chat with the famous doctor: texts both ways, the disabled video button, finishing the consultation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J51CallChatTest {

    @Test
    public void chatBothWaysThenFinish() throws Exception {
        StandInServer server = StandIn.ensureStarted();
        final Store store = server.store();
        CallDesk.logIn("13800000001");
        final JSONObject call;
        // Both rows are inserted under one lock, so the call never exists in the store without its
        // accept notice.
        synchronized (store) { // a call that 1003 accepted (J50); the app pulls its accept notice when its socket connects
            call = store.insert("calls", JSONObject.parseObject("{\"callDoctorId\":1001,\"receiveDoctorId\":\"1003\",\"userId\":\"3001\","
                    + "\"patientId\":\"2001\",\"patientName\":\"王小明\",\"patientSex\":0,\"patientAge\":35,\"patientDescribe\":\"胃脘胀痛三月\","
                    + "\"status\":1,\"isRevisit\":0,\"payStatus\":1,\"createTimeLong\":" + store.now() + "}"));
            store.insert("callMsgs", JSONObject.parseObject("{\"t\":10,\"callId\":\"" + call.getString("id") + "\",\"userId\":\"3001\","
                    + "\"sendUserId\":\"1003\",\"receiveUserId\":\"1001\",\"msgType\":10,\"msgContent\":\"\",\"status\":1,\"createTime\":" + store.now() + "}"));
        }
        // The connection is made only after both rows exist; this is what lets the pull on connect
        // find the notice.
        CallDesk.connect(server);
        CallDesk.Peer famous = new CallDesk.Peer(server, "1003");
        // The chat screen is built only once the local store has at least one chat row for the
        // call, so its first load includes the accept notice.
        Ui.until("the accept notice is pulled", new Ui.Condition() {
            public boolean holds() {
                return !new CallDao(RuntimeEnvironment.getApplication(), null).getDoctorChats(call.getString("id"), 1, 12, 0).getListDatas().isEmpty();
            }
        });

        Intent intent = new Intent();
        intent.putExtra("call_id", call.getString("id"));
        intent.putExtra("lineDoctorId", "1003");
        intent.putExtra("isRevisit", 0);
        // The chat screen is started with the accepted call's id and doctor 1003 as the line
        // doctor, as J50's accept opens it.
        final CallChatActivity chat = Robolectric.buildActivity(CallChatActivity.class, intent).setup().get();
        CallDesk.onTop(chat);
        final View list = chat.findViewById(R.id.recycler_view);
        shows(list, "您已成功连线王德仁名医");
        assertTrue(((TextView) chat.findViewById(R.id.doctor_info_tv)).getText().toString().contains("王德仁"));
        assertTrue(((TextView) chat.findViewById(R.id.patient_info)).getText().toString().contains("王小明"));

        // an empty message cannot be sent; the video call is not offered
        assertFalse(chat.findViewById(R.id.send_btn).isEnabled());
        Ui.click(chat, R.id.car_shipin_layout);
        // The toast is read at once, without polling, so the video button shows it during the
        // click itself.
        assertEquals("系统升级,敬请期待", ShadowToast.getTextOfLatestToast());

        Ui.type(chat, R.id.input_edit, "王老师好，舌苔白腻，请指导");
        Ui.click(chat, R.id.send_btn);
        // await(11) returns the relayed message, so its content must match the typed text exactly.
        assertEquals("王老师好，舌苔白腻，请指导", famous.await(11).getString("msgContent"));
        shows(list, "王老师好，舌苔白腻，请指导");
        // An incoming text is msgType 1 on t=11, the same form the app sends.
        famous.send(JSONObject.parseObject("{\"t\":11,\"callId\":\"" + call.getString("id") + "\",\"msgType\":1,\"msgContent\":\"脾虚湿阻，香砂六君子汤加减\"}"));
        shows(list, "脾虚湿阻，香砂六君子汤加减");

        // finishing: confirmed, t=13 ends the call and the app goes home
        Ui.click(chat, R.id.control_layout);
        CallDesk.tap(CallDesk.window("确定结束本次会诊吗"), "结束");
        // Finishing reaches the peer as t=13 with msgType 22, and the app then starts
        // MainActivity.
        assertEquals(22, famous.await(13).getIntValue("msgType"));
        assertTrue(CallDesk.next(chat).getComponent().getClassName().endsWith("MainActivity"));
        synchronized (store) {
            assertEquals(2, call.getIntValue("status"));
        }
        famous.close();
    }

    /**
     * Substring match on the list's combined text, polled, because messages arrive from the socket
     * asynchronously.
     */
    private static void shows(final View list, final String text) {
        Ui.until("the chat shows " + text, new Ui.Condition() {
            public boolean holds() {
                return CallDesk.texts(list).contains(text);
            }
        });
    }
}
