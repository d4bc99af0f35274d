/*
 * Lists thank-you gifts, showing each sender's avatar (with a default placeholder while it loads),
 * name, time, amount and message. convert only fills views and attaches no listeners.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.inquiry.ThanksItemEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ThanksAdapter extends RCommandAdapter<ThanksItemEntity> {

    public ThanksAdapter(Context context, List<ThanksItemEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, ThanksItemEntity item, int position) {
        CircleImageView iconIv = (CircleImageView) holder.getView(R.id.daxie_icon);
        TextView nameTv = (TextView) holder.getView(R.id.daxie_name);
        TextView timeTv = (TextView) holder.getView(R.id.daxie_time);
        TextView moneyTv = (TextView) holder.getView(R.id.daxie_money);
        TextView descTv = (TextView) holder.getView(R.id.daxie_desc);

        // Glide shows the patient_default image until the avatar loads, and keeps it if the load
        // fails.
        Glide.with(mContext).
                load(item.getUserPic()).
                apply(new RequestOptions().
                        placeholder(R.mipmap.patient_default)).
                into(iconIv);
        nameTv.setText(item.getUserName());
        timeTv.setText(item.getCreattime());
        // The amount is joined as it stands, so a money value of 20 shows "答谢 20 元".
        moneyTv.setText("答谢 " + item.getMoney() + " 元");
        descTv.setText(item.getContent());

    }

}
