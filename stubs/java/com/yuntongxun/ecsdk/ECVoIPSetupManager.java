// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk): call settings (ring tones, audio stream,
// cameras, video windows). The SDK is never connected here: it knows no camera and renders no video.
package com.yuntongxun.ecsdk;

import android.media.AudioManager;

import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

public class ECVoIPSetupManager {
    private String inComingRingUrl;
    private String outGoingRingUrl;
    private String busyRingTone;

    ECVoIPSetupManager() {
    }

    public void setInComingRingUrl(boolean enable, String url) {
        inComingRingUrl = enable ? url : null;
    }

    public void setOutGoingRingUrl(boolean enable, String url) {
        outGoingRingUrl = enable ? url : null;
    }

    public void setBusyRingTone(boolean enable, String url) {
        busyRingTone = enable ? url : null;
    }

    /**
     * The audio stream calls are played on.
     */
    public int getStreamType() {
        return AudioManager.STREAM_VOICE_CALL;
    }

    /**
     * No camera is known to the SDK here.
     */
    public CameraInfo[] getCameraInfos() {
        return new CameraInfo[0];
    }

    /**
     * There is no call video to show in the two views; they stay empty.
     */
    public void setGlDisplayWindow(ECOpenGlView first, ECOpenGlView second) {
    }
}
