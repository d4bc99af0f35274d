/*
 * Shows a full-screen popup with five options, each reporting a fixed integer code to
 * OnItemClickListener. The codes are wanjiLayout 1, kelijiLayout 2, tangjiLayout 3, fenjiLayout 4
 * and gaofangLayout 5. The listener is called before the window is dismissed, and with no listener
 * set, a tap on four of the options only closes the window. tangjiLayout's handler never calls
 * dismiss itself. The back key and closeIcon close the window without reporting anything.
 */
package com.norrofen.dachuan.view.widget.popupwindow;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norrofen.dachuan.R;
import com.zhy.autolayout.utils.AutoUtils;

public class ExtractPopupWindow extends PopupWindow {

    private Context mContext;

    private LayoutInflater inflater;

    private View view;

    private LinearLayout wanjiLayout;
    private LinearLayout tangjiLayout;
    private LinearLayout kelijiLayout;
    private LinearLayout gaofangLayout;
    private LinearLayout fenjiLayout;

    private ImageView closeIcon;
    private LinearLayout closeLayout;

    private OnItemClickListener mListener;

    public ExtractPopupWindow(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.kaifang_popupwindow_layout, null, false);
        // Rescales the inflated view's dimensions through AutoUtils before it becomes the content
        // view.
        AutoUtils.autoSize(view);
        wanjiLayout = view.findViewById(R.id.wanji_layout);
        tangjiLayout = view.findViewById(R.id.tangji_layout);
        kelijiLayout = view.findViewById(R.id.keliji_layout);
        gaofangLayout = view.findViewById(R.id.gaofang_layout);
        fenjiLayout = view.findViewById(R.id.fenji_layout);
        closeIcon = view.findViewById(R.id.close_icon);
        closeLayout = view.findViewById(R.id.close_layout);
        this.setContentView(view);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.Show_Popupwindow_anim);
        // Focus in touch mode lets the root view receive the back key handled below.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {  //返回按钮事件
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the window and consumes the event; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ExtractPopupWindow.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExtractPopupWindow.this.dismiss();
            }
        });
        wanjiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs first and the window closes afterwards; the same order holds
                // for codes 2, 4 and 5.
                if (mListener != null)
                    mListener.onClick(1);
                ExtractPopupWindow.this.dismiss();
            }
        });
        // Reports 3; this handler does not dismiss the window itself.
        tangjiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onClick(3);
            }
        });

        kelijiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onClick(2);
                ExtractPopupWindow.this.dismiss();
            }
        });
        gaofangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onClick(5);
                ExtractPopupWindow.this.dismiss();
            }
        });
        fenjiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onClick(4);
                ExtractPopupWindow.this.dismiss();
            }
        });
    }


    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * type is always one of 1 to 5, as set by the click handlers above.
     */
    public interface OnItemClickListener {
        void onClick(int type);
    }

}
