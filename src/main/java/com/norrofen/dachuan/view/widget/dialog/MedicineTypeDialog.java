/*
 * Wraps a transparent-styled Dialog that shows eight fixed labels in a list inside a panel pinned
 * to the bottom of the screen, and reports the user's selection to a listener. The constructor
 * builds the whole view tree once. showDialog then seeds the adapter's check state from a map
 * before each show. The confirm button hands the adapter's getCheckList string to the
 * OnConfirmClickListener and closes. Cancel, confirm and a touch consumed by the full-screen root
 * layout all dismiss the same Dialog instance, so it can be shown again.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.adapter.MedicineTypeAdapter;
import com.norrofen.library.util.XSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MedicineTypeDialog {
    /**
     * Context used for the Dialog, the adapter and the dp conversion; it is held for the lifetime
     * of this object.
     */
    private Context         activity;

    private MedicineTypeAdapter     adapter;
    private OnConfirmClickListener  mListener;
    private Dialog                  dialog;
    private RelativeLayout          rootLayout;
    private LinearLayout            contentLayout;
    private TextView                cancelBtn;
    private TextView                confirmBtn;
    private ListView                listView;
    private List<String>            mList;

    /**
     * Fixed labels that are copied into mList in this order, so the adapter's rows follow the same
     * order.
     */
    private String[] types = {"打碎", "打粉", "另包", "先煎", "另煎", "包煎", "后下", "烊化"};

    public MedicineTypeDialog(Context mActivity) {
        activity = mActivity;
        init();
    }

    /**
     * Must run before showDialog because it creates both dialog and adapter; the constructor calls
     * it exactly once.
     */
    private void init() {
        dialog = new Dialog(activity, R.style.x_dialogTransparent);
        dialog.setContentView(R.layout.medicine_type_popupwindow_layout);
        rootLayout = (RelativeLayout) dialog.findViewById(R.id.pop_root_layout);
        contentLayout = (LinearLayout) dialog.findViewById(R.id.content_layout);
        cancelBtn = (TextView) dialog.findViewById(R.id.cancel_tv);
        confirmBtn = (TextView) dialog.findViewById(R.id.confirm_tv);
        listView = (ListView) dialog.findViewById(R.id.item_listview);

        // A new ArrayList is filled from types and handed to the adapter, so the adapter never
        // holds the array itself.
        mList = new ArrayList<>();
        for(String str : types) {
            mList.add(str);
        }

        adapter = new MedicineTypeAdapter(activity, mList, R.layout.adapter_medicine_type_item);
        listView.setAdapter(adapter);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects setOnConfirmClickListener to have been called before confirm is tapped;
                // the listener runs before the dialog closes.
                mListener.onClick(adapter.getCheckList());
                dialog.dismiss();
            }
        });

        // Returning true consumes the touch, and the root fills the whole window, so a tap on the
        // root outside the content panel closes the dialog with no callback.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });

        // The window is stretched to full screen so the root layout covers it; the content panel
        // is then pinned to the bottom at 366 dp high, converted to pixels for the current device.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width       = WindowManager.LayoutParams.MATCH_PARENT;
        params.height      = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT
                , XSize.dp2Px(activity, 366.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * The caller's map goes to the adapter's initCheckMap on every call, before the dialog is
     * shown.
     */
    public void showDialog(Map<String, String> checkList) {
        adapter.initCheckMap(checkList);
        dialog.show();
    }

    /**
     * Receives the adapter's getCheckList result as a single string when confirm is tapped.
     */
    public interface OnConfirmClickListener {
        void onClick(String checkedItems);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener mListener) {
        this.mListener = mListener;
    }
}
