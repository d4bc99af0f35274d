/*
 * Shows a full-screen popup for choosing a payment method, with its content pinned to the bottom.
 * The constructor inflates the layout, sets up the window and attaches all handlers. initPopup
 * then fills in the amounts and QR code and resets the selection. The type field holds the chosen
 * method. refreshSelect redraws the check icons from it and enables the pay button only for
 * methods other than 0. Balance payment is refused when the balance is too small, and the listener
 * is asked to show a message instead. A tap outside the content or the back key dismisses the
 * popup.
 */
package com.norrofen.dachuan.view.widget.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;

public class CallPayWindow extends PopupWindow {
    private View view;
    private Context mContext;
    private LayoutInflater inflater;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private TextView descTv;
    private TextView payMoneyTv;
    private TextView yueMoneyTv;
    private LinearLayout scanPayLayout;
    private LinearLayout yuePayLayout;
    private LinearLayout weChatPayLayout;
    private LinearLayout zhiFuBaoPayLayout;
    private ImageView scanCheckIcon;
    private ImageView qrCodeIcon;

    private ImageView yueCheckIcon;
    private ImageView weChatCheckIcon;
    private ImageView zhiFuBaoCheckIcon;
    private Button payBtn;

    /**
     * The amount due and the balance, both set by initPopup. The balance option's handler compares
     * them.
     */
    private float needPayMoney = 0;
    private float yueMoney = 0;

    /**
     * The selected method: 0 scan, 1 balance, 2 WeChat, 3 Alipay, matching the listener doc. It
     * starts at 0.
     */
    private int type = 0;

    /**
     * Optional. Every call site checks it for null.
     */
    private OnConfirmClickListener mListener;

    @SuppressLint("ClickableViewAccessibility")
    public CallPayWindow(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.call_pay_popupwindow_layout, null, false);
        rootLayout = (RelativeLayout) view.findViewById(R.id.pop_root_layout);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        descTv = (TextView) view.findViewById(R.id.chuzhen_tv);
        payMoneyTv = (TextView) view.findViewById(R.id.money_tv);
        yueMoneyTv = (TextView) view.findViewById(R.id.yue_money);
        scanPayLayout = (LinearLayout) view.findViewById(R.id.qrcode_root_layout);
        yuePayLayout = (LinearLayout) view.findViewById(R.id.yue_root_layout);
        weChatPayLayout = (LinearLayout) view.findViewById(R.id.wechat_root_layout);
        zhiFuBaoPayLayout = (LinearLayout) view.findViewById(R.id.zhifubao_root_layout);
        scanCheckIcon = (ImageView) view.findViewById(R.id.qrcode_check_icon);
        qrCodeIcon = (ImageView) view.findViewById(R.id.qrcode_icon);
        yueCheckIcon = (ImageView) view.findViewById(R.id.yue_check_icon);
        weChatCheckIcon = (ImageView) view.findViewById(R.id.wechat_check_icon);
        zhiFuBaoCheckIcon = (ImageView) view.findViewById(R.id.zhifubao_check_icon);
        payBtn = (Button) view.findViewById(R.id.pay_btn);

        setContentView(view);
        // The window fills the screen so rootLayout receives touches that fall outside the
        // content.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);  /* 设置弹出窗口的高 */
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  /* 设置弹出窗口的宽 */
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置dialog 显示在底部
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Replaces the content's layout params so it spans the full width at its own height along
        // the bottom of rootLayout.
        contentLayout.setLayoutParams(params);
        setOutsideTouchable(true);
        // A focusable window can receive the back key handled by the key listener below.
        this.setFocusable(true);

        this.setAnimationStyle(R.style.Show_Popupwindow_anim);//显示动画
        // 设置可以获取焦点
        view.setFocusable(true);
        // 设置可以触屏
        view.setFocusableInTouchMode(true);
        // 点击到外面位置的时候，窗口消失
        rootLayout.setOnTouchListener((v, event) -> {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            // Raw coordinates are screen coordinates, matching getLocationOnScreen in
            // isTouchPointInView. With content at top 1200 and height 600, y from 1200 to 1800
            // counts as inside, so a touch at y 300 dismisses.
            if (!isTouchPointInView(contentLayout, x, y)) {
                dismiss();
                return false;
            }
            return true;
        });

