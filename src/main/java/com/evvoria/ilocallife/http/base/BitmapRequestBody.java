package com.evvoria.ilocallife.http.base;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A bitmap encoded as FileServiceImpl hashes it: PNG at quality 90 for image/png, else JPEG at 90.
 */
public class BitmapRequestBody extends RequestBody {

    private final MediaType mediaType;
    private final byte[] bytes;

    public BitmapRequestBody(Bitmap bitmap, String mimeType) {
        boolean png = "image/png".equals(mimeType);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        bytes = out.toByteArray();
        mediaType = MediaType.parse(png ? "image/png" : "image/jpeg");
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        return bytes.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(bytes);
    }
}
