// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk.voip.video): tells whether the camera could be opened.
package com.yuntongxun.ecsdk.voip.video;

public interface OnCameraInitListener {
    void onCameraInit(boolean success);
}