        view.setOnKeyListener((v, keyCode, event) -> {
            // The back key dismisses and consumes the event. Other keys are passed on.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });

        scanPayLayout.setOnClickListener(v -> {
            // Tapping the option that is already selected does nothing.
            if(type != 0) {
                type = 0;
                refreshSelect();
            }
        });
        yuePayLayout.setOnClickListener(v -> {
            if(type != 1) {
                // Balance is refused only when it is positive and below the amount due. With 50
                // due and a 30 balance the message is sent and type stays unchanged. With a
                // balance of 0 or exactly 50, the option is selected.
                if (yueMoney > 0 && needPayMoney > yueMoney) {
                    if (mListener != null) {
                        mListener.showErrorMsg("账户余额不足，请选择其他支付方式");
                    }
                } else {
                    type = 1;
                    refreshSelect();
                }
            }
        });
        weChatPayLayout.setOnClickListener(v -> {
            if(type != 2) {
                type = 2;
                refreshSelect();
            }
        });
        zhiFuBaoPayLayout.setOnClickListener(v -> {
            if(type != 3) {
                type = 3;
                refreshSelect();
            }
        });
        payBtn.setOnClickListener(v -> {
            // Dismisses before reporting. Because refreshSelect disables the button while type is
            // 0, this reports only 1 to 3 after a user choice.
            dismiss();
            if (mListener != null) {
                mListener.onClick(type);
            }
        });

    }

    /**
     * Inclusive bounds test using the measured size, and a null view counts as outside. With left
     * 0 and width 1080, x 1080 is still inside.
     */
    protected boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    /**
     * Marks exactly one check icon as selected for types 0 to 3. Any other value leaves the icons
     * unchanged but still updates the pay button.
     */
    private void refreshSelect() {
        switch (type) {
            case 0:
                scanCheckIcon.setImageResource(R.mipmap.check_select);
                yueCheckIcon.setImageResource(R.mipmap.check_normal);
                weChatCheckIcon.setImageResource(R.mipmap.check_normal);
                zhiFuBaoCheckIcon.setImageResource(R.mipmap.check_normal);
                break;
            case 1:
                scanCheckIcon.setImageResource(R.mipmap.check_normal);
                yueCheckIcon.setImageResource(R.mipmap.check_select);
                weChatCheckIcon.setImageResource(R.mipmap.check_normal);
                zhiFuBaoCheckIcon.setImageResource(R.mipmap.check_normal);
                break;
            case 2:
                scanCheckIcon.setImageResource(R.mipmap.check_normal);
                yueCheckIcon.setImageResource(R.mipmap.check_normal);
                weChatCheckIcon.setImageResource(R.mipmap.check_select);
                zhiFuBaoCheckIcon.setImageResource(R.mipmap.check_normal);
                break;
            case 3:
                scanCheckIcon.setImageResource(R.mipmap.check_normal);
                yueCheckIcon.setImageResource(R.mipmap.check_normal);
                weChatCheckIcon.setImageResource(R.mipmap.check_normal);
                zhiFuBaoCheckIcon.setImageResource(R.mipmap.check_select);
                break;
        }
        // Pay is enabled only when a method other than 0 is selected.
        resetPayBtn(type != 0);
    }

    /**
     * true gives the selected background and enables the button, and false gives the normal
     * background and disables it.
     */
    private void resetPayBtn(boolean state) {
        if (state) {
            payBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            payBtn.setEnabled(true);
        } else {
            payBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            payBtn.setEnabled(false);
        }
    }

    /**
     * Resets the selection to 0 on every call, so an earlier choice does not carry over. Amounts
     * print via float toString, so 50f shows as "50.0" before the suffix. Glide shows a color
     * placeholder while the QR image loads.
     */
    public void initPopup(float needMoney, float yueMoney, String qrCodeUrl) {
        needPayMoney = needMoney;
        this.yueMoney = yueMoney;
        type = 0;
        refreshSelect();

        descTv.setText("专家挂号费");
        payMoneyTv.setText(needMoney + "元");
        Glide.with(mContext).load(qrCodeUrl).apply(new RequestOptions().placeholder(R.color.m_placeholder_color)).into(qrCodeIcon);
        yueMoneyTv.setText("(账户余额: " + yueMoney + "元)");
    }

    public interface OnConfirmClickListener {
        /**
         * 确认支付
         *
         * @param type 支付方式 {0扫码支付,1余额支付,2微信支付,3支付宝支付}
         */
        void onClick(int type);

        /**
         * 显示错误信息
         *
         * @param msg
         */
        void showErrorMsg(String msg);
    }

    /**
     * Can be set at any time. Callbacks are skipped while it is null.
     */
    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.mListener = listener;
    }
}
