/*
 * One withdrawal record: when it was made and the amount.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 提现记录
 */
public class GetCashRecordEntity extends Bean {

    private String createTime;
    /**
     * The amount is a String, so it must be parsed before any arithmetic.
     */
    private String tradMoney;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTradMoney() {
        return tradMoney;
    }

    public void setTradMoney(String tradMoney) {
        this.tradMoney = tradMoney;
    }
}
