/*
 * Wraps a question form as a list of CallZhengGroup entries; tableTitleGroupMap is a List despite
 * its name and is null until set.
 */
package com.norrofen.dachuan.entity.car;

import com.norrofen.library.base.mvp.model.Bean;

import java.util.List;

/**
 * @Description 诊间呼 问诊单(bzct_data.json)
 */
public class CallZhengEntity extends Bean {

    private List<CallZhengGroup> tableTitleGroupMap;

    public List<CallZhengGroup> getTableTitleGroupMap() {
        return tableTitleGroupMap;
    }

    public void setTableTitleGroupMap(List<CallZhengGroup> tableTitleGroupMap) {
        this.tableTitleGroupMap = tableTitleGroupMap;
    }
}
