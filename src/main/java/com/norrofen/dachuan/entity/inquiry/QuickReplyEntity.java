/*
 * Holds one quick-reply row, made up of an int id, an int type and the reply text, with plain
 * accessors only.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 快捷回复(t_hm_reply)
 */
public class QuickReplyEntity extends Bean {

    private int id;
    /**
     * The type codes are not interpreted here; the value is 0 when unset.
     */
    private int type;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
