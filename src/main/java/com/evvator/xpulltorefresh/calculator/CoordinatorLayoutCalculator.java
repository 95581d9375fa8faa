/*
 * Binds a CoordinatorLayout to the inherited edge checks, which ask the view whether it can scroll
 * further.
 */
package com.evvator.xpulltorefresh.calculator;

import android.support.design.widget.CoordinatorLayout;

import com.evvator.xpulltorefresh.PullToRefreshLayout;

public class CoordinatorLayoutCalculator extends BaseCalculator<CoordinatorLayout> {

    public CoordinatorLayoutCalculator(PullToRefreshLayout container, CoordinatorLayout view) {
        super(container, view);
    }
}
