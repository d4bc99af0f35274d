/*
 * Binds one prescription order to a list row: the patient avatar, name, sex, age and phone, the
 * creation time, the diagnosis text, a dosage-form label, a status line with the total cost, and
 * two action buttons whose labels depend on the order status. Each click goes to one
 * OnActionLisener as an action code plus the row index, which is the bound position minus one. The
 * status is read again when the click happens, so the code sent matches the entity as it is at
 * that moment. Set the listener through setOnActionListener before rows can be tapped, because the
 * click handlers call it directly.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.RecordOrderEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

public class RecordOrderAdapter extends RCommandAdapter<RecordOrderEntity> {

    /**
     * Receives every click from every row; only one listener is held, so a second call to the
     * setter replaces the first.
     */
    private OnActionLisener lisener;
    /**
     * Gives the total cost at least one integer digit and exactly two decimals, so 12.5 becomes
     * "12.50" and 0.3 becomes "0.30".
     */
    private DecimalFormat format = new DecimalFormat("######0.00");

    public RecordOrderAdapter(Context context, List<RecordOrderEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, RecordOrderEntity entity, final int position) {
        CircleImageView icon = (CircleImageView) holder.getView(R.id.item_icon);
        TextView nameTv = (TextView) holder.getView(R.id.item_name_tv);
        nameTv.getPaint().setFakeBoldText(true);
        TextView userDesc = (TextView) holder.getView(R.id.item_user_desc_tv);
        TextView timeTv = (TextView) holder.getView(R.id.item_time_tv);
        TextView detailTv = (TextView) holder.getView(R.id.item_detail_tv);
        TextView biangzhengTv = (TextView) holder.getView(R.id.item_bingzheng_tv);
        TextView medicineTypeTv = (TextView) holder.getView(R.id.item_medicine_type_tv);
        TextView oidTv = (TextView) holder.getView(R.id.item_order_num_tv);
        TextView statusTv = (TextView) holder.getView(R.id.item_order_status_tv);
        statusTv.getPaint().setFakeBoldText(true);
        TextView payTv = (TextView) holder.getView(R.id.item_pay_tv);
        final TextView cancelTv = (TextView) holder.getView(R.id.item_cancel_tv);

        Glide.with(mContext).load(entity.getUserPic())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .into(icon);
        nameTv.setText(entity.getName());
        // Puts sex, age with the 岁 suffix, and store phone on one line, separated by two spaces.
        userDesc.setText(entity.getSex() + "  " + entity.getAge() + "岁  " + entity.getStoreTel());
        timeTv.setText(entity.getCreattime());
        biangzhengTv.setText(entity.getDetail());

        // Type 1 picks its label from flyType and the drug-use text; any other type is labelled
        // 膏方. In both branches the piece count is appended with 帖.
        if (entity.getType() == 1) {// 方
            switch (entity.getFlyType()) {
                case 0:
                    // In cases 0, 1 and 4 the label gains 外用 when drugUse contains 外用, so
                    // getDrugUse must not return null there. For example, flyType 0 with 外用 in
                    // drugUse and piece 7 gives "汤剂(外用 代煎) 7帖".
                    if(entity.getDrugUse().contains("外用")){
                        medicineTypeTv.setText("汤剂(外用 代煎) " + entity.getPiece() + "帖");
                    }else {
                        medicineTypeTv.setText("汤剂(代煎) " + entity.getPiece() + "帖");
                    }

                    break;
                case 1:
                    if(entity.getDrugUse().contains("外用")){
                        medicineTypeTv.setText("汤剂(外用 不代煎) " + entity.getPiece() + "帖");
                    }else {
                        medicineTypeTv.setText("汤剂(不代煎) " + entity.getPiece() + "帖");
                    }

                    break;
                case 2:
                    medicineTypeTv.setText("丸剂 " + entity.getPiece() + "帖");
                    break;
                case 3:
                    medicineTypeTv.setText("颗粒剂 " + entity.getPiece() + "帖");
                    break;
                case 4:
                    if(entity.getDrugUse().contains("外用")){
                        medicineTypeTv.setText("粉剂(外用 打细粉) " + entity.getPiece() + "帖");
                    }else {
                        medicineTypeTv.setText("粉剂 " + entity.getPiece() + "帖");
                    }

                    break;
                case 5:
                    medicineTypeTv.setText("粉剂(外用 打粗粉) " + entity.getPiece() + "帖");
                    break;
                case 6:
                    medicineTypeTv.setText("粉剂(胶囊) " + entity.getPiece() + "帖");
                    break;
                default:
            }
        } else {// 膏方
            medicineTypeTv.setText("膏方 " + entity.getPiece() + "帖");
        }
        // Status 0 is cancelled, 1 is awaiting payment, and any other value counts as paid. Each
        // branch sets the colour, the amount text and both button labels, so a recycled row never
        // keeps another order's values.
        if (entity.getStatus() == 0) {// 已取消
            statusTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
            statusTv.setText("已取消:"+format.format(entity.getTotalcost())+" 元");
            cancelTv.setText("删除订单");
            payTv.setText("复诊开方");
            cancelTv.setVisibility(View.VISIBLE);
        } else if (entity.getStatus() == 1) {// 待付款
            statusTv.setTextColor(ContextCompat.getColor(mContext, R.color.message_unread_color));
            statusTv.setText("待支付:"+format.format(entity.getTotalcost())+" 元");
            cancelTv.setText("取消订单");
            payTv.setText("快捷支付");
            cancelTv.setVisibility(View.VISIBLE);
        } else {// 已支付
            statusTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
            statusTv.setText("已支付:"+format.format(entity.getTotalcost())+" 元");
            cancelTv.setText("查看物流");

            payTv.setText("复诊开方");

            // A paid order shows the logistics button only when isDeliver is not 0. INVISIBLE
            // keeps the button's space in the layout, so the row does not shift.
            if(entity.getIsDeliver() == 0){
                cancelTv.setVisibility(View.INVISIBLE);
            }else {
                cancelTv.setVisibility(View.VISIBLE);
            }

        }

        oidTv.setText(entity.getOid());

        // Action code 0 opens the detail for this row.
        detailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lisener.doAction(0, position - 1);
            }
        });

        // Cancel button codes: status 0 sends 5 (delete), status 1 sends 1 (cancel), and any other
        // status sends 3 (logistics). These match the labels set above.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(entity.getStatus() == 0){// 已取消-删除
                    lisener.doAction(5, position - 1);
                }else if(entity.getStatus() == 1){// 待支付-取消
                    lisener.doAction(1, position - 1);
                }else{// 已支付-物流
                    lisener.doAction(3, position - 1);
                }
            }
        });

        // Pay button codes: status 1 sends 2 (quick pay); status 0 and every other status send 4
        // (repeat prescription).
        payTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(entity.getStatus() == 0){// 已取消-复诊开方
                    lisener.doAction(4, position - 1);
                }else if(entity.getStatus() == 1){// 待支付-快捷支付
                    lisener.doAction(2, position - 1);
                }else{// 已支付-复诊开方
                    lisener.doAction(4, position - 1);
                }
            }
        });

    }

    public void setOnActionListener(OnActionLisener lisener) {
        this.lisener = lisener;
    }

    /**
     * Callback for row actions: type is one of the codes 0 to 5 used in convert, and position is
     * the bound position minus one.
     */
    public interface OnActionLisener {
        void doAction(int type, int position);
    }

}
