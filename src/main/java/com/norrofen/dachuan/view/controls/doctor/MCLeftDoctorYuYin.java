/*
 * Fills a doctor-side row for data type code 190, whose message content is either a status code or
 * a duration string. It follows MCLeftDoctorShiPing step for step, differing only in its layout
 * and type code, and attaches no listeners.
 */
package com.norrofen.dachuan.view.controls.doctor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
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

public class MCLeftDoctorYuYin implements ItemViewDelegate<ComponentDoctorModel> {
    private Context mContext;
    private CarDoctorInfoEntity mLineDoctorInfo;
    public MCLeftDoctorYuYin(Context context, CarDoctorInfoEntity doctorInfoEntity){
        this.mContext=context;
        this.mLineDoctorInfo=doctorInfoEntity;
    }
    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_doctor_yuyin_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentDoctorModel item, int position) {
        return item.getDataType()==190;
    }

    @Override
    public void convert(RViewHolder holder, ComponentDoctorModel componentPatientModel, int position) {
        DoctorChatMsgEntity entity=componentPatientModel.getControl();
        TextView time=holder.getView(R.id.item_time);
        ImageView icon=holder.getView(R.id.item_icon);
        TextView content=holder.getView(R.id.item_context_tv);
        long time1=entity.getCreateTime();
        long time2=entity.getLastTime();
        // The time label appears only for a gap above 600000 ms between createTime and lastTime.
        // Both outcomes set visibility, so a reused holder is reset.
        long distane=time1-time2;
        if(distane>1000*60*10){
            time.setVisibility(View.VISIBLE);
        }else{
            time.setVisibility(View.GONE);
        }
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));
        // The content must be non-null for equals. "-1" and "-2" share the cancelled text 对方已取消,
        // and "-3" gives 已拒绝 (declined). Anything else follows the 聊天时长 label, so "45" gives 聊天时长
        // 45.
        String reasion=entity.getMsgContent();
        if(reasion.equals("-1")){
            content.setText("对方已取消");
        }else if(reasion.equals("-2")){
            content.setText("对方已取消");
        }else if(reasion.equals("-3")){
            content.setText("已拒绝");
        }else {
            content.setText( "聊天时长 " + reasion);
        }

        // The avatar shows patient_default while loading and is drawn with 5 dp corners on all
        // four sides.
        Glide.with(mContext)
                .load(mLineDoctorInfo.getDoctorPic())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);
    }
}
