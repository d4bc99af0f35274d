/*
 * Data for one article in a list: id, title, picture, the address to open, share text and link,
 * and a view count.
 */
package com.norrofen.dachuan.entity.discover;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 文章
 */
public class ArticleEntity extends Bean {

    /**
     * id is a String, so compare ids with equals.
     */
    private String id;
    private String title;
    private String pic;
    private String content;//文章地址
    /**
     * shareContent and shareUrl are separate from content, so the address opened and the link
     * shared can differ.
     */
    private String shareContent;
    private String shareUrl;
    /**
     * clickNum is an int, so it is 0 until set rather than null.
     */
    private int clickNum;//浏览数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}
