/*
 * Holds one call's status fields, mapped by fastjson, with plain accessors and no logic. It maps
 * the same fifteen keys as CallInfoEntity's annotated fields, plus callDocSelect. However, it
 * types patientAge as a String, omits unRedCount, and does not itself declare Serializable.
 */
package com.norrofen.dachuan.entity.car;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

public class DoctorCallStatusEntity extends Bean {

    @JSONField(name = "patientName")
    private String patientName;

    @JSONField(name = "patientSex")
    private int patientSex;

    @JSONField(name = "patientId")
    private String patientId;

    @JSONField(name = "patientDescribe")
    private String patientDescribe;

    @JSONField(name = "userId")
    private String userId;

    @JSONField(name = "patientPhone")
    private String patientPhone;

    @JSONField(name = "isRevisit")
    private int isRevisit;

    @JSONField(name = "receiveDoctorId")
    private String receiveDoctorId;

    /**
     * A String here, where CallInfoEntity uses an int for the same key. The value is kept as text,
     * so code that copies age between the two types must convert it and handle null or non-numeric
     * text.
     */
    @JSONField(name = "patientAge")
    private String patientAge;

    @JSONField(name = "callTime")
    private String callTime;

    /**
     * isSquare is a String both here and in CallInfoEntity, so its value is kept as text rather
     * than as a number.
     */
    @JSONField(name = "isSquare")
    private String isSquare;

    /**
     * The key is spelled prescriptionid, all lower case. The annotation must keep that exact
     * spelling for the field to match the JSON key.
     */
    @JSONField(name = "prescriptionid")
    private String prescriptionid;

    /**
     * status and callDocSelect are ints, so an absent key leaves 0, which cannot be told apart
     * from an explicit 0.
     */
    @JSONField(name = "status")
    private int status;

    @JSONField(name = "callId")
    private String callId;

    @JSONField(name = "callDoctorId")
    private String callDoctorId;

    /**
     * callDocSelect exists only in this class. CallInfoEntity has no matching field, so this value
     * is lost if a record is copied into that type.
     */
    @JSONField(name = "callDocSelect")
    private int callDocSelect;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public int getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(int patientSex) {
        this.patientSex = patientSex;
    }

    public String getPrescriptionid() {
        return prescriptionid;
    }

    public void setPrescriptionid(String prescriptionid) {
        this.prescriptionid = prescriptionid;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getCallDoctorId() {
        return callDoctorId;
    }

    public void setCallDoctorId(String callDoctorId) {
        this.callDoctorId = callDoctorId;
    }

    public String getPatientDescribe() {
        return patientDescribe;
    }

    public void setPatientDescribe(String patientDescribe) {
        this.patientDescribe = patientDescribe;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public int getIsRevisit() {
        return isRevisit;
    }

    public void setIsRevisit(int isRevisit) {
        this.isRevisit = isRevisit;
    }

    public String getReceiveDoctorId() {
        return receiveDoctorId;
    }

    public void setReceiveDoctorId(String receiveDoctorId) {
        this.receiveDoctorId = receiveDoctorId;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getIsSquare() {
        return isSquare;
    }

    public void setIsSquare(String isSquare) {
        this.isSquare = isSquare;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCallDocSelect() {
        return callDocSelect;
    }

    public void setCallDocSelect(int callDocSelect) {
        this.callDocSelect = callDocSelect;
    }
}
