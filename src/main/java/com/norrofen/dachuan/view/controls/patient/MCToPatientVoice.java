/*
 * Item delegate for a voice message sent to the patient, chosen for data type 310 and drawn as a
 * right-side bubble whose width grows with the clip length. The constructor reads the screen width
 * once to fix the narrowest and widest bubble. Each bind parses the duration from the message
 * content, sizes the bubble, and shows or hides the recall notice. It also wires a tap to the
 * voice listener and a long press to the listener shared with the text delegate.
 */
package com.norrofen.dachuan.view.controls.patient;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * 发送给病人的消息--语音消息（右侧气泡，与医生会话的右侧语音用同一布局）
 */
public class MCToPatientVoice implements ItemViewDelegate<ComponentPatientModel> {
    private Context mContext;
    private OnVoiceClickListener voiceClickListener;
    private MCToPatientText.ToPatientLongClickListener longClickListener;

    /**
     * Bubble widths in pixels, 20% and 70% of the screen width measured at construction; they do
     * not change after a rotation.
     */
    private int mMinTtemWidth;
    private int mMaxItemWidth;

    public MCToPatientVoice(Context mContext,
                            OnVoiceClickListener voiceClickListener,
                            MCToPatientText.ToPatientLongClickListener longClickListener) {
        this.mContext = mContext;
        this.voiceClickListener = voiceClickListener;
        this.longClickListener = longClickListener;
        WindowManager wManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.7f);
        mMinTtemWidth = (int) (outMetrics.widthPixels * 0.2f);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.to_doctor_voice_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        return item.getDataType() == 310;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, final int position) {
        PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        ImageView icon = holder.getView(R.id.item_icon);
        TextView secondTv = holder.getView(R.id.item_context_tv);
        final ImageView playAnimIcon = holder.getView(R.id.play_icon);
        final RelativeLayout contentLayout = holder.getView(R.id.item_context_layout);
        LinearLayout contentRootLayout = holder.getView(R.id.voice_root_layout);
        TextView action = holder.getView(R.id.item_action_tv);

        // 消息内容以"?"分隔：地址?本地路径?秒数
        String[] msg = entity.getMsgContent().split("\\?");
        // The seconds must be the third '?'-separated part and must parse as a float. With fewer
        // than three parts the clip counts as 0 seconds and gets the minimum width.
        float second = msg.length > 2 ? Float.parseFloat(msg[2]) : 0;
        // Width grows linearly up to 60 seconds and then stays at the maximum. On a 1080 px screen
        // the minimum is 216 and the maximum 756, so 30 s gives 216 + 9 × 30 = 486 px and 90 s
        // gives 756 px.
        int width = (int) (mMinTtemWidth + ((mMaxItemWidth - mMinTtemWidth) / 60f) * Math.min(second, 60));
        // These are LinearLayout params, so the bubble's parent is expected to be a LinearLayout.
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (entity.getCreateTime() != 0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        // A recalled message (status 2) hides the whole voice root, not just the bubble, and shows
        // the recall notice in its place.
        if (entity.getStatus() == 2) {
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            contentRootLayout.setVisibility(View.GONE);
        } else {
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            contentRootLayout.setVisibility(View.VISIBLE);
        }
        action.setText("你撤回了一条消息");
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));
        // Rounded to whole seconds, so 12.6 is shown as 13 followed by a double quote.
        secondTv.setText(Math.round(second) + "\"");

        //头像
        Glide.with(mContext)
                .load(UserData.getInstance(mContext).getUserIcon())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(
                        new RoundedCornersTransformation(XSize.dp2Px(mContext, 5),
                                0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the play icon so the caller can drive its playback animation, along with
                // the position captured at bind time.
                voiceClickListener.voiceClick(playAnimIcon, position);
            }
        });
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Type 310 tells the shared listener this is a voice message; returning true stops
                // a click from firing as well.
                longClickListener.onLongClick(position, 310, contentLayout);
                return true;
            }
        });
    }

    /**
     * 点击语音气泡：传回播放动画的图标和位置
     */
    public interface OnVoiceClickListener {
        void voiceClick(ImageView playIcon, int position);
    }
}
