// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk): the size of the remote video.
package com.yuntongxun.ecsdk;

public class VideoRatio {
    private final int width;
    private final int height;

    public VideoRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
