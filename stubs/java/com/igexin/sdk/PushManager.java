// Stand-in for the Getui push SDK (com.igexin.sdk): push is not connected here; there is no push
// service to stop.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static PushManager sInstance;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    /**
     * No push service runs, so there is nothing to stop.
     */
    public void stopService(Context context) {
    }
}
