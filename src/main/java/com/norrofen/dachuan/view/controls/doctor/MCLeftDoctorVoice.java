/*
 * Binds a voice message from the doctor, for models with data type code 300, sizing its bubble by
 * clip length. The constructor reads the screen width once and keeps 70% and 20% of it as width
 * bounds, and every bind reuses them. convert takes the duration from the message content and sets
 * the bubble width and a rounded seconds label. It also applies the ten-minute time label and the
 * status-2 recall notice, and loads the avatar. A tap hands the row's play icon and position to
 * OnVoiceClickListener, and a long press goes to the shared LeftLongClickListener with type 300.
 */
package com.norrofen.dachuan.view.controls.doctor;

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
import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MCLeftDoctorVoice implements ItemViewDelegate<ComponentDoctorModel> {
    private Context mContext;
    private CarDoctorInfoEntity mLineDoctorInfo;
    private OnVoiceClickListener voiceClickListener;
    private MCLeftDoctorText.LeftLongClickListener longClickListener;
    /**
     * These are the bubble width bounds in pixels, fixed at construction. A screen 720 px wide
     * gives 504 and 144.
     */
    private int mMaxItemWidth;
    private int mMinTtemWidth;
    public MCLeftDoctorVoice(Context context, CarDoctorInfoEntity doctorInfoEntity,
                                OnVoiceClickListener voiceClickListener,
                                MCLeftDoctorText.LeftLongClickListener longClickListener){
        this.mContext=context;
        this.mLineDoctorInfo=doctorInfoEntity;
        this.voiceClickListener=voiceClickListener;
        this.longClickListener=longClickListener;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The casts to int drop any fraction: a width of 1001 px gives 700 and 200.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.7f);
        mMinTtemWidth = (int) (outMetrics.widthPixels * 0.2f);
    }
    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_doctor_voice_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentDoctorModel item, int position) {
        return item.getDataType()==300;
    }

    @Override
    public void convert(RViewHolder holder, ComponentDoctorModel componentPatientModel, final int position) {
        DoctorChatMsgEntity entity=componentPatientModel.getControl();
        TextView time=holder.getView(R.id.item_time);
        ImageView icon=holder.getView(R.id.item_icon);
        TextView secondTv=holder.getView(R.id.item_context_tv);

        final ImageView playAnimIcon=holder.getView(R.id.play_icon);

        ImageView failIcon=holder.getView(R.id.chat_item_fail);
        ProgressBar progressBar=holder.getView(R.id.chat_item_progress);
        final RelativeLayout contentLayout=holder.getView(R.id.item_context_layout);
        LinearLayout contentRootLayout=holder.getView(R.id.voice_root_layout);
        TextView action=holder.getView(R.id.item_action_tv);
        // The content needs at least three "?"-separated fields, with the third a number.
        // Otherwise indexing throws ArrayIndexOutOfBoundsException or parseFloat throws
        // NumberFormatException, before any view is set.
        String content=entity.getMsgContent();
        // the third "?"-separated field of the message holds the duration in seconds
        String[] contents=content.split("\\?");
        float second=Float.parseFloat(contents[2]);
        // 60 seconds or more gives the full mMaxItemWidth. With 1080 px, 30 s gives
        // 216 + 540/60*30 = 486 px, and 60 s or more gives 756 px.
        int width = (int) (mMinTtemWidth + (mMaxItemWidth - mMinTtemWidth) / 60f * Math.min(second, 60f));
        // These new params replace the bubble's previous ones on every bind. The height wraps the
        // content.
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
        long time1=entity.getCreateTime();
        long time2=entity.getLastTime();
        long distane=time1-time2;
        // The label shows only when createTime is more than 600000 ms past lastTime.
        if(distane>1000*60*10){
            time.setVisibility(View.VISIBLE);
        }else{
            time.setVisibility(View.GONE);
        }
        // Status 2 hides the whole voice root layout and the avatar, leaving only the recall
        // notice. The width set above still applies to the hidden bubble.
        if(entity.getStatus()==2){
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            contentRootLayout.setVisibility(View.GONE);
        }else{
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            contentRootLayout.setVisibility(View.VISIBLE);
        }
        action.setText("\""+mLineDoctorInfo.getDoctorName()+"\""+"撤回了一条消息");
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));
        // The label rounds to the nearest second, so 12.6 shows as 13" and 12.4 as 12".
        secondTv.setText(Math.round(second)+"\"");
        Glide.with(mContext)
                .load(mLineDoctorInfo.getDoctorPic())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);
        // A tap on the bubble passes this row's play icon together with the position.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceClickListener.voiceClick(playAnimIcon,position);
            }
        });
        // Returning true consumes the long press, so the tap handler on the same bubble does not
        // also run.
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(position,300,contentLayout);
                return true;
            }
        });

    }

    /**
     * playIcon is the play_icon view of the row that was tapped.
     */
    public interface OnVoiceClickListener{
        void voiceClick(ImageView playIcon, int position);
    }
}
