/*
 * Pairs an int dataType with one DoctorChatMsgEntity, kept in the field named control.
 */
package com.norrofen.dachuan.entity;

import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 名医直通车会话列表项(显示类型+消息)
 */
public class ComponentDoctorModel extends Bean {

    /**
     * dataType is 0 and control is null until set; the setters accept any value without checks.
     */
    private int dataType;
    private DoctorChatMsgEntity control;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public DoctorChatMsgEntity getControl() {
        return control;
    }

    public void setControl(DoctorChatMsgEntity control) {
        this.control = control;
    }
}
