/*
 * Holds a doctor's home page data: name, head picture, job title, province, city, address,
 * birthday, institution and its address, clinic name, an HTML introduction and a notice. Every
 * field is a String with a plain getter and setter and no checks, so each is null until set.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 医生主页信息
 */
public class DoctorInfoEntity extends Bean {

    /**
     * Several field names match AuditResultEntity, such as doctorName, medicalAdress and
     * profession. The classes are separate, though, so a change to one does not reach the other.
     */
    private String doctorName;
    private String headPic;
    private String profession;//职称
    private String province;
    private String city;
    private String address;
    /**
     * birthday is text, not a date; no format is checked.
     */
    private String birthday;
    private String department;//医疗机构
    private String medicalAdress;//医疗机构地址
    private String clinicName;//诊所名称
    /**
     * introduction is markup, so showing it as plain text would display the tags.
     */
    private String introduction;//个人介绍(html)
    /**
     * notice is a plain string stored as given.
     */
    private String notice;//公告

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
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

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
