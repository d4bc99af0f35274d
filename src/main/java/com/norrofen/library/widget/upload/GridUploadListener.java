/*
 * Delete and retry taps from a grid cell, given its position.
 */
package com.norrofen.library.widget.upload;

/**
 * 图片删除和重新上传的回调
 */

public interface GridUploadListener {
    void onClickReUpload(int position);
    void onClickDel(int position);
}
