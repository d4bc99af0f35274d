/*
 * One place where a doctor sees patients: id, hospital, city, street, phone number and visit
 * times. It implements Serializable, so a record can be passed whole.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

/**
 * @Description 出诊信息
 */
public class DoctorInquiryEntity extends Bean implements Serializable {

    /**
     * id is a long, so it is 0 until set.
     */
    private long id;
    private String hospital;
    private String city;
    private String street;
    private String phoneNumber;
    /**
     * All times live in one String, and splitting it on commas gives each one; a value with two
     * commas yields three times.
     */
    private String visitDate;//出诊时间,逗号分隔

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }
}
