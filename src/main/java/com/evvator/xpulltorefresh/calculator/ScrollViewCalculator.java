/*
 * Binds a ScrollView to the inherited edge checks, which ask it whether it can scroll further.
 */
package com.evvator.xpulltorefresh.calculator;

import android.widget.ScrollView;

import com.evvator.xpulltorefresh.PullToRefreshLayout;

public class ScrollViewCalculator extends BaseCalculator<ScrollView> {

    public ScrollViewCalculator(PullToRefreshLayout container, ScrollView view) {
        super(container, view);
    }
}
