/*
 * Plain holder, not a Bean, filled by its constructor and afterwards changed only through setters.
 * Its fields share names with columns of t_hm_char_list: createTime is a long for the INTEGER
 * column, and isRed is an int flag.
 */
package com.norrofen.dachuan.entity;

public class ChatListOfflineEntity {

    private String patientId;
    private int msgType;
    private String msgContent;
    private long createTime;
    private int isRed;

    /**
     * Arguments are stored as given with no checks, so a null patientId or msgContent stays null.
     */
    public ChatListOfflineEntity(String patientId, int msgType, String msgContent, long createTime, int isRed) {
        this.patientId = patientId;
        this.msgType = msgType;
        this.msgContent = msgContent;
        this.createTime = createTime;
        this.isRed = isRed;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getIsRed() {
        return isRed;
    }

    public void setIsRed(int isRed) {
        this.isRed = isRed;
    }
}
