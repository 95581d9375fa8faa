/*
 * Detects when a RecyclerView or NestedScrollView has been scrolled to its bottom and asks a
 * registered listener to load more, one load at a time. Both scroll callbacks set scrollLoading
 * and post onScrollLoad to the view, so the listener runs after the current scroll pass rather
 * than inside it. Later bottom hits are ignored until the caller calls completeScrollLoad. No load
 * fires at all while setNoMoreData(true) is in effect.
 */
package com.evvoria.ilocallife.ui.moment.scrollload;

import android.annotation.SuppressLint;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

public class OnScrollLoadListener extends RecyclerView.OnScrollListener implements NestedScrollView.OnScrollChangeListener {
    private OnScrollLoadChangedListener mOnScrollLoadChangedListener;
    /**
     * Stays true from the moment a load is triggered until completeScrollLoad, so repeated scroll
     * events at the bottom cannot fire several loads.
     */
    private boolean scrollLoading = false;
    private boolean noMore = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

    }

    @Override
    public void onScrolled(final RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        // A direction of 1 tests downward, so this fires when nothing is left to scroll below.
        if (!canScrollVertically(rv, 1) && !scrollLoading && !noMore) {
            scrollLoading = true;
            rv.post(this::onScrollLoad);
        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!canScrollVertically(v, 1) && !scrollLoading && !noMore) {
            scrollLoading = true;
            v.post(this::onScrollLoad);
        }
    }

    /**
     * Range is total content height minus visible height. When the content fits the view, range is
     * 0 and both directions report false, so a short list counts as at the bottom. Example: range
     * 1000 and offset 999 gives 999 < 999, which is false, so being within one pixel of the end
     * counts as the bottom.
     */
    private boolean canScrollVertically(RecyclerView rv, int direction) {
        final int offset = rv.computeVerticalScrollOffset();
        final int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    /**
     * Same test as the RecyclerView version; the compute methods are restricted API on
     * NestedScrollView, which is why the lint check is suppressed.
     */
    @SuppressLint("RestrictedApi")
    private boolean canScrollVertically(NestedScrollView v, int direction) {
        final int offset = v.computeVerticalScrollOffset();
        final int range = v.computeVerticalScrollRange() - v.computeVerticalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }


    /**
     * Setting true also notifies onNoMoreData; setting false only clears the flag so that scroll
     * loads can fire again.
     */
    public void setNoMoreData(boolean noMore) {
        this.noMore = noMore;
        if (noMore) {
            onNoMoreData();
        }
    }

    public boolean isScrollLoading() {
        return scrollLoading;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setOnScrollLoadChangedListener(OnScrollLoadChangedListener onScrollLoadChangedListener) {
        mOnScrollLoadChangedListener = onScrollLoadChangedListener;
    }

    private void onNoMoreData() {
        if (mOnScrollLoadChangedListener != null) {
            mOnScrollLoadChangedListener.onNoMoreData();
        }
    }

    private void onScrollLoad() {
        if (mOnScrollLoadChangedListener != null) {
            mOnScrollLoadChangedListener.onScrollLoad();
        }
    }

    private void onCompleteScrollLoad() {
        if (mOnScrollLoadChangedListener != null) {
            mOnScrollLoadChangedListener.onCompleteScrollLoad();
        }
    }


    /**
     * The caller must invoke this after every load, including a failed one, or no further scroll
     * load will ever fire.
     */
    public void completeScrollLoad() {
        this.scrollLoading = false;
        onCompleteScrollLoad();
    }

    public interface OnScrollLoadChangedListener {
        void onNoMoreData();

        void onScrollLoad();

        void onCompleteScrollLoad();
    }
}
