/*
 * Shows a bottom action sheet inside a full-screen transparent Dialog. The constructor builds the
 * dialog once, and it is reused for every show. Callers first add rows with addChildren, then set
 * the listener, which binds only rows already added, then call showSheet. showSheet rebuilds the
 * content with dividers, so later additions appear on the next show. The cancel button and touches
 * on the backdrop close the sheet, and a row tap reports the row and its index before closing.
 */
package com.norrofen.library.widget.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrofen.library.R;
import com.norrofen.library.util.XSize;

import java.util.ArrayList;
import java.util.List;

public class SheetPopWindow {
    private Activity activity;
    private Dialog dialog;
    private Button cancelButton;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private SheetOnClickListener mListener;
    /**
     * Rows in add order; the index in this list is the position passed to the listener.
     */
    private List<LinearLayout> listButtons;
    public SheetPopWindow(Activity mActivity){
        this.activity = mActivity;
        listButtons = new ArrayList<>();
        init();
    }

    /**
     * Runs once, from the constructor. Protected, so subclasses can replace the setup.
     */
    protected void init() {
        dialog = new Dialog(activity, R.style.x_dialogTransparent);
        dialog.setContentView(R.layout.z_action_sheet_layout);
        cancelButton = dialog.findViewById(R.id.x_action_sheet_cancel_button);
        contentLayout = dialog.findViewById(R.id.x_action_sheet_content_layout);
        rootLayout = dialog.findViewById(R.id.x_action_sheet_root);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full-screen size lets the root layout cover the screen and catch taps outside the sheet.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
        dialogWindow.setWindowAnimations(R.style.x_PopupAnimation);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Touches the children do not consume reach the root and close the sheet. Returning true
        // consumes the event.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });

    }
    public void addChildren(LinearLayout button){
        listButtons.add(button);
    }
    /**
     * Binds only the rows already added, so it must follow every addChildren call.
     */
    public void setOnSheetClickListener(SheetOnClickListener listener){
        mListener = listener;
        for(int i=0; i<listButtons.size(); i++){
            LinearLayout button = listButtons.get(i);
            final int position = i;
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The caller's callback runs first, then the sheet closes.
                    mListener.onClick(button, position);
                    dialog.dismiss();
                }
            });
        }
    }
    private void initSheet(){
        // Clearing first stops repeated showSheet calls from duplicating rows and dividers.
        if(contentLayout.getChildCount()>0){
            contentLayout.removeAllViews();
        }
        // One 0.5dp params object is shared by every divider.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(XSize.dp2Px(activity,0.5f)));
        View view0 = new View(activity);
        view0.setBackgroundColor(0XFFDADADA);
        view0.setLayoutParams(params);
        // A top divider followed by one divider after each row, so 3 rows give 7 children.
        contentLayout.addView(view0);
        for(int i=0; i<listButtons.size(); i++){
            contentLayout.addView(listButtons.get(i));
            View view = new View(activity);
            view.setBackgroundColor(0XFFDADADA);
            view.setLayoutParams(params);
            contentLayout.addView(view);
        }
    }
    /**
     * Rebuilds the content from the current rows each time before showing.
     */
    public void showSheet(){
        initSheet();
        dialog.show();
    }
    /**
     * Safe to call while the sheet is hidden.
     */
    public void closeSheet(){
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
