/*
 * Binds a ScrollingView to the inherited edge checks, which cast it to View and ask about further
 * scrolling.
 */
package com.evvator.xpulltorefresh.calculator;

import android.support.v4.view.ScrollingView;

import com.evvator.xpulltorefresh.PullToRefreshLayout;

public class ScrollingViewCalculator extends BaseCalculator<ScrollingView> {

    public ScrollingViewCalculator(PullToRefreshLayout container, ScrollingView view) {
        super(container, view);
    }
}
