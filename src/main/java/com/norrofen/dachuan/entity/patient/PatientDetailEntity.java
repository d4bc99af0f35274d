/*
 * Carries the full profile of one patient as seen by a doctor: identity, picture, contact details,
 * body measures, address, medical history, an exclusivity flag and the doctor's own note. Every
 * field has a getter and a setter, and nothing is derived. Because it is Serializable, the
 * complete record, phone and address included, is written whenever an instance is serialized.
 */
package com.norrofen.dachuan.entity.patient;

import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

/**
 * @Description 患者详情
 */
public class PatientDetailEntity extends Bean implements Serializable {

    /**
     * Both ids are text here, whereas PatientListEntity holds id, patientId and userId as longs,
     * so passing values between the two needs a conversion.
     */
    private String id;
    private String userId;
    private String name;
    private String userPic;
    private String tel;
    private int sex;//0男 1女
    private int age;
    /**
     * Free text without a unit or numeric validation; parse it before any calculation.
     */
    private String height;
    private String weight;
    private String address;
    private String diseaseRecord;//既往病史
    private String remark;//过敏史
    /**
     * Only 1 is marked; 0, which is also the unset default, is not.
     */
    private int isExclusive;//1 独占患者
    /**
     * Text with no length limit enforced here; it is null when never set.
     */
    private String descStr;//医生对患者的备注

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public int getIsExclusive() {
        return isExclusive;
    }

    public void setIsExclusive(int isExclusive) {
        this.isExclusive = isExclusive;
    }

    public String getDescStr() {
        return descStr;
    }

    public void setDescStr(String descStr) {
        this.descStr = descStr;
    }
}
