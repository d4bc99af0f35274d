// Stand-in for the keyboard watcher (com.woodys.tools.keyboard): watches the window's visible height and reports the soft keyboard opening or closing.
package com.woodys.tools.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.woodys.tools.keyboard.callback.OnKeyboardStateChangeListener;

public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private View rootView;
    private OnKeyboardStateChangeListener listener;
    private boolean keyboardShown;

    /** A new watcher; each screen keeps its own. */
    public static KeyboardWatcher get() {
        return new KeyboardWatcher();
    }

    public KeyboardWatcher init(Activity activity, View rootView, OnKeyboardStateChangeListener listener) {
        this.rootView = rootView;
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this;
    }

    /**
     * The keyboard counts as shown when it covers more than a quarter of the root view.
     */
    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getHeight();
        int covered = height - visible.bottom;
        boolean shown = height > 0 && covered > height / 4;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (listener != null) {
                listener.onKeyboardStateChange(shown, shown ? covered : 0);
            }
        }
    }

    /** Stops watching. */
    public void release() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        listener = null;
    }
}
