/*
 * Binds one GridModel to each cell of the image upload grid. Each cell's picture and mask are
 * sized to a square of picSize, and the overlays are switched by the model's state. The delete and
 * retry icons report the holder's position to the GridUploadListener passed in.
 */
package com.norrofen.library.widget.upload;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.norrofen.library.R;
import com.norrofen.library.widget.adapter.XCommonAdapter;
import com.norrofen.library.widget.adapter.XViewHolder;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

/**
 * 图片上传Grid Adapter
 */

public class GridAdapter extends XCommonAdapter<GridModel> {
    private RelativeLayout.LayoutParams params;

    public GridAdapter(Context context, List<GridModel> list, int layoutID, GridUploadListener _listener, int picSize) {
        super(context, list, layoutID);
        this.mListener = _listener;
        // One LayoutParams instance is created here and applied to the picture and mask of every
        // cell.
        params = new RelativeLayout.LayoutParams(picSize, picSize);
    }

    private GridUploadListener mListener;

    @Override
    public void initView(final XViewHolder holder, GridModel item, int position) {
        ImageView delImageView = holder.getView(R.id.grid_view_item_del);
        ImageView faildImageView = holder.getView(R.id.grid_view_item_failed);
        AVLoadingIndicatorView loadingIndicatorView = holder.getView(R.id.grid_view_item_loading);
        ImageView pic = holder.getView(R.id.grid_view_item_pic);
        RelativeLayout maskLayout = holder.getView(R.id.grid_view_item_mask);
        pic.setLayoutParams(params);
        maskLayout.setLayoutParams(params);

        // defaultRes > 0 marks the add button cell. It shows the resource, hides the loading,
        // mask, delete and failed views, and skips the Glide load.
        if (item.getDefaultRes() > 0) {
            pic.setImageResource(item.getDefaultRes());
            loadingIndicatorView.setVisibility(View.GONE);
            maskLayout.setVisibility(View.GONE);
            delImageView.setVisibility(View.GONE);
            faildImageView.setVisibility(View.GONE);
        } else {
            // 状态：0 上传中，1 上传完成，其他为上传失败
            if (item.getStatus() == 0) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
                maskLayout.setVisibility(View.VISIBLE);
                delImageView.setVisibility(View.VISIBLE);
                faildImageView.setVisibility(View.GONE);
            } else if (item.getStatus() == 1) {
                loadingIndicatorView.setVisibility(View.GONE);
                maskLayout.setVisibility(View.GONE);
                delImageView.setVisibility(View.VISIBLE);
                faildImageView.setVisibility(View.GONE);
            } else {
                loadingIndicatorView.setVisibility(View.GONE);
                maskLayout.setVisibility(View.GONE);
                delImageView.setVisibility(View.VISIBLE);
                faildImageView.setVisibility(View.VISIBLE);
            }
            // Loaded for every real item whatever its status, with uploadName as the source.
            Glide.with(pic).load(item.getUploadName()).into(pic);
        }
        // Listeners are set on every bind, replacing those of a recycled cell, and read
        // holder.getPostion() only when tapped, so the index follows the cell's current row. The
        // add cell's hidden delete icon still gets one.
        delImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClickDel(holder.getPostion());
            }
        });
        faildImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClickReUpload(holder.getPostion());
            }
        });

    }
}
