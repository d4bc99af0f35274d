/*
 * Carries the contents of a filled follow-up form: the call and prescription it belongs to, the
 * patient's change and feedback text, two image fields and a fill status, all stored as given; the
 * class is Serializable.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

/**
 * @Description 随访单内容
 */
public class ReportRevisitEntity extends Bean implements Serializable {

    private String callId;
    /**
     * Text here, whereas VivsOrder stores its prescription id as a long, so matching the two needs
     * a conversion.
     */
    private String prescriptId;
    /**
     * Held as a String, so its values are compared as text rather than as a boolean or an int.
     */
    private String isChange;//病情变化
    private String remark;//反馈
    private String images;
    private String tongueImages;//舌苔照片
    private int status;//1 已填写

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getPrescriptId() {
        return prescriptId;
    }

    public void setPrescriptId(String prescriptId) {
        this.prescriptId = prescriptId;
    }

    public String getIsChange() {
        return isChange;
    }

    public void setIsChange(String isChange) {
        this.isChange = isChange;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getTongueImages() {
        return tongueImages;
    }

    public void setTongueImages(String tongueImages) {
        this.tongueImages = tongueImages;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
