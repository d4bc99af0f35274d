/*
 * One saved item in a favourites list: type code, id of the saved article, title, picture, open
 * address, share text and link, view count, and a running or ended flag.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 收藏项
 */
public class CollectionItemEntity extends Bean {

    /**
     * Only the value 2 is given a meaning here; other type codes are stored without checks.
     */
    private int type;//2 讲座/活动
    private String articleId;
    private String title;
    private String pic;
    /**
     * articleUrl plays the role that content plays in ArticleEntity.
     */
    private String articleUrl;
    private String shareContent;
    private String shareUrl;
    /**
     * number is the view count that ArticleEntity and LectureEntity call clickNum.
     */
    private int number;//浏览数
    /**
     * remark uses the same codes as LectureEntity.remark and defaults to 0, in progress.
     */
    private int remark;//0 进行中 1 已结束

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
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

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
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

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getRemark() {
        return remark;
    }

    public void setRemark(int remark) {
        this.remark = remark;
    }
}
