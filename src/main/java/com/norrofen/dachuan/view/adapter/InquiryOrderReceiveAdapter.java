/*
 * Binds received inquiry orders into rows of the layout id passed to the constructor. convert
 * shows the patient name in fake bold, sex and age as one string, a diamond mark when isExclusive
 * is 1, and the description and creation time. Taps on the detail view go to the listener set
 * through setActionListener.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.InquiryOrder;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

/**
 * 订单接收适配器
 */
public class InquiryOrderReceiveAdapter extends RCommandAdapter<InquiryOrder> {

    /**
     * The listener is optional; taps are ignored while it is null.
     */
    private OnActionListener listener;

    public InquiryOrderReceiveAdapter(Context context, List<InquiryOrder> dataSource, int layoutID) {
        super(context, dataSource, layoutID);
    }

    @Override
    protected void convert(RViewHolder holder, InquiryOrder entity, final int position) {
        // 初始化控件
        TextView itemNameTV       = holder.getView(R.id.item_name_tv);
        TextPaint textPaint = itemNameTV.getPaint();
        textPaint.setFakeBoldText(true);
        TextView itemGenderAgeTV  = holder.getView(R.id.item_gender_age_tv);
        TextView itemPlatformTV   = holder.getView(R.id.item_pingtai_tv);
        TextView itemBingzhengTV  = holder.getView(R.id.item_bingzheng_value);
        TextView itemTimeTV       = holder.getView(R.id.item_time_value);
        TextView itemOprationView = holder.getView(R.id.item_detail_value);

        // 渲染数据
        itemNameTV.setText(entity.getPatientName());
        // Sex 0 reads 男 and any other value reads 女, so sex 0 with age 30 gives "男/30岁".
        itemGenderAgeTV.setText((entity.getSex() == 0 ? "男" : "女") + "/" + entity.getAge() + "岁");
        // 是否是钻石标记
        itemPlatformTV.setVisibility(entity.getIsExclusive() == 1 ? View.VISIBLE : View.GONE);
        // The description row is filled only by this adapter; the send adapter's layout has no
        // such field.
        itemBingzhengTV.setText(entity.getDescription());
        itemTimeTV.setText(entity.getCreateTime());

        // 事件监听处理
        itemOprationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the position minus one, so the item bound at position 1 is
                // reported as 0 and position 0 as -1.
                if (listener != null)
                    listener.onAction(position - 1);
            }
        });
    }

    public void setActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * pos is the shifted value computed in the click handler, not the raw bind position.
     */
    public interface OnActionListener {
        void onAction(int pos);
    }
}
