/*
 * Groups saved items under one date: createDate is the date as a string, and childs holds the
 * CollectionItemEntity entries for it.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

import java.util.List;

/**
 * @Description 收藏(按日期分组)
 */
public class CollectionListEntity extends Bean {

    private String createDate;
    /**
     * childs is null, not an empty list, until set.
     */
    private List<CollectionItemEntity> childs;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public List<CollectionItemEntity> getChilds() {
        return childs;
    }

    public void setChilds(List<CollectionItemEntity> childs) {
        this.childs = childs;
    }
}
