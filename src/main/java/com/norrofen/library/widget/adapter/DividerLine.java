/*
 * Static factories that build RecyclerViewDivider decorations from the same recipe: a
 * LinearLayoutManager orientation, a thickness given in dp and passed through XSize.dp2Px, and a
 * color int, with some overloads adding a left padding. Arguments named colorResource are resource
 * ids that ContextCompat.getColor resolves to colors. Without one, the color comes from
 * R.color.m_line_color, or from a literal int in getYellowLine.
 */
package com.norrofen.library.widget.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norrofen.library.R;
import com.norrofen.library.util.XSize;

public class DividerLine extends RecyclerView.ItemDecoration {
    //默认线
    public static RecyclerViewDivider getLine(Context context) {
        RecyclerViewDivider Divider = new RecyclerViewDivider(context, LinearLayoutManager.VERTICAL, com.norrofen.library.util.XSize.dp2Px(context, 0.5f), ContextCompat.getColor(context, R.color.m_line_color));
        return Divider;
    }

    //默认线
    public static RecyclerViewDivider getLine(Context context, int paddingleft) {
        // paddingleft is an int and goes to the divider without the dp conversion the thickness
        // gets. Through overloading, getLine(context, 16) lands here as padding, while
        // getLine(context, 16f) picks the float overload and means a 16 dp thickness.
        RecyclerViewDivider Divider = new RecyclerViewDivider(context, LinearLayoutManager.VERTICAL, com.norrofen.library.util.XSize.dp2Px(context, 0.5f), ContextCompat.getColor(context, R.color.m_line_color), paddingleft);
        return Divider;
    }

    /**
     * Same as the padded default line, but with a hard-coded ARGB color int, so it does not follow
     * R.color.m_line_color.
     */
    public static RecyclerViewDivider getYellowLine(Context context, int paddingleft) {
        RecyclerViewDivider Divider = new RecyclerViewDivider(context, LinearLayoutManager.VERTICAL, com.norrofen.library.util.XSize.dp2Px(context, 0.5f), 0xffecbe44, paddingleft);
        return Divider;
    }

    //默认线
    public static RecyclerViewDivider getLine(Context context, float height) {
        RecyclerViewDivider Divider = new RecyclerViewDivider(context, LinearLayoutManager.VERTICAL, com.norrofen.library.util.XSize.dp2Px(context, height), ContextCompat.getColor(context, R.color.m_line_color));
        return Divider;
    }

    //定义线的高度和颜色
    public static RecyclerViewDivider getLine(Context context, float height, int colorResource) {
        RecyclerViewDivider Divider = new RecyclerViewDivider(context, LinearLayoutManager.VERTICAL, com.norrofen.library.util.XSize.dp2Px(context, height), ContextCompat.getColor(context, colorResource));
        return Divider;
    }
    //定义线的高度和颜色
    public static RecyclerViewDivider getLineHorizontal(Context context, float height, int colorResource) {
        // Only factory here that passes HORIZONTAL; colorResource must be a color resource id, not
        // a color int, because it goes through ContextCompat.getColor.
        RecyclerViewDivider Divider = new RecyclerViewDivider(context, LinearLayoutManager.HORIZONTAL, com.norrofen.library.util.XSize.dp2Px(context, height), ContextCompat.getColor(context, colorResource));
        return Divider;
    }

    //定义线的高度和颜色，缩进
    public static RecyclerViewDivider getLine(Context context, float height, int colorResource, int paddingleft) {
        RecyclerViewDivider Divider = new RecyclerViewDivider(context, LinearLayoutManager.VERTICAL, com.norrofen.library.util.XSize.dp2Px(context, height), ContextCompat.getColor(context, colorResource), paddingleft);
        return Divider;
    }

}
