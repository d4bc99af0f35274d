/*
 * Holds four integer counts that fastjson reads from JSON. Each @JSONField annotation maps a
 * payload key onto the field of the same name. The class has no logic: the counts are only stored
 * and returned through plain getters and setters.
 */
package com.norrofen.dachuan.entity.discover;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

public class DisCountEntity extends Bean {

    /**
     * A missing chineseNum key leaves this at the int default of 0, so a zero count cannot be told
     * apart from an absent one.
     */
    @JSONField(name = "chineseNum")
    private int chineseNum;
    /**
     * 慕名医生数量
     */
    @JSONField(name = "famousNum")
    private int famousNum;
    /**
     * 精彩活动数量
     */
    @JSONField(name = "activityNum")
    private int activityNum;

    /**
     * Like the other counts, this is a plain int with no range check, so negative values pass
     * through unchanged.
     */
    @JSONField(name = "courseNum")
    private int courseNum;

    public int getChineseNum() {
        return chineseNum;
    }

    public void setChineseNum(int chineseNum) {
        this.chineseNum = chineseNum;
    }

    public int getFamousNum() {
        return famousNum;
    }

    public void setFamousNum(int famousNum) {
        this.famousNum = famousNum;
    }

    public int getActivityNum() {
        return activityNum;
    }

    public void setActivityNum(int activityNum) {
        this.activityNum = activityNum;
    }

    public int getCourseNum() {
        return courseNum;
    }

    public void setCourseNum(int courseNum) {
        this.courseNum = courseNum;
    }
}
