/*
 * Bean for the response read at startup. It carries the app version, the update title, content and
 * must-update flag, the banner list, the websocket address and the pthzsm text. Each field is
 * bound by an explicit JSONField name equal to the field name.
 */
package com.norrofen.dachuan.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

import java.util.List;

public class InitConnectEntity extends Bean {

    /**
     * 版本号
     */
    @JSONField(name = "appVersion")
    private String appVersion;

    /**
     * 首页广告图、广告地址、路由
     */
    @JSONField(name = "bannerInfoList")
    private List<BannerEntity> bannerInfoList;

    /**
     * 是否必须更新
     */
    @JSONField(name = "isMust")
    private int isMust;

    /**
     * 版本更新内容
     */
    @JSONField(name = "upgradeContent")
    private String upgradeContent;

    /**
     * 版本更新标题
     */
    @JSONField(name = "upgradeTitle")
    private String upgradeTitle;

    /**
     * websocket服务器ip
     */
    @JSONField(name = "webSocketIp")
    private String webSocketIp;

    /**
     * 平台合作说明
     */
    @JSONField(name = "pthzsm")
    private String pthzsm;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Holds BannerEntity items; the field is null when the key is absent, so callers see null
     * rather than an empty list.
     */
    public List<BannerEntity> getBannerInfoList() {
        return bannerInfoList;
    }

    public void setBannerInfoList(List<BannerEntity> bannerInfoList) {
        this.bannerInfoList = bannerInfoList;
    }

    /**
     * isMust is an int, not a boolean; it stays 0 when the key is missing, and no value is given a
     * meaning here.
     */
    public int getIsMust() {
        return isMust;
    }

    public void setIsMust(int isMust) {
        this.isMust = isMust;
    }

    public String getUpgradeContent() {
        return upgradeContent;
    }

    public void setUpgradeContent(String upgradeContent) {
        this.upgradeContent = upgradeContent;
    }

    public String getUpgradeTitle() {
        return upgradeTitle;
    }

    public void setUpgradeTitle(String upgradeTitle) {
        this.upgradeTitle = upgradeTitle;
    }

    /**
     * The address is a plain string with no format check.
     */
    public String getWebSocketIp() {
        return webSocketIp;
    }

    public void setWebSocketIp(String webSocketIp) {
        this.webSocketIp = webSocketIp;
    }

    public String getPthzsm() {
        return pthzsm;
    }

    public void setPthzsm(String pthzsm) {
        this.pthzsm = pthzsm;
    }
}
