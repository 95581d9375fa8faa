/*
 * Implements both edge checks for every subclass by casting the held view to View and asking
 * whether it can still scroll; subclasses only fix the view type.
 */
package com.evvator.xpulltorefresh.calculator;

import android.view.View;

import com.evvator.xpulltorefresh.PullToRefreshLayout;

/**
 * V is the handled view type, which CalculatorManager reads from a subclass's superclass.
 */
public abstract class BaseCalculator<V> implements Calculator {

    protected final PullToRefreshLayout container;
    protected final V view;

    protected BaseCalculator(PullToRefreshLayout container, V view) {
        this.container = container;
        this.view = view;
    }

    @Override
    public boolean isTop() {
        // Direction -1 asks about scrolling up, so true means the content is already at its start.
        return !((View) view).canScrollVertically(-1);
    }

    @Override
    public boolean isBottom() {
        return !((View) view).canScrollVertically(1);
    }
}
