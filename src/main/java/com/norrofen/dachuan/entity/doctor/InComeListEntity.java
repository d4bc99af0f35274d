/*
 * Groups income items by year: year is a String label, and inComeItems lists the InComeItemEntity
 * entries for it.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

import java.util.List;

/**
 * @Description 按年收入
 */
public class InComeListEntity extends Bean {

    private String year;
    /**
     * The list is null, not empty, until set.
     */
    private List<InComeItemEntity> inComeItems;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public List<InComeItemEntity> getInComeItems() {
        return inComeItems;
    }

    public void setInComeItems(List<InComeItemEntity> inComeItems) {
        this.inComeItems = inComeItems;
    }
}
