// Stand-in for the Umeng share SDK (com.umeng.socialize): no WeChat/QQ/Weibo client is installed here,
// so an authorisation never completes; it reports the error to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** action code passed to UMAuthListener for getPlatformInfo */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /**
     * No authorisation takes place: the platform's app is not installed. The listener gets onError.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onError(platform, ACTION_GET_PROFILE, new Throwable(notInstalledMessage(platform)));
        }
    }

    /**
     * No authorisation is ever started, so there is no result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    static String notInstalledMessage(SHARE_MEDIA platform) {
        return "未安装" + clientName(platform) + "客户端";
    }

    private static String clientName(SHARE_MEDIA platform) {
        if (platform == null) {
            return "";
        }
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "微信";
            case QQ:
            case QZONE:
                return "QQ";
            case SINA:
                return "新浪微博";
            default:
                return platform.name();
        }
    }
}
