// Stand-in for Album (com.yanzhenjie.album): the camera request; this host has no camera, so start() reports a cancel.
package com.yanzhenjie.album.api;

import android.content.Context;

import com.yanzhenjie.album.Action;

public class ImageCameraWrapper {

    private int requestCode;
    private Action<String> result;
    private Action<String> cancel;

    public ImageCameraWrapper(Context context) {
    }

    public ImageCameraWrapper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Would receive the photo's path. */
    public ImageCameraWrapper onResult(Action<String> result) {
        this.result = result;
        return this;
    }

    public ImageCameraWrapper onCancel(Action<String> cancel) {
        this.cancel = cancel;
        return this;
    }

    /** No camera is available here: the request ends as cancelled. */
    public void start() {
        if (cancel != null) {
            cancel.onAction(requestCode, "没有可用的相机");
        }
    }
}
