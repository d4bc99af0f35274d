/*
 * Wraps a list of account strings in an inflated view that the caller places itself, taking it
 * from show(). initData copies the options and builds a fresh adapter carrying the removal
 * listener, taps are forwarded by position, and notifyAdapter drops a row once the caller has
 * removed that account.
 */
package com.norrofen.dachuan.view.widget.popupwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.adapter.SelectAccountAdapter;
import com.norrofen.dachuan.view.listener.IRemoveAccountListener;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountView  {

    private OnItemClickListener mListener;
    private Activity mContext;
    private LayoutInflater inflater;
    private View view;
    private ListView listView;
    private SelectAccountAdapter adapter;
    private List<String> list;

    public SelectAccountView(Activity context,LinearLayout rootView) {
        this.mContext=context;

        inflater = LayoutInflater.from(mContext);
        // rootView only supplies layout parameters; the view is not attached to it.
        view = inflater.inflate(R.layout.select_popupwindow_layout, rootView, false);
        listView=view.findViewById(R.id.select_popupWin_listView);

        list=new ArrayList<>();
    }

    public void initData(List<String> options, IRemoveAccountListener listener){
        list.clear();
        list.addAll(options);
        adapter=new SelectAccountAdapter(mContext,list,R.layout.select_popupwindow_item,listener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener from setOnItemClickListener must be set before any row is tapped.
                mListener.onClick(position);
            }
        });
    }

    public View show() {
        return view;
    }

    //删除账号后刷新列表
    public void notifyAdapter(int position){
        // The index refers to the copied list, whose order matches the options given to initData.
        list.remove(position);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener{
        void onClick(int position);
    }

}
