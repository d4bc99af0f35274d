/*
 * Binds the chat row for a voice message from the patient, claiming items whose data type is 300.
 * The constructor reads the screen width once to fix a minimum and a maximum bubble width. convert
 * reads the clip length from the message body, sizes the bubble from it, and switches between the
 * normal bubble and a recall notice by status. Taps and long presses on the bubble go to the two
 * listeners with the adapter position, so the host screen handles playback and the long-press
 * menu.
 */
package com.norrofen.dachuan.view.controls.patient;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.msg.PatientChatMsgEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 来自病人的消息--语音消息
 */
public class MCFromPatientVoice implements ItemViewDelegate<ComponentPatientModel> {
    private Context mContext;
    private OnVoiceClickListener voiceClickListener;
    private MCFromPatientText.FromPatientLongClickListener longClickListener;
    private PatientDetailEntity patientDetail;

    /**
     * Bubble width for a clip of zero seconds, 20% of the screen width in pixels; only convert
     * reads it.
     */
    private int mMinTtemWidth;
    /**
     * Upper bound on bubble width, 70% of the screen width; on a 1080 px screen this is 756 px.
     */
    private int mMaxItemWidth;


    public MCFromPatientVoice(Context mContext,
                              PatientDetailEntity patientDetail,
                              OnVoiceClickListener voiceClickListener,
                              MCFromPatientText.FromPatientLongClickListener longClickListener) {
        this.mContext = mContext;
        this.patientDetail = patientDetail;
        this.voiceClickListener = voiceClickListener;
        this.longClickListener = longClickListener;

        // The display is measured only once, here, so a later rotation or window resize does not
        // change the two widths.
        WindowManager wManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.7f);
        mMinTtemWidth = (int) (outMetrics.widthPixels * 0.2f);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_patient_voice_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        return item.getDataType() == 300;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        ImageView icon = holder.getView(R.id.item_icon);
        TextView secondTv = holder.getView(R.id.item_context_tv);
        ImageView playAnimIcon = holder.getView(R.id.play_icon);
        ImageView failIcon = holder.getView(R.id.chat_item_fail);
        ProgressBar progressBar = holder.getView(R.id.chat_item_progress);
        RelativeLayout contentLayout = holder.getView(R.id.item_context_layout);
        LinearLayout contentRootLayout = holder.getView(R.id.voice_root_layout);
        TextView action = holder.getView(R.id.item_action_tv);

        // 消息内容以"?"分隔，第三段为语音时长（秒）
        String content = entity.getMsgContent();
        // split takes a regular expression, hence the escaped question mark. The body needs at
        // least three parts with a numeric third part, or the array index or parseFloat throws.
        String[] msg = content.split("\\?");
        float second = Float.parseFloat(msg[2]);
        // Width grows linearly with duration. On 1080 px, 10 s gives 216 + 12.6 * 10 = 342 px. For
        // longer clips the width is capped at the maximum.
        int width = Math.min((int) (mMinTtemWidth + (mMaxItemWidth / 60f) * second), mMaxItemWidth);
        // New LinearLayout params replace the old ones on every bind, so a recycled row never
        // keeps another clip's width; the bubble's parent must therefore be a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);

        if (entity.getCreateTime()!=0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }

        // Status 2 marks a recalled message: the avatar and bubble are hidden and only the notice
        // line shows.
        if (entity.getStatus() == 2){
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            contentRootLayout.setVisibility(View.GONE);
        }else {
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            contentRootLayout.setVisibility(View.VISIBLE);
        }
        action.setText("\"" + patientDetail.getName() + "\"撤回了一条消息");
        time.setText(XDate.parseTime( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));
        // Math.round rounds half up, so a 4.5 second clip shows as 5 followed by a double quote.
        secondTv.setText(Math.round(second) + "\"");

        //头像
        Glide.with(mContext)
                .load(patientDetail.getUserPic())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(
                        new RoundedCornersTransformation(XSize.dp2Px(mContext, 5),
                                0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);

        // Each bind installs fresh listeners that capture this bind's position. The play icon is
        // handed over so the listener can animate it.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceClickListener.voiceClick(playAnimIcon, position);
            }
        });
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reports 300, the same type this delegate matches. Returning true consumes the
                // press, so the click handler does not also fire.
                longClickListener.onLongClick(position, 300, contentLayout);
                return true;
            }
        });
    }

    /**
     * Callback for taps on a voice bubble, receiving the row's play icon and adapter position.
     */
    public interface OnVoiceClickListener{
        void voiceClick(ImageView playIcon, int position);
    }
}
