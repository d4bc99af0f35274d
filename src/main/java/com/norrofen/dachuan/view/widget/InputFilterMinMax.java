/*
 * Input filter that keeps an edit only when the whole text after the edit parses as an integer
 * within min..max inclusive.
 */
package com.norrofen.dachuan.view.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 只允许输入 min 到 max 之间的整数
 */
public class InputFilterMinMax implements InputFilter {
    private int min, max;

    public InputFilterMinMax(String min, String max) {
        // Both bounds are parsed at construction, so non-numeric strings throw
        // NumberFormatException here.
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the text as it would read after the edit: dest before dstart, then the new
        // characters, then dest after dend.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length()).toString();
        try {
            int input = Integer.parseInt(result);
            if (input >= min && input <= max) {
                return null;
            }
        } catch (NumberFormatException ignored) {
        }
        // Returning "" replaces the inserted characters with nothing. For a deletion the source is
        // already empty, so deletions always go through, even when the remaining text is empty or
        // out of range.
        return "";
    }
}
