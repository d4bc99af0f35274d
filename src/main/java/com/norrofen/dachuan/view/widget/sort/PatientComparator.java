/*
 * Orders patients by index letter through SideBarComparator, so '#' entries come after the
 * letters, then breaks ties by comparing the full pinyin strings with null treated as empty.
 */
package com.norrofen.dachuan.view.widget.sort;

import com.norrofen.dachuan.entity.patient.PatientListEntity;

import java.util.Comparator;

/**
 * 患者按拼音首字母排序，"#" 排最后，同字母再按全拼
 */
public class PatientComparator implements Comparator<PatientListEntity> {
    private SideBarComparator letterComparator = new SideBarComparator();

    @Override
    public int compare(PatientListEntity o1, PatientListEntity o2) {
        int result = letterComparator.compare(o1.getfPinYin(), o2.getfPinYin());
        if (result != 0) return result;
        String p1 = o1.getPinYin() == null ? "" : o1.getPinYin();
        String p2 = o2.getPinYin() == null ? "" : o2.getPinYin();
        return p1.compareTo(p2);
    }
}
