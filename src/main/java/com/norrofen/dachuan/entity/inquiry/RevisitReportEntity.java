/*
 * Carries one follow-up report: a nested patient object, a nested revisit object, and doctor name
 * and picture strings, all decoded by fastjson. Missing nested keys leave those references null.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

/**
 * @Description 随访单信息
 */
public class RevisitReportEntity extends Bean implements Serializable {

    /**
     * A missing patient key leaves this null, so readers of getPatient need a null check.
     */
    @JSONField(name = "patient")
    private ReportPatientEntity patient;

    /**
     * The field is named revisit but is read from the visit key. getRevisit and setRevisit follow
     * the field name, not the JSON key.
     */
    @JSONField(name = "visit")
    private ReportRevisitEntity revisit;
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

    public ReportPatientEntity getPatient() {
        return patient;
    }

    public void setPatient(ReportPatientEntity patient) {
        this.patient = patient;
    }

    public ReportRevisitEntity getRevisit() {
        return revisit;
    }

    public void setRevisit(ReportRevisitEntity revisit) {
        this.revisit = revisit;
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
