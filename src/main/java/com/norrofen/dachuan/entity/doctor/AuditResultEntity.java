/*
 * Holds a doctor's certification record: review state and failure reason, personal details, the
 * institution and its address, job title, the audit method and images. It implements Serializable,
 * so a whole record can be passed with Java serialization.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

/**
 * @Description 认证信息
 */
public class AuditResultEntity extends Bean implements Serializable {

    /**
     * state is 0 until set, and no listed code from 1 to 3 matches 0, so an unfilled record reads
     * as no review state at all.
     */
    private int state;//1 审核中 2 未通过 3 已通过
    private String reason;//未通过原因
    private String doctorName;
    /**
     * sex also defaults to 0, which reads as male.
     */
    private int sex;//0男 1女
    /**
     * birthday is a String; no date format is enforced.
     */
    private String birthday;
    private String province;
    private String city;
    private String address;
    private String department;//医疗机构
    private String medicalAdress;//医疗机构地址
    private String profession;//职称
    /**
     * auditMethod is an int whose codes are not defined in this class.
     */
    private int auditMethod;
    /**
     * images is a single String despite the plural name; how several images would be packed into
     * it is not set here.
     */
    private String images;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getMedicalAdress() {
        return medicalAdress;
    }

    public void setMedicalAdress(String medicalAdress) {
        this.medicalAdress = medicalAdress;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public int getAuditMethod() {
        return auditMethod;
    }

    public void setAuditMethod(int auditMethod) {
        this.auditMethod = auditMethod;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
