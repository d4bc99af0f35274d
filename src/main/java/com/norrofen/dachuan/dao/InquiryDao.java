/*
 * Keeps the current doctor's local SQLite store of patient chat messages, call-channel messages,
 * conversation-list rows and quick replies in step with a remote HTTP service. It also routes
 * incoming messages to app broadcasts and, when no activity is counted as open, to system
 * notifications. Offline sync reads the newest stored createTime, fetches messages after it,
 * inserts them in one transaction, then rebuilds per-patient conversation rows and passes each
 * message to handleMsg. Network methods post a form map through XHttpClientManager and map
 * transport, parse and server-logic errors onto a Model's flags. Every database access goes
 * through the connection DBHelper returns for the current uid, so all rows belong to that user.
 */
package com.norrofen.dachuan.dao;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MApplication;
import com.norrofen.dachuan.configure.MConst;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.dachuan.entity.ChatListOfflineEntity;
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.car.CallTimeStatusEntity;
import com.norrofen.dachuan.entity.car.DoctorCallStatusEntity;
import com.norrofen.dachuan.entity.inquiry.InquiryListEntity;
import com.norrofen.dachuan.entity.inquiry.QuickReplyEntity;
import com.norrofen.dachuan.entity.inquiry.SquareLastEntity;
import com.norrofen.dachuan.entity.msg.PatientChatMsgEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.utils.DesktopContralUtil;
import com.norrofen.dachuan.view.activity.MainActivity;
import com.norrofen.library.app.exception.XHttpException;
import com.norrofen.library.app.exception.XLogicException;
import com.norrofen.library.base.mvp.model.BaseDao;
import com.norrofen.library.base.mvp.model.ILoginListener;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.http.manager.XHttpClientManager;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Relies on BaseDao for context and mListener. Methods run synchronously, and several do blocking
 * network requests or downloads inside what look like plain database helpers, such as
 * insertRecord, saveChatList and putIsExclusive.
 */
public class InquiryDao extends BaseDao {

    private static final String TAG = "InquiryDao";
    /**
     * Permission set checked by downloadFile. Without write-storage permission, no download is
     * tried and downloadFile returns 1.
     */
    private String[] record_sd = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    public InquiryDao(Context cnx, ILoginListener listener) {
        super(cnx, listener);
    }

