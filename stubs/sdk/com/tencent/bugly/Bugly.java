// Stand-in for the crash-report/upgrade SDK's entry point (its servers cannot be reached here): no crash reports
// are sent; init readies the upgrade check (Beta) for the app.
package com.tencent.bugly;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.beta.Beta;

public final class Bugly {
    private Bugly() {
    }

    public static void init(Context context, String appId, boolean isDebug) {
        Beta.init((Application) context.getApplicationContext());
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }
}
