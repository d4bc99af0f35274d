/*
 * Shows a full-screen popup listing the eight fixed labels from types in a ListView, with the
 * content anchored at the bottom. initPopup copies types into mList and gives MedicineTypeAdapter
 * the caller's check map. Confirm passes adapter.getCheckList() to OnConfirmClickListener as one
 * string and then closes the window. Both initPopup and setOnConfirmClickListener must run before
 * confirm is tapped, since that handler uses adapter and mListener directly.
 */
package com.norrofen.dachuan.view.widget.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.adapter.MedicineTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MedicineTypeWindow extends PopupWindow {

    /**
     * Fixed option labels, copied into mList in this order by initPopup.
     */
    private String[] types = {"打碎", "打粉", "另包", "先煎", "另煎", "包煎", "后下", "烊下"};

    private Context mContext;

    private LayoutInflater inflater;

    private View view;

    private RelativeLayout rootLayout;

    private LinearLayout contentLayout;

    private TextView cancelBtn;
    private TextView confirmBtn;
    private ListView listView;

    private OnConfirmClickListener mListener;

    private MedicineTypeAdapter adapter;

    private List<String> mList;

    @SuppressLint("ClickableViewAccessibility")
    public MedicineTypeWindow(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.medicine_type_popupwindow_layout, null, false);
        rootLayout = view.findViewById(R.id.pop_root_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        cancelBtn = view.findViewById(R.id.cancel_tv);
        confirmBtn = view.findViewById(R.id.confirm_tv);
        listView = view.findViewById(R.id.item_listview);
        mList = new ArrayList<>();
        this.setContentView(view);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Content sits at the bottom with wrap_content height inside the full-screen window.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.setLayoutParams(params);
        setOutsideTouchable(true);
        setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.Show_Popupwindow_anim);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Any touch delivered to rootLayout dismisses the window. Returning false leaves the event
        // unconsumed, so the view's own touch handling still runs.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MedicineTypeWindow.this.dismiss();
                return false;
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {  //键盘按钮事件
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the window and consumes the event; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    MedicineTypeWindow.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedicineTypeWindow.this.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter builds the result string from its check state, and the window closes
                // only after the listener returns.
                mListener.onClick(adapter.getCheckList());
                MedicineTypeWindow.this.dismiss();
            }
        });

    }

    /**
     * Appends every entry of types to mList, then builds the adapter and seeds its check state
     * from checkList before attaching it to the list view.
     */
    public void initPopup(Map<String, String> checkList) {
        for (String str : types) {
            mList.add(str);
        }
        adapter = new MedicineTypeAdapter(mContext, mList, R.layout.adapter_medicine_type_item);
        adapter.initCheckMap(checkList);
        listView.setAdapter(adapter);
    }

    public void setOnConfirmClickListener(MedicineTypeWindow.OnConfirmClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * value is the string returned by MedicineTypeAdapter.getCheckList at the moment confirm is
     * tapped.
     */
    public interface OnConfirmClickListener {
        void onClick(String value);
    }

}
