/*
 * Shows a full-screen popup, with its content anchored at the bottom, where the user picks any
 * number of DiseaseEntity items from a grid and confirms. initPopup copies the full list and the
 * earlier selection into the window's own collections and builds a new ChoiceYiKeAdapter. Each
 * grid toggle arrives through ChoiceYiKeChangeListener, which adds or removes the entity in
 * checkedMap by name and pushes the map back to the adapter. On confirm, the adapter's selected
 * list is turned into comma-joined ids and names and passed to OnConfirmClickListener. initPopup
 * must run before confirm is tapped, because the adapter is only created there.
 */
package com.norrofen.dachuan.view.widget.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.DiseaseEntity;
import com.norrofen.dachuan.view.adapter.ChoiceYiKeAdapter;
import com.norrofen.dachuan.view.listener.ICheckedChangeListener;
import com.norrofen.dachuan.view.widget.MGridView;
import com.norrofen.library.util.XString;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChoiceYiKeWindow extends PopupWindow {

    private Context mContext;

    private LayoutInflater inflater;

    private View view;

    private RelativeLayout rootLayout;

    private LinearLayout contentLayout;

    private TextView cancelTv;
    private TextView confirmTv;
    private MGridView gridView;

    private OnConfirmClickListener mListener;

    private ChoiceYiKeAdapter choiceYiKeAdapter;

    /**
     * Items shown in the grid; the position passed to the change callback indexes into this list.
     */
    private List<DiseaseEntity> list;

    /**
     * Current selection keyed by entity name, with a LinkedHashMap keeping the order in which
     * items were picked. Two entities with the same name share one entry.
     */
    private Map<String, DiseaseEntity> checkedMap;


    @SuppressLint({"ClickableViewAccessibility", "WrongConstant"})
    public ChoiceYiKeWindow(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.choice_yike_popupwindow_layout, null, false);
        rootLayout = view.findViewById(R.id.pop_root_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        cancelTv = view.findViewById(R.id.cancel_tv);
        confirmTv = view.findViewById(R.id.confirm_tv);
        gridView = view.findViewById(R.id.good_at_gridview);
        list = new ArrayList<>();
        checkedMap = new LinkedHashMap<>();
        this.setContentView(view);
        // The window covers the whole screen, while contentLayout, with wrap_content height and
        // ALIGN_PARENT_BOTTOM, sits at its bottom edge.
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.setLayoutParams(params);
        setOutsideTouchable(true);
        setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.Show_Popupwindow_anim);
        // The root view needs focus in touch mode to receive key events, so the back key listener
        // below can fire.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {  //键盘按钮事件
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the window and consumes the event; other keys go on to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ChoiceYiKeWindow.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceYiKeWindow.this.dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes before the selection is checked, so with an empty selection
                // the toast shows after the window is already gone. With no listener set, a tap
                // only closes the window.
                ChoiceYiKeWindow.this.dismiss();
                if (mListener != null) {
                    // An empty id string means nothing is selected, so the listener is called only
                    // when at least one item is picked.
                    if(!XString.isEmpty(getCheckIds())) {
                        mListener.onClick(getCheckIds(), getCheckShowValue(), choiceYiKeAdapter.getSelectList());
                    }else {
                        Toasty.normal(mContext, "请选择医科", ContextCompat.getDrawable(mContext, R.drawable.ic_error_outline_white_48dp)).show();
                    }
                }
            }
        });
    }

    /**
     * Joins the ids of the adapter's selected items by prefixing each with a comma and then
     * dropping the first character. For example, ids 3 and 7 build ",3,7" and return "3,7". An
     * empty selection returns the empty string unchanged.
     */
    private String getCheckIds() {
        String value = "";
        List<DiseaseEntity> select = choiceYiKeAdapter.getSelectList();
        for (DiseaseEntity en : select) {
            value += "," + en.getId();
        }
        if (!XString.isEmpty(value))
            return value.substring(1);
        return value;
    }

    /**
     * Same joining as getCheckIds, but with names: two names A and B give "A,B".
     */
    private String getCheckShowValue() {
        String value = "";
        List<DiseaseEntity> select = choiceYiKeAdapter.getSelectList();
        for (DiseaseEntity en : select) {
            value += "," + en.getName();
        }
        if (!XString.isEmpty(value))
            return value.substring(1);
        return value;
    }

    /**
     * Copies allList and mCheckMap into the window's own collections, so later toggles change
     * checkedMap but not the caller's map. Each call builds a new adapter and seeds it with that
     * earlier selection.
     */
    public void initPopup(List<DiseaseEntity> allList, Map<String, DiseaseEntity> mCheckMap) {
        list.clear();
        list.addAll(allList);
        checkedMap.clear();
        checkedMap.putAll(mCheckMap);
        choiceYiKeAdapter = new ChoiceYiKeAdapter(mContext, list, R.layout.adapter_choice_yike_item, new ChoiceYiKeChangeListener());
        choiceYiKeAdapter.initCheckList(checkedMap);
        gridView.setAdapter(choiceYiKeAdapter);
    }

    /**
     * Toggles the tapped entity: it is added by name if absent and removed if present. The whole
     * map is then handed back to the adapter and the grid is redrawn.
     */
    public class ChoiceYiKeChangeListener implements ICheckedChangeListener {
        @Override
        public void onChanged(int position) {
            DiseaseEntity entity = list.get(position);
            boolean isChoice = checkedMap.containsKey(entity.getName());
            if (!isChoice) {
                checkedMap.put(entity.getName(), entity);
            } else {
                checkedMap.remove(entity.getName());
            }
            choiceYiKeAdapter.initCheckList(checkedMap);
            choiceYiKeAdapter.notifyDataSetChanged();
        }
    }

    public void setOnConfirmClickListener(OnConfirmClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * ids and showValue are the comma-joined ids and names of selectList, which is the adapter's
     * selected entities.
     */
    public interface OnConfirmClickListener {
        void onClick(String ids, String showValue, List<DiseaseEntity> selectList);
    }

}
