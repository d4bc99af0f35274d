/*
 * Holds three JSON-mapped settings behind plain accessors: two time values kept as the raw strings
 * received, and an int status that reads 0 when its key is absent.
 */
package com.norrofen.dachuan.entity.car;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description: 诊间呼免打扰设置
 */
public class CallSetEntity extends Bean {

    /**
     * Nothing here parses these strings or checks that the start comes before the end.
     */
    @JSONField(name = "doNotStartTime")
    private String doNotStartTime;

    @JSONField(name = "doNotEndTime")
    private String doNotEndTime;

    @JSONField(name = "doNotStatus")
    private int doNotStatus;

    public String getDoNotEndTime() {
        return doNotEndTime;
    }

    public void setDoNotEndTime(String doNotEndTime) {
        this.doNotEndTime = doNotEndTime;
    }

    public String getDoNotStartTime() {
        return doNotStartTime;
    }

    public void setDoNotStartTime(String doNotStartTime) {
        this.doNotStartTime = doNotStartTime;
    }

    public int getDoNotStatus() {
        return doNotStatus;
    }

    public void setDoNotStatus(int doNotStatus) {
        this.doNotStatus = doNotStatus;
    }
}
