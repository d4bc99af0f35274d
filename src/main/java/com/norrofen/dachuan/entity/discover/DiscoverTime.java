/*
 * Carries four date values as raw strings, one per section named in the field comments. No format
 * or parsing is applied, so callers get back exactly the text that was set.
 */
package com.norrofen.dachuan.entity.discover;

/**
 * @Description 发现-时间
 */
public class DiscoverTime {

    /**
     * 国医国药时间
     */
    private String chineseDate;
    /**
     * 慕名专家时间
     */
    private String famousDate;
    /**
     * 健康金课时间
     */
    private String courseDate;
    /**
     * 活动时间
     */
    private String activityDate;

    /**
     * Leaves all four dates null until the setters are called.
     */
    public DiscoverTime() {
    }

    /**
     * All four parameters are String, so passing them in the wrong order compiles without error.
     * The order is chinese, famous, course, activity.
     */
    public DiscoverTime(String chineseDate, String famousDate, String courseDate, String activityDate) {
        this.chineseDate = chineseDate;
        this.famousDate = famousDate;
        this.courseDate = courseDate;
        this.activityDate = activityDate;
    }

    public String getChineseDate() {
        return chineseDate;
    }

    public void setChineseDate(String chineseDate) {
        this.chineseDate = chineseDate;
    }

    public String getFamousDate() {
        return famousDate;
    }

    public void setFamousDate(String famousDate) {
        this.famousDate = famousDate;
    }

    public String getCourseDate() {
        return courseDate;
    }

    public void setCourseDate(String courseDate) {
        this.courseDate = courseDate;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(String activityDate) {
        this.activityDate = activityDate;
    }
}
