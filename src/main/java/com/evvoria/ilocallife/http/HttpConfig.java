package com.evvoria.ilocallife.http;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The HTTP layer's shared state: the application context and one OkHttpClient for direct calls.
 */
public class HttpConfig {

    private static Context sContext;
    private static OkHttpClient sOkHttpClient;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    static Context getContext() {
        return sContext;
    }

    public static OkHttpClient getOkHttpClient() {
        return sOkHttpClient;
    }
}
