/*
 * View holder for getView-style adapters such as a GridView's. The first call for a row inflates
 * the layout and stores the holder as the row's tag. Later calls with a recycled convertView take
 * the same holder back from that tag and only update its position. getView caches findViewById
 * results by id in a SparseArray, so each child is searched once per holder; the setters build on
 * it and return this for chaining.
 */
package com.norrofen.library.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * gridview adapter Viewholder
 */

public class XViewHolder {
    private View mConvertView;
    private SparseArray<View> viewArray;
    private int mPosition;

    public XViewHolder(Context context, int position, ViewGroup parent, int layoutID) {
        this.viewArray = new SparseArray<View>();
        mPosition = position;
        // attachToRoot is false: the parent supplies the layout params, but the adapter view
        // itself adds the row.
        mConvertView = LayoutInflater.from(context).inflate(layoutID, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * layoutID is used only when convertView is null. A recycled view must carry an XViewHolder
     * tag from this class, or the cast throws ClassCastException.
     */
    public static XViewHolder get(Context context, int position, View convertView, ViewGroup parent, int layoutID) {
        XViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new XViewHolder(context, position, parent, layoutID);
        } else {
            viewHolder = (XViewHolder) convertView.getTag();
            viewHolder.mPosition = position;
        }
        return viewHolder;
    }

    /**
     * The cast to T is unchecked, so asking for the wrong widget type fails with
     * ClassCastException at the caller's assignment, not here.
     */
    public <T extends View> T getView(int viewID) {
        View view = this.viewArray.get(viewID);

        if (view == null) {
            view = mConvertView.findViewById(viewID);
            viewArray.put(viewID, view);
        }
        return (T) view;
    }

    public XViewHolder setTextViewValue(int viewID, String string) {
        TextView tv = getView(viewID);
        tv.setText(string);
        return this;
    }

    public XViewHolder setTextViewValueAndColor(int viewID, String str, int color) {
        TextView tv = getView(viewID);
        tv.setText(str);
        tv.setTextColor(color);
        return this;
    }

    public XViewHolder setButtonValue(int viewID, String string) {
        Button tv = getView(viewID);
        tv.setText(string);
        return this;
    }

    public XViewHolder setButtonValueAndColor(int viewID, String str, int color) {
        Button btn = getView(viewID);
        btn.setText(str);
        btn.setTextColor(color);
        return this;
    }

    public XViewHolder setButtonValueAndBackColor(int viewID, String str, int bgcolor) {
        Button btn = getView(viewID);
        btn.setText(str);
        btn.setBackgroundColor(bgcolor);
        return this;
    }

    public XViewHolder setButtonValueAndBackColor(int viewID, String str, int color, int bgcolor) {
        Button btn = getView(viewID);
        btn.setText(str);
        btn.setTextColor(color);
        btn.setBackgroundColor(bgcolor);
        return this;
    }

    /**
     * The Boolean arguments are unboxed, so null throws. isgone matters only when isvisible is
     * false: (false, true) gives GONE and (false, false) gives INVISIBLE.
     */
    public XViewHolder setViewIsVisible(int viewID, Boolean isvisible, Boolean isgone) {
        View view = getView(viewID);
        if (isvisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            if (isgone) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
        return this;
    }

    public XViewHolder setImageResource(int viewID, int resID) {

        ImageView view = getView(viewID);
        view.setImageResource(resID);
        return this;
    }

    public XViewHolder setImageBitmap(int viewID, Bitmap bm) {

        ImageView view = getView(viewID);
        view.setImageBitmap(bm);
        return this;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * Position from the latest constructor or get call, so handlers that read it when tapped see
     * the row's current position after recycling.
     */
    public int getPostion() {
        return mPosition;
    }
}
