// Stand-in for Album (com.yanzhenjie.album): receives a result (or a cancel) of an album or camera request.
package com.yanzhenjie.album;

import android.support.annotation.NonNull;

public interface Action<T> {
    void onAction(int requestCode, @NonNull T result);
}
