/*
 * Renders a doctor's monthly income records, one row per entry, choosing the title, the
 * description wording and which extra views appear from the entry's numeric type. convert fills in
 * the time and the signed amount the same way for every type. A switch on the type then writes the
 * text and sets the visibility of the order-number line and the detail link. Only
 * prescription-commission rows (type 1 with a positive percentage) show the detail link, and taps
 * on it go to the listener registered through setOnDetailListener.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.InComeMonthEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

public class IncomeMonthAdapter extends RCommandAdapter<InComeMonthEntity> {

    /**
     * Optional; while it is null, taps on the detail link do nothing.
     */
    private OnDetailListener mListener;

    public IncomeMonthAdapter(Context context, List<InComeMonthEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, final InComeMonthEntity entity, final int position) {
        TextView title = (TextView) holder.getView(R.id.income_adapter_item_title);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        TextView desc = (TextView) holder.getView(R.id.tixian_adapter_item_desc);
        TextView order = (TextView) holder.getView(R.id.tixian_adapter_item_order);

        final TextView queryDetail = (TextView) holder.getView(R.id.tixian_adapter_item_query);
        queryDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the adapter position minus one, so the row at position 3 reports 2; the
                // listener receives that shifted index.
                if (mListener != null)
                    mListener.onClick(position - 1);
            }
        });

        holder.setText(R.id.income_adapter_item_time, entity.getHappenDate());

        // A positive income gets a leading plus; zero or negative amounts print as they are, with
        // the minus coming from the number itself.
        holder.setText(R.id.income_adapter_item_money,
                entity.getDocIncome() > 0 ? "+" + entity.getDocIncome() + " 元" : entity.getDocIncome() + " 元");

        // Every branch sets both optional views because holders are reused; a type outside 0 to 17
        // matches no case and keeps whatever title, description and visibility the view last held.
        switch (entity.getType()) {
            case 0: // 认证奖励
                title.setText("医师认证奖励");
                desc.setText("你完成了医师资质认证审核，获得" + entity.getDocIncome() + "元的认证奖励。");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 1: // 开方
                // A positive percentage marks a commission on the doctor's own prescription;
                // otherwise the order is treated as a platform subsidy.
                if (entity.getPercentAge() > 0) { // 开方提成
                    // Net earnings subtract the coupon from the income: an income of 30 with a
                    // coupon of 5 reads 25.
                    title.setText("诊所开方收益");
                    desc.setText(entity.getUsername() + "患者已完成订单号" + entity.getTickets() + "的支付，付款金额："
                            + entity.getCostPrice() + "元，您的线上诊所获得" + (entity.getDocIncome() - entity.getCouponMoney())
                            + "元的开方净收益。");
                    order.setVisibility(View.VISIBLE);
                    order.setText("订单号:" + entity.getTickets());
                    queryDetail.setVisibility(View.VISIBLE);
                } else { // 开方补贴
                    title.setText("诊断开方平台补贴");
                    // The reward-cash sentence is added only when the coupon amount is positive;
                    // otherwise the description ends with a plain full stop.
                    String jiangli= entity.getCouponMoney() > 0 ? "," + entity.getCouponMoney() + "元开方奖励现金。" : "。";
                    // The subsidy is income minus fee minus coupon: income 30, fee 10 and coupon 5
                    // give a subsidy of 15, listed next to the fee of 10.
                    desc.setText(entity.getUsername() + "患者完成订单支付，付款金额：" + entity.getCostPrice() + "元，您获得"
                            + (entity.getDocIncome() - entity.getCharge() - entity.getCouponMoney()) + "元的平台补贴，" + entity.getCharge()
                            + "元诊费"+jiangli);
                    order.setVisibility(View.VISIBLE);
                    order.setText("订单号:" + entity.getTickets());
                    queryDetail.setVisibility(View.GONE);
                }
                break;
            case 2: // 邀请
                title.setText("邀请医生奖励");
                desc.setText("你邀请的医生" + entity.getUsername() + "已完成平台认证，您获得" + entity.getDocIncome() + "元的邀请认证奖励。");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 3: // 答谢
                title.setText("患者答谢");
                desc.setText(entity.getUsername() + "患者给了您" + entity.getDocIncome() + "元的答谢费。");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 4: // 收益结算
                title.setText("收入结算");
                // Settlement rows name the period by year and month and report the price field,
                // not the income field, as the settled amount.
                desc.setText(entity.getYear() + "年" + entity.getMonth() + "月的收入已成功汇入你的结算银行卡，结算金额为" + entity.getCostPrice() + "元");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 5: // 大川课程
                title.setText("大川学院课程费");
                desc.setText("你使用账户余额支付了大川学院课程《" + entity.getCostproject() + "》，支付费用" + entity.getCostPrice() + "元");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 6: //讲座、培训
                title.setText("讲座、培训及报名活动费");
                desc.setText("你使用账户余额支付了讲座、培训及活动《"+entity.getCostproject()+"》，支付费用"+entity.getCostPrice()+"元");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 7: //首次开方
                title.setText("首次模拟开方奖励");
                // The reward amount comes from the price field rather than the income field.
                desc.setText("完成首次模拟开发，获得"+entity.getCostPrice()+"元平台奖励。");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 8: //开方失效
                title.setText("诊所处方订单取消");
                // The recovered earnings are computed from the paid price rather than the income:
                // price 40, fee 10 and coupon 5 give 25.
                desc.setText(entity.getUsername() + "患者的已支付处方订单由系统取消"+entity.getCostPrice()+"元的订单开方收入已收回，" +
                        "其中"+(entity.getCostPrice()- entity.getCharge() - entity.getCouponMoney())+"元的开方收益，"+entity.getCharge()+"元诊费。");
                order.setText("订单号:" + entity.getTickets());
                order.setVisibility(View.VISIBLE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 9: // 名医直通车
                title.setText("名医直通车平台补贴");
                String jiangli = entity.getCouponMoney() > 0 ? "," + entity.getCouponMoney() + "元开方奖励现金。" : "。";
                // The cost-project text is read as colon-separated fields. A second field of "0"
                // selects the patient wording; any other value uses the third field as the
                // doctor's name. The string therefore needs at least two fields, and three outside
                // the "0" case.
                String[] costprojects = entity.getCostproject().split(":");
                if (costprojects[1].equals("0")) {
                    desc.setText(entity.getUsername() + "患者完成了订单支付，付款金额:" + entity.getCostPrice()
                            + "元，您通过名医直通车获得" + entity.getDocIncome() + "元的平台补贴。");
                } else {
                    desc.setText(costprojects[2] + "医生通过名医直通车完成了开方订单。" + "您获得"
                            + (entity.getDocIncome() - entity.getCharge() - entity.getCouponMoney()) + "元的平台补贴，"+entity.getCharge()+"元诊费"
                                    + jiangli);
                }
                order.setVisibility(View.VISIBLE);
                order.setText("订单号:" + entity.getTickets());
                queryDetail.setVisibility(View.GONE);
                break;
            case 10://支付专家挂号费
                title.setText("支付专家挂号费");
                // Types 10 to 13 print the absolute income, so a fee stored as a negative number
                // still reads as a positive amount.
                desc.setText("给" + entity.getUsername() + "患者呼叫名医支付专家挂号费" +
                        Math.abs(entity.getDocIncome()) + "元");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 11: //专家挂号费退回
                title.setText("挂号费退回");
                desc.setText(entity.getUsername()+"患者的专家挂号费已由系统退还，退款金额"+Math.abs(entity.getDocIncome())+"元");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 12:
                title.setText("名医直通车诊费");
                desc.setText(entity.getUsername()+"医生通过名医直通车完成会诊，您获得"+Math.abs(entity.getDocIncome())+"元诊费");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 13: //专家挂号收费
                title.setText("专家挂号收费");
                desc.setText(entity.getUsername()+"患者支付专家挂号费"+Math.abs(entity.getDocIncome())+"元");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 14: // 诊费
                title.setText("诊费");
                // Uses the same subsidy split as the type 1 subsidy branch, but without the
                // reward-cash sentence.
                desc.setText(entity.getUsername() + "患者完成订单支付，付款金额："
                        + entity.getCostPrice() + "元，您获得"
                        + (entity.getDocIncome() - entity.getCharge() - entity.getCouponMoney())
                        + "元的平台补贴，" + entity.getCharge() + "元诊费。");
                order.setVisibility(View.VISIBLE);
                order.setText("订单号:" + entity.getTickets());
                queryDetail.setVisibility(View.GONE);
                break;
            case 15: //支付问诊费用
                title.setText("诊所问诊费");
                desc.setText(entity.getUsername() + "患者支付问诊费用："+entity.getCostPrice()+"元。");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 16: //问诊费用退回
                title.setText("诊所问诊费退款");
                desc.setText("24小时未回复"+entity.getUsername()+"患者，退还"+entity.getCostPrice()+"元问诊费。");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
            case 17: //名医问诊费用
                title.setText("专属名医问诊费");
                desc.setText(entity.getUsername() + "患者支付问诊费用："+entity.getCostPrice()+"元。");
                order.setVisibility(View.GONE);
                queryDetail.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null turns detail taps off again.
     */
    public void setOnDetailListener(OnDetailListener listener) {
        mListener = listener;
    }

    public interface OnDetailListener {
        void onClick(int position);
    }
}
