// Stand-in for the image picker library: asks the platform's own picker (or camera) for images, with the
// result read back by PicturePickerUtils.obtainResult.
package io.valuesfeng.picker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import io.valuesfeng.picker.engine.GlideEngine;

public final class Picker {
    private static Uri sCaptureUri;

    private final Activity activity;
    private int count = 1;
    private boolean startCamera;

    private Picker(Activity activity) {
        this.activity = activity;
    }

    public static Picker from(Activity activity) {
        return new Picker(activity);
    }

    /** How many images may be chosen; more than one lets the platform picker take several. */
    public Picker count(int count) {
        this.count = count;
        return this;
    }

    /** The platform picker offers its own sources, so there is no camera tile to add. */
    public Picker enableCamera(boolean enable) {
        return this;
    }

    /** Takes a photo with the platform camera instead of picking one. */
    public Picker startCamera(boolean start) {
        this.startCamera = start;
        return this;
    }

    /** The platform picker draws its own thumbnails, so no loading engine is used. */
    public Picker setEngine(GlideEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent;
        if (startCamera) {
            // The camera writes the photo to a new media entry, which is the result.
            sCaptureUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, sCaptureUri);
        } else {
            sCaptureUri = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** The photo the last camera request wrote, once; null when none is pending. */
    public static Uri takeCaptureUri() {
        Uri uri = sCaptureUri;
        sCaptureUri = null;
        return uri;
    }
}
