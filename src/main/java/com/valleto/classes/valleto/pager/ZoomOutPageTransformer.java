/*
 * Animates ViewPager pages by position. A page entering from the right fades out and shrinks
 * toward 75% scale while staying pinned in place. The page leaving to the left keeps its normal
 * size and position, and pages fully off screen are hidden.
 */
package com.valleto.classes.valleto.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        // Width in pixels, used to cancel the default horizontal slide for pages in (0, 1].
        int pageWidth = view.getWidth();

        //[-Infinity,-1) 页面在左侧屏幕外
        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            // Modify the default slide transition to shrink the page as well
            // 横向上的偏移
            view.setTranslationX(pageWidth * -position);
            // Scales linearly from 1 at position 0 down to MIN_SCALE at position 1. For example,
            // position 0.5 gives 0.75 + 0.25 * 0.5 = 0.875.
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Opacity falls linearly: position 0.5 gives 0.5, and position 1 gives 0.
            view.setAlpha(1 - position);
        //(1,+Infinity] 页面在右侧屏幕外
        } else {
            view.setAlpha(0);
        }
    }
}
