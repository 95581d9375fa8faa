/*
 * Thin wrappers around Glide that load avatars and images into ImageViews with fixed placeholders,
 * plus URL helpers that prefix relative paths with the server host from HttpUrls. loadImage with a
 * string path first rewrites it through preHandleUrl, which may append a size-and-format suffix,
 * and both that and loadImAvatar then go through loadMyImage. Each request is bound with
 * Glide.with to the Context it is given.
 */
package com.evvoria.ilocallife.util.image;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.http.HttpUrls;

public class LoadImageUtils {

    public static void loadAvatar(ImageView imageView, String path) {
        // Uses the application context from App, so the request lives as long as the application
        // rather than following a single screen.
        loadAvatar(App.getContext(), imageView, path);
    }

    public static void loadAvatar(Context context, ImageView imageView, String path) {
        // The same default avatar covers both loading and failure, and dontAnimate makes the image
        // swap in without a crossfade.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar).dontAnimate();
        Glide.with(context).load(path).apply(options).into(imageView);
    }


    public static void loadImage(Context context, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String path) {
        // Zero width and height mean preHandleUrl adds no size suffix.
        loadImage(context, imageView, path, 0, 0);
    }

    public static void loadImage(Context context, ImageView imageView, String path, int width, int height) {
        path = preHandleUrl(path, width, height);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.image_place_holder);
        loadMyImage(context, imageView, path, options);
    }

    private static void loadMyImage(Context context, ImageView imageView, String path, RequestOptions options) {
        if (options == null) {
            Glide.with(context).load(path).into(imageView);
        } else {
            Glide.with(context).load(path).apply(options).into(imageView);
        }
    }

    public static Uri getImageUri(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = HttpUrls.hostUrl() + url;
        }
        return Uri.parse(url);
    }


    public static void loadImAvatar(Context context, ImageView imageView, String path) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_default_avatar);
        loadMyImage(context, imageView, path, options);
    }

    private static String preHandleUrl(String url, int width, int height) {
        // Only paths starting with "/ilocallife" get the host prefix; https URLs and other
        // relative paths pass through unchanged.
        if (TextUtils.isEmpty(url) || url.startsWith("http://")) {
            // do nothing
        } else {
            if (url.startsWith("/ilocallife")) {
                url = HttpUrls.hostUrl() + url;
            }
        }
        // The suffix is added only when both sizes are non-zero, even to an empty url. Example:
        // 200 and 100 on KitKat or later append "!/format/webp/fwfh/200x100/force/true"; older
        // releases get "!fwfh/200x100/force/true" with no webp format.
        if (width != 0 && height != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                url = url + "!/format/webp/fwfh/" + width + "x" + height + "/force/true";
            } else {
                url = url + "!fwfh/" + width + "x" + height + "/force/true";
            }
        }
        return url;
    }
}
