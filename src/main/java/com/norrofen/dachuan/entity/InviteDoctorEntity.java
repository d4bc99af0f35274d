/*
 * Plain holder for one invited doctor: name, head picture, creation time and an int state, each
 * read and written through its own getter and setter.
 */
package com.norrofen.dachuan.entity;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 邀请的医生
 */
public class InviteDoctorEntity extends Bean {

    private String realName;
    private String headPic;
    /**
     * createtime is kept as the String supplied; no date parsing happens here.
     */
    private String createtime;
    private int state;//认证状态

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
