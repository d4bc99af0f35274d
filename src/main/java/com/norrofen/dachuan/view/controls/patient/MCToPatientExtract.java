/*
 * Binds the row for a symptom-diagnosis and medication-advice card sent to the patient, claiming
 * items whose data type is 7. convert shows the signed-in user's avatar and the create time, then
 * reads the detail and suggest fields from the JSON body. Taps on either part of the card go to
 * the host's listener with the row position.
 */
package com.norrofen.dachuan.view.controls.patient;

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
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.msg.PatientChatMsgEntity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 发给病人的消息--症状诊断与用药建议
 */
public class MCToPatientExtract implements ItemViewDelegate<ComponentPatientModel> {
    private Context mContext;
    private OnExtractDetailListener detailListener;

    public MCToPatientExtract(Context mContext, OnExtractDetailListener detailListener) {
        this.mContext = mContext;
        this.detailListener = detailListener;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.to_patient_extract_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        return item.getDataType() == 7;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        // Items of type 7 must carry a PatientChatMsgEntity whose body is a JSON object.
        PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        ImageView icon = holder.getView(R.id.item_icon);
        RelativeLayout topLayout = holder.getView(R.id.item_context_layout);
        LinearLayout bottomLayout = holder.getView(R.id.query_detail_layout);
        TextView zhengZhuang = holder.getView(R.id.item_zhengzhuang_tv);
        TextView suggest = holder.getView(R.id.item_medicine_tv);

        // A zero create time hides the time view; its text is still set on the next step either
        // way.
        if (entity.getCreateTime()!=0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        time.setText(XDate.parseTime( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));

        //头像
        Glide.with(mContext)
                .load(UserData.getInstance(mContext).getUserIcon())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(
                        new RoundedCornersTransformation(XSize.dp2Px(mContext, 5),
                                0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);

        // fastjson parses the body. getString returns null for a missing key, which the
        // concatenation below prints as the word null.
        JSONObject object = JSON.parseObject(entity.getMsgContent());
        zhengZhuang.setText("症状诊断:" + object.getString("detail"));
        suggest.setText("用药建议:" + object.getString("suggest"));
        // The top bubble and the bottom detail strip call the same callback, so both open the same
        // detail. The position is captured at bind time.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailListener.onExtractClick(position);
            }
        });
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailListener.onExtractClick(position);
            }
        });
    }

    /**
     * Callback for a tap on an extract card, receiving its adapter position.
     */
    public interface OnExtractDetailListener{
        void onExtractClick(int index);
    }
}
