/*
 * Shows a patient list grouped into alphabetic sections. The first row of each section shows the
 * pinyin initial as a header, and every row shows avatar, exclusivity star, name, age, phone and
 * sex icon. A row's section is the character code of the first pinyin character, and the header
 * row is found by scanning from the top for the first item whose upper-cased pinyin starts with
 * that code. Taps on the content go to OnItemClickListener; delete taps close the swipe menu and
 * go to OnSwipeListener. updateList swaps the data and redraws.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.dachuan.view.holder.SuperViewHolder;
import com.norrofen.dachuan.view.widget.swipe.SwipeMenuView;
import com.norrofen.library.util.XSize;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ChoicePatientAdapter extends DeleteBaseAdapter<PatientListEntity> {
    private OnItemClickListener mOnItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    public ChoicePatientAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_patient_sort_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        final View rootLayout = holder.getView(R.id.swipe_content);
        final View contentView = holder.getView(R.id.item_content_layout);
        TextView first = holder.getView(R.id.item_first_char);
        ImageView icon = holder.getView(R.id.item_icon);
        ImageView startIcon=holder.getView(R.id.item_start_icon);
        TextView name = holder.getView(R.id.item_name);
        // Fake bold draws the name heavier without needing a bold typeface.
        name.getPaint().setFakeBoldText(true);
        TextView age = holder.getView(R.id.item_age);
        TextView phone = holder.getView(R.id.item_phone);
        ImageView sexIcon = holder.getView(R.id.item_gender_icon);
        Button deleteBtn = holder.getView(R.id.btnDelete);
        ((SwipeMenuView)rootLayout).setSwipeEnable(false);
        // Example: if rows 0–2 start with 'A' and row 3 starts with 'B', row 3's section is 66 and
        // getPositionForSection(66) returns 3. Row 3 then shows the header, and later 'B' rows
        // hide it.
        int sectionPosition = getSectionForPosition(position);

        int firstPosition = getPositionForSection(sectionPosition);

        if (position == firstPosition) {
            first.setVisibility(View.VISIBLE);
            first.setText(mDataList.get(position).getfPinYin());
        } else {
            first.setVisibility(View.GONE);
        }

        // The avatar gets 5 dp rounded corners on all four corners with zero margin.
        Glide.with(mContext)
                .load(mDataList.get(position).getPatientPic())
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext,5), 0,
                        RoundedCornersTransformation.CornerType.ALL)))
                .into(icon);
        // isExclusive 1 shows the star; any other value uses INVISIBLE, which still keeps its
        // layout space.
        startIcon.setVisibility(mDataList.get(position).getIsExclusive()==1?View.VISIBLE:View.INVISIBLE);
        name.setText(mDataList.get(position).getName());
        age.setText(mDataList.get(position).getAge() + "岁");
        phone.setText(mDataList.get(position).getTel());
        // Sex 0 maps to the male icon and any other value to the female icon.
        sexIcon.setImageResource(mDataList.get(position).getSex() == 0 ? R.mipmap.sex_man : R.mipmap.sex_woman);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClickListener must be called before any tap, because the listener is
                // called here without a null check.
                mOnItemClickListener.onItemClick(v, position);
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no swipe listener set, a delete tap does nothing, not even closing the
                // menu.
                if (mOnSwipeListener != null) {
                    ((SwipeMenuView) rootLayout).quickClose();
                    mOnSwipeListener.onDelete(position);
                }
            }
        });
    }

    /**
     * Takes the caller's list as the adapter's data rather than copying it. Items must already be
     * sorted by pinyin, otherwise rows sharing an initial away from its first occurrence show no
     * header.
     */
    public void updateList(List<PatientListEntity> list) {
        this.mDataList = list;
        notifyDataSetChanged();
    }

    public PatientListEntity getItem(int position) {
        return mDataList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.mOnSwipeListener = listener;
    }

    /**
     * Returns the code of the first pinyin character, so an empty pinyin string throws here.
     */
    public int getSectionForPosition(int position) {
        return mDataList.get(position).getfPinYin().charAt(0);
    }

    /**
     * Scans linearly from the top, once per bound row. It returns -1 when nothing matches, and
     * since no position equals -1, that row shows no header.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mDataList.get(i).getfPinYin();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnSwipeListener {
        void onDelete(int pos);
    }


}
