/*
 * Holds five integer counters that fastjson reads from and writes to JSON, each field bound to the
 * key named in its JSONField annotation. Every field is a plain get/set pair with no checks. A key
 * missing from the JSON leaves its counter at 0, and a negative value is stored as given.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

public class ThanksNumEntity extends Bean {

    /**
     * Each annotation name matches its field name, so renaming a Java field still keeps the same
     * JSON key.
     */
    @JSONField(name = "followNum")
    private int followNum;

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    @JSONField(name = "thanksCount")
    private int thanksCount;

    public int getThanksCount() {
        return thanksCount;
    }

    public void setThanksCount(int thanksCount) {
        this.thanksCount = thanksCount;
    }

    @JSONField(name = "disNum")
    private int disNum;

    public int getDisNum() {
        return disNum;
    }

    public void setDisNum(int disNum) {
        this.disNum = disNum;
    }

    @JSONField(name = "thanksNum")
    private int thanksNum;

    public int getThanksNum() {
        return thanksNum;
    }

    public void setThanksNum(int thanksNum) {
        this.thanksNum = thanksNum;
    }

    @JSONField(name = "serverNum")
    private int serverNum;

    public int getServerNum() {
        return serverNum;
    }

    public void setServerNum(int serverNum) {
        this.serverNum = serverNum;
    }
}
