/*
 * Pairs a display text with a visit date for one visiting-time option; the two-argument
 * constructor fills both at once, and the no-argument one leaves both null so they can be filled
 * through the setters.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 出诊时间选项
 */
public class InquiryEditEntity extends Bean {

    private String text;
    private String visitDate;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public InquiryEditEntity() {
    }

    public InquiryEditEntity(String text, String visitDate) {
        this.text = text;
        this.visitDate = visitDate;
    }
}
