/*
 * Static helpers that reset or configure Android WebView state: clearing a WebView's HTTP cache,
 * wiping saved form, HTTP-auth and (on API 18 and lower) password data from the shared
 * WebViewDatabase, removing all cookies, and turning on the settings an HTML5 page relies on. The
 * only shared state is the public cache directory name, which setWebViewSupportHTML5 reads to
 * choose the app-private folder for the application cache. The cache, form-data and settings
 * helpers do nothing when given a null WebView or Context.
 */
package com.evvoria.ilocallife.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import java.io.File;

public class WebViewUtils {

    /**
     * Public and not final, so any caller can reassign it; setWebViewSupportHTML5 reads it on
     * every call, so a change only affects WebViews configured afterwards.
     */
    public static String WEBVIEW_CACHE_DIRECTORY = "webview_cache";

    /**
     * 清空WebView Cache
     *
     * @param webView
     */
    public static void clearWebViewCache(WebView webView) {
        if (webView != null) {
            // Passing true also deletes the cached files on disk, not just the in-memory entries,
            // and the cache is per application, so every WebView in the app loses it.
            webView.clearCache(true);
        }
    }

    /**
     * 从表单数据库中删除所有数据
     *
     * @param context
     */
    @SuppressWarnings("deprecation")
    public static void clearWebViewFormData(Context context) {
        if (context != null) {
            WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(context);
            webViewDatabase.clearFormData();
            webViewDatabase.clearHttpAuthUsernamePassword();
            // The deprecated password store is cleared only through API 18 (Jelly Bean MR2); newer
            // releases skip this call.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webViewDatabase.clearUsernamePassword();
            }
        }
    }

    /**
     * 清空WebView所有的cookie
     */
    @SuppressWarnings("deprecation")
    public static void clearWebViewCookies(Context context) {
        // CookieSyncManager.getInstance throws unless createInstance has run first, so this call
        // must stay ahead of the sync below.
        CookieSyncManager.createInstance(context);
        // Removes every cookie for every site, session cookies included, and the sync below then
        // pushes that change to persistent storage.
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 设置WebView支持HTML5
     *
     * @param webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setWebViewSupportHTML5(WebView webView) {
        if (webView == null)
            return;
        WebSettings webSettings = webView.getSettings();
        // getDir creates the folder if it does not exist, inside the app's private data directory,
        // so the path handed to the app cache always exists.
        File cacheDirectory = webView.getContext().getDir(WEBVIEW_CACHE_DIRECTORY, Context.MODE_PRIVATE);
        String cacheDirPath = cacheDirectory.getAbsolutePath();
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        //使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置H5 Application Cache的存储路径
        webSettings.setAppCachePath(cacheDirPath);
        //启用H5 Application Cache
        webSettings.setAppCacheEnabled(true);
        //启用DOM Storage
        webSettings.setDomStorageEnabled(true);
        //启用数据库
        webSettings.setDatabaseEnabled(true);
        //启用表单数据自动保存及想提示功能
        webSettings.setSaveFormData(true);
        // Same API 18 limit as in clearWebViewFormData, because setSavePassword is deprecated
        // after that release.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //关闭自动保存密码
            webSettings.setSavePassword(false);
        }
        webSettings.setJavaScriptEnabled(true);//允许使用 javascript
        // 是否允许WebView使用JavaScript打开窗口。允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public static void clearWebViewAllCache(WebView webView) {
    }


}
