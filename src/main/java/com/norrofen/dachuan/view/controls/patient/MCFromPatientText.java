/*
 * Binds text messages sent by the patient, for chat items of data type 100. Each row shows a
 * timestamp, the patient's rounded avatar and the message text in a bubble layout. When the
 * message status is 2, the avatar and bubble are hidden and a recall notice naming the patient is
 * shown instead. A long press on the text is reported through the FromPatientLongClickListener
 * interface declared at the end of the file, which MCFromPatientPicture also uses.
 */
package com.norrofen.dachuan.view.controls.patient;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 患者文本对象展示【Text】
 */
public class MCFromPatientText implements ItemViewDelegate<ComponentPatientModel> {

    private Context mContext;
    private PatientDetailEntity patientDetail;
    /**
     * The listener that receives long presses; its type is the interface declared at the bottom of
     * this class.
     */
    private MCFromPatientText.FromPatientLongClickListener longClickListener;

    /**
     * The detail argument, whatever its parameter name, is stored as the patient detail, which
     * supplies the name in the recall notice and the avatar.
     */
    public MCFromPatientText(Context mContext, PatientDetailEntity doctorDetail, MCFromPatientText.FromPatientLongClickListener longClickListener) {
        this.mContext = mContext;
        this.patientDetail = doctorDetail;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.from_patient_text_msg_item;
    }

    @Override
    public boolean isForViewType(ComponentPatientModel item, int position) {
        // Matches data type 100 exactly; position is ignored.
        return item.getDataType() == 100;
    }

    @Override
    public void convert(RViewHolder holder, ComponentPatientModel componentPatientModel, int position) {
        // Declared final so the long-click listener can capture it.
        final PatientChatMsgEntity entity = (PatientChatMsgEntity) componentPatientModel.getControl();
        TextView time = holder.getView(R.id.item_time);
        ImageView icon = holder.getView(R.id.item_icon);
        TextView content = holder.getView(R.id.item_context_tv);
        LinearLayout contentLayout = holder.getView(R.id.item_context_layout);
        TextView action = holder.getView(R.id.item_action_tv);

        // A zero create time hides the time row, independently of the recall state below.
        if (entity.getCreateTime() != 0) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }

        //状态2：消息已撤回
        if (entity.getStatus() == 2) {
            // A recalled message keeps only the notice, hiding the avatar and the bubble layout
            // that holds the text.
            action.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            // A normal status shows the avatar and bubble again, undoing any recalled state left
            // on a recycled row.
            action.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        // Always assigned, but seen only when status is 2; the patient name appears inside double
        // quotes.
        action.setText("\"" + patientDetail.getName() + "\"" + "撤回了一条消息");
        time.setText(XDate.parseTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entity.getCreateTime())));

        // The text is set even for a recalled message, where it stays hidden because its layout is
        // GONE.
        content.setText(entity.getMsgContent());
        // Rounds all avatar corners with a radius of XSize.dp2Px(mContext, 5) and no margin.
        RequestOptions roundOptions = new RequestOptions().transform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL));
        Glide.with(mContext)
                .load(patientDetail.getUserPic())
                .apply(new RequestOptions().placeholder(R.mipmap.patient_default))
                .apply(roundOptions)
                .into(icon);

        // The press is detected on the text view, but the enclosing bubble layout is reported as
        // the event view, together with type 100 and the position at bind time.
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onLongClick(position, 100, contentLayout);
                // Returning false leaves the long press unconsumed, whereas the picture delegate
                // returns true.
                return false;
            }
        });
    }

    /**
     * 自定义长按监听接口
     */
    public interface FromPatientLongClickListener {
        /**
         * position is the adapter position captured at bind time. datatype is 100 from text rows
         * and 200 from picture rows. eventView is the view the press refers to: the bubble layout
         * for text and the picture view for images.
         */
        void onLongClick(int position, int datatype, View eventView);
    }
}
