/*
 * Downloads a URL to a file with OkHttp in the background and reports progress, success or failure
 * to a listener on the main thread. A lazily created singleton shares one OkHttpClient and one
 * main-looper Handler across all downloads. download only enqueues the request and returns; the
 * body is then streamed to disk on an OkHttp worker thread, and each listener callback is posted
 * through the Handler.
 */
package com.norrofen.dachuan.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 用 okhttp 下载文件(如更新安装包)到指定目录, 进度与结果在主线程回调
 */
public class DownloadUtil {

    /**
     * Created on the first get() call and kept for the life of the process; get is synchronized so
     * two threads cannot create separate instances.
     */
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    private final Handler mainHandler;

    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * @param url      下载地址
     * @param saveDir  保存目录, 不存在时创建
     * @param fileName 保存的文件名, 已有同名文件时覆盖
     * @param listener 下载监听
     */
    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the call on OkHttp's background threads, so download returns before any
        // bytes arrive, and the callbacks below run off the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailed(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx code or a missing body is reported as a failure that carries the HTTP
                // code, so a 404 becomes "download failed, http 404"; the response is closed here
                // because this early return happens before the try block and its finally.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    postFailed(listener, new IOException("download failed, http " + response.code()));
                    return;
                }
                InputStream is = null;
                OutputStream os = null;
                try {
                    File dir = new File(saveDir);
                    // mkdirs also creates any missing parent folders; if the folder still cannot
                    // be made, the IOException is caught below and reported as a failure.
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + saveDir);
                    }
                    final File file = new File(dir, fileName);
                    is = body.byteStream();
                    os = new FileOutputStream(file);
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // posted at all, only the final success.
                    long total = body.contentLength();
                    long sum = 0;
                    int lastProgress = -1;
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // For example, with total 2,000,000 bytes and 150,000 read,
                            // 150,000*100/2,000,000 = 7; the multiplication is done in long, so
                            // large files do not overflow.
                            final int progress = (int) (sum * 100 / total);
                            // Posting only when the whole percentage changes limits progress
                            // callbacks to at most 101, instead of one per 8 KB chunk.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onDownloading(progress);
                                    }
                                });
                            }
                        }
                    }
                    os.flush();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    postFailed(listener, e);
                } finally {
                    // Both streams are closed whether copying succeeded or failed; an error while
                    // closing is ignored, so it cannot turn an already posted success into a
                    // failure.
                    try {
                        if (is != null) is.close();
                        if (os != null) os.close();
                    } catch (IOException ignored) {
                    }
                    response.close();
                }
            }
        });
    }

    /**
     * Every failure path goes through here, so onDownloadFailed runs on the main thread.
     */
    private void postFailed(final OnDownloadListener listener, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(e);
            }
        });
    }

    public interface OnDownloadListener {
        /** 下载成功 */
        void onDownloadSuccess(File file);

        /** 下载进度 0-100 */
        void onDownloading(int progress);

        /** 下载失败 */
        void onDownloadFailed(Exception e);
    }
}
