/*
 * Item delegate for a text message the doctor sent to the patient, chosen for data type 110 and
 * drawn as a right-side bubble with the user's own avatar. Binding shows the time only for a
 * nonzero create time and swaps the bubble for a recall notice when status is 2. Long presses on
 * the bubble go to the listener given at construction, and the voice delegate uses the same
 * listener type.
 */
package com.norrofen.dachuan.view.controls.patient;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.msg.PatientChatMsgEntity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 发送给病人的消息--文字消息（右侧气泡，与医生会话的右侧文字用同一布局）
 */
public class MCToPatientText implements ItemViewDelegate<ComponentPatientModel> {
    private Context mContext;
    /**
     * Called on every long press of a text bubble and used without a null check, so it must be
     * supplied.
     */
    private ToPatientLongClickListener longClickListener;

    public MCToPatientText(Context mContext, ToPatientLongClickListener longClickListener) {
        this.mContext = mContext;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.to_doctor_text_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        return item.getDataType() == 110;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, final int position) {
        PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        ImageView icon = holder.getView(R.id.item_icon);
        TextView content = holder.getView(R.id.item_context_tv);
        // Final so that the long-click listener below can pass it back.
        final LinearLayout contentLayout = holder.getView(R.id.item_context_layout);
        TextView action = holder.getView(R.id.item_action_tv);

        if (entity.getCreateTime() != 0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        //状态2：消息已撤回
        if (entity.getStatus() == 2) {
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        // The recall text is set on every bind but is only visible when status is 2, because the
        // action view is gone otherwise.
        action.setText("你撤回了一条消息");
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));
        content.setText(entity.getMsgContent());

        //头像
        Glide.with(mContext)
                .load(UserData.getInstance(mContext).getUserIcon())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(
                        new RoundedCornersTransformation(XSize.dp2Px(mContext, 5),
                                0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);

        // The position is captured at bind time and passed back with type 110 and the bubble view,
        // so the listener can tell text apart from voice (310). Returning true consumes the press,
        // so no click follows it.
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(position, 110, contentLayout);
                return true;
            }
        });
    }

    /**
     * 发送给病人的消息（文字、图片、语音）长按回调，type 为消息类型 110/310
     */
    public interface ToPatientLongClickListener {
        void onLongClick(int position, int type, View view);
    }
}
