/*
 * Offers page transformers as Class objects that Banner.setBannerAnimation instantiates; the
 * default one leaves the pager's slide unchanged, and the depth one reshapes only the page to the
 * right of the current one.
 */
package com.evvoria.ilocallife.common.widget.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformers for Banner.setBannerAnimation.
 */
public class Transformer {

    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;
    public static final Class<? extends ViewPager.PageTransformer> DepthPage = DepthPageTransformer.class;

    /**
     * The pager's own slide.
     */
    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }

    /**
     * The leaving page slides away while the coming page grows and fades in behind it.
     */
    public static class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View page, float position) {
            // Pages a full width or more away are made invisible.
            if (position <= -1 || position >= 1) {
                page.setAlpha(0f);
            } else if (position <= 0) {
                page.setAlpha(1f);
                page.setTranslationX(0f);
                page.setScaleX(1f);
                page.setScaleY(1f);
            } else {
                // Worked example at position 0.5: alpha 0.5, translationX of minus half the width
                // cancels half of the pager's own offset so the page stays put, and scale 0.75 +
                // 0.25 * 0.5 = 0.875.
                page.setAlpha(1 - position);
                page.setTranslationX(page.getWidth() * -position);
                float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        }
    }
}