    /**
     * 更新消息红点数
     */
    public Model updateMsgRedNum(int redNum) {
        // Posts the doctor id and the count and ignores the response body. Both flags become true
        // only if post returns without throwing. The catch blocks below recur across the network
        // methods: a transport failure sets only the http flag and message, a JSON or I/O failure
        // sets success false with the exception message, and a server logic error also carries its
        // code.
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("doctorid", "" + UserData.getInstance(context).getUid());
            map.put("redNum", "" + redNum);
            XHttpClientManager.get(context).post("/hmAppmsg/initAction/2.0/updateMsgRedNum.do", map);

            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            // The logic flag is not touched on a transport failure, so callers should check the
            // http flag first.
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            // A parse or stream failure is reported as a logic failure, not an http one.
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            // The server's own code and message pass through so callers can branch on the code.
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 问诊列表中初始化小助理会话
     */
    public void initZhiLi() {
        // Delegates to the chat-list seeding. That seeding does nothing once a row for
        // MUri.ZHU_LI_ID exists, so repeated calls are harmless.
        initZhuLiChatList();
    }

    /**
     * 本地化占行
     */
    private void initZhuLiMsg() {
        // Adds one local welcome message from MUri.ZHU_LI_ID to the current user. It is stored
        // read (isRed 0) with msgType 1 and the device clock as createTime. No sid is set.
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        ContentValues values = new ContentValues();
        values.put("sendUserId", MUri.ZHU_LI_ID);
        values.put("isRed", 0);
        values.put("receiveUserId", "" + UserData.getInstance(context).getUid());
        values.put("msgType", 1);
        values.put("msgContent", "欢迎使用名方中医");
        values.put("createTime", System.currentTimeMillis());
        conn.insert("t_hm_msg", null, values);
    }

    /**
     * 本地化占行
     */
    private void initZhuLiChatList() {
        // The existence check keeps the seed to one time per user database.
        SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        Cursor cursor = db.rawQuery("select * from t_hm_char_list where patientId =?", new String[]{MUri.ZHU_LI_ID});
        if (!cursor.moveToFirst()) {
            // Builds the row from a network fetch. A failed fetch leaves the bean null, so nothing
            // is seeded and a later call tries again.
            PatientDetailEntity detailEntity = (PatientDetailEntity) getPatientDetail(MUri.ZHU_LI_ID).getBean();
            if (detailEntity == null) {
                // The cursor is closed on this early return as well as at the end.
                cursor.close();
                return;
            }
            ContentValues values = new ContentValues();
            values.put("patientId", "" + detailEntity.getId());
            values.put("patientPic", detailEntity.getUserPic());
            values.put("patientName", detailEntity.getName());
            values.put("userId", detailEntity.getUserId());
            values.put("sex", detailEntity.getSex());
            values.put("age", detailEntity.getAge());
            values.put("tel", detailEntity.getTel());
            values.put("doctorId", UserData.getInstance(context).getUid());
            values.put("msgContent", "欢迎使用名方中医");
            values.put("msgType", 1);
            values.put("createTime", System.currentTimeMillis());
            values.put("isRed", 0);
            values.put("isDoc", 0);
            // Inserts through a new conn call for the same uid, which is the same database that db
            // points to.
            DBHelper.get(context).conn("" + UserData.getInstance(context).getUid()).insert("t_hm_char_list", null, values);

            // The welcome message is written only on the path that also inserts the conversation
            // row, so both tables are seeded together.
            initZhuLiMsg();
        }
        cursor.close();
    }

    /**
     * 获取离线消息最后时间
     */
    private long getOfflineMsgTime() {
        // Gives the lower bound for the next offline fetch of patient messages.
        long time = 0;
        SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        // max() over an empty table still returns one row, whose value is NULL, so moveToFirst
        // succeeds and the read value is what decides the fallback.
        Cursor cursor = db.rawQuery("select max(createTime) as createTime from t_hm_msg", null);
        if (cursor.moveToFirst()) {
            time = cursor.getLong(cursor.getColumnIndex("createTime"));
        }
        cursor.close();
        // A value of 0 or -100 falls back to the user's first login time, so the first sync on a
        // fresh database asks for everything since login.
        if (time == 0 || time == -100) {
            time = UserData.getInstance(context).getFirstLoginTime();
        }
        return time;
    }

    /**
     * 获取患者消息列表
     * 离线消息
     */
    public Model getMsgInfoList() {
        // Fetches patient messages newer than the newest stored one and hands the array to
        // parseParentMsgList, which writes it and dispatches each message.
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("lastTime", "" + getOfflineMsgTime());
            JSONArray array = XHttpClientManager.get(context).postArray("/hmAppmsg/patientAction/2.0/getMsgInfoList2.do", map);
            // The flags are set before parsing. A JSONException thrown while parsing then sets
            // success to false, but httpSuccess stays true.
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            //写入消息表
            parseParentMsgList(array);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * Total unread patient messages across all conversations. It is used for the launcher badge.
     */
    public int getPatientUnReadMsgNum() {
        int unReadNum = 0;
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        // COUNT always returns exactly one row, so moveToFirst needs no check before getInt(0).
        Cursor cursor = conn.rawQuery("select  count(*)  from t_hm_msg where isRed=?", new String[]{"1"});
        cursor.moveToFirst();
        unReadNum = cursor.getInt(0);
        cursor.close();
        return unReadNum;
    }

    /**
     * 解析msg消息列表，同时存入msg和chat两表
     */
    public void parseParentMsgList(JSONArray array) throws JSONException {
        // Builds one row per array element in array order. A missing key throws JSONException
        // before anything is inserted, because the inserts run only after the loop.
        List<ContentValues> list = new ArrayList<ContentValues>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("sid", object.getLong("id"));
            values.put("sendUserId", object.getString("sendUserId"));
            values.put("userId", object.getString("userId"));
            // Rows sent by the current user are stored read. Example: with uid 42, sendUserId "42"
            // gives isRed 0 and "7" gives isRed 1.
            values.put("isRed", object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(context).getUid())) ? 0 : 1);
            values.put("receiveUserId", object.getString("receiveUserId"));
            values.put("msgType", object.getInt("msgType"));
            values.put("msgContent", object.getString("msgContent"));
            values.put("isDoc", object.getInt("isDoc"));
            values.put("createTime", object.getLong("createTime"));
            values.put("status", object.getInt("status"));
            list.add(values);
        }
        // An empty array writes nothing and also skips the conversation-list rebuild.
        if (list.size() > 0) {
            insertMsgList(array, list, "t_hm_msg", true);
        }
    }

    /**
     * 存入数据库
     */
    private void insertMsgList(JSONArray array, List<ContentValues> list, String tableName, boolean isPatient) throws JSONException {
        // Shared by the patient and call-channel offline syncs. The table name chooses the target,
        // and isPatient chooses whether conversation rows are rebuilt.
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        // All rows go into one transaction. insert reports a failed row through its return value
        // rather than by throwing, so one bad row does not roll back the others.
        conn.beginTransaction();
        for (ContentValues value : list) {
            conn.insert(tableName, null, value);
        }
        conn.setTransactionSuccessful();
        conn.endTransaction();
        //只针对患者离线会话Msg需要更新患者ChatList
        if (isPatient) {
            // Only patient messages rebuild conversation rows and go through handleMsg.
            // Call-channel rows from parseCarMsgList pass false and stop here.
            updateChatList(array);
        }
    }

    /**
     * 更新chat的数据库，解析实体一条一条的放到chatList，和handleMsg
     * 离线消息
     */
    private void updateChatList(JSONArray array) throws JSONException {
        //患者id获取chatEntity
        Map<String, ChatListOfflineEntity> map = new LinkedHashMap<String, ChatListOfflineEntity>();
        // Records, per counterpart, whether the latest message in the batch came from the patient.
        // LinkedHashMap keeps the first-seen order for the write loop below.
        Map<String, Boolean> sendIsPatientMap = new LinkedHashMap<String, Boolean>();
        // The counterpart of a message is the receiver when the doctor sent it, and the sender
        // otherwise.
        String doctorId = String.valueOf(UserData.getInstance(context).getUid());
        //循环匹配患者
        String patientId = "";
        // Running fields of the current run of consecutive messages with one counterpart. They are
        // written into map after every element.
        int msgType = 0;
        String msgContent = "";
        long createTime = 0;
        int isRed = 0;

        // Consecutive messages with the same counterpart form a run. Example: [A→doctor, A→doctor,
        // doctor→B, A→doctor] gives A = stored(A)+3 and B = stored(B): every message a patient sent
        // adds one, the doctor's own add none, and each entry keeps its newest message.
        for (int i = 0; i < array.length(); i++) {
            // Each element is also dispatched through handleMsg with insertion off, because its
            // row is already stored. Listeners still get one broadcast per message.
            JSONObject object = array.getJSONObject(i);
            // The first element starts the run from the unread count stored in t_hm_char_list,
            // plus one if a patient sent it. unReadMsgNum gives 0 when no row exists.
            if (i == 0) {
                if (doctorId.equals(object.getString("sendUserId"))) {
                    patientId = object.getString("receiveUserId");
                } else {
                    patientId = object.getString("sendUserId");
                }
                msgType = object.getInt("msgType");
                msgContent = object.getString("msgContent");
                createTime = object.getLong("createTime");
                if (object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(context).getUid()))) {
                    isRed = unReadMsgNum(patientId);
                } else {
                    isRed = unReadMsgNum(patientId) + 1;
                }
            } else {
                // Uses the same counterpart rule as the first element.
                String currentId;
                if (doctorId.equals(object.getString("sendUserId"))) {
                    currentId = object.getString("receiveUserId");
                } else {
                    currentId = object.getString("sendUserId");
                }
                // A counterpart that shows up again after another one goes on from its count so far.
                if (currentId.equals(patientId)) {
                    //如果是当前患者id
                    isRed = isRed + (doctorId.equals(object.getString("sendUserId")) ? 0 : 1);
                    // Continuing the same run replaces the last-message fields, so the entry ends
                    // with the newest message of the run.
                    msgType = object.getInt("msgType");
                    msgContent = object.getString("msgContent");
                    createTime = object.getLong("createTime");
                } else {
                    // A change of counterpart starts a new run whose last-message fields come from
                    // this element.
                    if (doctorId.equals(object.getString("sendUserId"))) {
                        patientId = object.getString("receiveUserId");
                    } else {
                        patientId = object.getString("sendUserId");
                    }
                    msgType = object.getInt("msgType");
                    msgContent = object.getString("msgContent");
                    createTime = object.getLong("createTime");
                    if (object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(context).getUid()))) {
                        // Example: patient messages [A, B, A] with stored A=2 and no stored B. A
                        // becomes 3 and B becomes 1. The second A then starts from map's 3, not
                        // the stored 2, and becomes 4.
                        isRed = map.containsKey(patientId) ? map.get(patientId).getIsRed() : unReadMsgNum(patientId);
                    } else {
                        isRed = (map.containsKey(patientId) ? map.get(patientId).getIsRed() : unReadMsgNum(patientId)) + 1;
                    }
                }
            }
            //按患者保存最新会话信息
            map.put(patientId, new ChatListOfflineEntity(patientId, msgType, msgContent, createTime, isRed));
            // Overwritten for every message, so only the sender of the counterpart's last message
            // in the batch counts.
            sendIsPatientMap.put(patientId, !doctorId.equals(object.getString("sendUserId")));
            //逐条分发消息
            handleMsg(object, false);
        }

        //通过map保存的实体去存入数据库沟通列表
        for (Map.Entry<String, ChatListOfflineEntity> entry : map.entrySet()) {
            // Existing rows are updated in place. Missing ones go through insertRecord, which
            // fetches patient details over the network and skips the patient when that fetch
            // fails.
            ChatListOfflineEntity chatListOfflineEntity = entry.getValue();
            //从数据库中查找是否存在
            if (checkHasPatient(entry.getKey())) {
                // The first argument is true when the newest message for the key was sent by the
                // patient. It becomes the isDoc column.
                updateRecord(sendIsPatientMap.get(entry.getKey()), entry.getKey(), chatListOfflineEntity.getMsgContent(),
                        chatListOfflineEntity.getMsgType(), chatListOfflineEntity.getCreateTime(), chatListOfflineEntity.getIsRed());
            } else {
                insertRecord(sendIsPatientMap.get(entry.getKey()), entry.getKey(), chatListOfflineEntity.getMsgContent(),
                        chatListOfflineEntity.getMsgType(), chatListOfflineEntity.getCreateTime(), chatListOfflineEntity.getIsRed());
            }
        }
    }

    /**
     * 检查本地是否存在该患者
     */
    private boolean checkHasPatient(String patientId) {
        // True when at least one conversation row has this patientId.
        boolean isExist = false;
        SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        Cursor cursor = db.rawQuery("select  * from t_hm_char_list where patientId =?", new String[]{patientId});
        if (cursor.moveToFirst()) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    /**
     * 更新患者
     */
    public void updateRecord(boolean sendIsPatient, String patientId, String msgContent, int msgType, long createTime, int isRed) {
        // Overwrites only the last-message fields and the unread count. Profile columns such as
        // name and picture stay as stored.
        ContentValues values = new ContentValues();
        values.put("msgContent", msgContent);
        values.put("msgType", msgType);
        values.put("createTime", createTime);
        values.put("isRed", isRed);
        // isDoc is 1 when the patient sent the latest message and 0 when the doctor did.
        values.put("isDoc", sendIsPatient ? 1 : 0);
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.update("t_hm_char_list", values, "patientId =?", new String[]{patientId});
        XLogger.i(TAG, "updateRecord" + msgContent);
    }

    /**
     * 添加新的患者，需请求患者信息
     */
    public void insertRecord(boolean sendIsPatient, String patientId, String msgContent, int msgType, long createTime, int isRed) {
        // Profile columns come from a network fetch. A failed fetch returns before the insert, so
        // the batch's counts for this patient are dropped.
        PatientDetailEntity detailEntity = (PatientDetailEntity) getPatientDetail(patientId).getBean();
        if (detailEntity == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // patientId is taken from the fetched entity's id, not from the argument.
        values.put("patientId", "" + detailEntity.getId());
        values.put("patientPic", detailEntity.getUserPic());
        values.put("patientName", detailEntity.getName());
        values.put("userId", detailEntity.getUserId());
        values.put("sex", detailEntity.getSex());
        values.put("age", detailEntity.getAge());
        values.put("tel", detailEntity.getTel());
        values.put("doctorId", UserData.getInstance(context).getUid());
        values.put("msgContent", msgContent);
        values.put("msgType", msgType);
        values.put("createTime", createTime);
        values.put("isDoc", sendIsPatient ? 1 : 0);
        values.put("isRed", isRed);
        DBHelper.get(context).conn("" + UserData.getInstance(context).getUid()).insert("t_hm_char_list", null, values);
        XLogger.i(TAG, "insertRecord" + msgContent);
    }

    /**
     * 处理消息入库
     */
    public void handleMsg(JSONObject object, boolean isNeedInsert) {
        // Chooses a broadcast action by the type field t. Any t not listed does nothing. Every
        // exception, including a missing key, is caught and printed, so callers never see a
        // failure. isNeedInsert is false when offline sync has already stored the row.
        try {
            if (object.getInt("t") == 1) {
                if (isNeedInsert) {
                    // msgType 14 does not create a row. Its msgContent is read as the sid of an
                    // earlier message, which is set to status 2, and the conversation row is
                    // refreshed to match.
                    if (object.getInt("msgType") != 14) {
                        insertPatientMsg(object);
                    } else {
                        updatePatientChat(object.getString("sendUserId"), object.getString("receiveUserId"), object.getLong("msgContent"), 2, true);
                    }
                }
                // For t=1 the broadcast goes out whether or not a row was inserted.
                handlerMessage(object.getInt("t"), "DOCTOR_PATIENT_SEND_MSG_ACTION", object);
            } else if (object.getInt("t") == 9) {
                handlerMessage(object.getInt("t"), "DOCTOR_HUJIAO_FAMOUS_MSG_ACTION", object);
            } else if (object.getInt("t") == 10) {
                if (isNeedInsert) {
                    insertCarMsg(object);
                    //只有需要插库的才通知
                    handlerMessage(object.getInt("t"), "DOCTOR_CALL_SUCCESSJIEZHEN_MSG_ACTION", object);
                }
            } else if (object.getInt("t") == 11) {
                // A t=11 message with callId 0 is dropped completely, with no insert and no
                // broadcast.
                if (object.getInt("callId") != 0) {
                    if (isNeedInsert) {
                        // msgType 23 marks the stored call message whose sid is in msgContent as
                        // status 2 instead of inserting a row.
                        if (object.getInt("msgType") != 23) {
                            insertCarMsg(object);
                        } else {
                            updateCarChat(object.getLong("msgContent"), 2);
                        }
                    }
                    handlerMessage(object.getInt("t"), "FAMOUS_CAR_CHAT_MSG_ACTION", object);
                }
            } else if (object.getInt("t") == 12) {
                handlerMessage(object.getInt("t"), "DOCTOR_HUJIAO_FAMOUS_CANCEL_MSG_ACTION", object);
            } else if (object.getInt("t") == 13) {
                if (isNeedInsert) {
                    // insertCarMsg stores every t=13 message as read.
                    insertCarMsg(object);
                }
                handlerMessage(object.getInt("t"), "DOCTOR_HUJIAO_FAMOUS_FINISH_MSG_ACTION", object);
            } else if (object.getInt("t") == 14) {
                // t=14, 21, 26 to 29 and 9 and 12 only broadcast and store nothing.
                handlerMessage(object.getInt("t"), "DOCTOR_RECEIVE_FAILE_MSG_ACTION", object);
            } else if (object.getInt("t") == 15) {
                if (isNeedInsert) {
                    insertCarMsg(object);
                }
                handlerMessage(object.getInt("t"), "DOCTOR_RECEIVE_SUCESS_MSG_ACTION", object);
            } else if (object.getInt("t") == 21) {
                handlerMessage(object.getInt("t"), "CALL_STOP_MSG_ACTION", object);
            } else if (object.getInt("t") == 26) {
                //扫码支付成功
                handlerMessage(object.getInt("t"), "SCAN_PAY_SUCCESS_MSG_ACTION", object);
            } else if (object.getInt("t") == 27) {
                handlerMessage(object.getInt("t"), "RECEIVER_CALL_NOTIFY_MSG_ACTION", object);
            } else if (object.getInt("t") == 28) {
                handlerMessage(object.getInt("t"), "RECEIVER_CALL_NOTIFY_OTHER_MSG_ACTION", object);
            } else if (object.getInt("t") == 29) {
                //复诊呼叫发送离线呼叫消息
                XLogger.i(TAG, "29复诊呼叫发送离线呼叫消息");
                handlerMessage(object.getInt("t"), "RECEIVER_CALL_SEND_OFFLINE_MSG_ACTION", object);
            } else if (object.getInt("t") == 30) {
                // t=30 and t=31 insert even when isNeedInsert is false, so offline replays of
                // these types would add rows again.
                insertCarMsg(object);
                handlerMessage(object.getInt("t"), "RECEIVER_CALL_OFFLINE_ASSECPT_MSG_ACTION", object);
            } else if (object.getInt("t") == 31) {
                insertCarMsg(object);
                handlerMessage(object.getInt("t"), "RECEIVER_CALL_OFFLINE_ASSECPT_SUCCESS_MSG_ACTION", object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlerMessage(int t, String action, JSONObject object) {
        // A notification is shown only while MApplication.activityCount is 0, and only for
        // messages the current user did not send. The broadcast below goes out in every case.
        if (MApplication.activityCount == 0) {
            try {
                if (!object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(context).getUid()))) {
                    sendNotification(t, action, object);
                    XLogger.i(TAG, "sendNotification");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sendBroadcast(action, object);
        XLogger.i(TAG, "sendBroadcast" + action);
    }

    /**
     * 发送通知
     */
    private void sendNotification(int t, String action, JSONObject object) throws Exception {
        // Empty content means no notification. For example, a t=1 message the doctor sent, an
        // unmapped msgType, or any t other than 1, 9, 10 and 11 gives empty content.
        String content = getNotificContent(t, object);
        if (!XString.isEmpty(content)) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The millisecond clock cast to int is the notify id, so separate calls normally get
            // separate ids and do not replace earlier notifications.
            int notifyId = (int) System.currentTimeMillis();
            Intent resultIntent = new Intent(context, MainActivity.class);
            // A tap opens MainActivity with the same action name and the raw JSON under "msg",
            // matching what sendBroadcast sends.
            resultIntent.setAction(action);
            resultIntent.putExtra("msg", object.toString());
            //使用不同的requestCode，避免PendingIntent被复用
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= 26) {
                // On API 26 and above each notification gets a new channel keyed by the clock. A
                // channel's sound cannot be changed after the channel is created, so the sound is
                // chosen when the channel is built. The cleanup call below removes idle channels.
                String channelId = String.valueOf(System.currentTimeMillis());
                NotificationChannel channel = new NotificationChannel(channelId, "channel_name", NotificationManager.IMPORTANCE_HIGH);
                if (t == 9) {
                    //t=9 不设置铃声
                    channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                } else {
                    channel.setSound(getMusicUri(t), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
                channel.enableLights(true);

                // Registers the new channel first, then prunes idle channels, passing the new id
                // so the new channel is never deleted.
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(channel);
                    deleteNoNumberNotification(mNotificationManager, channelId);
                }

                // The builder is bound to the channel just created. On these API levels the
                // channel's settings, not the builder, decide sound and importance.
                mBuilder = new Notification.Builder(context, channelId);
                mBuilder.setSmallIcon(R.mipmap.main_message)
                        .setWhen(System.currentTimeMillis())
                        .setTicker("名方中医消息")
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.push))
                        .setContentTitle("名方中医")
                        .setContentText(content)
                        //点击跳转到指定的activity
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true);
            } else {
                // Before API 26 the sound is set on the notification itself, and again t=9 gets
                // none.
                mBuilder = new Notification.Builder(context);
                mBuilder.setSmallIcon(R.mipmap.main_message)
                        .setTicker("名方中医消息")
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.push))
                        .setContentTitle("名方中医")
                        .setContentText(content)
                        .setSound(t == 9 ? null : getMusicUri(t))
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true);
            }
            // 第一个参数：Notification的标识符
            mNotificationManager.notify(notifyId, mBuilder.build());
        }
    }


    /**
     * 通知渠道达到5个及以上时，删除没有通知的渠道
     */
    @RequiresApi(api = 26)
    private static void deleteNoNumberNotification(NotificationManager nm, String newChannelId) {
        // Cleanup runs only once 5 or more channels exist. Example: 6 channels, with the new one
        // and two others still showing notifications. Those three stay and the other three are
        // deleted.
        List<NotificationChannel> notificationChannels = nm.getNotificationChannels();
        if (notificationChannels != null && notificationChannels.size() >= 5) {
            for (NotificationChannel channel : notificationChannels) {
                if (channel.getId() != null && !channel.getId().equals(newChannelId)) {
                    // Counts are taken from this app's currently shown notifications, so a channel
                    // whose notifications were all dismissed counts 0.
                    int notificationNumbers = getNotificationNumbers(nm, channel.getId());
                    XLogger.i(TAG, "notificationNumbers: " + notificationNumbers + " channelId:" + channel.getId());
                    if (notificationNumbers == 0) {
                        XLogger.i(TAG, "deleteNoNumberNotification: " + channel.getId());
                        nm.deleteNotificationChannel(channel.getId());
                    }
                }
            }
        }
    }

    /**
     * 获取指定通知渠道下的通知数量
     *
     * @param channelId 通知渠道id
     */
    @RequiresApi(api = 26)
    private static int getNotificationNumbers(NotificationManager mNotificationManager, String channelId) {
        // Returns -1 for a null manager or an empty id. The caller deletes only on exactly 0, so
        // such a channel is kept.
        if (mNotificationManager == null || TextUtils.isEmpty(channelId)) {
            return -1;
        }

        int numbers = 0;

        // Only notifications this app has posted and that are still shown are counted.
        StatusBarNotification[] activeNotifications = mNotificationManager
                .getActiveNotifications();

        for (StatusBarNotification item : activeNotifications) {
            Notification notification = item.getNotification();

            if (notification != null && channelId.equals(notification.getChannelId())) {
                numbers++;
            }
        }

        return numbers;
    }


    private int getMusicResource(int t) {
        // Chooses a raw sound by t: 9 has its own, 10 and 15 share one, and every other t uses the
        // message sound.
        int resId = R.raw.new_msg_music;
        switch (t) {
            case 9:
                resId = R.raw.new_call_music;
                break;
            case 10:
                resId = R.raw.receive_success;
                break;
            case 15:
                resId = R.raw.receive_success;
                break;
            default:
                resId = R.raw.new_msg_music;
                break;
        }
        return resId;
    }

    private Uri getMusicUri(int t) {
        Uri uri;
        // t=9 and t=10/15 use android.resource URIs in this package built from fixed ids. Any
        // other t falls back to the system default notification sound.
        switch (t) {
            case 9:
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131689474");
                break;
            case 10:
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131689476");
                break;
            case 15:
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131689476");
                break;
            default:
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
        }
        return uri;
    }

    private String getNotificContent(int t, JSONObject object) throws Exception {
        // Stays empty unless a case below sets it. The caller treats empty as "do not notify".
        String result = "";
        if (t == 1) {
            String doctorId = String.valueOf(UserData.getInstance(context).getUid());
            // A t=1 message produces text only when it is addressed to the current user.
            boolean sendIsPatient = object.getString("receiveUserId").equals(doctorId);
            if (!sendIsPatient) {
                result = "";
            } else {
                SQLiteDatabase conn = DBHelper.get(context).conn(doctorId);
                // Prefixes the text with the stored patient name and a colon. When no conversation
                // row exists yet, a generic patient label is used instead.
                Cursor cursor = conn.rawQuery("select  * from t_hm_char_list where patientId =?", new String[]{object.getString("sendUserId")});
                String patientName = "";
                if (cursor.moveToFirst()) {
                    patientName = cursor.getString(cursor.getColumnIndex("patientName")) + ":";
                } else {
                    patientName = "患者:";
                }
                cursor.close();
                // msgType values not listed leave the result empty and suppress the notification.
                // Cases -1, -2 and -3 ignore the name prefix.
                switch (object.getInt("msgType")) {
                    case 1:
                        result = patientName + object.getString("msgContent");
                        break;
                    case 2:
                        result = patientName + "[图片消息]";
                        break;
                    case 3:
                        result = patientName + "[语音消息]";
                        break;
                    case 4:
                        result = patientName + "[问诊单简报]";
                        break;
                    case 5:
                        result = patientName + "[随访单简报]";
                        break;
                    case 6:
                        result = patientName + "[患者支付了你的开方订单]";
                        break;
                    case 7:
                        result = patientName + "[你给患者发送了一份诊断开方]";
                        break;
                    case 8:
                        result = patientName + "[患者答谢]";
                        break;
                    case 9:
                        result = patientName + "[患者评价]";
                        break;
                    case 13:
                        result = patientName + "[患者支付了预付诊费]";
                        break;
                    case -1:
                        result = "您有新的患者";
                        break;
                    case -2:
                        result = "发现频道消息";
                        break;
                    case -3:
                        result = "系统消息";
                        break;
                }
            }
        } else if (t == 9) {
            result = "你有新的可接诊呼叫";
        } else if (t == 10) {
            result = "你的呼叫已被名医接诊";
        } else if (t == 11) {
            // Call-channel messages use one fixed prefix. Unlisted msgTypes give empty text and no
            // notification.
            switch (object.getInt("msgType")) {
                case 1:
                    result = "直通车消息:" + object.getString("msgContent");
                    break;
                case 2:
                    result = "直通车消息:[图片消息]";
                    break;
                case 3:
                    result = "直通车消息:[语音消息]";
                    break;
                case 6:
                    result = "直通车消息:[支付消息]";
                    break;
                case 7:
                    result = "直通车消息:[诊断开方消息]";
                    break;
                case 13:
                    result = "直通车消息:[确认处方消息]";
                    break;
                case 15:
                    result = "直通车消息:[接诊成功消息]";
                    break;
                case 10:
                    result = "直通车消息:[呼叫成功接诊消息]";
                    break;
                case 19:
                    result = "直通车消息:[语音通话消息]";
                    break;
                case 20:
                    result = "直通车消息:[视频通话消息]";
                    break;
                case 17:
                    result = "直通车消息:[拨号通话消息]";
                    break;
            }
        }
        return result;
    }

    private void sendBroadcast(String action, JSONObject object) {
        // Implicit broadcast that carries the whole JSON string as the "msg" extra. Receivers
        // match on the action name chosen in handleMsg.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("msg", object.toString());
        context.sendBroadcast(intent);
    }

    /**
     * 插入新消息
     */
    private void insertPatientMsg(JSONObject object) throws JSONException {
        // The same msgType 14 exclusion as in handleMsg. Such messages update an existing row
        // rather than add one.
        if (object.getInt("msgType") != 14) {
            SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
            String doctorId = String.valueOf(UserData.getInstance(context).getUid());
            // The message came from the patient when it is addressed to the current user.
            boolean sendIsPatient = object.getString("receiveUserId").equals(doctorId);
            ContentValues values = new ContentValues();
            values.put("sid", object.getLong("id"));
            values.put("sendUserId", object.getString("sendUserId"));
            // Live messages store an empty userId, while offline sync stores the server's userId.
            // handelPatientChatMsg reads userId only when isDoc is -1.
            values.put("userId", "");
            values.put("receiveUserId", object.getString("receiveUserId"));
            values.put("msgContent", object.getString("msgContent"));
            values.put("isRed", object.getString("sendUserId").equals(doctorId) ? 0 : 1);
            values.put("isDoc", object.getInt("isDoc"));
            values.put("msgType", object.getInt("msgType"));
            values.put("createTime", object.getLong("createTime"));
            values.put("status", object.getInt("status"));
            // The message row is written first, then the conversation row, then the launcher
            // badge, which counts unread rows including this one.
            conn.insert("t_hm_msg", null, values);
            //更新患者chatList
            saveChatList(object, sendIsPatient);
            //修改角标
            setLauncherBadgeNumber();
        }
    }

    private void setLauncherBadgeNumber() {
        XLogger.i(TAG, "前台回到后台" + MApplication.getActivityCount());
        // The badge is updated only while no activity is counted as open. It is set to the total
        // of unread message rows.
        if (MApplication.getActivityCount() == 0) {
            int num = getPatientUnReadMsgNum();
            DesktopContralUtil.setBadgeNumber(num);
        }
    }

    /**
     * Marks every message to or from this id as read. The conversation row's count is left alone;
     * clearZhuLiChatListUnRedMsg resets that.
     */
    public void clearZhuLiUnRedMsg(String patientId) {
        ContentValues values = new ContentValues();
        values.put("isRed", 0);
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.update("t_hm_msg", values, "sendUserId =? or receiveUserId=?", new String[]{patientId,patientId});
    }

    /**
     * Deletes messages in both directions for this id. The conversation row stays.
     */
    public void deleteMsg(String patientId) {
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.delete("t_hm_msg","sendUserId =? or receiveUserId=?", new String[]{patientId,patientId});
    }

    /**
     * Resets only the conversation row's unread count.
     */
    public void clearZhuLiChatListUnRedMsg(String patientId) {
        ContentValues values = new ContentValues();
        values.put("isRed", 0);
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.update("t_hm_char_list", values, "patientId =?", new String[]{patientId});
    }

    /**
     * 更新msg最后未读
     */
    public void clearUnRedMsg(PatientDetailEntity detailEntity) {
        // Besides marking the messages read, writes the entity's userId onto every message to or
        // from the entity's id.
        ContentValues values = new ContentValues();
        values.put("isRed", 0);

        values.put("userId", detailEntity.getUserId());
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.update("t_hm_msg", values, "sendUserId =? or receiveUserId=?", new String[]{"" + detailEntity.getId(), "" + detailEntity.getId()});
    }

    /**
     * 更新消息列表未读消息
     */
    public void clearChatListUnRedMsg(PatientDetailEntity detailEntity) {
        // Resets the unread count and refreshes picture, name and phone from the entity. Rows are
        // matched by the entity's id.
        ContentValues values = new ContentValues();
        values.put("isRed", 0);
        values.put("patientPic", detailEntity.getUserPic());
        values.put("patientName", detailEntity.getName());

        values.put("tel", detailEntity.getTel());
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.update("t_hm_char_list", values, "patientId =?", new String[]{"" + detailEntity.getId()});
    }

    //存入消息列表数据库，问诊集合
    private void saveChatList(JSONObject object, boolean sendIsPatient) throws JSONException {
        // The patient is the sender for an incoming message and the receiver for one the doctor
        // sent.
        String doctorId = String.valueOf(UserData.getInstance(context).getUid());
        String patientId;
        if (sendIsPatient) {
            patientId = object.getString("sendUserId");
        } else {
            patientId = object.getString("receiveUserId");
        }
        //先获取患者的个人信息
        PatientDetailEntity detailEntity = (PatientDetailEntity) getPatientDetail(patientId).getBean();
        // The details are fetched before the existence check, so an existing conversation still
        // costs a network request. A null bean only blocks creating a new row.
        SQLiteDatabase db = DBHelper.get(context).conn(doctorId);

        Cursor cursor = db.rawQuery("select COUNT(*) from t_hm_char_list where patientId =?", new String[]{patientId});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        // An existing row is updated. A missing row is created only when the details arrived;
        // otherwise the message has no conversation row yet.
        if (count > 0) {
            updateChatTime(object, patientId, sendIsPatient);
        } else if (detailEntity != null) {
            addNewChat(detailEntity, object, patientId, sendIsPatient);
        }
        cursor.close();
    }

    //更新消息列表的时间
    private void updateChatTime(JSONObject object, String patientId, boolean sendIsPatient) throws JSONException {
        // The unread count is the stored count plus one for a patient message, and unchanged for
        // the doctor's own message.
        ContentValues values = new ContentValues();
        values.put("msgContent", object.getString("msgContent"));
        values.put("msgType", object.getInt("msgType"));
        values.put("createTime", object.getLong("createTime"));
        values.put("sid", object.getLong("id"));
        if (object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(context).getUid()))) {
            values.put("isRed", unReadMsgNum(patientId));
        } else {
            values.put("isRed", unReadMsgNum(patientId) + 1);
        }
        values.put("isDoc", sendIsPatient ? 1 : 0);
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.update("t_hm_char_list", values, "patientId =?", new String[]{patientId});
    }

    /**
     * 未读消息
     */
    private int unReadMsgNum(String patientId) {
        // Reads the conversation row's isRed, which holds an unread count, not a flag. Returns 0
        // when no row exists.
        int num = 0;
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        Cursor cursor = conn.rawQuery("select * from t_hm_char_list where patientId=?", new String[]{patientId});
        if (cursor.moveToFirst()) {
            num = cursor.getInt(cursor.getColumnIndex("isRed"));
        }
        cursor.close();
        return num;
    }

    //新建会话记录
    private void addNewChat(PatientDetailEntity detailEntity, JSONObject object, String patientId, boolean sendIsPatient) throws JSONException {
        // doctorId is whichever side of the message is not the patient.
        ContentValues values = new ContentValues();
        String doctorId;
        if (sendIsPatient) {
            doctorId = object.getString("receiveUserId");
        } else {
            doctorId = object.getString("sendUserId");
        }
        values.put("sid", object.getLong("id"));
        values.put("patientId", patientId);
        values.put("doctorId", doctorId);
        values.put("msgContent", object.getString("msgContent"));
        values.put("msgType", object.getInt("msgType"));
        values.put("createTime", object.getLong("createTime"));
        // unReadMsgNum is 0 for a patient with no row, so a new conversation starts at 1 for a
        // patient message and at 0 for the doctor's own.
        if (object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(context).getUid()))) {
            values.put("isRed", unReadMsgNum(patientId));
        } else {
            values.put("isRed", unReadMsgNum(patientId) + 1);
        }
        values.put("isDoc", sendIsPatient ? 1 : 0);
        //患者信息
        values.put("userId", detailEntity.getUserId());
        values.put("sex", detailEntity.getSex());
        values.put("age", detailEntity.getAge());
        values.put("tel", detailEntity.getTel());
        values.put("patientPic", detailEntity.getUserPic());
        values.put("patientName", detailEntity.getName());
        //是不是专属患者
        putIsExclusive(values, patientId);
        // isExclusive is present only if putIsExclusive's network request succeeded. Otherwise the
        // column keeps its table default.
        DBHelper.get(context).conn("" + UserData.getInstance(context).getUid()).insert("t_hm_char_list", null, values);
    }

    public void deleteRecord(String userId) {
        // Removes only the conversation row. Its messages stay in t_hm_msg.
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.delete("t_hm_char_list", "patientId = ?", new String[]{userId});
    }

    /**
     * 更新消息的status属性并同步会话列表
     */
    public void updatePatientChat(String sendUserId, String receivedUserId, long sid, int status, boolean isLast) {
        // Sets the status of the message with this sid, then lets updateChatListMsg decide how the
        // conversation row should show the change.
        ContentValues values = new ContentValues();
        values.put("status", status);
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.update("t_hm_msg", values, "sid =?", new String[]{"" + sid});
        updateChatListMsg(sendUserId, receivedUserId, sid, status);
    }

    /**
     * 根据消息状态更新会话列表中的最后一条消息
     */
    public void updateChatListMsg(String sendUserId, String receivedUserId, long sid, int mStatus) {
        // Only statuses 0 and 2 change the conversation row. Any other status leaves it untouched.
        if (mStatus == 0) {
            PatientChatMsgEntity entity = null;
            SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
            // Newest message still shown (status not 0) involving receivedUserId, newest first.
            // Only the first row is read.
            Cursor cursor = db.rawQuery("select * from t_hm_msg where (sendUserId=? or receiveUserId=?) and status <> 0 order by createTime desc", new String[]{receivedUserId, receivedUserId});
            if (cursor.moveToFirst()) {
                entity = new PatientChatMsgEntity();
                entity.setId(cursor.getLong(cursor.getColumnIndex("sid")));
                entity.setSendUserId(cursor.getString(cursor.getColumnIndex("sendUserId")));
                entity.setReceiveUserId(cursor.getString(cursor.getColumnIndex("receiveUserId")));
                entity.setMsgContent(cursor.getString(cursor.getColumnIndex("msgContent")));
                entity.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
                entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                entity.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                entity.setRealTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            }
            cursor.close();
            ContentValues values = new ContentValues();
            if (entity != null) {
                values.put("msgContent", entity.getMsgContent());
                // A newest message with status 2 shows in the list as msgType -2 instead of its
                // own type.
                if (entity.getStatus() == 2) {
                    values.put("msgType", -2);
                } else {
                    values.put("msgType", entity.getMsgType());
                }
                values.put("createTime", entity.getCreateTime());
                // isDoc 1 means the newest remaining message was not sent by the current user.
                values.put("isDoc", entity.getSendUserId().equals("" + UserData.getInstance(context).getUid()) ? 0 : 1);
            } else {
                //已经没有消息了
                values.put("msgType", -3);
            }
            // The counterpart is the side that is not the current user. It is used for the
            // isExclusive lookup.
            String patientId;
            if (String.valueOf(UserData.getInstance(context).getUid()).equals(sendUserId)) {
                patientId = receivedUserId;
            } else {
                patientId = sendUserId;
            }
            // Makes another network request. It adds isExclusive to values only on success.
            putIsExclusive(values, patientId);
            SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
            conn.update("t_hm_char_list", values, "patientId =?", new String[]{receivedUserId});


        } else if (mStatus == 2) {
            boolean isLast = false;
            // The row is changed only when the message given by sid is still the newest shown
            // message for the patient. An older message leaves the list preview as it was.
            String patientId = String.valueOf(UserData.getInstance(context).getUid()).equals(sendUserId) ? receivedUserId : sendUserId;
            SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
            Cursor cursor = db.rawQuery("select * from t_hm_msg where (sendUserId=? or receiveUserId=?) and status <> 0 order by createTime desc", new String[]{patientId, patientId});
            if (cursor.moveToFirst()) {
                //最后一条消息是否匹配
                if (sid == cursor.getLong(cursor.getColumnIndex("sid"))) {
                    isLast = true;
                }
            }
            cursor.close();
            if (isLast) {
                boolean isSelf = sendUserId.equals("" + UserData.getInstance(context).getUid());
                ContentValues values = new ContentValues();
                //更新消息列表
                values.put("isDoc", isSelf ? 0 : 1);
                values.put("msgType", -2);
                putIsExclusive(values, patientId);
                SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
                conn.update("t_hm_char_list", values, "patientId =?", new String[]{patientId});
            }
        }
    }

    public void updateCarChat(long sid, int status) {
        // Call-channel counterpart of updatePatientChat, without any conversation-list refresh.
        ContentValues values = new ContentValues();
        values.put("status", status);
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.update("t_hm_call_msg", values, "sid =?", new String[]{"" + sid});
    }


    /**
     * 获取直通车离线消息最后时间
     */
    private long getCarOfflineLastMsgTime() {
        long time = 0;
        SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        // Same lower-bound lookup as getOfflineMsgTime, over the call-channel table.
        Cursor cursor = db.rawQuery("select max(createTime) as createTime from t_hm_call_msg", null);
        if (cursor.moveToFirst()) {
            time = cursor.getLong(cursor.getColumnIndex("createTime"));
        }
        cursor.close();
        // Only 0 falls back to the first login time here.
        if (time == 0) {
            time = UserData.getInstance(context).getFirstLoginTime();
        }
        return time;
    }

    /**
     * 获取直通车离线消息列表
     * 解析到数据库
     */
    public Model getCallMsgInfoList() {
        // Fetches call-channel messages newer than the newest stored one and stores them through
        // parseCarMsgList.
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("lastTime", "" + getCarOfflineLastMsgTime());
            JSONArray array = XHttpClientManager.get(context).postArray("/hmAppmsg/callAction/2.0/getCallMsgInfoList.do", map);
            // As in getMsgInfoList, a parse failure after this point leaves httpSuccess true and
            // success false.
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            //写入消息表
            parseCarMsgList(array);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 解析直通车消息列表并存入数据库
     */
    public void parseCarMsgList(JSONArray array) throws JSONException {
        // Builds all rows first. Voice downloads happen inside this loop, one at a time and before
        // any insert.
        List<ContentValues> list = new ArrayList<ContentValues>();
        String selfId = String.valueOf(UserData.getInstance(context).getUid());
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            boolean sendIsSelf = object.getString("sendUserId").equals(selfId);
            ContentValues values = new ContentValues();
            values.put("sid", object.getLong("id"));
            values.put("callId", object.getString("callId"));
            values.put("userId", object.getString("userId"));
            values.put("sendUserId", object.getString("sendUserId"));
            values.put("receiveUserId", object.getString("receiveUserId"));
            // isMine is 1 for the current user's own messages.
            values.put("isMine", sendIsSelf ? 1 : 0);
            if (object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(context).getUid()))) {
                values.put("isRed", 0);
            } else {
                // msgType 19 and 20 from others are stored read, so they never add to unread
                // counts.
                if (object.getInt("msgType") == 19 || object.getInt("msgType") == 20) {
                    //语音、视频通话消息不计未读
                    values.put("isRed", 0);
                } else {
                    values.put("isRed", 1);
                }
            }
            values.put("msgType", object.getInt("msgType"));
            values.put("createTime", object.getLong("createTime"));
            values.put("status", object.getInt("status"));
            // Incoming voice content is three '?'-separated parts. The first part, a URL, is
            // downloaded to the recorder folder under a clock-based .amr name. Example: "u?x?t"
            // with a successful download becomes "u?" + folder + "1700.amr?t" when the clock reads
            // 1700.
            if (object.getInt("msgType") == 3 && !sendIsSelf) {
                String fileName = System.currentTimeMillis() + ".amr";
                String[] paths = object.getString("msgContent").split("\\?");
                int result = downloadFile(MConst.RECODER_DIR_PATH, fileName, paths[0]);
                if (result == 0) {
                    // The local path replaces the middle part only when the download returns 0.
                    // If it fails, the row keeps the content as sent, and its remote url plays.
                    values.put("msgContent", paths[0] + "?" + MConst.RECODER_DIR_PATH + fileName + "?" + paths[2]);
                    XLogger.i("voice", paths[0] + "?" + MConst.RECODER_DIR_PATH + fileName + "?" + paths[2]);
                } else {
                    values.put("msgContent", object.getString("msgContent"));
                }
            } else {
                values.put("msgContent", object.getString("msgContent"));
            }
            list.add(values);
        }


        if (list.size() > 0) {
            // isPatient false, so no conversation rows are rebuilt and no message goes through
            // handleMsg.
            insertMsgList(array, list, "t_hm_call_msg", false);
        }
    }

    /**
     * 存入数据库
     */
    public Model insertCarMsg(JSONObject object) {
        // Flags are set only after a successful insert. Any exception is printed and the Model
        // comes back as constructed.
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
            String selfId = String.valueOf(UserData.getInstance(context).getUid());
            boolean sendIsSelf = object.getString("sendUserId").equals(selfId);
            ContentValues values = new ContentValues();
            values.put("sid", object.getLong("id"));
            values.put("callId", object.getString("callId"));
            // userId is optional here. When absent, the column is left out of the insert.
            if (object.has("userId")) {
                values.put("userId", object.getString("userId"));
            }
            values.put("sendUserId", object.getString("sendUserId"));
            values.put("receiveUserId", object.getString("receiveUserId"));
            values.put("isMine", sendIsSelf ? 1 : 0);
            // t=13 rows are always stored read, whoever sent them.
            if (object.getInt("t") == 13) {
                values.put("isRed", 0);
            } else {
                if (object.getString("sendUserId").equals(String.valueOf(UserData.getInstance(context).getUid()))) {
                    //如果是本人发的
                    values.put("isRed", 0);
                } else {
                    // Same rule as in parseCarMsgList: call messages 19 and 20 from others never
                    // count as unread.
                    if (object.getInt("msgType") == 19 || object.getInt("msgType") == 20) {
                        //语音、视频通话消息不计未读
                        values.put("isRed", 0);
                    } else {
                        values.put("isRed", 1);
                    }
                }
            }
            values.put("msgType", object.getInt("msgType"));
            values.put("createTime", object.getLong("createTime"));
            values.put("status", object.getInt("status"));
            //对方发来的语音消息先下载到本地
            if (object.getInt("msgType") == 3 && !sendIsSelf) {
                String fileName = System.currentTimeMillis() + ".amr";
                String[] paths = object.getString("msgContent").split("\\?");
                String path = paths[0];
                String time = paths[2];
                // The download runs before the insert on this thread. Its timeout delays storing
                // the message.
                int result = downloadFile(MConst.RECODER_DIR_PATH, fileName, paths[0]);
                // A failed download keeps the content as sent, so the message is still stored and
                // its remote url plays.
                if (result == 0) {
                    values.put("msgContent", path + "?" + MConst.RECODER_DIR_PATH + fileName + "?" + time);
                    XLogger.i("voice", paths[0] + "?" + MConst.RECODER_DIR_PATH + fileName + "?" + paths[2]);
                } else {
                    values.put("msgContent", object.getString("msgContent"));
                }
                conn.insert("t_hm_call_msg", null, values);
            } else {
                values.put("msgContent", object.getString("msgContent"));
                conn.insert("t_hm_call_msg", null, values);
            }
            entity.setHttpSuccess(true);
            entity.setSuccess(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 发送随访单
     */
    public Model sendFollowUpOrder(String patientUserId, String patientId, String prescriptId, String firstOrderNo, String callId) {
        // Posts the five ids as form fields and ignores the response body.
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("patientUserId", patientUserId);
            map.put("patientId", patientId);
            map.put("prescriptId", prescriptId);
            map.put("firstOrderNo", firstOrderNo);
            map.put("callId", callId);
            XHttpClientManager.get(context).post("/hmdm/inquiry/2.0/sendFollowUpListMsg.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    public Model<SquareLastEntity> getPatientCases(String patientId) {
        Model<SquareLastEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("patientId", patientId);
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/patient/2.0/getSquareLastInfo2.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<SquareLastEntity> list = new ArrayList<>();
            // Names count down from the array length. Example: 3 items are named "病历 3", "病历 2"
            // and "病历 1". Only the first item is marked checked.
            int index = array.length();
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                // fastjson maps each element's JSON into the entity.
                SquareLastEntity squareDetailEntity = JSON.parseObject(result.toString(), SquareLastEntity.class);
                if (i == 0) {
                    squareDetailEntity.setChecked(true);
                }
                squareDetailEntity.setName("病历 " + index);
                index--;
                list.add(squareDetailEntity);
            }
            entity.setListDatas(list);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 发送问诊单
     */
    public Model sendClinicSheetMsg(String patientUserId, String patientId) {
        // Posts the two ids and ignores the response body.
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("patientUserId", patientUserId);
            map.put("patientId", patientId);
            XHttpClientManager.get(context).post("/hmdm/inquiry/2.0/sendClinicSheetMsg.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }


    public Model<InquiryListEntity> getInquiryCharList(int pageIndex, int pageSize) {
        // Reads only local rows, so both flags are always true.
        Model<InquiryListEntity> model = new Model<>();
        model.setSuccess(true);
        model.setHttpSuccess(true);
        List<InquiryListEntity> list = new ArrayList<>();
        SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        // pageIndex is 1-based. Example: page 2 with size 20 reads offset 20, which is rows 21 to
        // 40 by newest createTime.
        Cursor cursor = db.rawQuery("select * from t_hm_char_list  order by createTime desc  limit " + pageSize + " offset " + (pageIndex - 1) * pageSize, null);
        while (cursor.moveToNext()) {
            InquiryListEntity entity = new InquiryListEntity();
            entity.setId(cursor.getLong(cursor.getColumnIndex("sid")));
            entity.setPatientId(cursor.getLong(cursor.getColumnIndex("patientId")));
            entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            entity.setPatientIcon(cursor.getString(cursor.getColumnIndex("patientPic")));
            entity.setPatientName(cursor.getString(cursor.getColumnIndex("patientName")));
            entity.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            entity.setAge(cursor.getInt(cursor.getColumnIndex("age")));
            entity.setTel(cursor.getString(cursor.getColumnIndex("tel")));
            entity.setDoctorId(cursor.getLong(cursor.getColumnIndex("doctorId")));
            entity.setLastMsg(cursor.getString(cursor.getColumnIndex("msgContent")));
            entity.setLastMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            entity.setLastTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            entity.setUnRedMsgCount(cursor.getInt(cursor.getColumnIndex("isRed")));
            entity.setIsDoc(cursor.getInt(cursor.getColumnIndex("isDoc")));
            entity.setIsExclusive(cursor.getInt(cursor.getColumnIndex("isExclusive")));
            list.add(entity);
        }
        //小助理置顶
        int index = -1;
        // If several rows match, the last index wins. The pinned row moves to the front of this
        // page only, so it is pinned only on the page that already contains it.
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).getPatientId()).equals(MUri.ZHU_LI_ID)) {
                index = i;
            }
        }
        if (index != -1) {
            InquiryListEntity entity = list.remove(index);
            list.add(0, entity);
        }
        // Example for the next start index: 45 rows, page 3 with size 20 gives 40 + 5 = 45, which
        // is at least 45, so it is 0. Page 2 gives 20 + 20 = 40, so it is 1.
        cursor.close();
        // The next start index is 0 once this page reaches the last row of t_hm_char_list, and 1
        // otherwise.
        model.setListDatas(list);
        //加载更多
        model.setNextStartIndex((pageIndex - 1) * pageSize + list.size() >= getCount() ?  0 : 1);
        return model;
    }


    public Model<InquiryListEntity> getInquiryChatInfo(String patientId) {
        // The bean stays unset when no conversation row exists for the patientId.
        Model<InquiryListEntity> model = new Model<>();
        model.setSuccess(true);
        model.setHttpSuccess(true);
        SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        Cursor cursor = db.rawQuery("select * from t_hm_char_list  where patientId=?", new String[]{patientId});
        if (cursor.moveToFirst()) {
            InquiryListEntity entity = new InquiryListEntity();
            entity.setId(cursor.getLong(cursor.getColumnIndex("sid")));
            entity.setPatientId(cursor.getLong(cursor.getColumnIndex("patientId")));
            entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            entity.setPatientIcon(cursor.getString(cursor.getColumnIndex("patientPic")));
            entity.setPatientName(cursor.getString(cursor.getColumnIndex("patientName")));
            entity.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            entity.setAge(cursor.getInt(cursor.getColumnIndex("age")));
            entity.setTel(cursor.getString(cursor.getColumnIndex("tel")));
            entity.setDoctorId(cursor.getLong(cursor.getColumnIndex("doctorId")));
            entity.setLastMsg(cursor.getString(cursor.getColumnIndex("msgContent")));
            entity.setLastMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            entity.setLastTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            entity.setUnRedMsgCount(cursor.getInt(cursor.getColumnIndex("isRed")));
            entity.setIsDoc(cursor.getInt(cursor.getColumnIndex("isDoc")));
            entity.setIsExclusive(cursor.getInt(cursor.getColumnIndex("isExclusive")));
            model.setBean(entity);
        }
        cursor.close();
        return model;
    }

    private int getCount() {
        // Total conversation rows. getInquiryCharList compares against it to decide whether more
        // pages exist.
        Cursor cursor = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid()).rawQuery("select COUNT(*) from t_hm_char_list ", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * 初始化默认的快速回复
     */
    public void initQuickReply() {
        // Seeds only when the reply table is empty, so deleting every reply brings the defaults
        // back on the next call.
        if (getReplyCount() <= 0) {
            String[] common = context.getResources().getStringArray(R.array.common_reply);
            String[] zhengZhuang = context.getResources().getStringArray(R.array.zhengzhaung_zixun);
            String[] advice = context.getResources().getStringArray(R.array.doctor_advice);
            List<ContentValues> list = new ArrayList<>();
            // Three resource arrays become types 1, 2 and 3, in that order, and are inserted in
            // one transaction.
            for (String content : common) {
                ContentValues values = new ContentValues();
                values.put("content", content);
                values.put("type", 1);
                list.add(values);
            }
            for (String content : zhengZhuang) {
                ContentValues values = new ContentValues();
                values.put("content", content);
                values.put("type", 2);
                list.add(values);
            }
            for (String content : advice) {
                ContentValues values = new ContentValues();
                values.put("content", content);
                values.put("type", 3);
                list.add(values);
            }
            //插入新快速回复
            addReplys(list);
        }
    }


    private void addReplys(List<ContentValues> list) {
        // One transaction for the whole seed, like insertMsgList.
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.beginTransaction();
        for (ContentValues value : list) {
            conn.insert("t_hm_reply", null, value);
        }
        conn.setTransactionSuccessful();
        conn.endTransaction();
    }

    public Model addNewReply(String content, int type) {
        // Both flags are true regardless of the insert's result.
        Model model = new Model();
        model.setHttpSuccess(true);
        model.setSuccess(true);
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("type", type);
        DBHelper.get(context).conn("" + UserData.getInstance(context).getUid()).insert("t_hm_reply", null, values);
        return model;
    }

    public Model deleteReply(int id) {
        // Deletes by primary id. The flags are true even if no row matched.
        Model model = new Model();
        model.setHttpSuccess(true);
        model.setSuccess(true);
        SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        conn.delete("t_hm_reply", "id = ?", new String[]{"" + id});
        return model;
    }


    public Model<QuickReplyEntity> getQuickReplys(int type) {
        Model<QuickReplyEntity> model = new Model<>();
        model.setHttpSuccess(true);
        model.setSuccess(true);
        List<QuickReplyEntity> list = new ArrayList<>();
        SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        // Newest first by id, so replies added later appear at the top.
        Cursor cursor = db.rawQuery("select * from t_hm_reply where type=? order by id desc ", new String[]{"" + type});
        while (cursor.moveToNext()) {
            QuickReplyEntity entity = new QuickReplyEntity();
            entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
            entity.setType(cursor.getInt(cursor.getColumnIndex("type")));
            entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
            list.add(entity);
        }
        cursor.close();
        model.setListDatas(list);
        return model;
    }

    private int getReplyCount() {
        // Drives the empty check in initQuickReply.
        Cursor cursor = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid()).rawQuery("select COUNT(*) from t_hm_reply ", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    public Model<ComponentPatientModel> getPatientChats(String userId, int pageIndex, int pageSize, long lastMsgTime) {
        // lastMsgTime is the last timestamp already shown above this page. It seeds the 10-minute
        // spacing below.
        Model<ComponentPatientModel> model = new Model<>();
        model.setSuccess(true);
        model.setHttpSuccess(true);
        long time = lastMsgTime;
        String uid = String.valueOf(UserData.getInstance(context).getUid());
        List<ComponentPatientModel> list = new ArrayList<>();
        SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        // Messages in either direction between the current user and userId with status not 0,
        // newest first, paged the same way as the conversation list.
        Cursor cursor = db.rawQuery("select * from t_hm_msg where ((sendUserId=? and receiveUserId=?) or (sendUserId=? and receiveUserId=?)) and status != 0  order by createTime desc  limit " + pageSize + " offset " + (pageIndex - 1) * pageSize, new String[]{uid, userId, userId, uid});
        while (cursor.moveToNext()) {
            PatientChatMsgEntity entity = new PatientChatMsgEntity();
            entity.setId(cursor.getLong(cursor.getColumnIndex("sid")));
            entity.setSendUserId(cursor.getString(cursor.getColumnIndex("sendUserId")));
            entity.setReceiveUserId(cursor.getString(cursor.getColumnIndex("receiveUserId")));
            entity.setMsgContent(cursor.getString(cursor.getColumnIndex("msgContent")));
            entity.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            entity.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            //保留真实时间，createTime可能被置0
            entity.setRealTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            entity.setIsDoc(cursor.getInt(cursor.getColumnIndex("isDoc")));
            list.add(handelPatientChatMsg(entity));
        }
        // The list is reversed next, so it reads oldest to newest for display.
        cursor.close();
        //由下至上显示
        Collections.reverse(list);
        //createTime为0表示不显示时间
        for (ComponentPatientModel component : list) {
            // Walks oldest to newest and keeps a timestamp only when it is at least 600000 ms
            // after the last one kept. Example: with lastMsgTime 0 and times 1000000, 1300000 and
            // 1700000, the first is kept, the second is zeroed (300000 apart) and the third is
            // kept (700000 apart).
            PatientChatMsgEntity entity = (PatientChatMsgEntity) component.getControl();
            //时间差大于10分钟就要显示
            if (entity.getCreateTime() - time >= 600000L) {
                time = entity.getCreateTime();
            } else {
                entity.setCreateTime(0);
                component.setControl(entity);
            }
        }
        // The next start index uses getPatientMsgCount. That method counts rows where userId is on
        // either side, without the pairing with the current user that the page query has.
        model.setListDatas(list);
        //加载更多
        model.setNextStartIndex((pageIndex - 1) * pageSize + list.size() >= getPatientMsgCount(userId) ?  0 : 1);
        return model;


    }

    /**
     * 获取最新一条聊天信息
     */
    public ComponentPatientModel getNewPatientMsg(String sid, long lastTime) {
        // Returns null when no message has this sid.
        ComponentPatientModel model = null;
        SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        Cursor cursor = db.rawQuery("select * from t_hm_msg where sid=?  order by createTime desc ", new String[]{sid});
        if (cursor.moveToFirst()) {
            PatientChatMsgEntity entity = new PatientChatMsgEntity();
            entity.setId(cursor.getLong(cursor.getColumnIndex("sid")));
            entity.setSendUserId(cursor.getString(cursor.getColumnIndex("sendUserId")));
            entity.setReceiveUserId(cursor.getString(cursor.getColumnIndex("receiveUserId")));
            entity.setMsgContent(cursor.getString(cursor.getColumnIndex("msgContent")));
            entity.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            // showCreateTime keeps the time only when it is strictly more than 600000 ms after
            // lastTime. Exactly 600000 ms is hidden here but shown by getPatientChats.
            entity.setCreateTime(showCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")), lastTime));
            //保留真实时间，createTime可能被置0
            entity.setRealTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            entity.setIsDoc(cursor.getInt(cursor.getColumnIndex("isDoc")));
            model = handelPatientChatMsg(entity);
        }
        cursor.close();
        return model;
    }

    // 时间差大于10分钟就要显示
    private long showCreateTime(long creatTime, long lastTime) {
        // 0 tells the view not to show a timestamp.
        long time = 0;
        if (creatTime - lastTime > 600000L) {
            time = creatTime;
        }
        return time;
    }

    private int getPatientMsgCount(String userId) {
        SQLiteDatabase db = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
        // Counts messages with status not 0 where userId is the sender or the receiver.
        Cursor cursor = db.rawQuery("select COUNT(*) from t_hm_msg where (sendUserId=? or receiveUserId=?) and status != 0", new String[]{userId, userId});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private ComponentPatientModel handelPatientChatMsg(PatientChatMsgEntity chatMsgEntity) {
        // dataType starts as msgType and stays so for types other than 1 to 5. For those, the
        // pairs are 1: 100/110, 2: 200/210, 3: 300/310, 4: 410/420 and 5: 510/520. isDoc 0 picks
        // the second code and any other value except -1 picks the first. For isDoc -1, an empty
        // userId picks the first code and a non-empty one the second.
        ComponentPatientModel model = new ComponentPatientModel();
        model.setControl(chatMsgEntity);
        model.setDataType(chatMsgEntity.getMsgType());
        //isDoc为-1时按userId是否为空区分
        int isDoc = chatMsgEntity.getIsDoc();
        String sendUserId = chatMsgEntity.getSendUserId();
        String currentId = String.valueOf(UserData.getInstance(context).getUid());
        String userId = chatMsgEntity.getUserId();
        switch (chatMsgEntity.getMsgType()) {
            case 1:
                if (isDoc == -1) {
                    model.setDataType(XString.isEmpty(userId) ? 100 : 110);
                } else {
                    model.setDataType(isDoc == 0 ? 110 : 100);
                }
                break;
            case 2:
                if (isDoc == -1) {
                    model.setDataType(XString.isEmpty(userId) ? 200 : 210);
                } else {
                    model.setDataType(isDoc == 0 ? 210 : 200);
                }
                break;
            case 3:
                if (isDoc == -1) {
                    model.setDataType(XString.isEmpty(userId) ? 300 : 310);
                } else {
                    model.setDataType(isDoc == 0 ? 310 : 300);
                }
                break;
            case 4:
                if (isDoc == -1) {
                    model.setDataType(XString.isEmpty(userId) ? 410 : 420);
                } else {
                    model.setDataType(isDoc == 0 ? 420 : 410);
                }
                break;
            case 5:
                if (isDoc == -1) {
                    model.setDataType(XString.isEmpty(userId) ? 510 : 520);
                } else {
                    model.setDataType(isDoc == 0 ? 520 : 510);
                }
                break;
            default:
                break;
        }
        return model;
    }

    /**
     * Puts the patient's exclusive flag into values. When the case request fails, the flag is
     * left out of values.
     */
    private void putIsExclusive(ContentValues values, String patientId) {
        // With flag true the lookup also writes isExclusive=1 straight onto an existing
        // conversation row when the patient is exclusive.
        PatientDetailEntity caseDetail = (PatientDetailEntity) getCasePatientDetail(patientId, true).getBean();
        if (caseDetail != null) {
            values.put("isExclusive", caseDetail.getIsExclusive());
        }
    }

    /**
     * 获取患者详细
     */
    public Model<PatientDetailEntity> getCasePatientDetail(String patientId, boolean flag) {
        // Uses a different endpoint from getPatientDetail. It can also update the local row when
        // flag is true.
        Model<PatientDetailEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("patientId", patientId);
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/patient/2.0/getPatientInfo.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            PatientDetailEntity doctorEntity = JSON.parseObject(result.toString(), PatientDetailEntity.class);
            // Only a value of 1 is written to the local row here. A 0 is never written back by
            // this method.
            entity.setBean(doctorEntity);
            //修改专属患者标记
            if (flag && doctorEntity.getIsExclusive() == 1) {
                updateChatListStart(1, patientId);
            }
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * Only existing conversation rows are updated. An unknown patientId is ignored.
     */
    public void updateChatListStart(int isExclusive, String patientId) {
        //先检查是不是存在数据库
        if (checkHasPatient(patientId)) {
            ContentValues values = new ContentValues();
            //修改isExclusive
            values.put("isExclusive", isExclusive);
            SQLiteDatabase conn = DBHelper.get(context).conn("" + UserData.getInstance(context).getUid());
            conn.update("t_hm_char_list", values, "patientId =?", new String[]{patientId});
        }
    }

    /**
     * 获取患者详细
     */
    public Model<PatientDetailEntity> getPatientDetail(String patientId) {
        // No local side effects. A failed request leaves the bean null, which insertRecord,
        // saveChatList and the seeding code treat as "skip".
        Model<PatientDetailEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("patientId", patientId);
            JSONObject result = XHttpClientManager.get(context).post("/hmmsg/patientAction/2.0/patientInfo.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            PatientDetailEntity doctorEntity = JSON.parseObject(result.toString(), PatientDetailEntity.class);
            entity.setBean(doctorEntity);

        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取问诊单Url
     */
    public Model<String> getShareInquiryUrl() {
        // The bean is the raw response string. It is posted with no form fields.
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            String result = XHttpClientManager.get(context).postString("/hmdm/inquiry/2.0/getSendInquiryUrl.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setBean(result);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }


    /**
     * 获取可呼叫时间状态
     */
    public Model<CallTimeStatusEntity> getCanCallStatus() {
        // Posts with no form fields and maps the JSON response with fastjson.
        Model<CallTimeStatusEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/CallPatient/2.0/getCallTime.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            CallTimeStatusEntity callSetEntity = JSON.parseObject(result.toString(), CallTimeStatusEntity.class);
            entity.setBean(callSetEntity);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    public Model<DoctorCallStatusEntity> getCallBeforStatus() {
        // Posts with no form fields.
        Model<DoctorCallStatusEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/CallPatient/2.0/getCallingCount.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);

            // A null result leaves the bean unset while both flags are true.
            if (result != null) {
                DoctorCallStatusEntity bean = JSON.parseObject(result.toString(), DoctorCallStatusEntity.class);
                entity.setBean(bean);
            }

        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 下载文件，成功返回0，失败返回1
     */
    public int downloadFile(String dirName, String fileName, String urlStr) {
        // Starts at 1 and becomes 0 only after the whole body has been copied to the file.
        int result = 1;
        // Without the permission, no connection is made and 1 is returned.
        if (EasyPermissions.hasPermissions(context, record_sd)) {
            OutputStream output = null;
            InputStream input = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // A 6-second connect timeout. No read timeout is set.
                conn.setConnectTimeout(6000);
                // A non-200 response returns 1. The finally block still disconnects.
                if (conn.getResponseCode() != 200) {
                    return 1;
                }
                input = conn.getInputStream();
                // The target folder must already exist. Neither createNewFile nor FileOutputStream
                // creates missing folders, and the stream's exception lands in the catch below as
                // 1.
                File file = createFile(dirName + fileName);
                output = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                if (input != null) {
                    output.flush();
                    input.close();
                }
                result = 0;
            } catch (Exception e) {
                e.printStackTrace();
                result = 1;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        // A failed close turns an otherwise complete download into 1.
                        result = 1;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Returns the File whether or not it was created. An existing file is left in place, and the
     * caller's FileOutputStream then overwrites it.
     */
    public File createFile(String fileName) {
        File file = new File(fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
