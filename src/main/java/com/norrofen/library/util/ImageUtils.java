/*
 * On a pool worker, passes src to XBitmap.compressBitmap with fixed limits and saves the result
 * with src at quality 80, then reports the outcome through compressSuccess, which a subclass
 * overrides. handleImage starts the work at once and returns, and the result arrives later on the
 * pool's handler thread.
 */
package com.norrofen.library.util;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.norrofen.library.task.XTaskHelper;

public abstract class ImageUtils {

    /**
     * Written by the worker and read in onSuccess afterwards; every handleImage call on this
     * object shares it.
     */
    private Boolean issuccess = false;

    public void compressSuccess(Boolean issuccess) {

    }

    public void handleImage(final String src) {
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                compressSuccess(issuccess);
            }

            @Override
            public void doThread() {
                super.doThread();
                try {
                    // 获取原始图片
                    Bitmap bitmap = XBitmap.compressBitmap(src, 1080, 1920, 8192, 50);
                    int quality = 80;// 定义压缩方法级
                    XBitmap.saveImageToDisk(bitmap, src, quality);
                    // 回收缩略图
                    if (!bitmap.isRecycled()) {
                        // Frees the pixel memory as soon as the save returns.
                        bitmap.recycle();
                    }
                    issuccess = true;
                } catch (Exception e) {
                    // Any exception while compressing, saving or recycling reports false.
                    issuccess = false;
                    e.printStackTrace();
                }
            }
        };
    }

    @SuppressWarnings("all")
    private Paint getPaint(int size) {
        Paint paint = new Paint(); // 新建Paint对象
        Typeface font = Typeface.create("宋体", Typeface.BOLD); // 设置画笔字体样式
        paint.setColor(0xffffc125); // 设置画笔颜色
        paint.setTypeface(font); // 设置画笔字体
        paint.setTextSize(size); // 设置字体大小
        return paint;
    }
}
