/*
 * Shows a list of image URLs as square thumbnails loaded with Glide. Tapping any thumbnail turns
 * the whole URL list into PicModel objects and opens GalleryActivity at the tapped index. Each
 * thumbnail's side is a quarter of the screen width left after taking away 165 dp.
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

public class CallInfoImageAdapter extends XCommonAdapter<String> {


    public CallInfoImageAdapter(Context context, List<String> list, int layoutID) {
        super(context, list, layoutID);
    }

    @Override
    public void initView(XViewHolder holder, String item, final int position) {
        ImageView imageView=holder.getView(R.id.item_image_view);
        // Example: on a 1080 px screen where 165 dp is 495 px, each side is (1080 - 495) / 4 = 146
        // px, because integer division drops the remainder.
        int sizes=(XSize.screenWidth(mContext)-XSize.dp2Px(mContext,165))/4;
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(sizes,sizes);
        imageView.setLayoutParams(params);
        Glide.with(mContext)
                .load(item)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PicModel> models = new ArrayList<>();
                // The gallery list is built from the adapter's full data list at tap time, while
                // position was captured at bind time, so curindex points at the tapped image only
                // while mList keeps the same order.
                for (String url : mList) {
                    PicModel model = new PicModel();
                    model.setUrl(url);
                    models.add(model);
                }
                Intent intent = new Intent(mContext, GalleryActivity.class);
                intent.putExtra("curindex", position);
                // The cast works because the list is an ArrayList; every PicModel inside must also
                // be serializable for the extra to be written.
                intent.putExtra("gallery", (Serializable) models);
                mContext.startActivity(intent);
            }
        });
    }
}
