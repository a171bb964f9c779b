/*
 * ViewPager page transformer that gives a depth effect. A page leaving to the left slides away
 * normally, while the page entering from the right is held in place, fading in and growing from
 * 75% to full size.
 */
package com.a01.healthcare.custom;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * PageTransformer
 */

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static float MIN_SCALE = 0.75f;

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        // Pages wholly off screen, beyond -1 or 1, are hidden.
        if (position < -1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else if (position <= 1) {
            page.setAlpha(1 - position);
            // Offsetting by the page width cancels the pager's own slide, so the page stays put
            // behind the current one.
            page.setTranslationX(pageWidth * -position);
            // Example: at position 0.5 the scale is 0.75 + 0.25 * 0.5 = 0.875 and the alpha is
            // 0.5.
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            page.setAlpha(0f);
        }
    }
}
