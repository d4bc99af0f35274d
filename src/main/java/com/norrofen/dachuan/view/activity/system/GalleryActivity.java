/*
 * Shows a swipeable gallery of PicModel pictures passed in the launching intent, starting at a
 * given index and keeping a current-of-total title in step with the visible page. initObject reads
 * the extras, initData builds the adapter and positions the pager, and initEvent wires the back
 * button and page changes. initObject must run before initData, because the adapter and the title
 * use the list and index it sets. Tapping a picture toggles the top bar.
 */
package com.norrofen.dachuan.view.activity.system;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.library.widget.gallery.GalleryPagerAdapter;
import com.norrofen.library.widget.gallery.PicModel;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends MXBaseActivity {

    private Button backButton;
    private RelativeLayout topLayout;
    private TextView titleTextView;
    private ViewPager viewPager;
    private List<PicModel> list;
    private GalleryPagerAdapter adapter;
    private int currentIndex = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gallery_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        backButton = findViewById(R.id.gallery_back_btn);
        topLayout = findViewById(R.id.gallery_top);
        titleTextView = findViewById(R.id.gallery_title);
        viewPager = findViewById(R.id.gallery_viewpager);
    }

    @Override
    protected void initObject() {
        // Starts as an empty list so the adapter and the size shown in the title still work when
        // no gallery extra was passed.
        list = new ArrayList<>();
        if (getIntent().getSerializableExtra("gallery") != null){
            list = (List<PicModel>) getIntent().getSerializableExtra("gallery");
        }
        // A missing extra and an explicit 0 both leave currentIndex at its default of 0.
        if (getIntent().getIntExtra("curindex",0) != 0){
            currentIndex = getIntent().getIntExtra("curindex",0);
        }
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {

        adapter = new GalleryPagerAdapter(list, R.color.x_default_color,new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (topLayout.getVisibility() == View.VISIBLE){
                    topLayout.setVisibility(View.GONE);
                }else{
                    topLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        // Keeps up to three pages on each side of the current one alive, so swiping back over
        // nearby pictures does not rebuild their views.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        // The title is 1-based: with currentIndex 2 and a 5-picture list it reads 3/5.
        titleTextView.setText((currentIndex + 1) + "/" + list.size());

    }

    @Override
    protected void initEvent() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // currentIndex follows the visible page, and the title uses the same 1-based form
                // as when the screen opens.
                currentIndex = i;
                titleTextView.setText((i + 1) + "/" + list.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

}
