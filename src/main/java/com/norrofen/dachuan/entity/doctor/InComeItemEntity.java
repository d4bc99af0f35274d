/*
 * One dated amount record decoded by fastjson. Month, year and happenTime are all kept as strings,
 * and totalCost as a float.
 */
package com.norrofen.dachuan.entity.doctor;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @Description 医药宝记录
 */
public class InComeItemEntity {

    /**
     * 总计金额
     */
    @JSONField(name = "totalCost")
    private float totalCost;

    /**
     * 月份
     */
    @JSONField(name = "month")
    private String month;

    /**
     * 时间戳
     */
    @JSONField(name = "happentime")
    private String happenTime;

    /**
     * 年份
     */
    @JSONField(name = "year")
    private String year;

    /**
     * totalCost is a float, so sums built from it carry float rounding.
     */
    public float getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(float totalCost) {
        this.totalCost = totalCost;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * happenTime is read from the lowercase happentime key and returned as the raw string, with no
     * conversion to a number or a date.
     */
    public String getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(String happenTime) {
        this.happenTime = happenTime;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

}
