/*
 * Holds one row of the patient list: three numeric ids, name, picture, phone, sex, age, creation
 * date, an exclusivity flag and two pinyin forms of the name. It has plain accessors only, and no
 * sorting or grouping by the pinyin fields is done here. Because it is Serializable, every field
 * is written whenever an instance is serialized.
 */
package com.norrofen.dachuan.entity.patient;

import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

/**
 * @Description 患者列表项
 */
public class PatientListEntity extends Bean implements Serializable {

    /**
     * id, patientId and userId are separate longs; the bean never checks them against each other,
     * and each reads 0 when unset.
     */
    private long id;
    private long patientId;
    private long userId;
    private String name;
    private String patientPic;
    private String tel;
    private int sex;//0男 1女
    private int age;
    private String createDate;
    private int isExclusive;//1 独占患者
    /**
     * The full pinyin form, kept beside fPinYin; the bean does not compute either of them from
     * name.
     */
    private String pinYin;
    /**
     * Its accessors are named getfPinYin and setfPinYin, keeping the lower-case f of the field
     * name.
     */
    private String fPinYin;//姓名拼音首字母

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatientPic() {
        return patientPic;
    }

    public void setPatientPic(String patientPic) {
        this.patientPic = patientPic;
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

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getIsExclusive() {
        return isExclusive;
    }

    public void setIsExclusive(int isExclusive) {
        this.isExclusive = isExclusive;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getfPinYin() {
        return fPinYin;
    }

    public void setfPinYin(String fPinYin) {
        this.fPinYin = fPinYin;
    }
}
