/*
 * Holds one thanks or review entry: who left it, their picture, the text, its time, a star rating
 * and an amount, with plain accessors only.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 答谢/评价
 */
public class ThanksItemEntity extends Bean {

    private String userName;
    private String userPic;
    private String content;
    private String creattime;
    /**
     * An int with no range check here; an unset bean reports 0 stars.
     */
    private int level;//评价星级
    /**
     * The amount is text, not a number, so any sum or comparison needs parsing; it is null when
     * unset.
     */
    private String money;//答谢金额

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreattime() {
        return creattime;
    }

    public void setCreattime(String creattime) {
        this.creattime = creattime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
