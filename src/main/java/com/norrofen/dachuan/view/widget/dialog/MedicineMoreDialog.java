/*
 * Shows the caller's medicine entries in a two-column grid, with a close view and a confirm view.
 * The constructor stores the list, and onCreate inflates the layout, builds the grid adapter
 * around that list in initView and wires the buttons in initEvent. After creation, setData changes
 * the shown entries by refilling the same stored list object and telling the wrapper adapter to
 * redraw.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.view.adapter.MedicineMoreAdapter;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.List;

/**
 * 更多中药材展示
 */
public class MedicineMoreDialog extends Dialog {

    //接口回调返回值
    public interface OnPrositiveClickListener {
        void onConfirmClick();
    }

    private OnPrositiveClickListener prositiveClickListener;

    private Context mContext;
    /**
     * Held by reference, and setData clears and refills this same object, so the caller's list
     * changes as well.
     */
    private List<MedicineEntity> list;

    private TextView closeIcon,confirmTv;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;


    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }

    public MedicineMoreDialog(@NonNull Context context,List<MedicineEntity> list) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
        this.list = list;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_more_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);

        MedicineMoreAdapter moreAdapter = new MedicineMoreAdapter(mContext,list,R.layout.adapter_medicine_more_item);
        adapter = new LRecyclerViewAdapter(moreAdapter);
        // With 2 spans per row and each entry taking the default single span, entries fill the
        // grid two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }


    /**
     * The adapter is only assigned in initView, so this may be called only after the dialog has
     * been created. If the argument is the very list stored here, clear empties it first and
     * addAll then adds nothing.
     */
    public void setData(List<MedicineEntity> list){
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }


    private void initEvent() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There is no null check here, so a listener must be set before confirm can be
                // tapped.
                prositiveClickListener.onConfirmClick();
                dismiss();
            }
        });

    }
}
