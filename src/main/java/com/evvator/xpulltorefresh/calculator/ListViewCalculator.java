/*
 * Binds a ListView to the inherited edge checks, which ask it whether it can scroll further.
 */
package com.evvator.xpulltorefresh.calculator;

import android.widget.ListView;

import com.evvator.xpulltorefresh.PullToRefreshLayout;

public class ListViewCalculator extends BaseCalculator<ListView> {

    public ListViewCalculator(PullToRefreshLayout container, ListView view) {
        super(container, view);
    }
}
