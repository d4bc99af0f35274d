/*
 * Holds seven fee amounts as doubles, each decoded by fastjson from the key named in its
 * @JSONField annotation, with plain getters and setters and no arithmetic. The three makeCharges
 * fields differ only by suffix. makeCharges, makeCharges2 and makeCharges3 map to keys of the same
 * names, and their meanings are given only in the field comments.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 如何赚钱
 */
public class MakeMoneyEntity extends Bean {

    /**
     * 免运费 免邮费
     */
    @JSONField(name = "freeCharges")
    private double freeCharges;
    /**
     * 寄快递给病人 快递费用
     */
    @JSONField(name = "expressCharges")
    private double expressCharges;
    /**
     * 服药 配送费用
     */
    @JSONField(name = "makeCharges")
    private double makeCharges;
    /**
     * 诊所配药 自己药店配送费用
     */
    @JSONField(name = "makeCharges2")
    private double makeCharges2;
    /**
     * 配送
     */
    @JSONField(name = "deliveryCharges")
    private double deliveryCharges;
    /**
     * 后台配药
     */
    @JSONField(name = "makeCharges3")
    private double makeCharges3;
    /**
     * 病历服务费
     */
    @JSONField(name = "serviceFee")
    private double serviceFee;

    /**
     * Amounts are doubles, so arithmetic on them is approximate; for example, 0.1 + 0.2 gives
     * 0.30000000000000004, so rounding is needed before display.
     */
    public double getFreeCharges() {
        return freeCharges;
    }

    public void setFreeCharges(double freeCharges) {
        this.freeCharges = freeCharges;
    }

    public double getExpressCharges() {
        return expressCharges;
    }

    public void setExpressCharges(double expressCharges) {
        this.expressCharges = expressCharges;
    }

    public double getMakeCharges() {
        return makeCharges;
    }

    public void setMakeCharges(double makeCharges) {
        this.makeCharges = makeCharges;
    }

    /**
     * Read from the makeCharges2 key. It is separate from makeCharges, and nothing in this class
     * links the two values.
     */
    public double getMakeCharges2() {
        return makeCharges2;
    }

    public void setMakeCharges2(double makeCharges2) {
        this.makeCharges2 = makeCharges2;
    }

    /**
     * Like every field here, this defaults to 0.0 when its key is missing, so zero cannot be told
     * apart from absent.
     */
    public double getDeliveryCharges() {
        return deliveryCharges;
    }

    public void setDeliveryCharges(double deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    public double getMakeCharges3() {
        return makeCharges3;
    }

    public void setMakeCharges3(double makeCharges3) {
        this.makeCharges3 = makeCharges3;
    }

    /**
     * A double here, whereas InitEntity reads a serviceFee key into an int. A value such as 12.5
     * fits this field, but only whole numbers fit there.
     */
    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }
}
