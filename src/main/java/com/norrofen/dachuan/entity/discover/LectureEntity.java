/*
 * Same shape as ArticleEntity plus two int codes: type picks lecture or activity, and remark tells
 * whether it is running or over.
 */
package com.norrofen.dachuan.entity.discover;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 讲座/活动
 */
public class LectureEntity extends Bean {

    /**
     * id is a String; compare ids with equals.
     */
    private String id;
    /**
     * Both int codes default to 0 until set, which reads as a lecture that is still in progress.
     */
    private int type;//0 讲座 1 活动
    private String title;
    private String pic;
    /**
     * content holds the detail address, not body text. The share fields are kept apart from it so
     * the shared link can differ.
     */
    private String content;//详情地址
    private String shareContent;
    private String shareUrl;
    /**
     * clickNum likewise starts at 0.
     */
    private int clickNum;//浏览数
    private int remark;//0 进行中 1 已结束

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public int getRemark() {
        return remark;
    }

    public void setRemark(int remark) {
        this.remark = remark;
    }
}
