/*
 * Carries one prescription order row as a data bean, with a getter and setter per field and no
 * logic, mixing identifiers, patient details, prescription content and payment state. The
 * identifiers are typed inconsistently: the square id, user id and doctor id are longs, while the
 * order number, patient id and call id are text, so code moving values between them must convert
 * explicitly. Unset numeric fields read as 0, which for status and isDeliver is also a meaningful
 * code.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 处方订单
 */
public class RecordOrderEntity extends Bean {

    /**
     * A numeric id kept apart from the text order number in oid; when unset, this one reads 0
     * while oid reads null.
     */
    private long id;//squareId
    private String oid;//订单号
    private String patientId;
    private long userid;
    private long doctorid;
    private String callId;
    private String name;
    private String userPic;
    /**
     * Sex is text here, not the int code used by the other patient beans, so checks against it
     * must compare strings.
     */
    private String sex;//男/女
    private int age;
    private String storeTel;
    private String creattime;
    private String detail;//辨证
    /**
     * Only 1 is singled out; 0 and any other value take the other branch.
     */
    private int type;//1 方 其它 膏方
    private int flyType;//剂型
    private String drugUse;//用法
    private int piece;//帖数
    /**
     * Because an unset int is 0, a bean whose status was never filled reads as cancelled; only 1
     * is pending, and any other value, for example 2 or 5, counts as paid.
     */
    private int status;//0 已取消 1 待付款 其它 已支付
    private int isDeliver;//0 未发货
    /**
     * Stored as a double, unlike the amount in ThanksItemEntity, which is text.
     */
    private double totalcost;
    private int isExclusive;//1 独占患者

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(long doctorid) {
        this.doctorid = doctorid;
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

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getStoreTel() {
        return storeTel;
    }

    public void setStoreTel(String storeTel) {
        this.storeTel = storeTel;
    }

    public String getCreattime() {
        return creattime;
    }

    public void setCreattime(String creattime) {
        this.creattime = creattime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlyType() {
        return flyType;
    }

    public void setFlyType(int flyType) {
        this.flyType = flyType;
    }

    public String getDrugUse() {
        return drugUse;
    }

    public void setDrugUse(String drugUse) {
        this.drugUse = drugUse;
    }

    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsDeliver() {
        return isDeliver;
    }

    public void setIsDeliver(int isDeliver) {
        this.isDeliver = isDeliver;
    }

    public double getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(double totalcost) {
        this.totalcost = totalcost;
    }

    public int getIsExclusive() {
        return isExclusive;
    }

    public void setIsExclusive(int isExclusive) {
        this.isExclusive = isExclusive;
    }
}
