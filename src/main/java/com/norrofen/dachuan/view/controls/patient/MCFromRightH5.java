/*
 * Binds an H5 card sent by the signed-in user, claiming items whose data type is 23. convert
 * parses the JSON body into a picture, a title and a subtitle, then wires a tap whose target
 * depends on the body's content field. An empty or unreadable body clears the row through clearRow
 * instead. The avatar is the signed-in user's icon from UserData, and both time views show the
 * same formatted create time.
 */
package com.norrofen.dachuan.view.controls.patient;

import android.content.Context;
import android.content.Intent;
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
import com.norrofen.dachuan.view.activity.mine.AttestationActivity;
import com.norrofen.dachuan.view.activity.mine.AttestationStateActivity;
import com.norrofen.dachuan.view.activity.report.InquiryReportActivity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.norrofen.library.widget.adapter.delegate.ItemViewDelegate;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONObject;

/**
 * H5消息
 */
public class MCFromRightH5 implements ItemViewDelegate<ComponentPatientModel> {
    private Context mContext;

    public MCFromRightH5(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_right_h5_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        return item.getDataType() == 23;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        // Items of type 23 must carry a PatientChatMsgEntity, or this cast throws.
        PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        ImageView icon = holder.getView(R.id.item_icon);
        TextView title = holder.getView(R.id.item_title_tv);
        TextView timeTv = holder.getView(R.id.item_time_tv);
        ImageView pic = holder.getView(R.id.item_pic);
        TextView context = holder.getView(R.id.item_context_tv);
        LinearLayout contentLayout = holder.getView(R.id.item_context_layout);

        // The body is JSON with "content", "pic", "title" and "subTitle". A missing key makes
        // getString throw, which is caught below. The picture, texts and click target are then
        // cleared, as they are for an empty body.
        if (!XString.isEmpty(entity.getMsgContent())) {
            try {
                JSONObject jsonObject = new JSONObject(entity.getMsgContent());
                // content is final because the click listener below captures it. It holds either
                // the doctor-auth marker or a page URL.
                final String content = jsonObject.getString("content");
                String pictureUrl=jsonObject.getString("pic");
                // The card picture loads without the rounded-corner transform used for the avatar,
                // and shows the default patient image until it arrives.
                Glide.with(mContext)
                        .load(pictureUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.patient_default))
                        .into(pic);
                title.setText(jsonObject.getString("title"));
                context.setText(jsonObject.getString("subTitle"));
                contentLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The fixed marker opens the certification flow instead of a web page. Audit
                   // status 0 goes to AttestationActivity and any other status to
                   // AttestationStateActivity. The status is read at tap time, not at bind time.
                   if(content.equals("mfzy_doctor_auth")){
                       if(UserData.getInstance(mContext).getAuditStatus() == 0){
                           Intent intent = new Intent(mContext,AttestationActivity.class);
                           mContext.startActivity(intent);
                       }else {
                           Intent intent = new Intent(mContext,AttestationStateActivity.class);
                           mContext.startActivity(intent);
                       }
                   }else{
                       // Any other content is treated as a URL and opened in WebSiteActivity under
                       // a fixed title.
                       Intent intent = new Intent(mContext, WebSiteActivity.class);
                       intent.putExtra("url",content);
                       intent.putExtra("title","名方中医能为您做什么？");
                       mContext.startActivity(intent);
                   }
               }
            });
            } catch (Exception e) {
                e.printStackTrace();
                // The exception may come after the picture load or some texts were already set, so
                // clearRow resets every field. The click listener is installed last, so it is
                // never left pointing at a half-parsed body.
                clearRow(pic, title, context, contentLayout);
            }
        } else {
            clearRow(pic, title, context, contentLayout);
        }

        if (entity.getCreateTime()!=0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        //头像
        Glide.with(mContext)
                .load(UserData.getInstance(mContext).getUserIcon())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(RequestOptions.bitmapTransform(
                        new RoundedCornersTransformation(XSize.dp2Px(mContext, 5),
                                0, RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);
        // item_time and item_time_tv each get the same string, formatted separately from the same
        // create time.
        time.setText(XDate.parseTime( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));
        timeTv.setText(XDate.parseTime( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));
    }
    /**
     * Empties a recycled row whose body is empty or unreadable, so nothing of the previous message
     * stays on it.
     */
    private void clearRow(ImageView pic, TextView title, TextView context, LinearLayout contentLayout) {
        Glide.with(mContext).clear(pic);
        pic.setImageResource(R.mipmap.patient_default);
        title.setText("");
        context.setText("");
        contentLayout.setOnClickListener(null);
    }

    /**
     * Opens InquiryReportActivity for the given square id, with the canAction and from extras both
     * set to true.
     */
    private   void goToRevisitReport(String squareId){
        Intent intent=new Intent(mContext, InquiryReportActivity.class);
        intent.putExtra("squareId", squareId);
        intent.putExtra("canAction",true);
        intent.putExtra("from",true);
        mContext.startActivity(intent);
    }
}
