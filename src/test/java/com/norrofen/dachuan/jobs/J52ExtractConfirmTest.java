/*
 * Tests how the caller confirms an advice prescription from doctor 1003 and hands payment on to
 * the patient. With the chat open, the peer posts a square through the server; its echo as msgType
 * 7 and a card showing the advice prove it came in. Tapping the card opens ExtractConfirmActivity
 * with the square id. There, choosing platform buying and confirming sends msgType 13 to the
 * doctor and stores confirmed 1 and buyMedicineType 0. On the payment screen that follows, the SMS
 * and WeChat share are only checked through their toasts, and the square's status stays 1.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.car.ConfirmQuicyPayActivity;
import com.norrofen.dachuan.view.activity.car.ExtractConfirmActivity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;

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
import static org.junit.Assert.assertTrue;

/** J52: the caller confirms the famous doctor's advised prescription and hands the payment on to the patient (left unpaid). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class J52ExtractConfirmTest {

    @Test
    public void adviceIsConfirmedAndPaymentHandedOn() throws Exception {
        StandInServer server = StandIn.ensureStarted();
        final Store store = server.store();
        CallDesk.logIn("13800000001");
        final JSONObject call;
        // Only the call is seeded here, without an accept notice.
        synchronized (store) {
            call = store.insert("calls", JSONObject.parseObject("{\"callDoctorId\":1001,\"receiveDoctorId\":\"1003\",\"userId\":\"3001\","
                    + "\"patientId\":\"2001\",\"patientName\":\"王小明\",\"patientSex\":0,\"patientAge\":35,\"patientDescribe\":\"胃脘胀痛三月\","
                    + "\"status\":1,\"isRevisit\":0,\"payStatus\":1,\"createTimeLong\":" + store.now() + "}"));
        }
        CallDesk.connect(server);
        CallDesk.Peer famous = new CallDesk.Peer(server, "1003");
        Intent intent = new Intent();
        intent.putExtra("call_id", call.getString("id"));
        intent.putExtra("lineDoctorId", "1003");
        CallChatActivity chat = Robolectric.buildActivity(CallChatActivity.class, intent).setup().get();
        CallDesk.onTop(chat);
        // The fixed wait gives the chat screen time to finish its first load before the advice
        // arrives.
        Ui.settle(1500);

        // the famous doctor saves his advice (J55); it comes into the caller's chat
        String squareId = (String) famous.post("/hmdm/square/2.0/newSaveSquare.do", "square", "{\"huanzheid\":\"2001\",\"callId\":\""
                + call.getString("id") + "\",\"jianYiFang\":true,\"detail\":\"脾虚湿阻\",\"suggest\":\"香砂六君子汤加减\",\"piece\":\"7\","
                + "\"flyType\":3,\"drugUse\":\"内服\",\"sumMoney\":\"86.5\",\"charge\":\"0\",\"medicineList\":["
                + "{\"medicinename\":\"党参\",\"medicineId\":101,\"medicineMethod\":\"\",\"unit\":15,\"wholesale_price\":\"0.3\"},"
                + "{\"medicinename\":\"白术\",\"medicineId\":102,\"medicineMethod\":\"先煎\",\"unit\":12,\"wholesale_price\":\"0.25\"}]}");
        // Waiting for the doctor's own msgType 7 copy shows that the server has relayed the advice
        // before the card is looked for.
        assertEquals(7, famous.await(11).getIntValue("msgType")); // his own copy
        // The card is found by its symptom line and opened by tapping its suggestion line.
        View card = CallDesk.window("症状诊断:脾虚湿阻");
        CallDesk.tap(card, "用药建议:香砂六君子汤加减");
        Intent toConfirm = CallDesk.next(chat);
        // The confirm screen is opened for the square that was just saved.
        assertEquals(squareId, toConfirm.getStringExtra("squareId"));

        // the confirm screen: the advice, two medicines; platform buying, confirmed
        final ExtractConfirmActivity confirm = Robolectric.buildActivity(ExtractConfirmActivity.class, toConfirm).setup().get();
        final TextView count = confirm.findViewById(R.id.medicine_wei_count);
        // The medicine count becomes 2, one per entry in medicineList, only once the confirm
        // screen's load returns.
        Ui.until("the advice loads", new Ui.Condition() {
            public boolean holds() {
                return "2".equals(count.getText().toString());
            }
        });
        assertEquals("脾虚湿阻", ((TextView) confirm.findViewById(R.id.symptom_desc)).getText().toString());
        // Platform buying must be selected before the confirm button; the stored buyMedicineType
        // of 0 below reflects this choice.
        Ui.click(confirm, R.id.pintai_gouyao_layout);
        Ui.click(confirm, R.id.inquiry_btn);
        // Confirming tells the doctor through a msgType 13 message on t=11.
        assertEquals(13, famous.await(11).getIntValue("msgType"));
        Intent toPay = CallDesk.next(confirm);
        // The square is read back from the store to check what the confirm click saved.
        synchronized (store) {
            JSONObject sq = store.find("squares", squareId);
            assertEquals(1, sq.getIntValue("confirmed"));
            assertEquals(0, sq.getIntValue("buyMedicineType"));
        }

        // the payment screen: an SMS to the patient; WeChat sharing is not installed; the order stays unpaid
        ConfirmQuicyPayActivity pay = Robolectric.buildActivity(ConfirmQuicyPayActivity.class, toPay).setup().get();
        // The payment screen's text goes to the test output only; nothing asserts on it.
        System.out.println("PAY " + CallDesk.texts(pay.getWindow().getDecorView()));
        Ui.click(pay, R.id.pay_send_message);
        Ui.until("the SMS is sent", new Ui.Condition() {
            public boolean holds() {
                return "短信已发送成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        // Sharing is expected to fail with a toast, as WeChat is not installed under the test.
        Ui.click(pay, R.id.pay_send_wechat);
        Ui.until("sharing fails", new Ui.Condition() {
            public boolean holds() {
                return "微信好友分享失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        synchronized (store) {
            // Status 1 is the unpaid state, the same one J53 seeds for an advised, unpaid order.
            assertEquals(1, store.find("squares", squareId).getIntValue("status"));
        }
        famous.close();
    }
}
