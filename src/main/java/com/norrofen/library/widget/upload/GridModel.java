/*
 * State of one upload grid cell: status 0 is pending, 1 is uploaded and any other value is failed.
 * A defaultRes above 0 marks the add button cell, not an image.
 */
package com.norrofen.library.widget.upload;

import com.norrofen.library.util.XString;

public class GridModel {

    private String uploadName = "";
    private int status = 0;
    private String localFileName = "";
    private String localThumbName = "";
    private int defaultRes = 0;
    private int width=1;
    private int height=1;




    /**
     * 判断是否为URL
     */
    public Boolean getIsUrl(){
        if(!XString.isEmpty(uploadName )&&(uploadName.startsWith("http://")||uploadName.startsWith("https://"))){
            return true;
        }else {
            return false;
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDefaultRes() {
        return defaultRes;
    }

    public void setDefaultRes(int defaultRes) {
        this.defaultRes = defaultRes;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public String getLocalThumbName() {
        return "file://"+localThumbName;
    }

    public void setLocalThumbName(String localThumbName) {
        this.localThumbName = localThumbName;
    }

    public String getUploadName() {
        return uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
