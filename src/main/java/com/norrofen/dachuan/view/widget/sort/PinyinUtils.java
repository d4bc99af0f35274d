/*
 * Converts text to a string of initials with pinyin4j. Each character above code 128 is looked up
 * as lowercase, toneless pinyin and replaced by the first letter of its first reading. ASCII
 * characters and characters with no reading are copied unchanged.
 */
package com.norrofen.dachuan.view.widget.sort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音工具（pinyin4j）
 */
public class PinyinUtils {

    /**
     * 取每个汉字拼音的首字母（小写），其它字符原样保留，例如"张三1" → "zs1"
     */
    public static String getFirstSpell(String chinese) {
        StringBuilder sb = new StringBuilder();
        // A null input gives an empty string instead of failing.
        if (chinese == null) return "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char c : chinese.toCharArray()) {
            if (c > 128) {
                try {
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    // When a character has several readings, only the first one in the returned
                    // array is used.
                    if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
                        sb.append(pinyin[0].charAt(0));
                    } else {
                        sb.append(c);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
