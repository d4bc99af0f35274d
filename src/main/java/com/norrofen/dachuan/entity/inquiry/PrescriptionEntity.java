/*
 * Holds one saved or classic prescription as a numeric id, a name and free content text, with
 * plain accessors and no logic; because it is Serializable, all three fields are written whenever
 * an instance is serialized.
 */
package com.norrofen.dachuan.entity.inquiry;

import com.norrofen.library.base.mvp.model.Bean;

import java.io.Serializable;

/**
 * @Description 常用方/经典方
 */
public class PrescriptionEntity extends Bean implements Serializable {

    private long id;
    private String name;
    private String content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
