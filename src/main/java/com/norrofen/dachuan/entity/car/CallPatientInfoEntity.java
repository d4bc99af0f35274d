/*
 * Holds patient details mapped by fastjson, with plain accessors and no logic. Two fields break
 * the pattern. oldCallId starts as an empty string, so it reads "" rather than null when its key
 * is absent. canModifyInfo starts true and, like department, has no @JSONField, so its key comes
 * from its accessors.
 */
package com.norrofen.dachuan.entity.car;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

public class CallPatientInfoEntity extends Bean implements Serializable{
    @JSONField(name = "patientDescribe")
    private String patientDescribe;


    @JSONField(name = "patientAge")
    private int patientAge;

    /**
     * patientOtherPic and patientFurPic are single Strings, and nothing here splits or validates
     * them.
     */
    @JSONField(name = "patientOtherPic")
    private String patientOtherPic;

    /**
     * A long here, while CallWaitReceiveEntity maps the same key as a String, so a value moved
     * between the two needs conversion. When the key is absent it reads 0.
     */
    @JSONField(name = "id")
    private long id;

    @JSONField(name = "patientId")
    private String patientId;

    @JSONField(name = "patientName")
    private String patientName;

    @JSONField(name = "patientFurPic")
    private String patientFurPic;

    @JSONField(name = "doctorId")
    private String doctorId;

    @JSONField(name = "patientSex")
    private int patientSex;

    @JSONField(name = "userId")
    private String userId;

    @JSONField(name = "patientPhone")
    private String patientPhone;

    /**
     * The "" initializer lets callers test this with isEmpty() without a null check, unless
     * something later sets it to null.
     */
    @JSONField(name = "oldCallId")
    private String oldCallId = "";

    /**
     * Held as a raw long; nothing in this class turns it into a date or checks its range.
     */
    @JSONField(name = "createTimeLong")
    private long createTimeLong;

    /**
     * Reads true until setCanModifyInfo(false) is called. The accessor pair is
     * isCanModifyInfo/setCanModifyInfo, which fastjson reads as the property canModifyInfo.
     */
    private boolean canModifyInfo = true;

    //科室名称
    private String department;

    public String getPatientDescribe() {
        return patientDescribe;
    }

    public void setPatientDescribe(String patientDescribe) {
        this.patientDescribe = patientDescribe;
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientFurPic() {
        return patientFurPic;
    }

    public void setPatientFurPic(String patientFurPic) {
        this.patientFurPic = patientFurPic;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public int getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(int patientSex) {
        this.patientSex = patientSex;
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

    public String getOldCallId() {
        return oldCallId;
    }

    public void setOldCallId(String oldCallId) {
        this.oldCallId = oldCallId;
    }

    public long getCreateTimeLong() {
        return createTimeLong;
    }

    public void setCreateTimeLong(long createTimeLong) {
        this.createTimeLong = createTimeLong;
    }

    public boolean isCanModifyInfo() {
        return canModifyInfo;
    }

    public void setCanModifyInfo(boolean canModifyInfo) {
        this.canModifyInfo = canModifyInfo;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}
