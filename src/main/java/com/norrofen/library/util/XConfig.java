/*
 * Global mutable settings: a status bar color and whether it is applied.
 */
package com.norrofen.library.util;

public class XConfig {

    public static int STATUS_BAR_COLOR = 0xFF0000;

    public static Boolean isOpenStatusBarColor = true;

}
