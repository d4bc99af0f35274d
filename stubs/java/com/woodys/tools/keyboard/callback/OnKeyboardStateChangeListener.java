// Stand-in for the keyboard watcher (com.woodys.tools.keyboard): told when the soft keyboard opens or closes.
package com.woodys.tools.keyboard.callback;

public interface OnKeyboardStateChangeListener {
    /**
     * @param heightDifference height the keyboard covers, in pixels (0 when closed)
     */
    void onKeyboardStateChange(boolean isShow, int heightDifference);
}
