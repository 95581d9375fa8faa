/*
 * Binds a NestedScrollView to the inherited edge checks, which ask the view whether it can scroll
 * further.
 */
package com.evvator.xpulltorefresh.calculator;

import android.support.v4.widget.NestedScrollView;

import com.evvator.xpulltorefresh.PullToRefreshLayout;

public class NestedScrollViewCalculator extends BaseCalculator<NestedScrollView> {

    public NestedScrollViewCalculator(PullToRefreshLayout container, NestedScrollView view) {
        super(container, view);
    }
}
