/*
 * Bean holding a doctor's clinic settings: three fees and a drug price as ints, a follow-up
 * switch, a not-accepting window with start and end strings plus a status flag, the doctor id and
 * a welcome text. Some fields are declared after the getters that read them, which Java allows.
 */
package com.norrofen.dachuan.entity;

import com.norrofen.library.base.mvp.model.Bean;

public class ClinicSetEntity extends Bean {


    /**
     * 配送费
     */
    private int deliverycost;

    /**
     * 不接诊开始时间
     */
    private String doNotStartTime;

    /**
     * 服务费
     */
    private int doctorFee;

    /**
     * 不接诊结束时间
     */
    private String doNotEndTime;

    /**
     * 出诊费
     */
    private int inquiryFee;

    /**
     * 是否启用复诊
     */
    private int followUp;

    public int getFollowUp() {
        return followUp;
    }

    public void setFollowUp(int followUp) {
        this.followUp = followUp;
    }

    /**
     * drugPrice is declared further down with its comment; like the other amounts it is an int, so
     * no fractions are kept.
     */
    public int getDrugPrice() {
        return drugPrice;
    }

    public void setDrugPrice(int drugPrice) {
        this.drugPrice = drugPrice;
    }

    public int getDoNotStatus() {

        return doNotStatus;
    }

    public void setDoNotStatus(int doNotStatus) {
        this.doNotStatus = doNotStatus;
    }

    /**
     * doctorId is an int here, while t_hm_char_list keeps doctorId as VARCHAR(20) text.
     */
    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public String getWelcomeSpeech() {
        return welcomeSpeech;
    }

    public void setWelcomeSpeech(String welcomeSpeech) {
        this.welcomeSpeech = welcomeSpeech;
    }

    /**
     * 草药药费
     */
    private int drugPrice;

    /**
     * 是否不接诊状态0开出1关闭
     */
    private int doNotStatus;

    /**
     * 用户id
     */
    private int doctorId;

    /**
     * 欢迎语
     */
    private String welcomeSpeech;

    public int getDeliverycost() {
        return deliverycost;
    }

    public void setDeliverycost(int deliverycost) {
        this.deliverycost = deliverycost;
    }

    /**
     * The window's start and end are kept as strings and not parsed here, so their format comes
     * from whoever sets them.
     */
    public String getDoNotStartTime() {
        return doNotStartTime;
    }

    public void setDoNotStartTime(String doNotStartTime) {
        this.doNotStartTime = doNotStartTime;
    }

    public int getDoctorFee() {
        return doctorFee;
    }

    public void setDoctorFee(int doctorFee) {
        this.doctorFee = doctorFee;
    }

    public String getDoNotEndTime() {
        return doNotEndTime;
    }

    public void setDoNotEndTime(String doNotEndTime) {
        this.doNotEndTime = doNotEndTime;
    }

    public int getInquiryFee() {
        return inquiryFee;
    }

    public void setInquiryFee(int inquiryFee) {
        this.inquiryFee = inquiryFee;
    }
}
