/*
 * Bean for one producer: logo, name, storefront image url and autographPic as strings, and granula
 * as an int id. With no JSONField annotations, any JSON binding goes by the getter and setter
 * names.
 */
package com.norrofen.dachuan.entity;

import com.norrofen.library.base.mvp.model.Bean;

public class MedicineFactoryEntity extends Bean {

    /**
     * 汤饮颗粒生产商logo
     */
    private String factoryPic;

    /**
     * 汤饮颗粒生产商id
     */
    private int granula;

    /**
     * 汤饮颗粒生产商名称
     */
    private String factoryName;

    private String autographPic;

    /**
     * 汤饮颗粒生产商门头图
     */
    private String url;

    public String getFactoryPic() {
        return factoryPic;
    }

    public void setFactoryPic(String factoryPic) {
        this.factoryPic = factoryPic;
    }

    /**
     * granula is an int like ChoiceFactoryTypeEntity.granula, and is 0 until set.
     */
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

    public String getAutographPic() {
        return autographPic;
    }

    public void setAutographPic(String autographPic) {
        this.autographPic = autographPic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
