/*
 * Builds a list of patients in an inflated view and reports the tapped row's position to a
 * listener. initData copies the given patients and attaches a fresh adapter on each call, so later
 * changes to the caller's list are not shown until initData runs again.
 */
package com.norrofen.dachuan.view.widget.popupwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.dachuan.view.adapter.SelectPhoneAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectPhoneView {
    private Activity mContext;
    private LayoutInflater inflater;
    private View view;
    private ListView listView;
    private SelectPhoneAdapter adapter;
    private List<PatientListEntity> list;
    private OnItemClickListener mListener;

    public SelectPhoneView(Activity context) {
        this.mContext = context;

        inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the layout's root parameters are not applied until the
        // caller adds the view somewhere.
        view = inflater.inflate(R.layout.select_popupwindow_layout, null, false);
        listView = view.findViewById(R.id.select_popupWin_listView);

        list = new ArrayList<>();
    }

    public void initData(List<PatientListEntity> options) {
        list.clear();
        list.addAll(options);

        adapter = new SelectPhoneAdapter(mContext, list, R.layout.select_phone_popup_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the index in the list passed to initData;
                // setOnItemClickListener must be called before a row is tapped.
                mListener.onClick(position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
