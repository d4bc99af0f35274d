/*
 * Grid taps: the add cell calls onClickAddResource, an image calls onClickPicItem.
 */
package com.norrofen.library.widget.upload;

/**
 * 点击图片或添加按钮的回调
 */

public interface GridUploadItemClickListener {
    void onClickPicItem(int position);
    void onClickAddResource(int position);
}
