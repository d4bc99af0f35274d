// Stand-in for Album (com.yanzhenjie.album): entry points for choosing pictures from the device's Pictures folder and for the camera.
package com.yanzhenjie.album;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.yanzhenjie.album.api.ImageCameraWrapper;
import com.yanzhenjie.album.api.ImageMultipleWrapper;

public class Album {

    public static Camera camera(Context context) {
        return new Camera(context);
    }

    public static Camera camera(Fragment fragment) {
        return new Camera(fragment.getActivity());
    }

    public static ImageChoice image(Context context) {
        return new ImageChoice(context);
    }

    public static class Camera {
        private final Context context;

        Camera(Context context) {
            this.context = context;
        }

        /** Taking a photo. */
        public ImageCameraWrapper image() {
            return new ImageCameraWrapper(context);
        }
    }

    public static class ImageChoice {
        private final Context context;

        ImageChoice(Context context) {
            this.context = context;
        }

        /** Choosing one or more pictures. */
        public ImageMultipleWrapper multipleChoice() {
            return new ImageMultipleWrapper(context);
        }
    }
}
