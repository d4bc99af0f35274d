// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk): a camera known to the SDK and its capture sizes.
package com.yuntongxun.ecsdk;

public class CameraInfo {
    public int index;
    public CameraCapability[] caps;
}
