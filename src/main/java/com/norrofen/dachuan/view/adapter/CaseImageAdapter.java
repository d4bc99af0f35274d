/*
 * Shows image URLs as fixed 80 dp square thumbnails loaded with Glide. A tap wraps every URL in
 * the list as a PicModel and starts GalleryActivity with that list and the tapped position.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.system.GalleryActivity;
import com.norrofen.library.util.XSize;
import com.norrofen.library.widget.adapter.XCommonAdapter;
import com.norrofen.library.widget.adapter.XViewHolder;
import com.norrofen.library.widget.gallery.PicModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CaseImageAdapter extends XCommonAdapter<String> {

    public CaseImageAdapter(Context context, List<String> list, int layoutID) {
        super(context, list, layoutID);
    }

    @Override
    public void initView(XViewHolder holder, String item, final int position) {
        ImageView imageView=holder.getView(R.id.item_image_view);
        // The size is fixed in dp rather than derived from screen width, so how many thumbnails
        // fit per line depends on the parent layout.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(XSize.dp2Px(mContext,80),XSize.dp2Px(mContext,80));
        imageView.setLayoutParams(params);

        Glide.with(mContext)
                .load(item)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PicModel> models=new ArrayList<>();
                // The list is rebuilt on every tap, so the gallery opens with all images and
                // starts at the tapped one.
                for (String url:mList) {
                    PicModel model=new PicModel();
                    model.setUrl(url);
                    models.add(model);
                }
                Intent intent=new Intent(mContext, GalleryActivity.class);
                // Intent extras are read back by key, so these two key strings must match what the
                // receiving activity reads.
                intent.putExtra("curindex", position);
                intent.putExtra("gallery", (Serializable) models);
                mContext.startActivity(intent);
            }
        });
    }

}
