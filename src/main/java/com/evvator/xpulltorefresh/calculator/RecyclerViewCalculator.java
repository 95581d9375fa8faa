/*
 * Binds a RecyclerView to the inherited edge checks, which ask the view whether it can scroll
 * further.
 */
package com.evvator.xpulltorefresh.calculator;

import android.support.v7.widget.RecyclerView;

import com.evvator.xpulltorefresh.PullToRefreshLayout;

public class RecyclerViewCalculator extends BaseCalculator<RecyclerView> {

    public RecyclerViewCalculator(PullToRefreshLayout container, RecyclerView view) {
        super(container, view);
    }
}
