/*
 * Holds one system message: a numeric id, a creation time as text, the message text and a read
 * state, with plain accessors.
 */
package com.norrofen.dachuan.entity.msg;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 系统消息
 */
public class MessageEntity extends Bean {

    private long id;
    /**
     * Kept as a String, unlike the long timestamps in the chat message beans.
     */
    private String createTime;
    private String messagecontent;
    /**
     * Since an unset int is 0, a bean whose state was never filled reads as unread.
     */
    private int state;//0 未读

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMessagecontent() {
        return messagecontent;
    }

    public void setMessagecontent(String messagecontent) {
        this.messagecontent = messagecontent;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
