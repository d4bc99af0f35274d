/*
 * Pairs a group name with the ordered list of CallZhengItem entries in that group. The setter
 * keeps the caller's own list object, and the list stays null until it is set.
 */
package com.norrofen.dachuan.entity.car;

import java.util.List;

/**
 * @Description: 诊间呼 问诊单各组信息（如问诊、查体）
 */
public class CallZhengGroup {

    private String groupName;
    private List<CallZhengItem> groupValue;

    public CallZhengGroup() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<CallZhengItem> getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(List<CallZhengItem> groupValue) {
        this.groupValue = groupValue;
    }
}
