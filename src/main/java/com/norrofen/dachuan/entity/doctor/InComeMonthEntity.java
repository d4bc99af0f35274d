/*
 * Holds one line of a month's income detail: a type code, date, user name, order number, squareId,
 * cost project, five amounts as doubles, and the year and month as ints.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 月收入明细
 */
public class InComeMonthEntity extends Bean {

    /**
     * type is an int code whose values are not listed here; it is 0 until set.
     */
    private int type;//收入类型
    private String happenDate;
    private String username;
    private String tickets;//订单号
    private String squareId;
    private String costproject;
    /**
     * The five amounts are independent fields. Nothing here computes docIncome from costPrice,
     * charge, couponMoney or percentAge, so whoever fills them must set them consistently.
     */
    private double costPrice;
    private double docIncome;
    private double charge;//诊费
    private double couponMoney;//开方奖励
    /**
     * percentAge is a double stored as given; this class does not fix whether it is a fraction or
     * a percentage.
     */
    private double percentAge;//开方提成
    /**
     * year and month are ints, 0 until set, while happenDate holds the date as a String; nothing
     * keeps them in step.
     */
    private int year;
    private int month;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTickets() {
        return tickets;
    }

    public void setTickets(String tickets) {
        this.tickets = tickets;
    }

    public String getSquareId() {
        return squareId;
    }

    public void setSquareId(String squareId) {
        this.squareId = squareId;
    }

    public String getCostproject() {
        return costproject;
    }

    public void setCostproject(String costproject) {
        this.costproject = costproject;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public double getDocIncome() {
        return docIncome;
    }

    public void setDocIncome(double docIncome) {
        this.docIncome = docIncome;
    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public double getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(double couponMoney) {
        this.couponMoney = couponMoney;
    }

    public double getPercentAge() {
        return percentAge;
    }

    public void setPercentAge(double percentAge) {
        this.percentAge = percentAge;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
