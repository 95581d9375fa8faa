package com.evvoria.ilocallife.http.base;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Streams the content resolver's bytes of a Uri, the same bytes UpYunUtils.md5Hex(Context, Uri)
 * hashes.
 */
public class UriFormBody extends RequestBody {

    private final Context context;
    private final Uri uri;

    public UriFormBody(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public MediaType contentType() {
        String type = context.getContentResolver().getType(uri);
        return type == null ? null : MediaType.parse(type);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            sink.writeAll(Okio.source(in));
        } finally {
            in.close();
        }
    }
}
