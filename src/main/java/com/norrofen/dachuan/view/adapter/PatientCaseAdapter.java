/*
 * Renders each case record of a patient's history as one list row with header texts, a picture
 * grid and a pair of action buttons. The button labels and visibility depend on the record's type,
 * status, payType, delType, buyMedicineType and callId, and on whether the logged-in user
 * isFamous. Only a row flagged isFirst shows the button bar; other rows show a connector line
 * instead. The button clicks open the order confirm dialogs, the logistics web page or the quick
 * pay screen directly, and hand every other action to listeners the host registers through the
 * setters.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.doctor.CaseListEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.activity.extract.QuicyPayActivity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.library.util.XPreferences;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PatientCaseAdapter extends RCommandAdapter<CaseListEntity> {
    /**
     * Receives a flag of 0 or 1 and an id string whenever a prescribe action is chosen. It is
     * called through showKaiFang with no null check, so it must be set before the pay button can
     * be tapped.
     */
    private OnGoKaiFangClickListener goKaiFangClickListener;
    /**
     * Receives 1 for cancel or 2 for delete, together with the record's squareId, once the user
     * confirms the dialog. It must be set before that dialog can be confirmed.
     */
    private OnCancelClickListener cancelClickListener;
    private PatientDetailEntity detailEntity;
    private OnGoToInquiryListener goToInquiryListener;
    private OnGoToHuJiaoListener goToHuJiaoListener;
    private OnCallHistoryListener callHistoryListener;

    public void setDetailEntity(PatientDetailEntity detailEntity) {
        this.detailEntity = detailEntity;
    }

    public PatientCaseAdapter(Context context, List<CaseListEntity> data, int layoutId) {
        super(context, data, layoutId);
    }

    /**
     * Binds one row by first deciding the button bar from isFirst and the record fields, then
     * filling the texts and pictures. It attaches fresh click handlers that read the same fields
     * again, so each handler's branches line up with the labels set above.
     */
    @Override
    protected void convert(RViewHolder holder, final CaseListEntity entity, final int position) {
        TextView itemTitle = holder.getView(R.id.item_title);
        TextView itemTime = holder.getView(R.id.item_time_tv);
        TextView itemPatientName = holder.getView(R.id.item_desc_one_tv);
        TextView caseTwoDesc = holder.getView(R.id.item_desc_two);
        TextView caseTwoDescTv = holder.getView(R.id.item_desc_two_tv);
        TextView caseThreeDesc = holder.getView(R.id.item_desc_three);
        TextView cacseThreeDescTv = holder.getView(R.id.item_desc_three_tv);
        GridView gridView = holder.getView(R.id.item_grid_view);
        RelativeLayout bottomLayout = holder.getView(R.id.adapter_bottom_btn_layout);
        TextView cancelTv = holder.getView(R.id.item_cancel_tv);
        TextView payTv = holder.getView(R.id.item_pay_tv);
        View itemTwoLayout = holder.getView(R.id.item_left_top_line);
        View bottomView = holder.getView(R.id.bottom_view);

        // A new list and image adapter are made on every bind, so rows never share a picture list.
        // The list is filled further down from the comma-separated images string.
        List<String> pics = new ArrayList<String>();
        CaseImageAdapter imageAdapter = new CaseImageAdapter(mContext, pics, R.layout.adapter_case_picture_item);
        gridView.setAdapter(imageAdapter);
        // Both buttons start visible on every first row, because the branches below only hide
        // them. A reused row view therefore does not keep a hidden state from an earlier record.
        if (entity.isFirst()) {
            itemTwoLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            cancelTv.setVisibility(View.VISIBLE);
            payTv.setVisibility(View.VISIBLE);
            // For type 0, any status other than 1 hides the whole bar. With status 1, the pay
            // label is chosen by isFamous.
            if (entity.getType() == 0) {
                if (entity.getStatus() != 1) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    cancelTv.setText("进入问诊");
                    if (UserData.getInstance(mContext).isFamous()){
                        payTv.setText("诊断开方");
                    }else {
                        payTv.setText("呼叫名医");
                    }
                }
            } else if (entity.getType() == 1) {
                if (entity.getStatus() != 1) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    cancelTv.setText("进入问诊");
                    // INVISIBLE rather than GONE keeps the button's space in the layout, so the
                    // pay button stays where it is.
                    cancelTv.setVisibility(View.INVISIBLE);
                    if (UserData.getInstance(mContext).isFamous()){
                        payTv.setText("复诊开方");
                    }else {
                        payTv.setText("会诊记录");
                        // The records button is shown only when callId parses to a number above
                        // zero. For example, "12" shows it, while "0" or an empty value hides it.
                        if (!XString.isEmpty(entity.getCallId())){
                            int callId=Integer.parseInt(entity.getCallId());
                            if (callId<=0){
                                payTv.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            payTv.setVisibility(View.INVISIBLE);
                        }

                    }
                }
            } else {
                // Any type other than 0 or 1 is handled as an order. payType 0 with delType 1
                // offers delete plus revisit prescribe, and payType 0 with any other delType
                // offers cancel plus quick pay.
                if (entity.getPayType() == 0) {
                    if (entity.getDelType() == 1) {
                        cancelTv.setText("删除订单");
                        payTv.setText("复诊开方");
                    } else {
                        cancelTv.setText("取消订单");
                        payTv.setText("快捷支付");
                    }
                } else {
                    // A buyMedicineType of 0 is the only case where the logistics button stays
                    // visible.
                    if (entity.getBuyMedicineType()==0){
                        cancelTv.setVisibility(View.VISIBLE);
                    }else {
                        cancelTv.setVisibility(View.INVISIBLE);
                    }
                    cancelTv.setText("查看物流");
                    if (UserData.getInstance(mContext).isFamous()){
                        payTv.setText("复诊开方");
                    }else {
                        payTv.setText("会诊记录");
                        // This repeats the callId rule above in one condition. The ||
                        // short-circuits, so parseInt is skipped when callId is empty.
                        if (XString.isEmpty(entity.getCallId()) || Integer.parseInt(entity.getCallId())<=0){
                            payTv.setVisibility(View.INVISIBLE);
                        }
                    }
                }

            }
        } else {
            // Rows after the first show the connector line and never show the button bar.
            itemTwoLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }

        if (entity.isLast()) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }

        // Only the two caption labels change by type. The value fields always show suggest and
        // medicineList, whatever the type.
        if (entity.getType() == 0) {
            caseTwoDesc.setText("主症描述:");
            caseThreeDesc.setText("其它描述:");
            caseTwoDescTv.setText(entity.getSuggest());
            cacseThreeDescTv.setText(entity.getMedicineList());
        } else if (entity.getType() == 1) {
            caseTwoDesc.setText("病情变化:");
            caseThreeDesc.setText("患者反馈:");
            caseTwoDescTv.setText(entity.getSuggest());
            cacseThreeDescTv.setText(entity.getMedicineList());
        } else {
            caseTwoDesc.setText("症状诊断:");
            caseThreeDesc.setText("用药建议:");
            caseTwoDescTv.setText(entity.getSuggest());
            cacseThreeDescTv.setText(entity.getMedicineList());
        }

        itemTime.setText(entity.getCreattime());
        itemTitle.setText(entity.getCaseName());
        itemPatientName.setText(entity.getName());

        // The images string is split on commas, so "a.jpg,b.jpg" yields two grid entries. The grid
        // is shown only when that string is non-empty.
        String[] images = entity.getImages().split(",");
        if (!XString.isEmpty(entity.getImages())) {
            gridView.setVisibility(View.VISIBLE);
            imageAdapter.notifyDataSetChanged();
        } else {
            gridView.setVisibility(View.GONE);
        }
        for (String path : images) {
            pics.add(path);
        }
        // The handler repeats the label logic. Types 0 and 1 go to the inquiry listener; unpaid
        // orders ask for confirmation before deleting or cancelling; paid orders open the
        // logistics page.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.getType() == 0||entity.getType() == 1) {
                    goInuiry();
                }else {
                    if (entity.getPayType() == 0) {
                        if (entity.getDelType() == 1) {
                            XConfirm confirm = new XConfirm(mContext, "确定要删除订单吗?") {
                                @Override
                                public void onClickOK() {
                                    super.onClickOK();
                                    cancelClickListener.onClick(2, entity.getSquareId());
                                }
                            };
                            confirm.showDialog();
                        } else {
                            XConfirm confirm = new XConfirm(mContext, "确定要取消订单吗?") {
                                @Override
                                public void onClickOK() {
                                    super.onClickOK();
                                    cancelClickListener.onClick(1, entity.getSquareId());
                                }
                            };
                            confirm.showDialog();
                        }
                    } else {
                        Intent intent = new Intent(mContext, WebSiteActivity.class);
                        // The query carries squareId, the user's uid and two values read from
                        // shared preferences. The id is sent under both doctorId and doctorid.
                        intent.putExtra("url", MUri.QUERY_LOGISTICE_URL + "?squareId=" + entity.getSquareId() + "&doctorId=" + UserData.getInstance(mContext).getUid() + "&doctorid=" + XPreferences.readSharedString(mContext, "doctor_id") + "&verifyCode=" + XPreferences.readSharedString(mContext, "verify_code"));
                        intent.putExtra("title", " 物流信息");
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        // The second argument passed to showKaiFang is getBackvisit for types 0 and 1, but
        // getSquareId for orders.
        payTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.getType() == 0) {
                    if (UserData.getInstance(mContext).isFamous()){
                        showKaiFang(0, entity.getBackvisit());
                    }else {
                        // Non-famous users on type 0 trigger the call listener with this row's
                        // adapter position rather than the entity.
                        goHujiao(position);
                    }

                } else if (entity.getType() == 1) {
                    if (UserData.getInstance(mContext).isFamous()){
                        showKaiFang(1, entity.getBackvisit());
                    }else {
                        goHistory(entity);
                    }
                } else {
                    if (entity.getPayType() == 0) {
                        if (entity.getDelType() == 1) {
                            showKaiFang(1, entity.getSquareId());
                        } else {
                            // squareId and payTotal are turned into strings by joining them with
                            // "" before being put into the intent.
                            Intent intent = new Intent(mContext, QuicyPayActivity.class);
                            intent.putExtra("squareId", "" + entity.getSquareId());
                            intent.putExtra("name", entity.getName());
                            intent.putExtra("money", "" + entity.getPayTotal());
                            mContext.startActivity(intent);
                        }
                    }else {
                        if (UserData.getInstance(mContext).isFamous()) {
                            showKaiFang(1, entity.getSquareId());
                        }else {
                            goHistory(entity);
                        }
                    }
                }
            }
        });
    }

    /**
     * This helper, goHistory and goHujiao do nothing when their listener is unset, so those
     * listeners are optional.
     */
    private void goInuiry() {
        if (goToInquiryListener != null) {
            goToInquiryListener.onClick();
        }
    }

    private void goHistory(CaseListEntity entity){
        if (callHistoryListener != null) {
            callHistoryListener.onClick(entity);
        }
    }
    private void goHujiao(int position) {
        if (goToHuJiaoListener != null) {
            goToHuJiaoListener.onClick(position);
        }
    }

    private void showKaiFang(int backvisit, String squareId) {
        goKaiFangClickListener.onClick(backvisit, squareId);
    }

    public void setOnGoKaiFangClickListener(OnGoKaiFangClickListener detailClickListener) {
        this.goKaiFangClickListener = detailClickListener;
    }

    public void setOnCancelClickListener(OnCancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setGoToInquiryListener(OnGoToInquiryListener goToInquiryListener) {
        this.goToInquiryListener = goToInquiryListener;
    }

    public void setGoToHuJiaoListener(OnGoToHuJiaoListener goToHuJiaoListener) {
        this.goToHuJiaoListener = goToHuJiaoListener;
    }

    public void setCallHistoryListener(OnCallHistoryListener callHistoryListener) {
        this.callHistoryListener = callHistoryListener;
    }

    public interface OnGoKaiFangClickListener {
        /**
         * The type argument is 0 or 1 as passed by showKaiFang, and the second argument is a
         * backvisit value or a squareId depending on the record type.
         */
        public void onClick(int type, String spuareId);
    }

    public interface OnCancelClickListener {
        /**
         * The type argument is 1 for cancel or 2 for delete.
         */
        public void onClick(int type, String spuareId);
    }

    public interface OnGoToInquiryListener {
        public void onClick();
    }

    public interface OnGoToHuJiaoListener {
        public void onClick(int position);
    }

    public interface OnCallHistoryListener{
        public void onClick(CaseListEntity entity);
    }
}
