package com.evvoria.ilocallife.http;

import android.content.Context;
import android.text.TextUtils;

/**
 * Server addresses, all from the host setting ("default_host" in AppConfig's preferences file,
 * edited by HostSettingsActivity). The API, the upload form and the uploaded files share the host.
 */
public class HttpUrls {

    public static final String DEFAULT_HOST = "localhost:8080";

    /**
     * Read from AppConfig's preferences file through HttpConfig's context, so the HTTP layer does
     * not need App; the default when the setting is empty.
     */
    public static String host() {
        Context context = HttpConfig.getContext();
        String host = context == null ? null : context.getSharedPreferences("ilocallife_config",
                Context.MODE_PRIVATE).getString("default_host", null);
        return TextUtils.isEmpty(host) ? DEFAULT_HOST : host;
    }

    /**
     * "http://host", the prefix of upload and image paths such as "/ilocallife/...".
     */
    public static String hostUrl() {
        return "http://" + host();
    }

    /**
     * Ends with "/ilocallife/", so relative service paths and absolute "/ilocallife/..." paths meet.
     */
    public static String baseUrl() {
        return hostUrl() + "/ilocallife/";
    }
}
