// Stand-in for GuideHelper (com.shizhefei.guide): dims the screen and shows guide pages, each a set of tip images placed by the views they point at; a tap moves on, after the last page the guide closes.
package com.shizhefei.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuideHelper {

    private final Activity activity;
    private final List<TipData[]> pages = new ArrayList<>();
    private FrameLayout overlay;
    private int pageIndex = -1;

    public GuideHelper(Activity activity) {
        this.activity = activity;
    }

    public GuideHelper addPage(TipData... tipDatas) {
        pages.add(tipDatas);
        return this;
    }

    /**
     * Shows the first page over the activity.
     *
     * @param autoPlay the stand-in always waits for a tap before the next page
     */
    public void show(boolean autoPlay) {
        if (pages.isEmpty() || overlay != null) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0xB3000000);
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pageIndex = 0;
        // Waits for a layout pass so the target views have their places.
        overlay.post(new Runnable() {
            @Override
            public void run() {
                showPage();
            }
        });
    }

    /** Shows the next page, or closes the guide after the last one. */
    public void nextPage() {
        if (overlay == null) {
            return;
        }
        pageIndex++;
        if (pageIndex >= pages.size()) {
            dismiss();
        } else {
            showPage();
        }
    }

    public void dismiss() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    private void showPage() {
        if (overlay == null) {
            return;
        }
        overlay.removeAllViews();
        int[] overlayAt = new int[2];
        overlay.getLocationInWindow(overlayAt);
        for (final TipData tip : pages.get(pageIndex)) {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            boolean first = true;
            for (View target : tip.views) {
                int[] at = new int[2];
                target.getLocationInWindow(at);
                int l = at[0] - overlayAt[0];
                int t = at[1] - overlayAt[1];
                // The target itself is shown bright above the dimmed screen.
                if (target.getWidth() > 0 && target.getHeight() > 0) {
                    Bitmap copy = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
                    target.draw(new Canvas(copy));
                    ImageView bright = new ImageView(activity);
                    bright.setImageBitmap(copy);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
                    lp.leftMargin = l;
                    lp.topMargin = t;
                    overlay.addView(bright, lp);
                }
                left = first ? l : Math.min(left, l);
                top = first ? t : Math.min(top, t);
                right = first ? l + target.getWidth() : Math.max(right, l + target.getWidth());
                bottom = first ? t + target.getHeight() : Math.max(bottom, t + target.getHeight());
                first = false;
            }
            ImageView image = new ImageView(activity);
            image.setImageResource(tip.tipImageResId);
            image.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = image.getMeasuredWidth();
            int height = image.getMeasuredHeight();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int horizontal = tip.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                lp.leftMargin = left;
            } else if (horizontal == Gravity.RIGHT) {
                lp.leftMargin = right - width;
            } else {
                lp.leftMargin = (left + right - width) / 2;
            }
            // The tip image sits under the views it points at, or above them when set to TOP.
            int vertical = tip.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            lp.topMargin = vertical == Gravity.TOP ? top - height : bottom;
            lp.leftMargin += tip.offsetX;
            lp.topMargin += tip.offsetY;
            if (tip.onClickListener != null) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int page = pageIndex;
                        tip.onClickListener.onClick(v);
                        if (page == pageIndex && pageIndex == pages.size() - 1) {
                            dismiss();
                        }
                    }
                });
            }
            overlay.addView(image, lp);
        }
    }

    /** One tip image and the views it points at. */
    public static class TipData {
        final int tipImageResId;
        final int gravity;
        final List<View> views;
        int offsetX;
        int offsetY;
        View.OnClickListener onClickListener;

        /**
         * @param gravity where the image sits against the views, Gravity values
         */
        public TipData(int tipImageResId, int gravity, View... views) {
            this.tipImageResId = tipImageResId;
            this.gravity = gravity;
            this.views = Arrays.asList(views);
        }

        /** Moves the image by these pixels from its place. */
        public void setLocation(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        /** Called when the image is tapped; on the last page the guide then closes. */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
