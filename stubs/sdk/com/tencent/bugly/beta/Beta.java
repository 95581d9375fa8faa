// Stand-in for the crash-report/upgrade SDK's upgrade check (its servers cannot be reached here): asks the
// stand-in server (POST /ilocallife/upgrade on system property ilocallife.upgrade.host, default localhost:8080)
// for a version newer than the installed one, offers it in a dialog on the screen in front, and, unless the
// check is silent, says in a toast that it is checking, that the app is up to date, or that the check failed.
package com.tencent.bugly.beta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Beta {
    public static boolean enableHotfix;
    public static boolean autoInit = true;
    public static int largeIconId;
    public static int smallIconId;
    public static String strToastCheckingUpgrade = "正在检查更新…";
    public static String strToastYourAreTheLatestVersion = "你已经是最新版了";
    public static String strToastCheckUpgradeError = "检查更新失败，请稍后再试";

    private static Application app;
    private static Activity front;

    /** Called by Bugly.init: keeps the app and follows which screen is in front. */
    public static void init(Application application) {
        app = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { front = activity; }
            public void onActivityPaused(Activity activity) { if (front == activity) front = null; }
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    /** isManual: asked for by the user; isSilence: no toasts, only a newer version is shown. */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        if (app == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        if (!isSilence) toast(strToastCheckingUpgrade);
        new Thread(() -> {
            try {
                JSONObject upgrade = askServer();
                main.post(() -> {
                    if (upgrade != null) offer(upgrade);
                    else if (!isSilence) toast(strToastYourAreTheLatestVersion);
                });
            } catch (Exception e) {
                if (!isSilence) main.post(() -> toast(strToastCheckUpgradeError));
            }
        }, "upgrade-check").start();
    }

    /** The newer version the server offers, or null when the installed one is the newest. */
    private static JSONObject askServer() throws Exception {
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        String host = System.getProperty("ilocallife.upgrade.host", "localhost:8080");
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + host + "/ilocallife/upgrade").openConnection();
        http.setConnectTimeout(5000);
        http.setReadTimeout(5000);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("packageName=" + URLEncoder.encode(app.getPackageName(), "UTF-8") + "&versionCode=" + versionCode).getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
        if (reply.optInt("code") != 1) throw new IllegalStateException(reply.optString("msg"));
        return reply.optJSONObject("body");
    }

    private static void offer(JSONObject upgrade) {
        Activity screen = front;
        if (screen == null || screen.isFinishing()) return;
        new AlertDialog.Builder(screen)
                .setTitle(upgrade.optString("title"))
                .setMessage("版本：" + upgrade.optString("versionName") + "\n" + upgrade.optString("newFeature"))
                .setPositiveButton("立即更新", (dialog, which) -> screen.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(upgrade.optString("apkUrl"))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)))
                .setNegativeButton("下次再说", null)
                .show();
    }

    private static void toast(String text) {
        Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
    }
}
