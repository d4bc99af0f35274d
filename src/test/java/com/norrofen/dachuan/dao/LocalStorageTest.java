/*
 * Runs the DAOs against Robolectric's SQLite and the server from StandIn in one ordered scenario.
 * Accounts come first, then a password login so DBHelper can be initialised for doctor 1001. Quick
 * replies, live messages, recalls and unread clearing follow, and last come offline messages
 * pulled from the server. Later steps read the state earlier ones leave, such as the unread counts
 * cleared before the offline pull.
 */
package com.norrofen.dachuan.dao;

import android.content.Context;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.inquiry.InquiryListEntity;
import com.norrofen.dachuan.entity.inquiry.QuickReplyEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.StandIn;
import server.Chat;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The local storage the jobs rest on, through the DAOs: saved login accounts (t_hm_login), and in the
 * doctor's own database the quick replies, the patient messages (t_hm_msg) and the chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Test
    public void accountsRepliesMessagesAndChatList() throws Exception {
        StandInServer server = StandIn.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();

        // saved accounts: one row per number, the one used last first
        UserDao users = new UserDao(app, null);
        // The short sleeps give each save a distinct time, which the newest-first order depends
        // on; saving 13800000002 again moves it to the front rather than adding a row.
        users.saveAccount("13800000002");
        Thread.sleep(5);
        users.saveAccount("13800000001");
        Thread.sleep(5);
        users.saveAccount("13800000002");
        assertEquals(Arrays.asList("13800000002", "13800000001"), users.getAccount());
        users.deleteAccount("13800000002");
        assertEquals(Collections.singletonList("13800000001"), users.getAccount());

        assertTrue(users.doLoginByPass("13800000001", "123456").getSuccess());
        // Opens the per-doctor tables used below; the rows read later carry doctor id 1001.
        DBHelper.get(app).init("1001");
        InquiryDao dao = new InquiryDao(app, null);

        // quick replies: the defaults once, the newest first, deleted by id
        dao.initQuickReply();
        int common = app.getResources().getStringArray(R.array.common_reply).length;
        dao.addNewReply("三天后复诊", 1);
        // A second initQuickReply must not insert the defaults again, which is why the total is
        // common + 1.
        dao.initQuickReply();
        List<QuickReplyEntity> replies = dao.getQuickReplys(1).getListDatas();
        assertEquals(common + 1, replies.size());
        assertEquals("三天后复诊", replies.get(0).getContent());
        dao.deleteReply(replies.get(0).getId());
        assertEquals(common, dao.getQuickReplys(1).getListDatas().size());

        // live messages: stored, listed oldest first, the patient's ones counted unread
        long t = System.currentTimeMillis() - 10000;
        dao.handleMsg(msg(9001, "2001", "1001", 1, "医生您好", 1, t), true);
        dao.handleMsg(msg(9002, "2001", "1001", 2, "http://img.example/1.jpg", 1, t + 1000), true);
        dao.handleMsg(msg(9003, "1001", "2001", 1, "请填写问诊单", 0, t + 2000), true);
        InquiryListEntity row = dao.getInquiryChatInfo("2001").getBean();
        assertEquals("王小明", row.getPatientName());
        assertEquals("请填写问诊单", row.getLastMsg());
        // Only the two patient messages with isDoc 1 count as unread; the doctor's own reply does
        // not.
        assertEquals(2, row.getUnRedMsgCount());
        assertEquals(2, dao.getPatientUnReadMsgNum());
        assertEquals(1001, row.getDoctorId());
        List<ComponentPatientModel> chat = dao.getPatientChats("2001", 1, 20, 0).getListDatas();
        assertEquals(3, chat.size());
        assertEquals("医生您好", chat.get(0).getControl().getMsgContent());
        // The three entries get distinct dataType values, from patient text, a patient image URL
        // and the doctor's text in turn.
        assertEquals(100, chat.get(0).getDataType());
        assertEquals(200, chat.get(1).getDataType());
        assertEquals(110, chat.get(2).getDataType());
        // Three messages in pages of two: page 2 holds one, so it is flagged as the end.
        assertTrue("the second page of two is the last", dao.getPatientChats("2001", 2, 2, 0).getEnd());

        // the doctor's recall of the last message comes back: status 2, the list shows it recalled
        dao.handleMsg(recall("9003", "1001", "2001"), true);
        assertEquals(2, dao.getPatientChats("2001", 1, 20, 0).getListDatas().get(2).getControl().getStatus());
        assertEquals(-2, dao.getInquiryChatInfo("2001").getBean().getLastMsgType());
        // isDoc 0 marks that the doctor sent the recall, in contrast to the 1 for the patient's
        // recall below.
        assertEquals(0, dao.getInquiryChatInfo("2001").getBean().getIsDoc());
        // and so does the patient's recall of theirs
        dao.handleMsg(msg(9004, "2001", "1001", 1, "发错了", 1, t + 3000), true);
        dao.handleMsg(recall("9004", "2001", "1001"), true);
        assertEquals(-2, dao.getInquiryChatInfo("2001").getBean().getLastMsgType());
        assertEquals(1, dao.getInquiryChatInfo("2001").getBean().getIsDoc());

        // opening the chat clears the unread marks
        PatientDetailEntity patient = dao.getPatientDetail("2001").getBean();
        dao.clearUnRedMsg(patient);
        dao.clearChatListUnRedMsg(patient);
        assertEquals(0, dao.getPatientUnReadMsgNum());
        assertEquals(0, dao.getInquiryChatInfo("2001").getBean().getUnRedMsgCount());

        // offline messages newer than the stored ones are inserted; the assistant stays on top
        dao.initZhiLi();
        Thread.sleep(5);
        // The server threads use the same store, so writes take its lock.
        synchronized (server.store()) {
            Chat.send(server.store(), server.hub(), "2002", "1001", "3002", 1, 1, "我想复诊");
        }
        // Pulls the messages sent while the doctor was not connected and inserts those newer than
        // the stored ones.
        assertTrue(dao.getMsgInfoList().getSuccess());
        List<InquiryListEntity> list = dao.getInquiryCharList(1, 20).getListDatas();
        // Three rows: the assistant, 2002 with the fresh message, then 2001.
        assertEquals(3, list.size());
        assertEquals(MUri.ZHU_LI_ID, String.valueOf(list.get(0).getPatientId()));
        assertEquals(2002, list.get(1).getPatientId());
        assertEquals("我想复诊", list.get(1).getLastMsg());
        assertEquals(1, list.get(1).getUnRedMsgCount());
        // The total is 1 because 2001's marks were cleared above.
        assertEquals(1, dao.getPatientUnReadMsgNum());
        // Three rows in pages of two: page 2 has one row, the last.
        assertTrue("the second page of two is the last", dao.getInquiryCharList(2, 2).getEnd());

        // an offline reply of the doctor's own is the newest: the row shows it as the doctor's
        Thread.sleep(5);
        synchronized (server.store()) {
            // The doctor's own message to 2002, with isDoc passed as 0.
            Chat.send(server.store(), server.hub(), "1001", "2002", "3002", 0, 1, "请上传舌苔照片");
        }
        assertTrue(dao.getMsgInfoList().getSuccess());
        assertEquals("请上传舌苔照片", dao.getInquiryChatInfo("2002").getBean().getLastMsg());
        assertEquals(0, dao.getInquiryChatInfo("2002").getBean().getIsDoc());
    }

    /**
     * Builds the socket frame of a recall: msgType 14, the target id in msgContent, and no id
     * field.
     */
    private static JSONObject recall(String id, String from, String to) throws Exception {
        return new JSONObject().put("t", 1).put("msgType", 14).put("msgContent", id).put("sendUserId", from)
                .put("receiveUserId", to);
    }

    /**
     * Builds a pushed chat frame as handleMsg reads it, with a fixed userId and status 1.
     */
    private static JSONObject msg(long id, String from, String to, int type, String content, int isDoc, long time)
            throws Exception {
        return new JSONObject().put("t", 1).put("id", id).put("sendUserId", from).put("receiveUserId", to)
                .put("userId", "3001").put("msgType", type).put("msgContent", content).put("isDoc", isDoc)
                .put("createTime", time).put("status", 1);
    }
}
