/*
 * Holds one past medical record entry for a patient: its order numbers, call id, title, time,
 * diagnosis and medicine advice, plus a boolean checked flag kept alongside the record data; every
 * field is only stored and returned.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 患者历史病历(处方)
 */
public class SquareLastEntity extends Bean {

    private String orderNo;
    /**
     * A second order number kept next to orderNo; the bean does not relate the two, and each is
     * null when unset.
     */
    private String firstOrderNo;
    private String callId;
    private String name;//病历 n
    private String createTime;
    private String description;//症状诊断
    private String medicineList;//用药建议
    /**
     * Defaults to false, so every newly created entry starts unselected until setChecked(true) is
     * called.
     */
    private boolean checked;//是否选中

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getFirstOrderNo() {
        return firstOrderNo;
    }

    public void setFirstOrderNo(String firstOrderNo) {
        this.firstOrderNo = firstOrderNo;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMedicineList() {
        return medicineList;
    }

    public void setMedicineList(String medicineList) {
        this.medicineList = medicineList;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
