// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk.voip.video): the local camera capture view.
// The SDK is never connected here, so no camera is opened and the view shows nothing.
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.view.View;

public class ECCaptureTextureView extends View {
    private OnCameraInitListener onCameraInitListener;

    public ECCaptureTextureView(Context context) {
        super(context);
    }

    /**
     * Kept for when a camera is opened; none is opened here, so it is never called.
     */
    public void setOnCameraInitListener(OnCameraInitListener listener) {
        this.onCameraInitListener = listener;
    }
}
