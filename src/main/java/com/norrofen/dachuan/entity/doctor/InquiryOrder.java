/*
 * Holds one consultation-form list row as a plain data bean: each field is private with a matching
 * getter and setter, and nothing is validated or derived, so callers read back exactly what was
 * last set, or the Java default (null for text, 0 for numbers).
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 问诊单
 */
public class InquiryOrder extends Bean {

    private String orderNo;
    private String patientName;
    /**
     * The code defaults to 0 when never set, so an unfilled bean reads as the first noted code.
     */
    private int sex;//0男 1女
    private int age;
    private String description;
    private String createTime;
    /**
     * Only the value 1 is singled out; the unset default 0 and every other value fall outside it.
     */
    private int isExclusive;//1 平台患者

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIsExclusive() {
        return isExclusive;
    }

    public void setIsExclusive(int isExclusive) {
        this.isExclusive = isExclusive;
    }
}
