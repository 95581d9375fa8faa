// Stand-in for the push service's client (its servers cannot be reached here): registration is only logged.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public final class MiPushClient {
    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPushClient", "no push service here; registration of app " + appId + " not sent");
    }
}
