package com.norrofen.library.util;

import android.graphics.Color;

public class XColor {

    /**
     * 黑色不透明
     */
    public static final int Color_Black = Color.BLACK;
    /**
     * 白色不透明
     */
    public static final int Color_White = Color.WHITE;
    /**
     * 灰色不透明
     */
    public static final int Color_Gray = 0xff969696;
    /**
     * 白色透明
     */
    public static final int Color_White_Tran = 0x50ffffff;
    /**
     * 黑色透明
     */
    public static final int Color_Black_Tran = 0x50000000;
    /**
     * 红色不透明
     */
    public static final int Color_Red = 0xffff0000;
    /**
     * 绿色不透明
     */
    public static final int Color_Green = Color.GREEN;
    /**
     * 蓝色不透明
     */
    public static final int Color_Blue = Color.BLUE;
    /**
     * 黄色 不透明
     */
    public static final int Color_Yellow = Color.YELLOW;

    /**
     * 将一个字符串颜色代码转成指定颜色
     */
    public static int str2Color(String colorStr) {
        return Color.parseColor(colorStr);
    }

    /**
     * 将颜色制定为一个透明颜色
     *
     * @param colorStr     颜色
     * @param transparency 透明度-百分比 0~100
     */
    public static int tranColor(String colorStr, int transparency) {
        // colorStr must be six hex digits (RGB) so that the result has eight digits.
        if (colorStr.startsWith("#")) {
            colorStr = colorStr.substring(1);
        }
        // The percentage is scaled to 0~255 and written as two hex digits into the alpha slot. For
        // example, 50 with "FF0000" gives "#80FF0000", and 5 is zero-padded to "0D".
        if (transparency == 100) {
            colorStr = "FF" + colorStr;
        } else {
            colorStr = String.format("%02X", Math.round(transparency * 255 / 100f)) + colorStr;
        }
        return str2Color("#" + colorStr);
    }
}
