/*
 * One option of a form item: an optionId string paired with its optionName label.
 */
package com.norrofen.dachuan.entity.car;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 诊间呼 问诊单选项
 */
public class CallZhengItemOption extends Bean {

    /**
     * optionId is a String, so ids compare with equals, not ==.
     */
    private String optionId;
    private String optionName;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }
}
