/*
 * Bean for one banner entry, used in InitConnectEntity.bannerInfoList. Each JSONField name matches
 * its field, so fastjson reads advertUrl, params and advertPic from the same JSON keys. All three
 * are plain strings with no checks.
 */
package com.norrofen.dachuan.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

public class BannerEntity extends Bean {

    /**广告地址**/
    @JSONField(name = "advertUrl")
    private String advertUrl;

    /**路由**/
    @JSONField(name = "params")
    private String params;

    /**广告图片**/
    @JSONField(name = "advertPic")
    private String advertPic;

    public String getAdvertUrl() {
        return advertUrl;
    }

    public void setAdvertUrl(String advertUrl) {
        this.advertUrl = advertUrl;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getAdvertPic() {
        return advertPic;
    }

    public void setAdvertPic(String advertPic) {
        this.advertPic = advertPic;
    }
}
