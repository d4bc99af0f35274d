/*
 * Binds a patient list sorted by pinyin, showing a letter header above the first patient of each
 * letter group. Each row shows the avatar, an exclusive marker, name, age, phone and gender icon,
 * and swiping is turned off. Content taps go to OnItemClickListener, and delete taps close the
 * swipe menu and go to OnSwipeListener. updateList swaps the whole list, and each bind scans it to
 * place the headers.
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

/**
 * 患者列表的Adapter
 */
public class PatientAdapter extends DeleteBaseAdapter<PatientListEntity> {


    private OnItemClickListener mOnItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    public PatientAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_patient_sort_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        // This view is cast to SwipeMenuView below, so the layout must use that class for the
        // swipe_content id.
        final View rootLayout = holder.getView(R.id.swipe_content); // 根布局
        final View contentView = holder.getView(R.id.item_content_layout); // 内容布局
        final TextView firstCharTv = holder.getView(R.id.item_first_char);
        final ImageView userIcon = holder.getView(R.id.item_icon);
        final ImageView startIcon = holder.getView(R.id.item_start_icon);
        TextView userName = holder.getView(R.id.item_name);
        userName.getPaint().setFakeBoldText(true);
        TextView userAge = holder.getView(R.id.item_age);
        TextView userPhone = holder.getView(R.id.item_phone);
        final ImageView genderIcon = holder.getView(R.id.item_gender_icon);
        Button deleteBtn = holder.getView(R.id.btnDelete);

        ((SwipeMenuView) rootLayout).setSwipeEnable(false);

        // The header shows when this row is the first one whose upper-cased first letter matches
        // this row's first character. For fPinYin values "A", "A", "B", only rows 0 and 2 get a
        // header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            firstCharTv.setVisibility(View.VISIBLE);
            firstCharTv.setText(mDataList.get(position).getfPinYin());
        } else {
            firstCharTv.setVisibility(View.GONE);
        }

        Glide.with(mContext)
                .load(mDataList.get(position).getPatientPic())
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(userIcon);
        // INVISIBLE, not GONE, keeps the marker's space, so the rows stay lined up whether or not
        // a patient is exclusive (flag 1).
        startIcon.setVisibility(mDataList.get(position).getIsExclusive()==1?View.VISIBLE:View.INVISIBLE);
        userName.setText(mDataList.get(position).getName());
        userAge.setText(mDataList.get(position).getAge() + "岁");
        userPhone.setText(mDataList.get(position).getTel());
        // Only a sex code of 0 shows the male icon.
        genderIcon.setImageResource(mDataList.get(position).getSex() == 0 ? R.mipmap.sex_man : R.mipmap.sex_woman);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so setOnItemClickListener must be called before a
                // row is tapped.
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no swipe listener the delete tap does nothing. Otherwise the menu is closed
                // before onDelete is called.
                if (mOnSwipeListener != null) {
                    ((SwipeMenuView)rootLayout).quickClose();
                    mOnSwipeListener.onDelete(position);
                }
            }
        });

    }

    /**
     * 更新列表
     */
    public void updateList(List<PatientListEntity> list) {
        // The list reference is kept rather than copied, and every row is rebound.
        this.mDataList = list;
        notifyDataSetChanged();
    }

    /**
     * Positions outside the list throw from List.get.
     */
    public PatientListEntity getItem( int position ) {
        return mDataList.get(position);
    }

    /**
     * 设置item点击监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * 设置删除监听
     */
    public void setOnSwipeListener(OnSwipeListener listener) {
        this.mOnSwipeListener = listener;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the first character as an int, so "Zhang" gives 'Z', 90. An empty pinyin string
        // throws.
        return mDataList.get(position).getfPinYin().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Scans from the top and returns the first match, or -1 if no entry starts with that
        // letter.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mDataList.get(i).getfPinYin();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * item的click事件监听
     */
    public interface OnItemClickListener {
        void onItemClick( View view, int position );
    }

    public interface OnSwipeListener {
        void onDelete( int position );

    }
}
