/*
 * Compares index letters as plain strings, except that '#' goes after every other value; equal
 * strings, including two '#', compare as 0.
 */
package com.norrofen.dachuan.view.widget.sort;

import java.util.Comparator;

/**
 * 索引字母排序：A-Z 在前，"#" 排最后
 */
public class SideBarComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        if (o1.equals(o2)) return 0;
        if ("#".equals(o1)) return 1;
        if ("#".equals(o2)) return -1;
        return o1.compareTo(o2);
    }
}
