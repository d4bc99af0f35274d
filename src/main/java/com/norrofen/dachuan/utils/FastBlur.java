/*
 * Blurs a bitmap by running a horizontal and then a vertical moving-average pass over its ARGB
 * pixels, three times in a row, and writes the result back into the bitmap. doBlur picks or copies
 * a mutable ARGB_8888 bitmap and reads its pixels into an int array. boxBlur reaches each run of
 * pixels through a start offset and a stride, so the same method handles both rows and columns.
 * Two equal-size arrays take turns: each pass reads one and writes the other.
 */
package com.norrofen.dachuan.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊: 横向、纵向各做一次滑动窗口均值(盒式模糊), 重复三次近似高斯模糊
 */
public class FastBlur {

    private static final int PASSES = 3;

    /**
     * @param sentBitmap        原图
     * @param radius            模糊半径(像素), 小于 1 时不模糊
     * @param canReuseInBitmap  原图可修改时是否直接在原图上处理, 否则处理副本
     * @return 模糊后的图片
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        // Only a mutable ARGB_8888 source is blurred in place. In every other case a mutable
        // ARGB_8888 copy is made, because boxBlur reads each int as 8-bit A, R, G and B values.
        if (canReuseInBitmap && sentBitmap.isMutable() && sentBitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            // 横向结果写入 buffer, 纵向结果写回 pixels
            boxBlur(pixels, buffer, w, h, radius, 1, w);
            // Rows use length w, stride 1 and line step w. Columns swap these: length h, w lines,
            // stride w and line step 1.
            boxBlur(buffer, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 对 lines 条长度为 length 的像素线做窗口为 2*radius+1 的均值, 越界处取边缘像素。
     *
     * @param step     同一条线上相邻像素的下标间隔
     * @param lineStep 相邻两条线起点的下标间隔
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // This primes the window sum for position 0, and indices before the start clamp to the
            // first pixel. With radius 1 and channel values 0, 30, 60, the sum is 0+0+30 = 30.
            for (int k = -radius; k <= radius; k++) {
                int p = in[start + clamp(k, length) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < length; x++) {
                // Each channel is divided by the window size in integers, so results round down.
                // For the example above the output is 10, 30, 50.
                out[start + x * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                // The window slides by one: the pixel at x+radius+1 enters and the one at x-radius
                // leaves, both clamped to the line's ends. Each output therefore costs the same
                // work whatever the radius.
                int add = in[start + clamp(x + radius + 1, length) * step];
                int remove = in[start + clamp(x - radius, length) * step];
                sa += (add >>> 24) - (remove >>> 24);
                sr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                sb += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
