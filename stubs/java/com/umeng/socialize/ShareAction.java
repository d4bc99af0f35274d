// Stand-in for the Umeng share SDK (com.umeng.socialize): no sharing client (WeChat, QQ, Weibo) is
// installed here, so share() never shares; it reports the error to the callback.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Nothing is sent: the platform's app is not installed. The callback, if any, gets onError.
     */
    public void share() {
        if (listener != null) {
            listener.onError(platform, new Throwable(UMShareAPI.notInstalledMessage(platform)));
        }
    }
}
