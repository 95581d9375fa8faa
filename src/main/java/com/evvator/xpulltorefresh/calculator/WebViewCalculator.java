/*
 * Binds a WebView to the inherited edge checks, which ask it whether it can scroll further.
 */
package com.evvator.xpulltorefresh.calculator;

import android.webkit.WebView;

import com.evvator.xpulltorefresh.PullToRefreshLayout;

public class WebViewCalculator extends BaseCalculator<WebView> {

    public WebViewCalculator(PullToRefreshLayout container, WebView view) {
        super(container, view);
    }
}
