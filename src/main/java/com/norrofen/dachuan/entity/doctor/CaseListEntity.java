/*
 * Represents one record in a case list, combining patient, prescription, payment and follow-up
 * fields that fastjson decodes from the keys named in @JSONField annotations. The int type field
 * tells which kind of record it is, per the comment above that field. status, backvisit and
 * payType carry codes that the class stores without checking. isFirst and isLast have no
 * annotation, start false and are changed through their setters. The class implements
 * Serializable, so a whole instance can be written out.
 */
package com.norrofen.dachuan.entity.doctor;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

/**
 * @Description 患者列表
 */
public class CaseListEntity extends Bean implements Serializable {

    /**
     * 病历详情类型与传值数字
     * 首问诊、新开方、续方、随访、体检/检查单据
     */
    /**
     * 状态
     * --1---医生已驳回续方
     * --1---医生已驳回开方
     * --未支付，医生未接单
     * --未支付，医生已接单
     * --处方已支付，待发货
     * --开方已接受
     * --开方被拒绝
     * --支付超时
     * --处方已支付，已发货
     * --患者已收货
     * 随访-------------------------->
     * --医生已发起
     * --患者已完成
     * --已完成
     * 续方--------------------------->
     * --待审核
     * --已拒绝
     * --待付款
     * --待发货
     * --已发货
     * 问诊情况----------------------->
     * --未结束
     */

    //参与对象
    private String caseName;
    //参与人电话,随访参与人电话为空
    @JSONField(name = "patientTel")
    private String patientTel;

    /**
     * Raw status code with no mapping in this class. The block comment above gives labels but no
     * numbers, so the integer-to-label mapping is not defined here.
     */
    @JSONField(name = "status")
    private int status;
    // 0--首问诊、1--新开方、2--续方、3--随访/复诊、4、体检、检查单据等
    @JSONField(name = "type")
    private int type;
    // 处方单建议
    @JSONField(name = "suggest")
    private String suggest;
    //续方处方类型--["感冒","发烧","呼吸困难"]
    @JSONField(name = "medicineList")
    private String medicineList;
    /**
     * Stored as a float, so decimal amounts are held approximately; for example, 0.1 is not exact
     * in float.
     */
    @JSONField(name = "payTotal")
    private float payTotal;
    //记录详情接口调取
    @JSONField(name = "patientId")
    private long patientId;
    //问诊随访：开启时间->结束时间
    @JSONField(name = "time")
    private String time;

    // 问诊随访中的随访单状态 --未完成:0   --已完成:1  --已过期:2
    @JSONField(name = "backvisit")
    private String backvisit;

    //姓名
    @JSONField(name = "name")
    private String name;
    //时间
    @JSONField(name = "creattime")
    private String creattime;

    //判断位置
    private boolean isFirst = false;
    private boolean isLast = false;

    //报告单图片
    @JSONField(name = "images")
    private String images;

    /**
     * Payment code kept as an int. The inline comment lists 0, 1 and 2; any other value is stored
     * as given.
     */
    @JSONField(name = "payType")
    private int payType;//支付方式   0微信 1支付宝  2医药宝

    //随访id
    @JSONField(name = "squareId")
    private String squareId;
    //通话id
    @JSONField(name = "callId")
    private String callId;

    //是否默认购买 0:不默认购买 1：默认购买
    @JSONField(name = "buyMedicineType")
    private double buyMedicineType;

    /**
     * Stored and returned as the raw integer from the delType key, with no values listed for it.
     */
    @JSONField(name = "delType")
    private int delType;

    /**
     * The boolean getters use the is prefix while the setters are setFirst and setLast. Under the
     * JavaBeans convention the properties are therefore first and last, not isFirst and isLast.
     */
    public boolean isFirst() {
        return isFirst;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getPatientTel() {
        return patientTel;
    }

    public void setPatientTel(String patientTel) {
        this.patientTel = patientTel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public String getMedicineList() {
        return medicineList;
    }

    public void setMedicineList(String medicineList) {
        this.medicineList = medicineList;
    }

    public float getPayTotal() {
        return payTotal;
    }

    public void setPayTotal(float payTotal) {
        this.payTotal = payTotal;
    }

    /**
     * patientId is a long, so it can hold ids beyond the int range.
     */
    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBackvisit() {
        return backvisit;
    }

    public void setBackvisit(String backvisit) {
        this.backvisit = backvisit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreattime() {
        return creattime;
    }

    public void setCreattime(String creattime) {
        this.creattime = creattime;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getSquareId() {
        return squareId;
    }

    public void setSquareId(String squareId) {
        this.squareId = squareId;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * Declared double although the comment above lists only 0 and 1. Both values are exact in
     * double, so equality tests against them behave as expected.
     */
    public double getBuyMedicineType() {
        return buyMedicineType;
    }

    public void setBuyMedicineType(double buyMedicineType) {
        this.buyMedicineType = buyMedicineType;
    }

    public int getDelType() {
        return delType;
    }

    public void setDelType(int delType) {
        this.delType = delType;
    }
}
