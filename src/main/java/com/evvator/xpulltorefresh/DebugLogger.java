/*
 * Wraps android.util.Log's d, e, i, v and w levels, forwarding each call only when the
 * compile-time DEBUG flag is true; with it false, as here, every call does nothing.
 */
package com.evvator.xpulltorefresh;

public class DebugLogger {
    private static final boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if(DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if(DEBUG) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if(DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if(DEBUG) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if(DEBUG) {
            android.util.Log.w(tag, msg);
        }
    }
}
