package com.evvator.xpulltorefresh.calculator;

/**
 * Tells whether a scrolling view can be pulled: at its top (pull down) or bottom (pull up).
 */
public interface Calculator {

    boolean isTop();

    boolean isBottom();
}
