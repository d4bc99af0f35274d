/*
 * Pairs an int dataType with one PatientChatMsgEntity, kept in the field named control.
 */
package com.norrofen.dachuan.entity;

import com.norrofen.dachuan.entity.msg.PatientChatMsgEntity;
import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 患者会话列表项(显示类型+消息)
 */
public class ComponentPatientModel extends Bean {

    /**
     * dataType is 0 and control is null until set; the setters accept any value without checks.
     */
    private int dataType;
    private PatientChatMsgEntity control;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public PatientChatMsgEntity getControl() {
        return control;
    }

    public void setControl(PatientChatMsgEntity control) {
        this.control = control;
    }
}
