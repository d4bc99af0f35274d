/*
 * One node in a tree of diseases that can be picked: id, name, parent id and whether it is
 * selected.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 疾病(擅长)
 */
public class DiseaseEntity extends Bean {

    private long id;
    private String name;
    /**
     * parent refers to another entry's id; as a long it is 0 until set.
     */
    private long parent;//父级id
    /**
     * The selection is kept on the bean itself, so the same instance carries it wherever it is
     * passed.
     */
    private boolean checked;//是否已选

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

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
