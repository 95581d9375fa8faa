package com.evvoria.ilocallife.im.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.evvoria.ilocallife.common.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 聊天文件: temporary files for recordings and captures, and file paths for content Uris.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    public enum FileType {
        IMG(".jpg"), AUDIO(".aac"), VIDEO(".mp4");

        private final String suffix;

        FileType(String suffix) {
            this.suffix = suffix;
        }
    }

    /**
     * The app's cache folder for chat files, on external storage when there is one.
     */
    public static File getCacheDir() {
        Context context = MyApplication.getContext();
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * 创建临时文件, null when it cannot be created.
     */
    public static File getTempFile(FileType type) {
        try {
            return File.createTempFile(type.name().toLowerCase(), type.suffix, getCacheDir());
        } catch (IOException e) {
            Log.e(TAG, "create temp file failed", e);
            return null;
        }
    }

    /**
     * The file path behind a Uri: a file Uri's own path, the media store's path of a content Uri,
     * else a copy of the content in the cache folder. Null when the content cannot be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) {
                    name = cursor.getString(display);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "query " + uri + " failed", e);
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        File file = new File(getCacheDir(), name == null ? "file" + System.currentTimeMillis() : new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            copy(in, file);
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "copy " + uri + " failed", e);
            return null;
        }
    }

    /**
     * 保存文件.
     */
    public static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
