/*
 * Holds the data for saving one call: patient details, review text, a type code, and the inquiry,
 * examination and pulse sections. Each section is held both as Strings and as a nested option map.
 * Every String starts as "" and type starts as -1, so a fresh instance holds no null String, and
 * each accessor only reads or replaces one field. Unlike the other call entities, it neither
 * extends Bean nor uses fastjson annotations. It also types patientSex and patientAge as Strings.
 */
package com.norrofen.dachuan.entity.car;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Java serialization of this class also needs every value placed in the option maps, inner maps
 * included, to be serializable; otherwise writing the object throws NotSerializableException.
 */
public class SaveCallInfoEntity implements Serializable{

    //登录者
    private String doctorid = "";

    //----------------------病人信息---------------------------
    private String userId = "";
    private String patientId = "";
    private String patientPhone = "";
    private String patientName = "";
    /**
     * patientSex and patientAge are Strings here, while CallInfoEntity and CallPatientInfoEntity
     * hold them as ints. Values copied from those types must be converted; for example, 35 becomes
     * "35" through String.valueOf.
     */
    private String patientSex = "";
    private String patientAge = "";
    private String patientDescribe = "";
    private String patientFurPic = "";

    private String department = "";//所选科室名称 如心内科
    private String oldCallId = "";//复诊的时候的callId

    //-----------------------审方---------------------------
    private String feedback = "";           //审方：反馈
    private String reviewDescription = "";  //审方：中药处方点评

    /**
     * Starts at -1 so that an instance whose type was never set differs from one set to 0, the int
     * default. Nothing here restricts which values may be set.
     */
    private int type = -1;

    //------------------问诊-------------------------
    private String inquiryOptions = "";
    private String inquiryDescription = "";

    //------------------------查体---------------
    private String examinationOptions = "";
    private String examinationDescription = "";

    //-------------------------脉诊-----------------------------
    private String pulseOptions = "";
    private String pulseDescription = "";
    private String pulseNum = "";

    private String anamnesis = "";

    //问诊、查体、脉诊选项
    private Map<String,Map<String,String>> inquiryOptionsMap = new LinkedHashMap<>();
    /**
     * Like inquiryOptionsMap above, this map and pulseOptionsMap start as empty LinkedHashMaps, so
     * iteration follows insertion order. The inner maps are whatever callers put in, so their
     * order is kept only if they are ordered maps too.
     */
    private Map<String,Map<String,String>> examinationOptionsMap = new LinkedHashMap<>();
    private Map<String,Map<String,String>> pulseOptionsMap = new LinkedHashMap<>();

    public SaveCallInfoEntity() {
    }

    public String getUserId() {
        return userId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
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

    public String getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getPatientDescribe() {
        return patientDescribe;
    }

    public void setPatientDescribe(String patientDescribe) {
        this.patientDescribe = patientDescribe;
    }

    public String getPatientFurPic() {
        return patientFurPic;
    }

    public void setPatientFurPic(String patientFurPic) {
        this.patientFurPic = patientFurPic;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getOldCallId() {
        return oldCallId;
    }

    public void setOldCallId(String oldCallId) {
        this.oldCallId = oldCallId;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getReviewDescription() {
        return reviewDescription;
    }

    public void setReviewDescription(String reviewDescription) {
        this.reviewDescription = reviewDescription;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInquiryOptions() {
        return inquiryOptions;
    }

    /**
     * Sets only the String form. Nothing in this class keeps inquiryOptions and inquiryOptionsMap
     * in step, and the same is true of the examination and pulse pairs.
     */
    public void setInquiryOptions(String inquiryOptions) {
        this.inquiryOptions = inquiryOptions;
    }


    public String getInquiryDescription() {
        return inquiryDescription;
    }

    public void setInquiryDescription(String inquiryDescription) {
        this.inquiryDescription = inquiryDescription;
    }

    public String getExaminationOptions() {
        return examinationOptions;
    }

    public void setExaminationOptions(String examinationOptions) {
        this.examinationOptions = examinationOptions;
    }

    public String getExaminationDescription() {
        return examinationDescription;
    }

    public void setExaminationDescription(String examinationDescription) {
        this.examinationDescription = examinationDescription;
    }

    public String getPulseOptions() {
        return pulseOptions;
    }

    public void setPulseOptions(String pulseOptions) {
        this.pulseOptions = pulseOptions;
    }

    public String getPulseNum() {
        return pulseNum;
    }

    /**
     * pulseNum is a String, so any number is kept as text. A value of "" means it was never set,
     * unless a caller stores "" itself.
     */
    public void setPulseNum(String pulseNum) {
        this.pulseNum = pulseNum;
    }

    public String getPulseDescription() {
        return pulseDescription;
    }

    public void setPulseDescription(String pulseDescription) {
        this.pulseDescription = pulseDescription;
    }

    public String getAnamnesis() {
        return anamnesis;
    }

    public void setAnamnesis(String anamnesis) {
        this.anamnesis = anamnesis;
    }

    /**
     * Returns the live map, not a copy, so callers can fill it in place and see one another's
     * changes.
     */
    public Map<String, Map<String, String>> getInquiryOptionsMap() {
        return inquiryOptionsMap;
    }

    /**
     * Replaces the map outright, even with null or an unordered map. Either one drops the
     * insertion order that the initial LinkedHashMap gave.
     */
    public void setInquiryOptionsMap(Map<String, Map<String, String>> inquiryOptionsMap) {
        this.inquiryOptionsMap = inquiryOptionsMap;
    }

    public Map<String, Map<String, String>> getExaminationOptionsMap() {
        return examinationOptionsMap;
    }

    public void setExaminationOptionsMap(Map<String, Map<String, String>> examinationOptionsMap) {
        this.examinationOptionsMap = examinationOptionsMap;
    }

    public Map<String, Map<String, String>> getPulseOptionsMap() {
        return pulseOptionsMap;
    }

    public void setPulseOptionsMap(Map<String, Map<String, String>> pulseOptionsMap) {
        this.pulseOptionsMap = pulseOptionsMap;
    }
}
