/*
 * Holds one message of a call session: the ids of the message, call, sender and receiver, the
 * content and its type, a status, two timestamps, an ownership flag and the previous message's
 * time, each stored as given with no interpretation here.
 */
package com.norrofen.dachuan.entity.msg;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 名医直通车会话消息(t_hm_call_msg)
 */
public class DoctorChatMsgEntity extends Bean {

    /**
     * The message id is a long, while the call and user ids are text.
     */
    private long id;//sid
    private String callId;
    private String sendUserId;
    private String receiveUserId;
    private String msgContent;
    private int msgType;
    /**
     * Only 2 is marked; other status values are not explained here, and the default is 0.
     */
    private int status;//2 已撤回
    /**
     * Because 0 doubles as the hide-time marker, the actual send moment is kept separately in
     * realTime, and the two can differ for the same message.
     */
    private long createTime;//为0时不显示时间
    private long realTime;//实际发送时间
    private String userId;
    /**
     * An int rather than a boolean, so callers test it against a specific value.
     */
    private int isSelf;//isMine
    private long lastTime;//上一条消息时间

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public void setReceiveUserId(String receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getRealTime() {
        return realTime;
    }

    public void setRealTime(long realTime) {
        this.realTime = realTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public long getLastTime() {
        return lastTime;
    }

}
