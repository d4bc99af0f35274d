/*
 * Binds inquiry cards that a patient started, for chat items of data type 410. Each card shows a
 * timestamp and the patient's avatar with rounded corners. Both the top area and the bottom detail
 * area open InquiryReportActivity for the same report, using the message content as the square id.
 * The avatar comes from the patient detail supplied at construction, so it is the same for every
 * card this instance binds.
 */
package com.norrofen.dachuan.view.controls.patient;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.msg.PatientChatMsgEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.report.InquiryReportActivity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 患者发起的问诊【Inquiry】
 */
public class MCFromPatientInquiry implements ItemViewDelegate<ComponentPatientModel> {

    private Context mContext;
    private PatientDetailEntity patientDetail;

    public MCFromPatientInquiry(Context mContext, PatientDetailEntity patientDetail) {
        this.mContext = mContext;
        this.patientDetail = patientDetail;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_patient_inquiry_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        // Selected only for data type 410, whatever the position.
        return item.getDataType() == 410;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        // Declared final so the click listeners below can capture it. Both listeners are replaced
        // on every bind, so a recycled card always opens the report of the item it currently
        // shows.
        final PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        ImageView icon = holder.getView(R.id.item_icon);
        RelativeLayout topLayout = holder.getView(R.id.item_context_layout);
        LinearLayout bottomLayout = holder.getView(R.id.query_detail_layout);

        // When the create time is 0 the time row is hidden, but its text is still assigned just
        // after.
        if (entity.getCreateTime() != 0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));

        // Rounds all four corners with a radius of XSize.dp2Px(mContext, 5) and a margin of 0.
        RequestOptions roundOptions = new RequestOptions().transform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL));
        // Glide ties the load to the context, shows patient_default until the avatar arrives, and
        // merges the placeholder and rounding options from the two apply calls into one request.
        Glide.with(mContext)
                .load(patientDetail.getUserPic())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(roundOptions)
                .into(icon);

        // The top and bottom areas run the same action, so a tap on either one passes the same
        // message content as the report id.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRevisitReport(entity.getMsgContent());
            }
        });

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRevisitReport(entity.getMsgContent());
            }
        });
    }

    /**
     * 进入问诊报告详情
     */
    private void goToRevisitReport(String squareId) {
        // Starts InquiryReportActivity from the stored context with three extras: the square id,
        // and canAction and from, which are both set to true.
        Intent mIntent = new Intent(mContext, InquiryReportActivity.class);
        mIntent.putExtra("squareId", squareId);
        mIntent.putExtra("canAction", true);
        mIntent.putExtra("from", true);
        mContext.startActivity(mIntent);
    }
}
