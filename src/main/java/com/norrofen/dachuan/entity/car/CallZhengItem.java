/*
 * Describes one entry in a group: its title text and id, two int flags, and its list of options.
 * All access goes through plain accessors, with no checks on the flag values or the list.
 */
package com.norrofen.dachuan.entity.car;

import java.util.List;

/**
 * @Description: 诊间呼 问诊单中组里的每条信息
 */
public class CallZhengItem {

    private String titleName;

    private String titleId;

    private int isSingle;//是否单选 0否 1是

    /**
     * The explicit 0 matches the int default, so isSingle and isMust both start at 0 whether or
     * not they are ever set.
     */
    private int isMust = 0;//(0不是必填项 1是必填项)

    private List<CallZhengItemOption> titleOptions;

    public CallZhengItem() {
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getIsSingle() {
        return isSingle;
    }

    public void setIsSingle(int isSingle) {
        this.isSingle = isSingle;
    }

    public int getIsMust() {
        return isMust;
    }

    public void setIsMust(int isMust) {
        this.isMust = isMust;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public List<CallZhengItemOption> getTitleOptions() {
        return titleOptions;
    }

    public void setTitleOptions(List<CallZhengItemOption> titleOptions) {
        this.titleOptions = titleOptions;
    }
}
