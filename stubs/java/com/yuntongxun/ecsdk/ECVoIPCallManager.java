// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk): the call API (place, answer, refuse, hang
// up, audio and camera controls) and its call events. The SDK is never connected here, so
// ECDevice.getECVoIPCallManager() returns null and nothing implements this interface.
package com.yuntongxun.ecsdk;

public interface ECVoIPCallManager {

    enum CallType {
        VOICE,
        VIDEO
    }

    /**
     * Call events sent by the SDK.
     */
    interface OnVoIPListener {
        void onCallProceeding(String callId);

        void onMakeCallback(ECError error, String callNumber, String content);

        void onCallAlerting(String callId);

        void onCallAnswered(String callId);

        void onMakeCallFailed(String callId, int reason);

        void onCallReleased(String callId);

        void onVideoRatioChanged(VideoRatio videoRatio);
    }

    void setOnVoIPListener(OnVoIPListener listener);

    /**
     * @return the new call's id, or null when the call could not be placed
     */
    String makeCall(CallType callType, String number);

    void acceptCall(String callId);

    void rejectCall(String callId);

    void releaseCall(String callId);

    void setMute(boolean mute);

    void enableLoudSpeaker(boolean enable);

    void selectCamera(int cameraIndex, int capabilityIndex);

    void setNeedCapture(boolean needCapture);

    void controlRemoteVideoEnable(boolean enable);
}
