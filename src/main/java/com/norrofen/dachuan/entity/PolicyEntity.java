/*
 * Holds a policy's title and content strings, both null until set.
 */
package com.norrofen.dachuan.entity;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 政策说明
 */
public class PolicyEntity extends Bean {

    private String title;
    /**
     * content is stored as given; nothing here renders or checks the HTML.
     */
    private String content;//html

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
