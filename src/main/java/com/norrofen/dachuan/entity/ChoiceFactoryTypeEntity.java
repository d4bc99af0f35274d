/*
 * Bean for one factory choice. It holds name, logo, storefront image, notes, shortage text and
 * packing as strings, unit and machining as doubles, and granula and weight as ints. With no
 * JSONField annotations, any JSON binding goes by the getter and setter names.
 */
package com.norrofen.dachuan.entity;

import com.norrofen.library.base.mvp.model.Bean;

public class ChoiceFactoryTypeEntity extends Bean {

    /**
     * 饮片厂家自定义说明
     */
    private String explain;

    /**
     * 饮片厂家logo
     */
    private String factoryPic;

    /**
     * 饮片厂家缺药情况
     */
    private String lackMedicine;

    /**
     * unit carries no comment and no rule here; as a double like machining it can hold fractional
     * values.
     */
    private double unit;

    /**
     * 饮片厂家产地加工费
     */
    private double machining;

    /**
     * 汤饮颗粒生产商
     */
    private int granula;

    /**
     * 饮片厂家名称
     */
    private String factoryName;

    /**
     * 饮片厂家加工天数
     */
    private int weight;

    /**
     * 饮片厂家包装要求
     */
    private String packing;

    /**
     * 饮片厂家门头图
     */
    private String url;

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getFactoryPic() {
        return factoryPic;
    }

    public void setFactoryPic(String factoryPic) {
        this.factoryPic = factoryPic;
    }

    public String getLackMedicine() {
        return lackMedicine;
    }

    public void setLackMedicine(String lackMedicine) {
        this.lackMedicine = lackMedicine;
    }

    public double getUnit() {
        return unit;
    }

    public void setUnit(double unit) {
        this.unit = unit;
    }

    public double getMachining() {
        return machining;
    }

    public void setMachining(double machining) {
        this.machining = machining;
    }

    public int getGranula() {
        return granula;
    }

    public void setGranula(int granula) {
        this.granula = granula;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    /**
     * Returns the int as stored; no range is enforced, and it is 0 until set.
     */
    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getPacking() {
        return packing;
    }

    public void setPacking(String packing) {
        this.packing = packing;
    }

    /**
     * url is a separate field from factoryPic; both are strings and neither is validated.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
