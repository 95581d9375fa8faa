/*
 * init must run first, with any Context; it keeps the application context, which every toast then
 * uses. Each show call posts the toast to a main-looper Handler, so the Toast is created and shown
 * on the UI thread whatever thread asked for it.
 */
package com.evvoria.ilocallife.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvoria.ilocallife.api.ApiResponse;

/**
 * Toasts with the application context; callable from any thread, empty texts are skipped.
 */
public class ToastUtils {

    private static Context sContext;
    /**
     * Bound to the main looper when the class loads.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showMessageShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showMessageLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showResponse(ApiResponse<?> response) {
        // Shows the message carried by the response; a null or empty message is skipped by show.
        showMessageShort(response.getMsg());
    }

    private static void show(final String msg, final int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sContext, msg, duration).show();
            }
        });
    }
}
