/*
 * Fills text cells from a list of strings and gives every cell the same size: keyWidth pixels wide
 * and 40dp tall.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.XCommonAdapter;
import com.norrofen.library.widget.adapter.XViewHolder;

import java.util.List;

public class CustomKeyThreeAdapter extends XCommonAdapter<String>
{
    /**
     * A single LayoutParams instance is built once in the constructor and shared by every cell
     * this adapter binds.
     */
    LinearLayout.LayoutParams params;

    public CustomKeyThreeAdapter(Context context, List<String> data, int layoutID, int keyWidth)
    {
        super(context, data, layoutID);
        params = new LinearLayout.LayoutParams(keyWidth, XSize.dp2Px(context, 40));
    }

    @Override
    public void initView(XViewHolder holder, String item, int position)
    {
        TextView textView = holder.getView(R.id.custom_key_item_tv);
        textView.setText(item);
        // Applying the params on each bind makes reused cells take the fixed size as well.
        textView.setLayoutParams(params);
    }
}
