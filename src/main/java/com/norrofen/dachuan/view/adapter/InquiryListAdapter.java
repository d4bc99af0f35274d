/*
 * Binds inquiry-circle conversation entries into swipe-menu rows. onBindItemHolder reads the
 * entity at a position from mDataList and fills the avatar, name, time, last message, claim mark
 * and unread badge. It then wires the delete button and the row click to listeners supplied
 * through setOnSwipeListener and setClickListener. Rows whose patient id equals MUri.ZHU_LI_ID are
 * drawn as the assistant, with their own placeholder and no age block. The constructor builds the
 * three badge layout params once, and every row shares them; the one used depends on how many
 * characters the unread count needs.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.entity.inquiry.InquiryListEntity;
import com.norrofen.dachuan.view.holder.SuperViewHolder;
import com.norrofen.dachuan.view.widget.swipe.SwipeMenuView;
import com.norrofen.library.util.XSize;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 诊疗圈列表适配器
 */
public class InquiryListAdapter extends DeleteBaseAdapter<InquiryListEntity> {

    /**
     * Both listeners are optional, and each click handler does nothing when its field is null. The
     * handlers read the fields at click time, so a listener set after binding still reaches rows
     * that are already on screen.
     */
    private OnSwipeListener mOnSwipeListener;
    private OnItemClickListener itemClickListener;

    /**
     * The badge sizes share an 18 dp height and widen by 4 dp per character: 18, 22 and 26 dp for
     * one, two and three characters. The three-character size is used for the text "99+".
     */
    private LinearLayout.LayoutParams oneParams; // 一位数
    private LinearLayout.LayoutParams twoParams; // 两位数
    private LinearLayout.LayoutParams threeParams; // 三位数

    /**
     * dp2Px needs mContext, so the params can only be built after super(context) has run.
     */
    public InquiryListAdapter(Context context) {
        super(context);

        oneParams = new LinearLayout.LayoutParams(
                XSize.dp2Px(mContext, 18), XSize.dp2Px(mContext, 18));

        twoParams = new LinearLayout.LayoutParams(
                XSize.dp2Px(mContext, 22), XSize.dp2Px(mContext, 18));

        threeParams = new LinearLayout.LayoutParams(
                XSize.dp2Px(mContext, 26), XSize.dp2Px(mContext, 18));
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_inquiry_tabs_item;
    }

    @Override
    public void onBindItemHolder(final SuperViewHolder holder, final int position) {
        // position indexes mDataList directly. The handlers below capture this same value, so they
        // report the position the row had when it was bound.
        InquiryListEntity entity = mDataList.get(position);

        View contentView              = holder.getView(R.id.zhu_li_layout); // 内容View
        ImageView imageView           = holder.getView(R.id.zhu_li_icon); // 助理头像
        ImageView exclusiveView       = holder.getView(R.id.item_start_icon); // 认领标记Icon
        TextView nameTextView         = holder.getView(R.id.zhu_li_name); // 助理名称
        // Fake bold is set on the view's own paint on every bind, so recycled rows also show the
        // name in bold.
        TextPaint textPaint           = nameTextView.getPaint();
        textPaint.setFakeBoldText(true);
        TextView tagView              = holder.getView(R.id.zhu_li_tag); // 未读消息数

        // 患者信息
        LinearLayout itemAgeLayout = holder.getView(R.id.zhuli_item_age_layout);
        ImageView itemGenderImage  = holder.getView(R.id.item_gender_icon);
        TextView itemAgeText       = holder.getView(R.id.item_age);

        TextView itemTimeView    = holder.getView(R.id.zhu_li_time);
        TextView itemMessageView = holder.getView(R.id.zhu_li_last_msg);

        // 删除
        Button btnDelete = holder.getView(R.id.btnDelete);

        // 禁用侧滑
        SwipeMenuView swipeMenuView = (SwipeMenuView) holder.itemView;
        // Swiping is switched off again on each bind, which overrides whatever setting a recycled
        // SwipeMenuView carried.
        swipeMenuView.setSwipeEnable(false);

        // 渲染数据
        if (entity.getPatientId() == Integer.parseInt(MUri.ZHU_LI_ID)) {
            itemAgeLayout.setVisibility(View.GONE); // 助理默认不显示
            Glide.with(mContext)
                 .load(entity.getPatientIcon())
                 .apply(new RequestOptions().placeholder(R.mipmap.zhuli_icon))
                 .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0,
                                                       RoundedCornersTransformation.CornerType.ALL)))
                 .into(imageView);
        } else {
            Glide.with(mContext)
                    .load(entity.getPatientIcon())
                    .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0,
                                                          RoundedCornersTransformation.CornerType.ALL)))
                    .into(imageView);
            itemAgeLayout.setVisibility(View.VISIBLE);
        }

        // 是否显示认领标记
        if (entity.getIsExclusive() == 1) // 钻石 -- 已认领
            exclusiveView.setVisibility(View.VISIBLE);
        else
            exclusiveView.setVisibility(View.GONE);

        // 设置性别Icon
        itemGenderImage.setImageResource(entity.getSex() == 0 ? R.mipmap.sex_man : R.mipmap.sex_woman);
        // 设置年龄
        itemAgeText.setText(entity.getAge() + " 岁");

        nameTextView.setText(entity.getPatientName()); // 名称
        itemTimeView.setText(entity.getFormatTime()); // 时间
        itemMessageView.setText(entity.getLastMsg()); // 消息

        // 未读消息
        if (entity.getUnRedMsgCount() > 0) {

            // The badge is chosen by count: 7 shows "7" with the 18 dp params, 42 shows "42" with
            // 22 dp, and 150 shows "99+" with 26 dp. A count of zero or less hides the badge.
            if (entity.getUnRedMsgCount() < 10) {
                tagView.setText("" + entity.getUnRedMsgCount());
                tagView.setLayoutParams(oneParams);
            } else if (entity.getUnRedMsgCount() < 100) {
                tagView.setText("" + entity.getUnRedMsgCount());
                tagView.setLayoutParams(twoParams);
            } else {
                tagView.setText("99+");
                tagView.setLayoutParams(threeParams);
            }

            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
        /**************************************** 事件 ****************************************/
        // 删除点击
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed before onDelete is called. Without a listener, a tap
                // neither closes the menu nor reports a delete.
                if (mOnSwipeListener != null) {
                    ((SwipeMenuView) holder.itemView).quickClose(); // 关闭
                    mOnSwipeListener.onDelete(position);
                }

            }
        });

        // Item 点击
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onClick(position);
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener mOnSwipeListener){
        this.mOnSwipeListener = mOnSwipeListener;
    }

    public void setClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Both callbacks receive the position captured at bind time, which is an index into mDataList.
     */
    public interface OnSwipeListener{
        void onDelete(int pos);
    }

    public interface OnItemClickListener {
        void onClick(int pos);
    }

}
