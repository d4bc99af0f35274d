/*
 * Aggregates one inquiry report: a nested patient object and a nested inquiry object, decoded from
 * the patient and inquiry keys, plus doctor name, doctor picture and inquiryDesc strings. fastjson
 * builds the nested objects from their own keys. A missing nested key leaves that reference null,
 * so readers need a null check before reading nested values. Writing a whole instance with Java
 * serialization requires both nested types to be Serializable as well.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

public class InquiryReportEntity extends Bean implements Serializable {

    /**
     * Stays null when the payload has no patient key.
     */
    @JSONField(name="patient")
    private ReportPatientEntity patient;

    @JSONField(name="inquiry")
    private ReportInquiryEntity inquiry;

    /**
     * 医生姓名
     */
    @JSONField(name = "doctorName")
    private String doctorName;
    /**
     * 医生头像
     */
    @JSONField(name = "doctorPic")
    private String doctorPic;

    /**
     * A plain string read from the inquiryDesc key.
     */
    @JSONField(name = "inquiryDesc")
    private String inquiryDesc;

    public ReportPatientEntity getPatient() {
        return patient;
    }

    public void setPatient(ReportPatientEntity patient) {
        this.patient = patient;
    }

    public ReportInquiryEntity getInquiry() {
        return inquiry;
    }

    public void setInquiry(ReportInquiryEntity inquiry) {
        this.inquiry = inquiry;
    }

    public String getInquiryDesc() {
        return inquiryDesc;
    }

    public void setInquiryDesc(String inquiryDesc) {
        this.inquiryDesc = inquiryDesc;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorPic() {
        return doctorPic;
    }

    public void setDoctorPic(String doctorPic) {
        this.doctorPic = doctorPic;
    }


}
