// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk): one capture size a camera supports.
package com.yuntongxun.ecsdk;

public class CameraCapability {
    public int index;
    public int cameraIndex;
    public int width;
    public int height;
}
