/*
 * Carries the contents of a filled consultation form: symptom text, recent medication, two image
 * fields, a creation time and a fill status, all stored as given with no parsing. Because it is
 * Serializable, every one of these fields goes into its serialized form.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

/**
 * @Description 问诊单内容
 */
public class ReportInquiryEntity extends Bean implements Serializable {

    private String descript;//症状描述
    private String medication;//近期用药
    /**
     * Images are held in a single string rather than a list, so splitting it into individual
     * pictures is left to the caller.
     */
    private String images;
    private String tongueImages;//舌苔照片
    private String createTime;
    /**
     * An unset status reads 0, which is not the filled value.
     */
    private int status;//1 已填写

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getMedication() {
        return medication;
    }

    public void setMedication(String medication) {
        this.medication = medication;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
