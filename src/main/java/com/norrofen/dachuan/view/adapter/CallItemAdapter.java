/*
 * Lists the options of one item as text cells. Each cell's left icon is the selected or the normal
 * one, depending on whether the option id is a key in the check map. The adapter is built with a
 * group position and an item position; a tap reports those two plus the tapped option's position
 * to an OnItemListener, so the listener can locate the option in a group/item/option structure.
 * Taps do not change selection here; callers update the map through initCheckMap or getCheckMap
 * and rebind.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.car.CallZhengItemOption;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallItemAdapter extends RCommandAdapter<CallZhengItemOption> {

    /**
     * Keys are option ids; the values are never read in this class. The map is created in the
     * constructor, so initCheckMap and getCheckMap never see null.
     */
    private Map<String, String> mCheckMap;
    private OnItemListener listener;
    private int groupPosition;
    private int itemPosition;

    public void initCheckMap(Map<String, String> map) {
        mCheckMap.clear();
        mCheckMap.putAll(map);
    }

    /**
     * Returns the live map, not a copy, so changes made through it show on the next bind.
     */
    public Map<String, String> getCheckMap() {
        return mCheckMap;
    }

    public CallItemAdapter(Context context, List<CallZhengItemOption> list, int layoutId,int groupPosition,int itemPosition) {
        super(context, list, layoutId);
        this.groupPosition=groupPosition;
        this.itemPosition=itemPosition;
        mCheckMap=new LinkedHashMap<>();
    }

    @Override
    protected void convert(RViewHolder holder, CallZhengItemOption option, final int position) {
        TextView valueTv = holder.getView(R.id.option_name);
        valueTv.setText(option.getOptionName());
        // Example: on a 1080 px screen where 32 dp is 96 px, each cell is at least (1080 - 96) / 4
        // = 246 px wide.
        int sizes = (XSize.screenWidth(mContext) - XSize.dp2Px(mContext, 32)) / 4;
        valueTv.setMinWidth(sizes);
        Drawable drawableLeft;
        if (mCheckMap.containsKey(option.getOptionId())) {
            drawableLeft = mContext.getResources().getDrawable(R.mipmap.zhen_select);
        } else {
            drawableLeft = mContext.getResources().getDrawable(R.mipmap.zhen_normal);
        }

        valueTv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        valueTv.setCompoundDrawablePadding(XSize.dp2Px(mContext, 2));


        valueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped when no listener has been set.
                if (listener!=null){
                    listener.onClick(groupPosition,itemPosition,position);
                }
            }
        });
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }


    public interface OnItemListener {
        void onClick(int groupPosition, int itemPosition, int position);
    }
}
