/*
 * Stores two integer codes from an audit payload, isaccept and status, mapped by fastjson key
 * names and exposed through plain accessors.
 */
package com.norrofen.dachuan.entity.doctor;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

public class AuditEntity extends Bean {

    /**
     * 是否接受审核:1是,0否
     */
    @JSONField(name = "isaccept")
    private int isaccept;
    /**
     * 审核状态 0:申请中,1:待审核,2:未通过
     */
    @JSONField(name = "status")
    private int status;

    public int getIsaccept() {
        return isaccept;
    }

    public void setIsaccept(int isaccept) {
        this.isaccept = isaccept;
    }

    /**
     * Returns the raw code. Values outside the 0 to 2 range listed in the field comment are passed
     * through unchecked.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
