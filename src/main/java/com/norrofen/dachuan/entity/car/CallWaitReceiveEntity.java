/*
 * Carries one waiting call's patient and doctor details as fastjson-mapped fields, read and
 * replaced through plain accessors, plus a toString that renders all fifteen fields. It shares
 * most keys with CallPatientInfoEntity. However, it maps id as a String where that class uses a
 * long. It also leaves oldCallId null by default where that class starts it as an empty string.
 */
package com.norrofen.dachuan.entity.car;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

public class CallWaitReceiveEntity extends Bean implements Serializable{

    /**
     * Because id is a String here, any id text in the JSON is kept as is, and an absent key leaves
     * null.
     */
    @JSONField(name = "id")
    private String id;

    @JSONField(name = "patientName")
    private String patientName;

    @JSONField(name = "patientSex")
    private int patientSex;

    @JSONField(name = "patientFurPic")
    private String patientFurPic;

    @JSONField(name = "patientId")
    private String patientId;

    @JSONField(name = "doctorId")
    private String doctorId;

    @JSONField(name = "patientDescribe")
    private String patientDescribe;

    @JSONField(name = "userId")
    private String userId;

    @JSONField(name = "patientPhone")
    private String patientPhone;

    //接诊医生id
    @JSONField(name = "receiveDoctorId")
    private String receiveDoctorId;

    /**
     * isRevisit is an int here and in CallInfoEntity and DoctorCallStatusEntity, so an absent key
     * reads 0.
     */
    @JSONField(name = "isRevisit")
    private int isRevisit;

    @JSONField(name = "callDoctorCity")
    private String callDoctorCity;

    @JSONField(name = "patientAge")
    private int patientAge;

    @JSONField(name = "patientOtherPic")
    private String patientOtherPic;

    /**
     * With no initializer, this reads null when the key is missing, unlike the empty-string
     * default in CallPatientInfoEntity and SaveCallInfoEntity.
     */
    @JSONField(name = "oldCallId")
    private String oldCallId;


    /**
     * The only constructor takes no arguments and sets nothing, so every field keeps its Java
     * default. fastjson creates instances through a public no-arg constructor like this one before
     * it fills in the fields.
     */
    public CallWaitReceiveEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPatientFurPic() {
        return patientFurPic;
    }

    public void setPatientFurPic(String patientFurPic) {
        this.patientFurPic = patientFurPic;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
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

    public String getReceiveDoctorId() {
        return receiveDoctorId;
    }

    public void setReceiveDoctorId(String receiveDoctorId) {
        this.receiveDoctorId = receiveDoctorId;
    }

    public int getIsRevisit() {
        return isRevisit;
    }

    public void setIsRevisit(int isRevisit) {
        this.isRevisit = isRevisit;
    }

    public String getCallDoctorCity() {
        return callDoctorCity;
    }

    public void setCallDoctorCity(String callDoctorCity) {
        this.callDoctorCity = callDoctorCity;
    }

    public int getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(int patientAge) {
        this.patientAge = patientAge;
    }

    public String getPatientOtherPic() {
        return patientOtherPic;
    }

    public void setPatientOtherPic(String patientOtherPic) {
        this.patientOtherPic = patientOtherPic;
    }

    public String getOldCallId() {
        return oldCallId;
    }

    public void setOldCallId(String oldCallId) {
        this.oldCallId = oldCallId;
    }

    /**
     * Builds the text by concatenation in declaration order. String fields are wrapped in single
     * quotes and ints are not, and a null String prints as the word null inside the quotes. For
     * example, id "7", patientSex 1 and no name give CallWaitReceiveEntity{id='7',
     * patientName='null', patientSex=1, ...}. A newly added field appears only if it is appended
     * here by hand.
     */
    @Override
    public String toString() {
        return "CallWaitReceiveEntity{" +
                "id='" + id + '\'' +
                ", patientName='" + patientName + '\'' +
                ", patientSex=" + patientSex +
                ", patientFurPic='" + patientFurPic + '\'' +
                ", patientId='" + patientId + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", patientDescribe='" + patientDescribe + '\'' +
                ", userId='" + userId + '\'' +
                ", patientPhone='" + patientPhone + '\'' +
                ", receiveDoctorId='" + receiveDoctorId + '\'' +
                ", isRevisit=" + isRevisit +
                ", callDoctorCity='" + callDoctorCity + '\'' +
                ", patientAge=" + patientAge +
                ", patientOtherPic='" + patientOtherPic + '\'' +
                ", oldCallId='" + oldCallId + '\'' +
                '}';
    }
}
