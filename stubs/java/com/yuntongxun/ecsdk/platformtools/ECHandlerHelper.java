// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk.platformtools): runs code on the UI thread.
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.Looper;

public class ECHandlerHelper {
    private static Handler sUiHandler;

    public static void postDelayedRunnOnUI(Runnable runnable, long delayMillis) {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        sUiHandler.postDelayed(runnable, delayMillis);
    }
}
