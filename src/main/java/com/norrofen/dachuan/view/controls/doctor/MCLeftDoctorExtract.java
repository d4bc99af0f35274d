/*
 * Binds a chat row from the doctor whose message body is JSON, for models with data type code 70.
 * The adapter picks this delegate through isForViewType, inflates the layout named by
 * getItemViewLayoutId, then calls convert with the row's holder and model. convert shows a time
 * label when createTime is more than ten minutes past lastTime, loads the avatar from the doctor
 * info passed to the constructor, and fills two text lines from fields of the JSON body. A tap on
 * either card area goes to the OnExtractDetailListener given at construction.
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
import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MCLeftDoctorExtract implements ItemViewDelegate<ComponentDoctorModel>{
    private Context mContext;
    /**
     * Doctor info shared by every row this delegate binds; only its picture is read here.
     */
    private CarDoctorInfoEntity lineDoctorInfo;
    private OnExtractDetailListener detailListener;

    public MCLeftDoctorExtract(Context context, CarDoctorInfoEntity doctorInfoEntity,
                               OnExtractDetailListener detailListener){
        this.mContext=context;
        this.lineDoctorInfo=doctorInfoEntity;
        this.detailListener=detailListener;
    }
    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_doctor_extract_item;
    }

    @Override
    public boolean isForViewType(ComponentDoctorModel item, int position) {
        // Only data type 70 selects this layout. The other left-side doctor delegates in this
        // package test 200, 2000, 100, 300 and 190, so a model matches at most one of them.
        return item.getDataType()== 70;
    }

    @Override
    public void convert(RViewHolder holder, ComponentDoctorModel componentDoctorModel, final int position) {
        final DoctorChatMsgEntity entity=componentDoctorModel.getControl();
        TextView time=holder.getView(R.id.item_time);
        ImageView icon=holder.getView(R.id.item_icon);
        RelativeLayout topLayout=holder.getView(R.id.item_context_layout);
        LinearLayout bottomLayout=holder.getView(R.id.query_detail_layout);
        TextView zhengZhuang=holder.getView(R.id.item_zhengzhuang_tv);
        TextView suggest=holder.getView(R.id.item_medicine_tv);
        long time1=entity.getCreateTime();
        long time2=entity.getLastTime();
        // The label shows only when createTime exceeds lastTime by more than 600000 ms, which is
        // 10 minutes. A gap of 11 minutes (660000 ms) shows it, and exactly 10 minutes hides it.
        // Both branches set the visibility, so a reused holder keeps nothing from an earlier row.
        long distane=time1-time2;
        if(distane>1000*60*10){
            time.setVisibility(View.VISIBLE);
        }else{
            time.setVisibility(View.GONE);
        }
        // The text is set even when the label is hidden. createTime is formatted as yyyy-MM-dd
        // HH:mm:ss before XDate.parseTime builds the shown string.
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));
        // The avatar shows patient_default until the doctor picture loads, then is cut with all
        // four corners rounded to 5 dp and no margin.
        Glide.with(mContext)
                .load(lineDoctorInfo.getDoctorPic())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);
        // The message content must parse as a JSON object. Its detail field follows the 症状诊断
        // (symptom diagnosis) label and its suggest field follows 用药建议 (medication advice). A
        // missing field reads as null, and string concatenation shows it as the text null.
        JSONObject object = JSON.parseObject(entity.getMsgContent());
        zhengZhuang.setText("症状诊断:"+object.getString("detail"));
        suggest.setText("用药建议:"+object.getString("suggest"));
        // The top card and the bottom detail area report the same event: isOver is always false,
        // with the position captured when this row was bound.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailListener.onExtractClick(false,position);
            }
        });
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailListener.onExtractClick(false,position);
            }
        });
    }

    /**
     * Callback for opening an extract. Within this class it is only ever called with isOver set to
     * false.
     */
    public interface OnExtractDetailListener{
        public void onExtractClick(boolean isOver,int position);
    }
}
