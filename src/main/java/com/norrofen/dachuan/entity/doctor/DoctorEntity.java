/*
 * Holds a doctor's profile: real name, avatar, gender code, institution, job title, city and
 * patient count.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 医生个人信息
 */
public class DoctorEntity extends Bean {

    private String realName;
    private String images;//头像
    /**
     * gender is an int whose codes are not defined here, and it is 0 until set; AuditResultEntity
     * stores the same idea as sex.
     */
    private int gender;
    /**
     * department and profession are free strings; no list of allowed values is checked.
     */
    private String department;
    private String profession;
    private String city;
    /**
     * patientNum is a plain count, 0 until set; nothing here updates it.
     */
    private int patientNum;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getPatientNum() {
        return patientNum;
    }

    public void setPatientNum(int patientNum) {
        this.patientNum = patientNum;
    }
}
