/*
 * Shows a full-screen popup with the income breakdown of one order, its content anchored to the
 * bottom. refreshOrder fills the texts from a SquareDetailEntity and can be called again for
 * another order. The left and right arrows only report a direction to the listener; loading
 * another order, calling refreshOrder and setting arrow visibility are left to the caller. The
 * back key and the close icon dismiss the popup, and the free service row opens InvitePeersLayout.
 */
package com.norrofen.dachuan.view.widget.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.SquareDetailEntity;
import com.norrofen.dachuan.view.activity.mine.InvitePeersLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ShouYiFenXiWindow extends PopupWindow {

    private Context mContext;
    private LayoutInflater inflater;
    private View view;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private ImageView cancelBtn;
    private LinearLayout leftArrowLayout;
    private LinearLayout rightArrowLayout;
    private TextView orderNumTv;
    private TextView yaoFeiDescTv;
    private TextView yaoFeiValueTv;
    private TextView zhenFeiShouValueTv;
    private TextView pingTaiDescTv;
    private TextView pingTaiValueTv;
    private TextView pingTaiFreeTv;//点此免10%平台服务费
    private RelativeLayout pingTaiFreeLayout;
    private TextView mineRealShouYiTv;
    /**
     * Money format with at least one integer digit and exactly two decimals, so 5 prints as 5.00
     * and 3.456 as 3.46.
     */
    private DecimalFormat format;
    /**
     * Percentage format with no decimals; rounding follows the default half-even mode, so 12.5
     * prints as 12.
     */
    private NumberFormat numberFormat;
    private OnChangeLeftOrRightListener listener;

    @SuppressLint("ClickableViewAccessibility")
    public ShouYiFenXiWindow(Context context) {
        this.mContext = context;

        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.shouyi_fenxi_popupwindow_layout, null, false);

        rootLayout = view.findViewById(R.id.pop_root_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        cancelBtn = view.findViewById(R.id.close_icon);
        leftArrowLayout = view.findViewById(R.id.left_arrow_layout);
        rightArrowLayout = view.findViewById(R.id.right_arrow_layout);
        orderNumTv = view.findViewById(R.id.order_num_tv);
        yaoFeiDescTv = view.findViewById(R.id.yaofei_shouyi_person_tv);
        yaoFeiValueTv = view.findViewById(R.id.yaofei_shouyi_value_tv);
        zhenFeiShouValueTv = view.findViewById(R.id.zhenfei_shouyi_value_tv);
        pingTaiDescTv = view.findViewById(R.id.shouyi_pingtai_tv);
        pingTaiValueTv = view.findViewById(R.id.shouyi_pingtai_value_tv);
        pingTaiFreeTv = view.findViewById(R.id.free_service_tv);
        pingTaiFreeLayout = view.findViewById(R.id.free_layout);
        mineRealShouYiTv = view.findViewById(R.id.jingshouyi_value_tv);

        format = new DecimalFormat("######0.00");
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);

        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The popup covers the whole screen while the content is pinned to its bottom edge.
        contentLayout.setLayoutParams(params);

        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.Show_Popupwindow_anim);

        // The root view needs focus to receive the back key handled below.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isBool=false;
                //点击back键关闭popwindow窗口
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    isBool=true;
                }

                return isBool;
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        leftArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one the arrows do nothing.
                if (listener != null) {
                    listener.onChange(true);
                }
            }
        });

        rightArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChange(false);
                }
            }
        });

        pingTaiFreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入邀请页面
                Intent intent = new Intent(mContext, InvitePeersLayout.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Derives the figures from the entity: drug income is consultMoney plus platformRevenue, and
     * net income is consultMoney plus charge. For example consultMoney 90, platformRevenue 10 and
     * charge 20 show 100.00 元 for drugs, -10.00 元 for the platform and 110.00 元 net.
     */
    public void refreshOrder(SquareDetailEntity entity) {

        double pingtaiShouYi = entity.getPlatformRevenue();
        double yaoFeiShouYi = entity.getConsultMoney() + pingtaiShouYi;

        orderNumTv.setText("订单号: " + entity.getOrderId());
        zhenFeiShouValueTv.setText(format.format(entity.getCharge()) + " 元");

        // The free service row depends only on serviceFee, not on platformRevenue.
        if (entity.getServiceFee() > 0) {
            pingTaiFreeLayout.setVisibility(View.VISIBLE);
        } else {
            pingTaiFreeLayout.setVisibility(View.GONE);
        }

        // A positive platform amount is shown with a minus sign, the highlight colour and the 10%
        // label; zero or a negative amount is shown as formatted in the normal content colour.
        if (pingtaiShouYi > 0) {
            pingTaiDescTv.setText("平台服务费 (10%开单金额)");
            pingTaiValueTv.setText("-" + format.format(pingtaiShouYi) + " 元");
            pingTaiFreeTv.setText("点此免10%平台服务费>>");
            pingTaiValueTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_pingtai_service_text_color));
        } else {
            pingTaiDescTv.setText("平台服务费");
            pingTaiValueTv.setText(format.format(pingtaiShouYi) + " 元");
            pingTaiValueTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
        }

        yaoFeiValueTv.setText(format.format(yaoFeiShouYi) + " 元");
        // percentage is a fraction, so 0.3 becomes 30 and shows as 30%.
        yaoFeiDescTv.setText(numberFormat.format(entity.getPercentage()*100) +"%");
        mineRealShouYiTv.setText(format.format(entity.getConsultMoney() + entity.getCharge()) + " 元");
    }

    public void setLeftArrowLayoutShow(boolean isVisible) {
        leftArrowLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setRightArrowLayoutShow(boolean isVisible) {
        rightArrowLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setListener(OnChangeLeftOrRightListener listener) {
        this.listener = listener;
    }

    /**
     * isLeft is true from the left arrow and false from the right one.
     */
    public interface OnChangeLeftOrRightListener {
        void onChange(boolean isLeft);
    }
}
