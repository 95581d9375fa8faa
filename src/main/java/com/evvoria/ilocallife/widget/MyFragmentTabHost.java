/*
 * Adds nothing to FragmentTabHost; its two constructors let it be created in code or inflated with
 * attributes, which are passed straight through.
 */
package com.evvoria.ilocallife.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * A FragmentTabHost usable from XML.
 */
public class MyFragmentTabHost extends FragmentTabHost {

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
