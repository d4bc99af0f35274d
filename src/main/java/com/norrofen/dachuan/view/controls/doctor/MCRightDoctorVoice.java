/*
 * Binds voice-clip rows of data type 310. The bubble width scales with clip length between 20% and
 * 70% of the screen width, and the length is shown rounded to whole seconds. The width bounds are
 * computed once in the constructor from the default display. convert reads the length from the
 * body, sizes the bubble, applies the timestamp and status rules and loads the avatar. No playback
 * happens here: a tap hands the play icon and position to OnVoiceClickListener.
 */
package com.norrofen.dachuan.view.controls.doctor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 医生发音频  to_doctor_voice_msg_item
 */
public class MCRightDoctorVoice implements ItemViewDelegate<ComponentDoctorModel> {

    private Context mContext;

    private OnVoiceClickListener voiceClickListener;
    private MCRightDoctorText.RightLongClickListener longClickListener;
    /**
     * Pixel bounds for the bubble width, fixed at construction, so a later change of display width
     * is not reflected.
     */
    private int mMaxItemWidth;
    private int mMinTtemWidth;

    public MCRightDoctorVoice(Context mContext, OnVoiceClickListener voiceClickListener, MCRightDoctorText.RightLongClickListener longClickListener) {
        this.mContext = mContext;
        this.voiceClickListener = voiceClickListener;
        this.longClickListener = longClickListener;
        // Reads the default display's width in pixels; a 1080 px screen gives 756 for the maximum
        // and 216 for the minimum.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.7f);
        mMinTtemWidth = (int) (outMetrics.widthPixels * 0.2f);
    }

    public int getItemViewLayoutId() {
        return R.layout.to_doctor_voice_msg_item;
    }

    public boolean isForViewType(ComponentDoctorModel item, int position) {
        return item.getDataType() == 310 ;
    }

    public void convert(RViewHolder holder, final ComponentDoctorModel componentPatientModel, final int position) {

        final DoctorChatMsgEntity entity = componentPatientModel.getControl();
        //发送时间
        TextView time = (TextView) holder.getView(R.id.item_time);
        //发送者头像
        ImageView icon = (ImageView) holder.getView(R.id.item_icon);
        //语音秒数
        final TextView secondTv = (TextView)holder.getView(R.id.item_context_tv);
        final ImageView playAnimIcon = (ImageView) holder.getView(R.id.play_icon);
        //发送失败icon
        ImageView failIcon = (ImageView) holder.getView(R.id.chat_item_fail);
        ProgressBar progressBar= (ProgressBar) holder.getView(R.id.chat_item_progress);

        final RelativeLayout contentLayout = (RelativeLayout)holder.getView(R.id.item_context_layout);
        final LinearLayout contentRootLayout = (LinearLayout) holder.getView(R.id.voice_root_layout);
        TextView action = (TextView) holder.getView(R.id.item_action_tv);//取消、结束
        //设置长度
        String content = entity.getMsgContent();
        // split takes a regex, so '?' is escaped. The body needs at least three fields with a
        // number in the third, e.g. "a?b?12.5" gives 12.5 seconds. Fewer fields throw
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        String[] results = content.split("\\?");
        float second = Float.parseFloat(results[2]);
        // Width grows linearly with length: 216 + 540 / 60 * 10 = 306 px for a 10 s clip on that
        // 1080 px screen. A clip of 60 s or more gives the full 756 px.
        int width = (int) (mMinTtemWidth + (mMaxItemWidth - mMinTtemWidth) / 60f * Math.min(second, 60f));
        // Fresh params on every bind replace the width a recycled row carried; height stays
        // wrap_content.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(width,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
        long msgTime = entity.getCreateTime();
        long firstMsgTime = entity.getLastTime();
        // Same ten-minute rule: a 20-minute gap between createTime and lastTime shows the time.
        if (msgTime - firstMsgTime > 1000 * 60 * 10) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        // Status 2 hides the avatar and the entire voice root layout, leaving only the action
        // text; other statuses restore both.
        if (entity.getStatus()== 2){
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            contentRootLayout.setVisibility(View.GONE);
        }else{
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            contentRootLayout.setVisibility(View.VISIBLE);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time.setText(XDate.parseTime(sdf.format(entity.getCreateTime())));
        // Math.round gives the nearest whole second, so 12.5 shows as 13" and 12.4 as 12".
        secondTv.setText(Math.round(second)+"\"");
        //显示头像
        Glide.with(mContext)
                .load(UserData.getInstance(mContext).getUserIcon())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext,5.0f), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);

        // The tap passes the play icon view and the row position to the listener; this delegate
        // starts nothing itself.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceClickListener.voiceClick(playAnimIcon,position);
            }
        });
        // Type code 310 and the sized bubble go to the shared long-press handler; returning true
        // keeps the tap from also firing.
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(position,310, contentLayout);
                return true;
            }
        });
    }

    /**
     * Receives taps on a voice bubble together with that row's play icon and position.
     */
    public interface OnVoiceClickListener{
        void voiceClick(ImageView view, int position);
    }
}
