/*
 * Binds each inquiry entry to a card with hospital name, address and phone, plus a nested
 * seven-column grid that marks the weekly visit slots. The visit string is split on commas, each
 * two-character code is written into a 28-cell list, and that list feeds InquiryAdapter inside a
 * non-scrolling LRecyclerView. Taps on the root, top or bottom layouts all report the same row
 * position to one ContentClickListener.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.doctor.DoctorInquiryEntity;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;
import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class DoctorInquiryAdapter extends RCommandAdapter<DoctorInquiryEntity> {

    private ContentClickListener listener;

    public DoctorInquiryAdapter(Context context, List<DoctorInquiryEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void convert(RViewHolder holder, final DoctorInquiryEntity item, final int position) {
        RelativeLayout rootContentLayout = holder.getView(R.id.root_content_layout);
        LinearLayout topContentLayout = holder.getView(R.id.top_content_layout);
        LinearLayout bottomContentLayout = holder.getView(R.id.bottom_content_layout);
        LRecyclerView recyclerView = holder.getView(R.id.recycler_view);
        holder.setText(R.id.hospital_name, item.getHospital());
        // The city is trimmed, then joined to the street with a single space.
        holder.setText(R.id.hospital_address, item.getCity().trim() + " " + item.getStreet());
        holder.setText(R.id.hospital_phone, item.getPhoneNumber());
        // 7 列表格：首行为星期，随后三行分别为上午、下午、晚上
        // 出诊时间每项两位：字母 A-G 代表周一至周日，数字 1/2/3 代表上午/下午/晚上
        List<String> content = new ArrayList<>();
        content.add("周一");
        content.add("周二");
        content.add("周三");
        content.add("周四");
        content.add("周五");
        content.add("周六");
        content.add("周日");

        // The 21 blanks make three rows of seven, so the list always holds 28 cells before any
        // slot is marked.
        for (int k = 0; k < 21; k++) {
            content.add("");
        }

        String visitDate = item.getVisitDate();
        // Codes are split only on commas, so a code with surrounding spaces is longer than two
        // characters and gets skipped.
        String[] visitDates = visitDate.split(",");
        for (String time : visitDates) {
            paseVisitDate(time, content);
        }

        InquiryAdapter adapter = new InquiryAdapter(mContext, content, R.layout.adapter_inquiry_gridview_item);
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        GridItemDecoration decoration = new GridItemDecoration.Builder(mContext)
                .setHorizontal(R.dimen.m_dp_1)
                .setVertical(R.dimen.m_dp_1)
                .setColorResource(R.color.m_description_text_color)
                .build();

        // Seven spans match the seven weekday headers, so each stretch of seven cells in the list
        // forms one grid row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 7);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Recycled rows already carry the decoration, and this guard stops extra grid lines from
        // piling up on rebind.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(decoration);
        }

        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setBackgroundResource(R.drawable.inquiry_shape_bg);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

        // All three click targets forward the position captured at bind time, so they behave
        // identically.
        rootContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });

        topContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });

        bottomContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }

    private void paseVisitDate(String time, List<String> content) {
        // Codes of any other length are ignored and leave the grid unchanged.
        if (time.length() == 2) {
            try {
                String[] days = {"A", "B", "C", "D", "E", "F", "G"};
                String h = time.substring(0, 1);
                String v = time.substring(1);

                for (int i = 0; i < days.length; i++) {
                    // The letter is matched case-insensitively, so 'c2' and 'C2' mark the same
                    // cell.
                    if (h.equalsIgnoreCase(days[i])) {
                        // A non-numeric second character makes parseInt throw, and the catch below
                        // logs it; numbers other than 1 to 3 fall through and mark nothing.
                        switch (Integer.parseInt(v)) {
                            case 1: {
                                // Each slot index is a row offset plus the day index, and the
                                // offsets 7, 14 and 21 start the three time rows after the header.
                                content.set(7 + i, "上午");
                                break;
                            }
                            case 2: {
                                // For example, 'C2' finds C at i = 2 and sets cell 14 + 2 = 16,
                                // the third column of the second time row.
                                content.set(14 + i, "下午");
                                break;
                            }
                            case 3: {
                                content.set(21 + i, "晚上");
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only one listener is held, and setting another replaces it.
     */
    public void setContentClickListener(ContentClickListener listener) {
        this.listener = listener;
    }

    public interface ContentClickListener {
        void onClick(int position);
    }
}
