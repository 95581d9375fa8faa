package com.evvoria.ilocallife.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

public class NetworkUtil {

    /**
     * A null context (the screen is gone) falls back to the application context.
     */
    public static boolean isNetworkAvailable(@Nullable Context context) {
        Context ctx = context != null ? context : HttpConfig.getContext();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
