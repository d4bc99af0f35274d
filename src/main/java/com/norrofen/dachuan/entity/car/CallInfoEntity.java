/*
 * Holds one call record as fastjson parses it. Each @JSONField ties a JSON key to a field, and the
 * accessors only read or replace single values, with no checks and no derived state. An absent key
 * leaves a String null and an int 0. Its fifteen keyed fields use the same keys that
 * DoctorCallStatusEntity maps, but this class reads patientAge as an int where that class keeps it
 * as text.
 */
package com.norrofen.dachuan.entity.car;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

/**
 * Declares Serializable itself, which DoctorCallStatusEntity does not, so this class's own String
 * and int fields take part in Java serialization.
 */
public class CallInfoEntity extends Bean implements Serializable {

    private int unRedCount;
    public int getUnRedCount() {
        return unRedCount;
    }

    public void setUnRedCount(int unRedCount) {
        this.unRedCount = unRedCount;
    }


    /**
     * The annotation value equals the field name, so the JSON key stays fixed even if the Java
     * field is renamed. The same holds for every annotated field below.
     */
    @JSONField(name = "patientDescribe")
    private String patientDescribe;

    @JSONField(name = "patientAge")
    private int patientAge;


    @JSONField(name = "status")
    private int status;

    @JSONField(name = "callTime")
    private String callTime;

    /**
     * Typed as a String, not an int like status and isRevisit, so the JSON value is kept as text
     * and a missing key leaves null rather than 0.
     */
    @JSONField(name = "isSquare")
    private String isSquare;

    @JSONField(name = "callId")
    private String callId;

    @JSONField(name = "isRevisit")
    private int isRevisit;

    @JSONField(name = "callDoctorId")
    private String callDoctorId;

    @JSONField(name = "patientId")
    private String patientId;

    @JSONField(name = "receiveDoctorId")
    private String receiveDoctorId;

    @JSONField(name = "patientName")
    private String patientName;

    @JSONField(name = "patientSex")
    private int patientSex;

    @JSONField(name = "userId")
    private String userId;

    @JSONField(name = "patientPhone")
    private String patientPhone;

    @JSONField(name = "prescriptionid")
    private String prescriptionid;

    public String getPatientDescribe() {
        return patientDescribe;
    }

    public void setPatientDescribe(String patientDescribe) {
        this.patientDescribe = patientDescribe;
    }

    public int getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(int patientAge) {
        this.patientAge = patientAge;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getIsRevisit() {
        return isRevisit;
    }

    public void setIsRevisit(int isRevisit) {
        this.isRevisit = isRevisit;
    }

    public String getCallDoctorId() {
        return callDoctorId;
    }

    public void setCallDoctorId(String callDoctorId) {
        this.callDoctorId = callDoctorId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getReceiveDoctorId() {
        return receiveDoctorId;
    }

    public void setReceiveDoctorId(String receiveDoctorId) {
        this.receiveDoctorId = receiveDoctorId;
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

    public String getPrescriptionid() {
        return prescriptionid;
    }

    public void setPrescriptionid(String prescriptionid) {
        this.prescriptionid = prescriptionid;
    }
}
