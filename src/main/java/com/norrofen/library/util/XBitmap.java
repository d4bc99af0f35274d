/*
 * Loads an image file at reduced resolution, then re-encodes it as JPEG at falling quality until
 * it fits a size limit. It also writes bitmaps to disk as JPEG and can register the written file
 * in the media store. compressBitmap first reads only the image bounds to pick a power-of-two
 * sample size, then decodes, then lowers quality in steps of 10, and compressBitmap2 forwards to
 * it unchanged. saveImageToGallery names a file from the current time and writes it through
 * saveImageToDisk.
 */
package com.norrofen.library.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与保存工具类
 */
public class XBitmap {

    /**
     * 压缩图片：先按宽高采样读取，再降低JPEG质量直到不超过 maxSize KB（质量不低于 minQuality）
     *
     * @param path       图片路径
     * @param width      目标最大宽度（px）
     * @param height     目标最大高度（px）
     * @param maxSize    最大大小（KB）
     * @param minQuality 最低JPEG质量
     * @return 压缩后的图片
     */
    public static Bitmap compressBitmap(String path, int width, int height, int maxSize, int minQuality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while one more halving still leaves both sides at least the target.
        // For a 4000x3000 image with target 1000x1000, 2000x1500 passes and 1000x750 fails on
        // height, so sample ends at 2.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // Must be reset, or the second decode would again return no pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Sizes are compared in whole KB by integer division, so anything below (maxSize + 1) *
        // 1024 bytes counts as fitting. In that case the decoded bitmap itself is returned.
        if (out.size() / 1024 <= maxSize) {
            return bitmap;
        }
        // Each pass drops quality by 10 and re-encodes into the cleared stream. It stops when the
        // size fits or one more step would go below minQuality; with minQuality 45 the steps run
        // 90 down to 50. The last encoding can still be above maxSize.
        while (out.size() / 1024 > maxSize && quality - 10 >= minQuality) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The sampled bitmap is recycled and the result is decoded from the last JPEG bytes, so
        // the caller gets the compressed pixels as a new bitmap.
        bitmap.recycle();
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 压缩图片（用于缩略图显示），规则同 compressBitmap
     */
    public static Bitmap compressBitmap2(String path, int width, int height, int maxSize, int minQuality) {
        return compressBitmap(path, width, height, maxSize, minQuality);
    }

    /**
     * 以JPEG格式保存图片到指定路径
     */
    public static void saveImageToDisk(Bitmap bitmap, String path, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            // Closing in finally releases the file even when compress or flush throws, and the
            // IOException still reaches the caller.
            out.close();
        }
    }

    /**
     * 保存图片到相册（SD卡 Pictures 目录，并登记到媒体库）
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The current millisecond time names the file, so successive saves get distinct names
        // unless two fall in the same millisecond.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            saveImageToDisk(bitmap, file.getAbsolutePath(), 100);
            ContentValues values = new ContentValues();
            // Records the file's path and JPEG type in the media store. Failures here or while
            // writing are only printed, and the caller gets no signal.
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
