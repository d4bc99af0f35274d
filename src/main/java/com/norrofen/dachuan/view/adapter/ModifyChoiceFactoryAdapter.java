/*
 * Each call to convert redraws one factory row, and since rows are reused, it sets every view's
 * state each time. It highlights the row at currentIndex, loads the factory image, and turns the
 * comma-separated packing into tags. It then shows either a shortage message or a fee summary
 * worded by type. Tapping the description opens WebSiteActivity with the entity's url and factory
 * name. Tapping the row sends the listener a notice, a selection or a cancel. setListener must be
 * called before any row is tapped, because the listener is used without a null check.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.ChoiceFactoryTypeEntity;
import com.norrofen.dachuan.view.activity.system.WebSiteActivity;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ModifyChoiceFactoryAdapter extends RCommandAdapter<ChoiceFactoryTypeEntity> {
    /**
     * The default of -1 selects the plain fee labels: only 5 changes the processing-fee label, and
     * only 4 or 5 drop the "/帖" suffix from the drug fee.
     */
    private int type = -1;
    /**
     * -1 equals no adapter position, so no row is highlighted until setCurrentIndex is called.
     */
    private int currentIndex = -1;
    private OnChoiceItemClickListener listener;
    /**
     * Always two decimals with at least one integer digit, so 12 prints as "12.00" and 0.456 as
     * "0.46".
     */
    private DecimalFormat format = new DecimalFormat("######0.00");

    public ModifyChoiceFactoryAdapter(Context context, List<ChoiceFactoryTypeEntity> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, final ChoiceFactoryTypeEntity entity, final int position) {
        RelativeLayout contentLayout = (RelativeLayout) holder.getView(R.id.content_layout);
        ImageView selectIcon = (ImageView) holder.getView(R.id.select_icon);
        ImageView icon = (ImageView) holder.getView(R.id.item_icon);
        TextView nameTv = (TextView) holder.getView(R.id.medicine_factory_name_tv);
        TextView descTv = (TextView) holder.getView(R.id.medicine_factory_desc_tv);
        TagFlowLayout tagFlowLayout = (TagFlowLayout) holder.getView(R.id.id_flowlayout);
        TextView kuaiDitV = (TextView) holder.getView(R.id.medicine_kuaidi_tv);
        TextView medicineInfoTv = (TextView) holder.getView(R.id.medicine_info_tv);
        LinearLayout noMedicineLayout=(LinearLayout)holder.getView(R.id.no_medicine_layout);
        TextView noMedicineTv=(TextView)holder.getView(R.id.no_medicine_tv);

        // Both branches set the background and the check icon, so a recycled view never keeps the
        // previous row's highlight.
        if (currentIndex == position) {
            contentLayout.setBackgroundResource(R.drawable.choice_medicine_type_select_corner);
            selectIcon.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setBackgroundResource(R.drawable.choice_medicine_type_normal_corner);
            selectIcon.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(entity.getFactoryPic()).into(icon);
        nameTv.setText(entity.getFactoryName());
        // A packing value of "a,b" becomes two tags; when it is empty or null, the else branch
        // runs instead.
        if (!XString.isEmpty(entity.getPacking())) {
            final List<String> values = new ArrayList<>();
            for (String value : entity.getPacking().split(",")) {
                values.add(value);
            }
            // A new TagAdapter is set on every bind, which replaces any tags left on a recycled
            // row.
            tagFlowLayout.setAdapter(new TagAdapter<String>(values) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    // Inflating against the flow layout without attaching it gives the tag the
                    // right layout params, and leaves the adding of the view to TagFlowLayout.
                    TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.modify_medicine_type_pack_item, tagFlowLayout, false);
                    tv.setText(s);
                    return tv;
                }
            });

        } else {
            // An empty list clears old tags from a reused row, so this getView is never asked for
            // a view.
            tagFlowLayout.setAdapter(new TagAdapter<String>(new ArrayList<String>()) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    return null;
                }
            });
        }
        kuaiDitV.setText(entity.getExplain());
        // A non-empty shortage text replaces both the fee summary and the explanation line.
        if(!XString.isEmpty(entity.getLackMedicine())){
            noMedicineLayout.setVisibility(View.VISIBLE);
            noMedicineTv.setText(entity.getLackMedicine());
            medicineInfoTv.setVisibility(View.GONE);
            kuaiDitV.setVisibility(View.GONE);
        }else{
            noMedicineLayout.setVisibility(View.GONE);
            kuaiDitV.setVisibility(View.VISIBLE);
            // Each part is added only when its value is nonzero, and a newline goes in only when
            // text comes before it. For example, weight 300, processing fee 0, drug fee 25.5 and
            // type -1 give "药材总量:300克\n药费:25.50元/帖".
            String medicineInfo = "";
            if (entity.getWeight() != 0) {
                medicineInfo = "药材总量:" + entity.getWeight() + "克";
            }
            if (entity.getMachining() != 0) {
                if (!XString.isEmpty(medicineInfo)) {
                    medicineInfo = medicineInfo + "\n";
                }
                if (type == 5) {
                    medicineInfo = medicineInfo + "制胶囊加工费:" + format.format(entity.getMachining()) + "元";
                } else {
                    medicineInfo = medicineInfo + "加工费:" + format.format(entity.getMachining()) + "元";
                }
            }
            if (entity.getUnit() != 0) {
                if (!XString.isEmpty(medicineInfo)) {
                    medicineInfo = medicineInfo + "\n";
                }
                if (type == 4 || type == 5) {
                    medicineInfo = medicineInfo + "药费:" + format.format(entity.getUnit()) + "元";
                } else {
                    medicineInfo = medicineInfo + "药费:" + format.format(entity.getUnit()) + "元/帖";
                }
            }
            // When weight, processing fee and drug fee are all zero, the summary is hidden rather
            // than shown empty.
            if (!XString.isEmpty(medicineInfo)) {
                medicineInfoTv.setText(medicineInfo);
                medicineInfoTv.setVisibility(View.VISIBLE);
            } else {
                medicineInfoTv.setVisibility(View.GONE);
            }
        }


        // The click handler is reattached on every bind, so it captures this row's entity and not
        // a stale one from a recycled view.
        descTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebSiteActivity.class);
                intent.putExtra("url", entity.getUrl());
                intent.putExtra("title", entity.getFactoryName());
                mContext.startActivity(intent);
            }
        });
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row with a shortage can never be selected; the listener only gets the fixed
                // notice text.
                if(!XString.isEmpty(entity.getLackMedicine())){
                    listener.onShowInfo("处方中有药厂没有的药物，请删除调整");
                }else if (currentIndex != position) {
                    // The comparison uses the raw position, but the listener gets one less, so
                    // tapping position 3 calls onClick(2).
                    listener.onClick(position - 1);
                } else {
                    // A tap on the row that is already selected asks to cancel. The highlight
                    // changes only after the caller calls setCurrentIndex and refreshes the list.
                    listener.onCancel();
                }
            }
        });

    }

    /**
     * This only stores the index; rows already on screen keep their highlight until the list is
     * refreshed.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * type is read only while a row binds, so a change shows after the next refresh.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setListener(OnChoiceItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * onClick receives the adapter position minus one, and onShowInfo receives the shortage notice
     * text.
     */
    public interface OnChoiceItemClickListener {
        void onClick(int position);

        void onCancel();

        void onShowInfo(String info);
    }
}
