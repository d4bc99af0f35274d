/*
 * Holds the patient section shown on consultation and follow-up forms: identity, contact details,
 * body measures and medical history, stored as given with plain accessors. Because it is
 * Serializable, the whole record, phone number included, is written whenever an instance is
 * serialized.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

/**
 * @Description 问诊单/随访单里的患者信息
 */
public class ReportPatientEntity extends Bean implements Serializable {

    /**
     * Both id and userid are text here, while PatientListEntity keeps the same kinds of id as
     * longs.
     */
    private String id;
    private String userid;
    private String name;
    private String tel;
    private int sex;//0男 1女
    /**
     * Age is an int, and 0 is also what an unset bean returns, so a real zero and a missing age
     * look the same.
     */
    private int age;
    /**
     * Height and weight are free text with no unit or numeric check, so any arithmetic needs
     * parsing first.
     */
    private String height;
    private String weight;
    private String diseaseRecord;//既往病史
    private String remark;//过敏史

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDiseaseRecord() {
        return diseaseRecord;
    }

    public void setDiseaseRecord(String diseaseRecord) {
        this.diseaseRecord = diseaseRecord;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
