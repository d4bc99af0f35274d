/*
 * Shows, hides or suppresses the soft keyboard through the system InputMethodManager. showKeyBoard
 * first makes the view focusable and focused, because the input method attaches to the focused
 * view. hideSystemSoftKeyboard stops the keyboard from opening on focus on API 21 and up, then
 * closes any open keyboard through hideKeyBoard.
 */
package com.norrofen.dachuan.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 系统软键盘的显示与隐藏
 */
public class KeyBoardUtils {

    /**
     * 让 view 获得焦点并弹出系统软键盘
     */
    public static void showKeyBoard(Context context, View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // setShowSoftInputOnFocus exists from API 21 on. Setting it back to true undoes an earlier
        // hideSystemSoftKeyboard on the same field.
        if (view instanceof EditText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((EditText) view).setShowSoftInputOnFocus(true);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 收起 view 所在窗口的系统软键盘
     */
    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by the view's window token, so the view must be attached to a window for
            // this call to have an effect.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 输入框获得焦点时不弹出系统软键盘(使用自定义键盘), 并收起已弹出的系统键盘; 光标仍可显示
     */
    public static void hideSystemSoftKeyboard(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        }
        hideKeyBoard(editText.getContext(), editText);
    }
}
