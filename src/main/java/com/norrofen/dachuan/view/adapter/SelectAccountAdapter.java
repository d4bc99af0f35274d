/*
 * Fills a popup list with saved account strings; the delete icon on each row reports that row's
 * position to the IRemoveAccountListener given to the constructor.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.listener.IRemoveAccountListener;
import com.norrofen.library.widget.adapter.XCommonAdapter;
import com.norrofen.library.widget.adapter.XViewHolder;

import java.util.List;

/**
 * 选择登录账号adapter
 */
public class SelectAccountAdapter extends XCommonAdapter<String> {

    /**
     * Set only in the constructor and called on every delete tap, so it must be non-null.
     */
    private IRemoveAccountListener listener;

    public SelectAccountAdapter(Context context, List<String> list, int layoutID, IRemoveAccountListener listener) {
        super(context, list, layoutID);
        this.listener = listener;
    }

    @Override
    public void initView(XViewHolder holder, String item, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.popup_item_delete);
        holder.setTextViewValue(R.id.popup_item_tv, item);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw list position with no offset, unlike the RecyclerView adapters in
                // this package, which subtract one.
                listener.onRemoveItem(position);
            }
        });
    }

}
