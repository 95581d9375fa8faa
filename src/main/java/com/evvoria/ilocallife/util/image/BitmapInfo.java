/*
 * Immutable pair of a decoded Bitmap and the MIME type stored with it, both set once in the
 * constructor and read through getters.
 */
package com.evvoria.ilocallife.util.image;

import android.graphics.Bitmap;

public class BitmapInfo {

    private final String mimeType;
    private final Bitmap bitmap;

    public BitmapInfo(String mimeType, Bitmap bitmap) {
        this.mimeType = mimeType;
        this.bitmap = bitmap;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
