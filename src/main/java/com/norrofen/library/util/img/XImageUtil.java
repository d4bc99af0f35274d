/*
 * Cuts the largest centered region with the target aspect ratio from a bitmap and scales it to
 * exactly the target size.
 */
package com.norrofen.library.util.img;

import android.graphics.Bitmap;

/**
 * 图片裁剪工具类
 */
public class XImageUtil {

	/**
	 * 按目标宽高比居中裁剪图片，再缩放到 width x height
	 */
	public static Bitmap getCutBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		int srcW = bitmap.getWidth();
		int srcH = bitmap.getHeight();
		int cutW = srcW;
		// Tries full width first. A 1000x800 source cut for 300x200 gets cutH 666, which fits, so
		// a 1000x666 region is taken at y offset 67.
		int cutH = srcW * height / width;
		if (cutH > srcH) {
			cutH = srcH;
			cutW = srcH * width / height;
		}
		Bitmap cut = Bitmap.createBitmap(bitmap, (srcW - cutW) / 2, (srcH - cutH) / 2, cutW, cutH);
		return Bitmap.createScaledBitmap(cut, width, height, true);
	}
}
