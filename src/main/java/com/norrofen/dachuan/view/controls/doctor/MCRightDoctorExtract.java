/*
 * Binds chat rows of data type 71 that show an extracted diagnosis: a symptom line and a
 * medication-advice line, both read from a JSON message body, beside the avatar from UserData.
 * convert sets timestamp visibility by the ten-minute gap rule, loads the avatar with Glide and
 * parses the body. It then wires both halves of the card to one OnExtractDetailListener, an
 * interface declared in MCLeftDoctorExtract.
 */
package com.norrofen.dachuan.view.controls.doctor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
 * 信息提取
 * to_doctor_extract_item
 */
public class MCRightDoctorExtract implements ItemViewDelegate<ComponentDoctorModel> {

    private Context mContext;
    private MCLeftDoctorExtract.OnExtractDetailListener detailListener;

    /**
     * The listener type is shared with MCLeftDoctorExtract; both handlers here pass true as the
     * first argument, with the row position that convert received.
     */
    public MCRightDoctorExtract(Context mContext, MCLeftDoctorExtract.OnExtractDetailListener detailListener) {
        this.mContext = mContext;
        this.detailListener = detailListener;
    }

    public int getItemViewLayoutId() {
        return R.layout.to_doctor_extract_item;
    }

    public boolean isForViewType(ComponentDoctorModel item, int position) {
        return item.getDataType() == 71 ;
    }

    public void convert(RViewHolder holder, ComponentDoctorModel componentPatientModel, final int position) {

        final DoctorChatMsgEntity entity = componentPatientModel.getControl();
        //发送时间
        TextView time = (TextView) holder.getView(R.id.item_time);
        ImageView icon = (ImageView) holder.getView(R.id.item_icon);
        //内容
        RelativeLayout topLayout = (RelativeLayout)holder.getView(R.id.item_context_layout);
        LinearLayout bottomLayout = (LinearLayout)holder.getView(R.id.query_detail_layout);
        //征状
        TextView  zhengZhuang = (TextView)holder.getView(R.id.item_zhengzhuang_tv);
        //用药建议
        TextView  suggest= (TextView)holder.getView(R.id.item_medicine_tv);

        long msgTime = entity.getCreateTime();
        long firstMsgTime = entity.getLastTime();

        // With a 5-minute gap between createTime and lastTime the time stays hidden; with 11
        // minutes it shows.
        if (msgTime - firstMsgTime > 1000 * 60 * 10) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time.setText(XDate.parseTime(sdf.format(entity.getCreateTime())));
        //显示头像
        Glide.with(mContext)
                .load(UserData.getInstance(mContext).getUserIcon())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext,5.0f), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);

        // The body must be a JSON object whose "detail" and "suggest" keys fill the two lines. A
        // missing key makes getString return null, so the line would read, for example,
        // "用药建议:null".
        JSONObject object = JSON.parseObject(entity.getMsgContent());
        zhengZhuang.setText("症状诊断:"+object.getString("detail"));
        suggest.setText("用药建议:"+object.getString("suggest"));
        // The upper block and the lower detail strip fire the identical callback, so tapping
        // either has the same effect. Listeners are reassigned on every bind, so a recycled row
        // reports its current position.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailListener.onExtractClick(true,position);
            }
        });
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailListener.onExtractClick(true,position);
            }
        });
    }
}
