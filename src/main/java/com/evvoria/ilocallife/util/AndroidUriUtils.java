package com.evvoria.ilocallife.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * Name, size and file path of file:// and content:// Uris.
 */
public class AndroidUriUtils {

    /**
     * The display name, or the file name; null when unknown.
     */
    public static String getNameFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        }
        return uri.getLastPathSegment();
    }

    /**
     * Size in bytes; 0 when unknown.
     */
    public static long getRealSizeFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String size = queryColumn(context, uri, OpenableColumns.SIZE);
            return size == null ? 0 : Long.parseLong(size);
        }
        return new File(getRealFilePathFromUri(context, uri)).length();
    }

    /**
     * The file path behind the Uri; "" when it has none, so new File(path) never gets null.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        } else if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        }
        return path == null ? "" : path;
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
