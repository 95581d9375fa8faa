package com.evvoria.ilocallife.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class ActivityUtils {

    /**
     * Lets the content draw under the status bar (API 19+); the layouts keep a dummy view there.
     */
    public static void setTranslucentStatusBar(Activity activity, boolean translucent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
