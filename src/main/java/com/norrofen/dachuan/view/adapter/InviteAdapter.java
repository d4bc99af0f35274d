/*
 * Binds invited doctors into rows of the layout id given to the constructor. For each entity,
 * convert loads the head picture into a circular view with a default-doctor placeholder. It then
 * shows the real name and the invitation time prefixed with "邀请时间: ". Finally it maps the review
 * state to a status text, a colour and the visibility of a second status view on the right.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.InviteDoctorEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 医生邀请列表适配器
 */
public class InviteAdapter extends RCommandAdapter<InviteDoctorEntity> {

    public InviteAdapter(Context context, List<InviteDoctorEntity> mList, int itemViewId) {
        super(context, mList, itemViewId);
    }

    @Override
    protected void convert(RViewHolder holder, InviteDoctorEntity entity, final int position) {
        CircleImageView circleImageView = holder.getView(R.id.item_icon);
        TextView userNameTV             = holder.getView(R.id.item_name);
        TextView timeTV                 = holder.getView(R.id.item_time);
        TextView statusTV               = holder.getView(R.id.item_status);
        TextView statusKindViewTV       = holder.getView(R.id.item_status_right);

        // 设置头像
        Glide.with(mContext).load(entity.getHeadPic())
                            .apply(new RequestOptions().placeholder(R.drawable.invite_default_doctor))
                            .into(circleImageView);

        // 设置名称
        userNameTV.setText(entity.getRealName());

        // 设置邀请时间
        timeTV.setText("邀请时间: " + entity.getCreatetime());

        // 设置验证状态
        // 审核状态 0：待上传资料 1：已上传资料 2：审核未通过 3：审核通过(已认证)
        switch (entity.getState()) {
            // Only states 0 to 3 change the status views. Each case sets the text, colour and
            // right-side visibility together, because a recycled row would otherwise keep the
            // previous item's values for any field left unset.
            case 0: // 待上传资料
                statusTV.setText("等待上传资料");
                statusKindViewTV.setVisibility(View.GONE);
                statusTV.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                break;
            // State 1 is the only state that shows the right-side status view.
            case 1: // 已上传资料
                statusTV.setText("已上传资料");
                statusKindViewTV.setVisibility(View.VISIBLE);
                statusTV.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                break;
            // A failed review uses the unread-message colour; states 0 and 1 share the description
            // colour.
            case 2: // 审核未通过
                statusTV.setText("审核未通过");
                statusKindViewTV.setVisibility(View.GONE);
                statusTV.setTextColor(ContextCompat.getColor(mContext, R.color.message_unread_color));
                break;
            // A completed review is the only state shown in the green colour.
            case 3: // 已完成认证
                statusTV.setText("已完成认证");
                statusKindViewTV.setVisibility(View.GONE);
                statusTV.setTextColor(ContextCompat.getColor(mContext, R.color.green_color));
                break;
        }
    }
}
