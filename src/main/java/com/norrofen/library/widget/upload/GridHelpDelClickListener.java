/*
 * Called after a confirmed delete has removed a grid item.
 */
package com.norrofen.library.widget.upload;

/**
 * 删除图片后的回调
 */

public interface GridHelpDelClickListener {
    void onDelClick();
}
