/*
 * Each call to convert fills one patient row with the patient's name in fake bold, age with a "岁"
 * suffix, phone and creation date. It adds the same "患者添加" source label to every row. It loads the
 * avatar with corners rounded by 5dp on all sides, and picks the gender icon from the sex code.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 新的患者Adapter
 */
public class NewPatientAdapter extends RCommandAdapter<PatientListEntity> {

	public NewPatientAdapter( Context context, List<PatientListEntity> data, int layoutId ) {
		super(context, data, layoutId);
	}

	@Override
	protected void convert( RViewHolder holder, PatientListEntity entity, int position ) {
		ImageView userIcon = holder.getView(R.id.item_icon);
		ImageView genderIcon = holder.getView(R.id.item_gender_icon);
		TextView userName = holder.getView(R.id.item_name);

		holder.setText(R.id.item_name, entity.getName());
		// Fake bold is set on the TextView's paint on every bind, so each row is bold whether its
		// view is new or recycled.
		userName.getPaint().setFakeBoldText(true);
		holder.setText(R.id.item_age, entity.getAge() + " 岁");
		holder.setText(R.id.item_phone, entity.getTel());
		holder.setText(R.id.item_time, entity.getCreateDate());
		// The source text is fixed and does not come from the entity.
		holder.setText(R.id.item_from, "患者添加");

		// The 5dp radius is converted to pixels for this device and applied with zero margin to
		// all four corners.
		Glide.with(mContext)
				.load(entity.getPatientPic())
				.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
		        .into(userIcon);
		// Only a sex code of 0 shows the male icon; any other value shows the female icon.
		genderIcon.setImageResource(entity.getSex() == 0 ? R.mipmap.sex_man : R.mipmap.sex_woman);
	}

}
