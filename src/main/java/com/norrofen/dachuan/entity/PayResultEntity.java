/*
 * Holds the single int status code of a payment query; it stays 0 until set.
 */
package com.norrofen.dachuan.entity;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 支付结果查询
 */
public class PayResultEntity extends Bean {

    private int statusCode;//200 已支付

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
