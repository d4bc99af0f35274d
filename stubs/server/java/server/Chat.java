package server;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in server: chat messages between doctors and patients (table msgs, the rows that
 * getMsgInfoList2.do lists and the socket delivers as t=1).
 */
public final class Chat {

    private Chat() {
    }

    /**
     * Stores a message and delivers it (t=1) to the receiver and the sender when connected.
     * isDoc is 0 when a doctor sent it, 1 when a patient did (PatientChatMsgEntity); userId is
     * the patient's account id.
     */
    public static JSONObject send(Store s, Hub hub, String sendUserId, String receiveUserId, String userId,
                                  int isDoc, int msgType, String msgContent) {
        JSONObject row = new JSONObject(true);
        row.put("t", 1);
        row.put("sendUserId", sendUserId);
        row.put("receiveUserId", receiveUserId);
        row.put("userId", userId == null ? "" : userId);
        row.put("msgType", msgType);
        row.put("msgContent", msgContent == null ? "" : msgContent);
        row.put("isDoc", isDoc);
        row.put("createTime", s.now());
        row.put("status", 1);
        s.insert("msgs", row);
        hub.deliver((JSONObject) row.clone());
        return row;
    }
}
