// Stand-in for the banner library (com.stay4it.banner): page-change animations for Banner.
package com.stay4it.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {

    /** The leaving page fades and shrinks behind the coming one. */
    public static final ViewPager.PageTransformer DepthPage = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            if (position <= 0 || position >= 1) {
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else {
                page.setAlpha(1 - position);
                page.setTranslationX(page.getWidth() * -position);
                float scale = 0.75f + 0.25f * (1 - position);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        }
    };
}
