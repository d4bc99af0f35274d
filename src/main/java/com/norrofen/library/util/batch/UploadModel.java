/*
 * Holds the mutable state of one item in a batch upload: its local source as a path or bitmap, its
 * remote file and thumbnail URLs, an id, and progress flags that callers set.
 */
package com.norrofen.library.util.batch;

import android.graphics.Bitmap;

public class UploadModel {
    /**
     * localFilePath and bitmap are independent fields; nothing here keeps them in step.
     */
    private String localFilePath;
    private Bitmap bitmap;
    private Boolean isSuccess;//上传成功
    /**
     * The Boolean flags start as null, not false, until a setter runs; unboxing a getter result
     * into boolean before then throws NullPointerException.
     */
    private Boolean isload;
    private Boolean isUploading;//开始加载
    private String uploadFileName;//上传文件名称
    /**
     * Defaults to 0, so a new item counts as local unless setIs_Http(1) is called.
     */
    private int is_Http = 0;//0:本地路径,1网络加载
    private String fileUrl;//网络地址
    private String thumbUrl;//网络地址
    private String id;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }
    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public Boolean getIsSuccess() {
        return isSuccess;
    }
    public void setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }
    public Boolean getIsload() {
        return isload;
    }
    public void setIsload(Boolean isload) {
        this.isload = isload;
    }
    public Boolean getIsUploading() {
        return isUploading;
    }
    public void setIsUploading(Boolean isUploading) {
        this.isUploading = isUploading;
    }
    public int getIs_Http() {
        return is_Http;
    }
    public void setIs_Http(int is_Http) {
        this.is_Http = is_Http;
    }
}
