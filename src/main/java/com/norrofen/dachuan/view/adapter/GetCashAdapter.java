/*
 * Binds withdrawal records to list rows, with one time text and one amount text per record.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.GetCashRecordEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class GetCashAdapter extends RCommandAdapter<GetCashRecordEntity> {


    public GetCashAdapter(Context context, List<GetCashRecordEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, final GetCashRecordEntity inComeMonthEntity, int position) {

        holder.setText(R.id.tixian_adapter_item_time, inComeMonthEntity.getCreateTime());
        // The amount is shown as getTradMoney returns it, wrapped in a fixed prefix and a 元
        // suffix, with a space on each side.
        holder.setText(R.id.tixian_adapter_item_desc, "微信提现金额 " + inComeMonthEntity.getTradMoney() + " 元");
    }
}
