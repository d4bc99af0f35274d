/*
 * The fields are set only in the constructor and have no setters, so a PayResult does not change
 * after it is created.
 */
package com.norrofen.dachuan.entity;

import java.util.Map;

/**
 * @Description 支付宝支付结果, 由 PayTask 返回的 Map 解析(resultStatus/result/memo)
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of throwing; a missing key also gives
        // null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "PayResult{resultStatus=" + resultStatus + ", memo=" + memo + ", result=" + result + "}";
    }
}
