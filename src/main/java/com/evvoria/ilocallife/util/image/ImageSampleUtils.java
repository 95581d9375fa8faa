/*
 * Turns an image Uri into a downsampled, rescaled and EXIF-rotated Bitmap, and can also report an
 * image's MIME type without decoding its pixels. On API 24 and up the Uri is opened as a read-only
 * file descriptor through the ContentResolver; below that it is resolved to a file path with
 * AndroidUriUtils. Both paths first decode bounds only, then doSample derives a target size that
 * keeps the aspect ratio inside the max box, picks a power-of-two inSampleSize with getSampleSize,
 * decodes for real, and applies one Matrix that both scales and rotates. Most failures are
 * reported by returning null.
 */
package com.evvoria.ilocallife.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.media.ExifInterface;

import com.evvoria.ilocallife.util.AndroidUriUtils;
import com.evvoria.ilocallife.util.FileUtils;
import com.evvoria.ilocallife.util.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImageSampleUtils {

    private static final String TAG = "ImageSampleUtils";

    /**
     * Starts at 1 and doubles while half of each dimension, divided by the current size, still
     * exceeds its target, so the decoded bitmap stays at least as large as the target on both
     * sides. Example: 4000x3000 with target 1080x810 and max 1080x1080: 3000 > 1080 enters the
     * loop; at 1, 1500 > 810 and 2000 > 1080 so it becomes 2; at 2, 750 > 810 fails, so 2 is
     * returned and 2000x1500 is decoded.
     */
    private static int getSampleSize(int bitmapWidth, int bitmapHeight, int targetWidth, int targetHeight, int maxWidth, int maxHeight) {
        int inSampleSize = 1;
        // As written, height is tested against maxWidth and width against maxHeight; when neither
        // exceeds, no sampling happens and 1 is returned.
        if (bitmapHeight > maxWidth || bitmapWidth > maxHeight) {
            // 循环获取最近的效果比例，使宽、高尽可能小
            while ((bitmapHeight / 2) / inSampleSize > targetHeight && (bitmapWidth / 2) / inSampleSize > targetWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns the MIME type BitmapFactory detects, or null if the Uri cannot be opened, the file
     * is missing, or the data is not a decodable image.
     */
    public static String getBitmapMimeType(Context context, Uri uri) {
        String filePathName = null;
        FileDescriptor fileDescriptor = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor == null) {
                    return null;
                } else {
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            filePathName = AndroidUriUtils.getRealFilePathFromUri(context, uri);
            if (!new File(filePathName).exists()) {
                return null;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth, outHeight and outMimeType without allocating pixel
        // memory.
        options.inJustDecodeBounds = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(), options);
        } else {
            BitmapFactory.decodeFile(filePathName, options);
        }
        FileUtils.close(parcelFileDescriptor);
        return options.outMimeType;
    }

    /**
     * Returns a BitmapInfo holding the decoded MIME type and the final bitmap, or null when the
     * source cannot be opened or decoded.
     */
    public static BitmapInfo doSample(Context context, Uri uri, int maxWidth, int maxHeight) {
        long realFileSize = 0;
        String filePathName = null;
        FileDescriptor fileDescriptor = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor == null) {
                    return null;
                } else {
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            // The size reported by the provider is used only for the log line below; a zero result
            // falls back to the estimate further down.
            realFileSize = AndroidUriUtils.getRealSizeFromUri(context, uri);
        } else {
            filePathName = AndroidUriUtils.getRealFilePathFromUri(context, uri);
            File file = new File(filePathName);
            if (!file.exists()) {
                return null;
            }
            realFileSize = file.length();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(), options);
        } else {
            BitmapFactory.decodeFile(filePathName, options);
        }
        // Gives up when the decoded size is unknown, as for a file that is not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            FileUtils.close(parcelFileDescriptor);
            return null;
        }
        int realWidth = 0;
        if (realFileSize == 0) {
            // Rough estimate used only for logging, e.g. 4000x3000 gives 4,000,000, printed as 3M.
            realFileSize = options.outHeight * options.outWidth / 3;
        }
        realWidth = options.outWidth;
        int realHeight = options.outHeight;
        int inSampleSize = 1;
        float widthRatio = 1f;
        float heightRatio = 1f;

        int targetWidth = 0, targetHeight = 0;
        // The longer side is capped by its max and the other side follows the aspect ratio,
        // truncated by integer division. Example: 4000x3000 with max 1080x1080 gives targetWidth
        // 1080 and targetHeight 1080*3000/4000 = 810.
        if (realWidth > realHeight) {
            // 长超过宽，则优先使用宽
            targetWidth = Math.min(realWidth, maxWidth);
            targetHeight = targetWidth * realHeight / realWidth;
        } else {
            // 宽超过长，或者相等，则优先使用高
            targetHeight = Math.min(realHeight, maxHeight);
            targetWidth = targetHeight * realWidth / realHeight;
        }

        // 计算缩放比例
        inSampleSize = getSampleSize(realWidth, realHeight, targetWidth, targetHeight, maxWidth, maxHeight);
        LogUtils.d(TAG, "原文件大小：" + getFileSize(realFileSize));
        try {
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            // Ratios compare the target with the sampled size, so the matrix finishes what the
            // power-of-two sampling could not. Continuing the example, 1080/(4000/2) and
            // 810/(3000/2) both equal 0.54.
            widthRatio = (float) targetWidth / (realWidth / inSampleSize);
            heightRatio = (float) targetHeight / (realHeight / inSampleSize);
            // 宽高比例都大于1时不放大，否则按比例缩放
            Matrix matrix = new Matrix();
            // When the sampled bitmap is already smaller than the target on both sides it is kept
            // at its size rather than enlarged; if only one ratio exceeds 1, both ratios are still
            // applied.
            if (widthRatio > 1.0f && heightRatio > 1.0f) {
                matrix.postScale(1, 1);
            } else {
                matrix.postScale(widthRatio, heightRatio);
            }
            ExifInterface exifInterface;
            Bitmap bitmapResult = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bitmapResult = BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(), options);
                exifInterface = new ExifInterface(new FileInputStream(fileDescriptor));
            } else {
                bitmapResult = BitmapFactory.decodeFile(filePathName, options);
                exifInterface = new ExifInterface(filePathName);
            }
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            // The final bitmap gets scaling and rotation in one pass, with filtering for smoother
            // downscaling.
            bitmapResult = Bitmap.createBitmap(bitmapResult, 0, 0, bitmapResult.getWidth(), bitmapResult.getHeight(), matrix, true);
            return new BitmapInfo(options.outMimeType, bitmapResult);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The EXIF stream reads through this descriptor, so closing it releases both.
            FileUtils.close(parcelFileDescriptor);
        }

    }

    /**
     * Integer division truncates, e.g. 1536 gives "1K" and 5,000,000 gives "4M".
     */
    private static String getFileSize(long fileSize) {
        StringBuilder builder = new StringBuilder();
        if (fileSize < 1024) {
            builder.append(fileSize).append("B");
        } else if (fileSize < 1024 * 1024) {
            builder.append(fileSize / 1024).append("K");
        } else {
            builder.append(fileSize / 1024 / 1024).append("M");
        }
        return builder.toString();
    }
}
