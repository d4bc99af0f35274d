/*
 * Tells whether calling is allowed now, plus the start and end of the allowed window.
 */
package com.norrofen.dachuan.entity.car;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 名医直通车可呼叫时间
 */
public class CallTimeStatusEntity extends Bean {

    private boolean callTime;//当前是否在会诊时间内
    /**
     * startTime and endTime are plain strings, and callTime is not computed from them here, so the
     * flag and the window are read separately.
     */
    private String startTime;
    private String endTime;

    public boolean isCallTime() {
        return callTime;
    }

    public void setCallTime(boolean callTime) {
        this.callTime = callTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
