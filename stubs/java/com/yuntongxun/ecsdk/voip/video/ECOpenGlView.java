// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk.voip.video): a video render view (remote
// picture or local preview). The SDK is never connected here, so it is a plain View that renders no video.
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ECOpenGlView extends View {

    public enum RenderType {
        RENDER_REMOTE,
        RENDER_PREVIEW
    }

    public enum AspectMode {
        CROP
    }

    private RenderType glType;
    private AspectMode aspectMode;

    public ECOpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGlType(RenderType glType) {
        this.glType = glType;
    }

    public void setAspectMode(AspectMode aspectMode) {
        this.aspectMode = aspectMode;
    }

    /**
     * Resumes rendering; with no video frames it only redraws the (empty) view.
     */
    public void onResume() {
        invalidate();
    }
}
