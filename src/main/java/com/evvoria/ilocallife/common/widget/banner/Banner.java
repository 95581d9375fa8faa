/*
 * Shows images as pager pages: the setters only store settings, and start turns them into one
 * adapter-made view per image, a new pager adapter, the indicator dots and a play task that posts
 * itself again after each move. Touches and window attach or detach stop and restart that task,
 * and page changes recolour the dots. Adapter and images must be set before start; other setters
 * show at the next start, except the delay time, which is read on each post.
 */
package com.evvoria.ilocallife.common.widget.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvoria.ilocallife.common.R;
import com.evvoria.ilocallife.common.widget.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel of images: a ViewPager whose pages the Adapter creates and fills, played every
 * delay time when auto-play is on, with a circle indicator (style 1) at the bottom left, centre
 * or right (gravity 5, 6, 7). A tap reports the image's 0-based index.
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * start calls createBannerView once per image, then displayBannerView with that image and the
     * new view.
     */
    public interface Adapter {
        void displayBannerView(@NonNull Context context, Object path, @NonNull View bannerView);

        View createBannerView(@NonNull Context context);
    }

    private static final int STYLE_CIRCLE_INDICATOR = 1;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    /**
     * mImages holds the latest setImages copy; mBannerViews holds the views built from it at the
     * last start, in the same order.
     */
    private final List<Object> mImages = new ArrayList<>();
    private final List<View> mBannerViews = new ArrayList<>();
    private Adapter mAdapter;
    private OnBannerListener mListener;
    private int mBannerStyle;
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;

    /**
     * Moves one page on and wraps: with 3 views, item 2 goes to (2 + 1) % 3 = 0; it is only posted
     * when there are at least two views.
     */
    private final Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mBannerViews.size());
            // Posting itself again keeps playing until removeCallbacks drops the pending run.
            postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_banner, this);
        mViewPager = (ViewPager) findViewById(R.id.bannerViewPager);
        mIndicator = (LinearLayout) findViewById(R.id.bannerIndicator);
        mViewPager.addOnPageChangeListener(this);
    }

    public void setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
    }

    /**
     * Must be set before start, which calls the adapter for every image.
     */
    public void setBannerAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    /**
     * A null list shows nothing.
     */
    public void setImages(List<?> images) {
        // Copies the items, so later changes to the caller's list do not reach the banner; the
        // pages change only at the next start.
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
    }

    public void setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            // The class is instantiated by reflection and needs an accessible no-argument
            // constructor; a failure comes back as IllegalArgumentException.
            mViewPager.setPageTransformer(true, transformer.newInstance());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Read by startAutoPlay, so it takes effect at the next start, window attach or finger lift.
     */
    public void isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setDelayTime(int delayTime) {
        // Milliseconds, read each time the task is posted, so a change applies from the next post.
        mDelayTime = delayTime;
    }

    public void setIndicatorGravity(int gravity) {
        LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
        // Always bottom; 5 maps to left, 7 to right and anything else, such as 6, to centre.
        params.gravity = Gravity.BOTTOM | (gravity == 5 ? Gravity.LEFT : gravity == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        mIndicator.setLayoutParams(params);
    }

    public void setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
    }

    /**
     * Builds the pages and the indicator from the settings and starts playing.
     */
    public void start() {
        // Stops first so a pending move does not run while the list is rebuilt.
        stopAutoPlay();
        mBannerViews.clear();
        for (int i = 0; i < mImages.size(); i++) {
            View view = mAdapter.createBannerView(getContext());
            mAdapter.displayBannerView(getContext(), mImages.get(i), view);
            // Copied to a final local so each click reports its own image's index.
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(index);
                    }
                }
            });
            mBannerViews.add(view);
        }
        mViewPager.setAdapter(new BannerPagerAdapter());
        initIndicator();
        startAutoPlay();
    }

    private void initIndicator() {
        mIndicator.removeAllViews();
        mIndicator.setVisibility(mBannerStyle == STYLE_CIRCLE_INDICATOR ? VISIBLE : GONE);
        int size = getResources().getDimensionPixelSize(R.dimen.banner_indicator_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.banner_indicator_margin);
        for (int i = 0; i < mBannerViews.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            mIndicator.addView(dot, params);
        }
        // Marks the dot for the page the pager is on once the new adapter is set.
        onPageSelected(mViewPager.getCurrentItem());
    }

    private void startAutoPlay() {
        removeCallbacks(mPlayTask);
        // With zero or one view nothing is posted, so the task never runs on an empty list.
        if (mAutoPlay && mBannerViews.size() > 1) {
            postDelayed(mPlayTask, mDelayTime);
        }
    }

    private void stopAutoPlay() {
        removeCallbacks(mPlayTask);
    }

    /**
     * Overridden at dispatch level so the banner sees each touch before the pager handles it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Playing pauses while a finger is down.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detaching so no move is left pending on a view that is off screen.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Dots match pages one to one, so the dot at the selected position is drawn selected and
        // all others unselected.
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ((ImageView) mIndicator.getChildAt(i)).setImageResource(i == position
                    ? R.drawable.banner_indicator_selected : R.drawable.banner_indicator_unselected);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves the views built in start rather than creating pages; each view object is its own page
     * key.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mBannerViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mBannerViews.get(position);
            // Adds the prebuilt view; destroyItem removes the same object, so it can be added
            // again later.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
