/*
 * Holds one image URL. The fixed serialVersionUID keeps serialized copies readable while the
 * fields stay the same.
 */
package com.norrofen.library.widget.gallery;

import java.io.Serializable;

/**
 * 图片浏览的图片信息（通过 Intent 传给图片浏览页面，因此可序列化）
 */
public class PicModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 图片地址 */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
