/*
 * Carries the four strings a share needs: title, subtitle, picture and link. Each is a plain field
 * with a getter and setter, and each is null until set.
 */
package com.norrofen.dachuan.entity;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 邀请分享信息
 */
public class ShareInviteEntity extends Bean {

    private String title;
    private String subTitle;
    private String pic;
    /**
     * Nothing here checks that url is a well-formed address.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
