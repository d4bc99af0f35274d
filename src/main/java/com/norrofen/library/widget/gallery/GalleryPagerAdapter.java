/*
 * PagerAdapter that shows a list of PicModel images as zoomable Fresco views. instantiateItem
 * builds a ZoomableDraweeView per page and points a controller at the model's URL. It gives the
 * view a fit-center hierarchy with defaultRes as placeholder and adds it to the container. The
 * page view is also the key object, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package com.norrofen.library.widget.gallery;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norrofen.library.widget.gallery.fresco.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {
    private List<PicModel> list;
    private int defaultRes;
    private View.OnClickListener mListener;

    public GalleryPagerAdapter(List<PicModel> _list,int res,View.OnClickListener listener) {
        this.list = _list;
        this.defaultRes=res;
        this.mListener=listener;

    }

    @Override
    public int getCount() {
        // The list is kept by reference, so its size is read live; changes to it need
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        ZoomableDraweeView view = new ZoomableDraweeView(container.getContext());
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(list.get(position).getUrl()).build();
        view.setController(draweeController);
        GenericDraweeHierarchy hierarchy=new GenericDraweeHierarchyBuilder(container.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setPlaceholderImage(defaultRes,ScalingUtils.ScaleType.FIT_CENTER)
                .build();
        view.setHierarchy(hierarchy);
        // -1 is MATCH_PARENT for width and height, so each page fills the pager.
        container.addView(view,-1,-1);
        // The listener goes on the container, not the page, and is replaced on each instantiate.
        // mListener is called without a null check, so it must be set whenever taps can occur.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(v);
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
