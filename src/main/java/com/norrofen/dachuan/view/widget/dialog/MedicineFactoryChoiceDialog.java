/*
 * Lists the caller's factory entries in a single-column list that can't be refreshed, and reports
 * the position of the tapped row. The list is kept from construction and handed to the row adapter
 * in initView, which wraps that adapter in an LRecyclerViewAdapter. initEvent attaches the item
 * click handler to that wrapper, so initView must run first. A row tap calls the listener and then
 * dismisses, while the close view dismisses without reporting.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.view.adapter.ChoiceMedicineFactoryAdapter;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.List;

/**
 * 选择药厂
 */
public class MedicineFactoryChoiceDialog extends Dialog {
    //接口回调返回值
    public interface OnPrositiveClickListener {
        /**
         * Receives the position that the wrapping adapter reports for the tapped row.
         */
        void onConfirmClick(int position);
    }

    private OnPrositiveClickListener prositiveClickListener;

    private Context mContext;

    /**
     * Given to the row adapter when the view is built; the dialog itself never changes it.
     */
    private List<MedicineFactoryEntity> list;


    private TextView closeIcon;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;

    private TextView titleTv;

    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public MedicineFactoryChoiceDialog(@NonNull Context context,List<MedicineFactoryEntity> list) {
        super(context, R.style.Attestation_Dialog);
        this.list = list;
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_factory_choice_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        closeIcon = (TextView) findViewById(R.id.cancel_tv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.getPaint().setFakeBoldText(true);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);


        // The row layout resource is passed in together with the data.
        ChoiceMedicineFactoryAdapter collectionAdapter = new ChoiceMedicineFactoryAdapter(mContext, list, R.layout.adapter_choice_medicine_factory_item);

        adapter = new LRecyclerViewAdapter(collectionAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(DividerLine.getLine(mContext, 10, R.color.white));
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh and load-more are both turned off, so the list shows only the entries
        // given at construction.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }


    private void initEvent() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener is called without a null check, so setOnPrositiveClickListener must
                // be called before the user can tap a row.
                prositiveClickListener.onConfirmClick(position);
                dismiss();
            }
        });

    }
}
