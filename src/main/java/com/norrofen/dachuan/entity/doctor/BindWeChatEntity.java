/*
 * Holds an open id and a nickname for a WeChat binding, both read by fastjson.
 */
package com.norrofen.dachuan.entity.doctor;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 我要绑定（微信）
 */
public class BindWeChatEntity extends Bean{

    /**
     * 微信Id
     */
    @JSONField(name = "weixinOpenId")
    private String weixinOpenId;
    /**
     * 微信昵称
     */
    @JSONField(name = "weixinName")
    private String weChatName;

    public String getWeixinOpenId() {
        return weixinOpenId;
    }

    public void setWeixinOpenId(String weixinOpenId) {
        this.weixinOpenId = weixinOpenId;
    }

    public String getWeChatName() {
        return weChatName;
    }

    public void setWeChatName(String weChatName) {
        this.weChatName = weChatName;
    }
}
