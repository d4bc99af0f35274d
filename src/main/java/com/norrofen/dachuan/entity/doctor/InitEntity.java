/*
 * Bundles start-up values from one fastjson payload: an audit status, a squareAuth string, a
 * famous flag, message and pending counts, a purchase mode and a fee. Fields are mapped by
 * @JSONField key and exposed through plain accessors. audit and sysmsgNum have explicit 0
 * defaults, which stay in place when their key is missing.
 */
package com.norrofen.dachuan.entity.doctor;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 初始化数据
 */
public class InitEntity extends Bean {

    /**
     * audit:审核状态   -1:未申请     0:待审核(审核中)   1:审核成功   2:审核失败
     */
    @JSONField(name="audit")
    private int audit=0;

    /**
     * squareAuth is kept as a raw string with no documented values.
     */
    @JSONField(name="squareAuth")
    private String squareAuth;


    /**
     * isFamous :是否慕名医1是,0否
     */

    @JSONField(name="isFamous")
    private int isFamous;


    /**
     *  订单消息数量
     */
    @JSONField(name="sysmsgNum")
    private int sysmsgNum = 0;

    /**
     * 购药方式 0-运费到付  1-免邮购药
     */
    @JSONField(name = "directStatus")
    private int directStatus;

    /**
     * 服务费
     */
    @JSONField(name = "serviceFee")
    private int serviceFee;

    /**
     * 待回复问诊数量
     */
    @JSONField(name = "inquiryNum")
    private int inquiryNum;

    /**
     * 待回复随访数量
     */
    @JSONField(name = "visiNum")
    private int visiNum;

    public String getSquareAuth() {
        return squareAuth;
    }

    public void setSquareAuth(String squareAuth) {
        this.squareAuth = squareAuth;
    }

    public int getIsFamous() {
        return isFamous;
    }

    public void setIsFamous(int isFamous) {
        this.isFamous = isFamous;
    }

    /**
     * audit starts at 0, which the field comment labels as pending review. A payload without the
     * audit key therefore reads as pending, not as -1 (not applied).
     */
    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public int getSysmsgNum() {
        return sysmsgNum;
    }

    public void setSysmsgNum(int sysmsgNum) {
        this.sysmsgNum = sysmsgNum;
    }

    /**
     * directStatus has no explicit default, so an absent key gives 0, which the field comment maps
     * to freight paid on delivery.
     */
    public int getDirectStatus() {
        return directStatus;
    }

    public void setDirectStatus(int directStatus) {
        this.directStatus = directStatus;
    }

    /**
     * Declared int here, so only whole-number fees can be held, unlike the double serviceFee in
     * MakeMoneyEntity.
     */
    public int getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(int serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getInquiryNum() {
        return inquiryNum;
    }

    public void setInquiryNum(int inquiryNum) {
        this.inquiryNum = inquiryNum;
    }

    public int getVisiNum() {
        return visiNum;
    }

    public void setVisiNum(int visiNum) {
        this.visiNum = visiNum;
    }
}
