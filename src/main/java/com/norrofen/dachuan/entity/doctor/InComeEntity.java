/*
 * Holds two float amounts from an income payload: totalMoney is read from the totalCost key and
 * balance from the balance key.
 */
package com.norrofen.dachuan.entity.doctor;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

public class InComeEntity extends Bean {

    /**
     * 累计收入
     */
    @JSONField(name = "totalCost")
    private float totalMoney;
    /**
     * 当月收入
     */
    @JSONField(name = "balance")
    private float balance;

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    /**
     * Returns the value decoded from totalCost, because the field name and the JSON key differ.
     */
    public float getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(float totalMoney) {
        this.totalMoney = totalMoney;
    }
}
